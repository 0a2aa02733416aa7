/*
 * Lets the player edit the values held in the settings object inherited from BaseActivity.
 * onCreate binds the form's views and fills them from the settings. The reset button zeroes the
 * counters at once, while every other field is written back only when save runs. Save then
 * finishes the screen with RESULT_OK. The statistics text is always rebuilt from the stored
 * counters, so after a reset it shows the zeros that were just written.
 */
package de.solnenor.verflixteeins.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.solnenor.verflixteeins.R;
import de.solnenor.verflixteeins.activity.base.BaseActivity;
import de.solnenor.verflixteeins.settings.Settings;

/**
 * Edits the stored settings and shows the dice statistics; saving returns RESULT_OK to the game.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Form views, bound once in onCreate and read back in save.
     */
    private EditText player1, player2, goal;
    private CheckBox vibrate, sound, keepon, shake, easy, upsideDown, randomStartPlayer;
    private RadioGroup sensitivity;
    private TextView statistics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        player1 = findViewById(R.id.settings_player1);
        player2 = findViewById(R.id.settings_player2);
        goal = findViewById(R.id.settings_goal);
        vibrate = findViewById(R.id.settings_vibrate);
        sound = findViewById(R.id.settings_sound);
        keepon = findViewById(R.id.settings_keepon);
        shake = findViewById(R.id.settings_shake);
        sensitivity = findViewById(R.id.settings_sensitivity);
        easy = findViewById(R.id.settings_easy);
        upsideDown = findViewById(R.id.settings_upside_down);
        randomStartPlayer = findViewById(R.id.settings_random_start_player);
        statistics = findViewById(R.id.settings_statistics);

        player1.setText(settings.getPlayer1());
        player2.setText(settings.getPlayer2());
        goal.setText(String.valueOf(settings.getGoal()));
        vibrate.setChecked(settings.getVibrate());
        sound.setChecked(settings.getSound());
        keepon.setChecked(settings.getKeepon());
        shake.setChecked(settings.getShake());
        // Any stored sensitivity other than low or high checks the medium button, so the group
        // never opens with no button checked.
        switch (settings.getSensitivity()) {
            case Settings.SENSITIVITY_LOW:
                sensitivity.check(R.id.sensitivity_low);
                break;
            case Settings.SENSITIVITY_HIGH:
                sensitivity.check(R.id.sensitivity_high);
                break;
            default:
                sensitivity.check(R.id.sensitivity_med);
                break;
        }
        easy.setChecked(settings.getEasy());
        upsideDown.setChecked(settings.getUpsideDown());
        randomStartPlayer.setChecked(settings.getRandomStartPlayer());
        showStatistics();

        // Reset writes zero to the counters for faces one to six and to the prevented-ones counter
        // straight away, so they stay cleared even if the screen is then left without saving.
        findViewById(R.id.settings_reset).setOnClickListener(v -> {
            for (int dice = 1; dice <= 6; dice++) {
                settings.setDiceValue(dice, 0);
            }
            settings.setPrevent1(0);
            showStatistics();
        });
        findViewById(R.id.settings_save).setOnClickListener(v -> save());
    }

    /**
     * Fills the statistics string with the counts for faces one to six in order, then the
     * prevented-ones count as the seventh argument.
     */
    private void showStatistics() {
        statistics.setText(getString(R.string.statistics, settings.getDiceValue(1), settings.getDiceValue(2),
                settings.getDiceValue(3), settings.getDiceValue(4), settings.getDiceValue(5),
                settings.getDiceValue(6), settings.getPrevent1()));
    }

    /**
     * Copies every form field into the settings, then sets RESULT_OK before finish so the calling
     * screen receives that result.
     */
    private void save() {
        // An empty name is stored as null, so the default name comes back.
        String name1 = player1.getText().toString().trim();
        String name2 = player2.getText().toString().trim();
        settings.setPlayer1(name1.isEmpty() ? null : name1);
        settings.setPlayer2(name2.isEmpty() ? null : name2);
        try {
            // The text is trimmed first, so " 50 " stores 50. Text that is not a number, such as
            // "abc", also throws here and keeps the stored goal.
            settings.setGoal(Integer.parseInt(goal.getText().toString().trim()));
        } catch (NumberFormatException ignored) {
            // an empty or too long goal keeps the stored one
        }
        settings.setVibrate(vibrate.isChecked());
        settings.setSound(sound.isChecked());
        settings.setKeepon(keepon.isChecked());
        settings.setShake(shake.isChecked());
        // With no button checked, the id is -1, which matches neither branch, so medium is stored.
        int checked = sensitivity.getCheckedRadioButtonId();
        settings.setSensitivity(checked == R.id.sensitivity_low ? Settings.SENSITIVITY_LOW
                : checked == R.id.sensitivity_high ? Settings.SENSITIVITY_HIGH : Settings.SENSITIVITY_MED);
        settings.setEasy(easy.isChecked());
        settings.setUpsideDown(upsideDown.isChecked());
        settings.setRandomStartPlayer(randomStartPlayer.isChecked());
        setResult(RESULT_OK);
        finish();
    }
}
