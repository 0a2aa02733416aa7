/*
 * Checks the first screen after a launch through the package's launcher intent. It covers the app
 * and activity classes, the default names and zero sums, the dice before any roll, and the
 * subtitle with goal 100 and round 1. It also checks that all eight menu items have a title and
 * that the bot item is checked.
 */
package de.solnenor.verflixteeins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import de.solnenor.verflixteeins.activity.VerflixteEinsActivity;
import de.solnenor.verflixteeins.app.VerflixteEinsApp;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void appOpensOnTheGameScreen() throws Exception {
        start();
        assertTrue(app instanceof VerflixteEinsApp);
        assertTrue(game instanceof VerflixteEinsActivity);
        assertEquals(app.getString(R.string.player1), text(R.id.player1));
        // The bot is on by default, so player 2 is the bot.
        assertEquals(app.getString(R.string.botPlayer), text(R.id.player2));
        assertEquals(points(0), text(R.id.dice_sum1));
        assertEquals(points(0), text(R.id.dice_sum2));
        ImageView dice = game.findViewById(R.id.image_view_dice);
        // dice0 is the image shown before any roll.
        assertEquals(R.drawable.dice0, shadowOf(dice.getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.goal_subtitle, 100, 1), subtitle());
        int[] items = {R.id.menuNext, R.id.menuBot, R.id.menuNew, R.id.menuHighscore, R.id.menuSettings,
                R.id.menuRules, R.id.menuAbout, R.id.menuDonate};
        for (int item : items) {
            assertNotNull(menuItem(item).getTitle());
        }
        assertTrue(menuItem(R.id.menuBot).isChecked());
    }
}
