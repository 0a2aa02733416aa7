/*
 * Drives the settings screen opened from the game menu and checks that saved values reach the
 * running game. These are the names, the goal, the checkbox options, keep-screen-on and shake
 * sensitivity. It also checks the dice statistics and their reset. save() clicks the save button,
 * checks RESULT_OK and finishing, then passes the result back through AppTest.back, which resumes
 * the game.
 */
package de.solnenor.verflixteeins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import de.solnenor.verflixteeins.activity.SettingsActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;

public class SettingsTest extends AppTest {

    /**
     * The settings screen opened by the current test.
     */
    private Activity screen;

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Must run only while the screen is open; back() needs the game's pending start-for-result
     * request.
     */
    private void save() {
        screen.findViewById(R.id.settings_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        back(screen);
    }

    @Test
    public void savedNamesGoalAndOptionsAreWhatTheGameUses() throws Exception {
        settings.setBot(false);
        start();
        screen = open(R.id.menuSettings);
        assertTrue(screen instanceof SettingsActivity);
        assertEquals(app.getString(R.string.player1), ((TextView) screen.findViewById(R.id.settings_player1)).getText().toString());
        assertEquals("100", ((TextView) screen.findViewById(R.id.settings_goal)).getText().toString());
        type(R.id.settings_player1, "Anna");
        type(R.id.settings_player2, "Ben");
        type(R.id.settings_goal, "50");
        int[] boxes = {R.id.settings_vibrate, R.id.settings_sound, R.id.settings_shake, R.id.settings_easy,
                R.id.settings_upside_down, R.id.settings_random_start_player};
        BooleanSupplier[] options = {settings::getVibrate, settings::getSound, settings::getShake, settings::getEasy,
                settings::getUpsideDown, settings::getRandomStartPlayer};
        boolean[] before = new boolean[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            before[i] = options[i].getAsBoolean();
            assertEquals(before[i], ((CheckBox) screen.findViewById(boxes[i])).isChecked());
            screen.findViewById(boxes[i]).performClick();
        }
        save();
        assertEquals("Anna", text(R.id.player1));
        assertEquals("Ben", text(R.id.player2));
        assertEquals(app.getString(R.string.goal_subtitle, 50, 1), subtitle());
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(!before[i], options[i].getAsBoolean());
        }
        // Upside-down is off now: player 2 no longer faces the other side.
        assertEquals(0f, game.findViewById(R.id.player2).getRotation(), 0f);

        // Clearing player 1's name stores null, so the default name shows again.
        screen = open(R.id.menuSettings);
        type(R.id.settings_player1, "");
        save();
        assertEquals(app.getString(R.string.player1), text(R.id.player1));
    }

    @Test
    public void statisticsShowTheRolledFacesAndReset() throws Exception {
        settings.setBot(false);
        settings.setEasy(true);
        start();
        for (int i = 0; i < 5; i++) {
            roll();
            idle(500);
        }
        screen = open(R.id.menuSettings);
        TextView statistics = screen.findViewById(R.id.settings_statistics);
        int[] counts = new int[7];
        for (int face = 1; face <= 6; face++) {
            counts[face] = settings.getDiceValue(face);
        }
        // Five rolls record five faces in total, whatever they were.
        assertEquals(5, counts[1] + counts[2] + counts[3] + counts[4] + counts[5] + counts[6]);
        assertEquals(app.getString(R.string.statistics, counts[1], counts[2], counts[3], counts[4], counts[5],
                counts[6], settings.getPrevent1()), statistics.getText().toString());
        // The reset writes zeros to the stored settings at once, without saving.
        screen.findViewById(R.id.settings_reset).performClick();
        assertEquals(app.getString(R.string.statistics, 0, 0, 0, 0, 0, 0, 0), statistics.getText().toString());
        assertEquals(0, rolled());
        assertEquals(0, settings.getPrevent1());
    }

    @Test
    public void keepScreenOnAndShakeSensitivityTakeEffectInTheGame() throws Exception {
        addAccelerometer();
        settings.setBot(false);
        settings.setKeepon(false);
        start();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(0, game.getWindow().getAttributes().flags & keepOn);

        screen = open(R.id.menuSettings);
        screen.findViewById(R.id.settings_keepon).performClick();
        ((RadioButton) screen.findViewById(R.id.sensitivity_low)).setChecked(true);
        save();
        assertEquals(keepOn, game.getWindow().getAttributes().flags & keepOn);
        // Low sensitivity is stored as 1.
        assertEquals(1, settings.getSensitivity());

        // 2 g passes the medium threshold but not the low one; 3 g passes both.
        for (float g : new float[] {2, 2, 3, 3}) {
            shake(g);
            Thread.sleep(600);
        }
        assertEquals(1, rolled());
    }
}
