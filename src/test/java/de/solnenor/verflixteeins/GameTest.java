/*
 * Plays the game screen through AppTest's helpers and checks both what the player sees and what
 * gets stored. It covers faces and sums, the handover on a one, passing, winning and the stored
 * record, the new-game dialog, the bot, easy mode, shaking, the rotation of player two, and the
 * rules, about and donate menus. Each test writes the settings it needs before start() launches
 * the game. Dialog checks read the latest AlertDialog, and each button click is followed by idling
 * the main looper.
 */
package de.solnenor.verflixteeins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.orm.SugarRecord;

import de.solnenor.verflixteeins.model.Highscore;

import java.util.EnumSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

public class GameTest extends AppTest {

    /**
     * Robolectric's vibrator shadow keeps the last duration and pattern, so tests read it right
     * after the action they check.
     */
    private final ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
    /**
     * Set by the media player create listener; stays null until the game creates a player.
     */
    private ShadowMediaPlayer sound;

    /**
     * Returns the latest alert dialog shown anywhere, so each check must follow the menu action
     * that opened its dialog.
     */
    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles the looper after the click, so the button's effects are in place before the next
     * assertion.
     */
    private void click(int button) {
        dialog().getButton(button).performClick();
        idle(0);
    }

    private String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /**
     * The bot is off so the turn stays with humans. 150 ms is the vibration for a scoring roll.
     * The sound may already have ended by the time it is checked, so both STARTED and
     * PLAYBACK_COMPLETED are accepted.
     */
    @Test
    public void rollShowsTheFaceAddsItsPointsCountsItVibratesAndSounds() throws Exception {
        settings.setBot(false);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound = shadow);
        start();
        int face = rollPoints();
        // Only ones came before, so nobody has banked points yet.
        assertEquals(points(face), text(current() == 0 ? R.id.dice_sum1 : R.id.dice_sum2));
        // Exactly one roll showed this face, because rollPoints stops at the first face other than
        // one.
        assertEquals(1, settings.getDiceValue(face));
        assertEquals(150, vibrator.getMilliseconds());
        assertNotNull(sound);
        assertTrue(EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED)
                .contains(sound.getState()));
    }

    /**
     * A goal of 100000 keeps anyone from winning within 500 rolls. turn adds up every scoring face
     * so far, and the test ends at the first one that comes after some points. Since nobody passes
     * in this test, nothing is ever banked, and a lost turn shows zero.
     */
    @Test
    public void aOneLosesTheTurnsPointsAndHandsTheTurnOver() throws Exception {
        settings.setBot(false);
        settings.setGoal(100000);
        start();
        int[] rounds = {1, 1};
        int turn = 0;
        for (int i = 0; i < 500; i++) {
            int player = current();
            int face = roll();
            if (face != 1) {
                turn += face;
                continue;
            }
            // Before the one is handled, neither passing nor rolling again is taken.
            int rolled = rolled();
            menu(R.id.menuNext);
            game.findViewById(R.id.image_view_dice).performClick();
            // 500 ms lets the pending one be handled; after that the turn has changed hands.
            idle(500);
            assertEquals(rolled, rolled());
            rounds[player]++;
            assertEquals(1 - player, current());
            assertEquals(points(0), text(player == 0 ? R.id.dice_sum1 : R.id.dice_sum2));
            // 750 ms is the vibration left by a handled one, against 150 ms for a scoring roll.
            assertEquals(750, vibrator.getMilliseconds());
            // The subtitle shows the goal and the round of the player who now has the turn. For
            // example, after player 0 loses first, rounds is {2, 1} and the subtitle shows round
            // 1.
            assertEquals(app.getString(R.string.goal_subtitle, 100000, rounds[1 - player]), subtitle());
            // The player who takes over has to roll before passing.
            menu(R.id.menuNext);
            assertEquals(1 - player, current());
            // Ends once a one follows at least one scoring roll; the ones before that only check
            // the handover.
            if (turn > 0) {
                return;
            }
        }
        throw new AssertionError("no one came after points");
    }

    /**
     * Passing before any roll only shows the roll-first toast and keeps player 0. After a roll,
     * clicking the other player's sum passes, and the passed points stay in the sum.
     */
    @Test
    public void passingBanksTheTurnOnlyAfterARoll() throws Exception {
        settings.setBot(false);
        start();
        menu(R.id.menuNext);
        assertEquals(app.getString(R.string.roll_dice_first), ShadowToast.getTextOfLatestToast());
        assertEquals(0, current());

        int face = rollPoints();
        int player = current();
        int sum = player == 0 ? R.id.dice_sum1 : R.id.dice_sum2;
        game.findViewById(player == 0 ? R.id.dice_sum2 : R.id.dice_sum1).performClick();
        assertEquals(1 - player, current());
        assertEquals(points(face), text(sum));
        // The pass item is hidden until the new player has rolled.
        assertFalse(menuItem(R.id.menuNext).isVisible());

        ShadowToast.reset();
        // Clicking the previous player's name right after the handover is treated as a pass
        // without a roll.
        game.findViewById(player == 0 ? R.id.player1 : R.id.player2).performClick();
        assertEquals(app.getString(R.string.roll_dice_first), ShadowToast.getTextOfLatestToast());
        assertEquals(1 - player, current());

        rollPoints();
        // Read again, because ones during rollPoints may have handed the turn over.
        player = current();
        menu(R.id.menuNext);
        assertEquals(1 - player, current());
    }

    /**
     * With goal 2, any face from two to six wins on the first scoring roll, which is where winGame
     * stops. The win message is filled with the name, the face, and that player's clicks and
     * rounds, and one Highscore row is saved.
     */
    @Test
    public void reachingTheGoalWinsStoresTheScoreAndTheDiceStartsANewGame() throws Exception {
        settings.setBot(false);
        settings.setGoal(2);
        start();
        int[] won = winGame();
        String name = won[0] == 0 ? settings.getPlayer1() : settings.getPlayer2();
        assertEquals(app.getString(R.string.win, name, won[1], won[2], won[3]), message());
        assertArrayEquals(new long[] {0, 100, 100, 100}, vibrator.getPattern());
        assertEquals(1, SugarRecord.count(Highscore.class));

        // After the win dialog is confirmed, the next dice tap resets both sums and gives player 0
        // the turn rather than scoring.
        click(AlertDialog.BUTTON_POSITIVE);
        roll();
        assertEquals(points(0), text(R.id.dice_sum1));
        assertEquals(points(0), text(R.id.dice_sum2));
        assertEquals(0, current());
    }

    @Test
    public void newGameAsksFirst() throws Exception {
        settings.setBot(false);
        start();
        int face = rollPoints();
        int sum = current() == 0 ? R.id.dice_sum1 : R.id.dice_sum2;
        menu(R.id.menuNew);
        assertEquals(app.getString(R.string.new_game) + "?", message());
        // Declining keeps the points; confirming clears them and gives the turn back to player 0.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(points(face), text(sum));
        menu(R.id.menuNew);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(points(0), text(sum));
        assertEquals(0, current());
        // The new game's first player has to roll before passing.
        menu(R.id.menuNext);
        assertEquals(0, current());

        // A one still waiting to be handled does not reach the new game.
        settings.setGoal(100000);
        // Rolls until a one shows and is still pending, since roll() idles only 450 ms.
        for (int i = 0; i < 100 && roll() != 1; i++) {
        }
        menu(R.id.menuNew);
        click(AlertDialog.BUTTON_POSITIVE);
        // Waits past the moment the stale one would be handled; player 0 and round 1 show that it
        // was dropped.
        idle(500);
        assertEquals(0, current());
        assertEquals(app.getString(R.string.goal_subtitle, 100000, 1), subtitle());
    }

    @Test
    public void theBotIsToggledFromTheMenuAndPlaysItsTurnsByItself() throws Exception {
        settings.setBot(false);
        start();
        rollPoints();
        // Turning the bot on mid-game starts afresh: player 2 shows the bot's name, player 1's sum
        // is zero, and player 0 has the turn.
        menu(R.id.menuBot);
        assertTrue(menuItem(R.id.menuBot).isChecked());
        assertTrue(settings.getBot());
        assertEquals(app.getString(R.string.botPlayer), text(R.id.player2));
        assertEquals(points(0), text(R.id.dice_sum1));
        assertEquals(0, current());

        // A scoring roll is passed through the menu; a one passes the turn by itself once handled.
        if (roll() != 1) {
            menu(R.id.menuNext);
        }
        // A one hands the turn over once it is handled; the bot's first roll comes 500 ms later.
        for (int i = 0; i < 100 && current() == 0; i++) {
            idle(10);
        }
        assertEquals(1, current());
        int rolled = rolled();
        // A dice tap while the bot has the turn must not roll.
        game.findViewById(R.id.image_view_dice).performClick();
        idle(400);
        assertEquals(rolled, rolled());

        // Waits up to 25 seconds, in 250 ms steps, for the bot to finish; the turn returning to
        // player 0 marks the end, and the bot must have rolled.
        for (int i = 0; i < 100 && current() == 1; i++) {
            idle(250);
        }
        assertEquals(0, current());
        assertTrue(rolled() > rolled);
    }

    @Test
    public void theBotMayBeginTheGame() throws Exception {
        settings.setRandomStartPlayer(true);
        // Restarts up to 50 times until the random start picks player 2. The bot is not turned off
        // here, so player 2 is the bot.
        for (int i = 0; i < 50 && (game == null || current() == 0); i++) {
            start();
        }
        assertEquals(1, current());
        for (int i = 0; i < 100 && current() == 1; i++) {
            idle(250);
        }
        assertEquals(0, current());
        assertTrue(rolled() > 0);
        // The bot's turn leaves player 0 at round 1 of the default goal 100.
        assertEquals(app.getString(R.string.goal_subtitle, 100, 1), subtitle());
    }

    @Test
    public void easyModeCountsTheOnesItCatches() throws Exception {
        settings.setBot(false);
        settings.setEasy(true);
        start();
        // Up to 200 rolls, each followed by 500 ms so a pending one is handled, until the
        // prevented-ones counter rises.
        for (int i = 0; i < 200 && settings.getPrevent1() == 0; i++) {
            roll();
            idle(500);
        }
        assertTrue(settings.getPrevent1() > 0);
    }

    @Test
    public void everySecondShakeRollsUnlessShakingIsOff() throws Exception {
        addAccelerometer();
        settings.setBot(false);
        start();
        // The first shake over the threshold does not roll and the second does. Real 600 ms sleeps
        // separate the shakes, in addition to the looper idle inside shake().
        shake(3);
        assertEquals(0, rolled());
        Thread.sleep(600);
        shake(3);
        assertEquals(1, rolled());

        // Turning shaking off in the settings takes effect without a restart: two more shakes add
        // no roll.
        settings.setShake(false);
        Thread.sleep(600);
        shake(3);
        Thread.sleep(600);
        shake(3);
        assertEquals(1, rolled());
    }

    @Test
    public void playerTwoFacesTheOtherSideOnlyForTwoHumans() throws Exception {
        start();
        // By default the bot is on and player 2 is upright. Turning the bot off through the menu
        // leaves two humans, which rotates player 2's name and sum by 180 degrees while player 1
        // stays upright.
        assertEquals(0f, game.findViewById(R.id.player2).getRotation(), 0f);
        menu(R.id.menuBot);
        assertEquals(180f, game.findViewById(R.id.player2).getRotation(), 0f);
        assertEquals(180f, game.findViewById(R.id.dice_sum2).getRotation(), 0f);
        assertEquals(0f, game.findViewById(R.id.player1).getRotation(), 0f);
    }

    @Test
    public void rulesAreShown() throws Exception {
        start();
        menu(R.id.menuRules);
        assertEquals(app.getString(R.string.rules_text), message());
    }

    @Test
    public void aboutShowsTheVersionAndClickableLinks() throws Exception {
        start();
        menu(R.id.menuAbout);
        String message = message();
        assertTrue(message, message.startsWith(app.getString(R.string.version) + " 1.0 (1)"));
        assertTrue(message, message.contains("tested"));
        TextView view = dialog().findViewById(android.R.id.message);
        // The message needs LinkMovementMethod so links in it respond to taps.
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
    }

    /**
     * With no donate package installed, the item is titled donate_app and opens a download dialog.
     * Its positive button starts an ACTION_VIEW store intent.
     */
    @Test
    public void donateOffersTheStoreWhenTheDonateAppIsMissing() throws Exception {
        start();
        assertEquals(app.getString(R.string.donate_app), menuItem(R.id.menuDonate).getTitle().toString());
        menu(R.id.menuDonate);
        assertEquals(app.getString(R.string.download_donate), shadowOf(dialog()).getTitle().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.donate", store.getDataString());

        // Without any store to open the page, the game goes on.
        shadowOf(app).checkActivities(true);
        menu(R.id.menuDonate);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, current());
    }

    @Test
    public void donateLaunchesTheInstalledDonateApp() throws Exception {
        // Registers a package with a launcher activity, so the game finds a launch intent for it.
        // The item then takes the donate title and starts that activity directly.
        PackageManager pm = app.getPackageManager();
        PackageInfo donateApp = new PackageInfo();
        donateApp.packageName = "com.example.donate";
        shadowOf(pm).installPackage(donateApp);
        ComponentName main = new ComponentName("com.example.donate", "com.example.donate.Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
        start();
        assertEquals(app.getString(R.string.donate), menuItem(R.id.menuDonate).getTitle().toString());
        menu(R.id.menuDonate);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
