/*
 * Checks the highscore screen opened from the game menu. A game won through the UI appears as a
 * single row with position, names, details, date and highlight. Records saved directly through the
 * Highscore model appear ranked and marked. Rows are built by calling the adapter's getView
 * directly.
 */
package de.solnenor.verflixteeins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.solnenor.verflixteeins.activity.HighscoreActivity;
import de.solnenor.verflixteeins.model.Highscore;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

public class HighscoreTest extends AppTest {
    /**
     * Markers searched for in the names text. TROPHY sits before player 1's name or after player
     * 2's name, on the winner's side.
     */
    private static final String TROPHY = "\uD83C\uDFC6";
    private static final String BOT = "\uD83D\uDCBB";
    private static final String EASY = "\uD83E\uDDD2";

    /**
     * Set by openList from the highscore screen opened in the current test.
     */
    private ListView list;

    /**
     * Builds a fresh row for the position without a recycled view.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Expects the row item's background to be a ColorDrawable and returns its colour.
     */
    private int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.highscore_item).getBackground()).getColor();
    }

    private void openList() throws Exception {
        Activity screen = open(R.id.menuHighscore);
        assertTrue(screen instanceof HighscoreActivity);
        list = screen.findViewById(R.id.highscore_list);
    }

    @Test
    public void aFinishedGameIsListed() throws Exception {
        settings.setBot(false);
        settings.setGoal(2);
        start();
        int[] won = winGame();
        openList();
        assertEquals(1, list.getAdapter().getCount());
        View row = row(0);
        assertEquals("1", text(row, R.id.position));
        String names = text(row, R.id.names);
        String trophy = won[0] == 0 ? TROPHY + " " + settings.getPlayer1() : settings.getPlayer2() + " " + TROPHY;
        assertTrue(names, names.contains(trophy));
        // Raw character references must not appear in the shown names.
        assertFalse(names, names.contains("&#"));
        // Details take the winner's clicks, then rounds, then the goal of 2.
        assertEquals(app.getString(R.string.highscore_details, won[2], won[3], 2), text(row, R.id.details));
        SimpleDateFormat format = new SimpleDateFormat(app.getString(R.string.date_format), Locale.ENGLISH);
        long date = format.parse(text(row, R.id.date)).getTime();
        // The date is parsed with the app's own format and must lie within two minutes of now.
        assertTrue(Math.abs(System.currentTimeMillis() - date) < 120_000);
        // The only game is also the latest, so it carries the highlight colour.
        assertEquals(0xFFFCF4C3, background(row));
    }

    /**
     * Saves a record that player 2, Ben, won, going through the model without playing a game.
     */
    private static void store(int goal, int rounds, int clicks, boolean bot, boolean easy) {
        Highscore highscore = new Highscore();
        highscore.setWinner(1);
        highscore.setPlayer1("Anna");
        highscore.setPlayer2("Ben");
        highscore.setGoal(goal);
        highscore.setRounds(rounds);
        highscore.setClicks(clicks);
        highscore.setBot(bot);
        highscore.setEasy(easy);
        highscore.save();
    }

    /**
     * Ranking trace: goal 200 comes first. Among the goal-100 records, 3 rounds beats 5, and at 5
     * rounds 8 clicks beats 10. The record saved last, with the bot, lands at position 2, and it
     * alone is highlighted. The bot and easy records end with their marker after the trophy.
     */
    @Test
    public void theListRanksByGoalThenRoundsThenClicksAndHighlightsTheLatest() throws Exception {
        store(100, 5, 10, false, false);
        store(200, 9, 30, false, false);
        store(100, 5, 8, false, true);
        store(100, 3, 20, true, false);
        start();
        openList();
        ListAdapter rows = list.getAdapter();
        assertEquals(4, rows.getCount());
        String[] details = {
                app.getString(R.string.highscore_details, 30, 9, 200),
                app.getString(R.string.highscore_details, 20, 3, 100),
                app.getString(R.string.highscore_details, 8, 5, 100),
                app.getString(R.string.highscore_details, 10, 5, 100)};
        for (int i = 0; i < details.length; i++) {
            assertEquals(details[i], text(row(i), R.id.details));
            assertEquals(String.valueOf(i + 1), text(row(i), R.id.position));
            assertEquals(i == 1 ? 0xFFFCF4C3 : Color.TRANSPARENT, background(row(i)));
        }
        assertTrue(text(row(1), R.id.names).endsWith("Ben " + TROPHY + " " + BOT));
        assertTrue(text(row(2), R.id.names).endsWith("Ben " + TROPHY + " " + EASY));
        assertTrue(text(row(3), R.id.names).endsWith("Ben " + TROPHY));
    }
}
