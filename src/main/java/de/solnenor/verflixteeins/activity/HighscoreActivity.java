/*
 * Shows the stored games in a list screen. On create it inflates the layout, finds the list view
 * and gives it a HighscoreListAdapter built over Highscore.getList(), which supplies the rows
 * shown.
 */
package de.solnenor.verflixteeins.activity;

import android.os.Bundle;
import android.widget.ListView;

import de.solnenor.verflixteeins.R;
import de.solnenor.verflixteeins.activity.base.BaseActivity;
import de.solnenor.verflixteeins.adapter.HighscoreListAdapter;
import de.solnenor.verflixteeins.model.Highscore;

/**
 * Lists the stored games, best first, with the latest one highlighted.
 */
public class HighscoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highscore);
        ListView list = findViewById(R.id.highscore_list);
        list.setAdapter(new HighscoreListAdapter(this, Highscore.getList()));
    }
}
