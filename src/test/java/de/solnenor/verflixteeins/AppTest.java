package de.solnenor.verflixteeins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.solnenor.verflixteeins.settings.Settings;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as Android does: Robolectric creates the Application class named in the manifest,
 * and the activity comes from the package's launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final Settings settings = new Settings(app);
    protected ActivityController<? extends Activity> controller;
    protected Activity game;
    private Sensor accelerometer;

    /** Robolectric's media player plays the roll sound only once it knows the raw resource. */
    @Before
    public void knowTheRollSound() {
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.rolldice);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    protected Activity start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(activityOf(launch), launch).setup();
        game = controller.get();
        idle(0);
        return game;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityOf(Intent intent) throws Exception {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Picks a menu item that starts another screen and brings that screen up in front of the game. */
    protected Activity open(int menuId) throws Exception {
        menu(menuId);
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller.pause().stop();
        Activity screen = Robolectric.buildActivity(activityOf(intent), intent).setup().get();
        idle(0);
        return screen;
    }

    /** The screen has finished: the game gets its result and comes back to the front. */
    protected void back(Activity screen) {
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        controller.restart().resume();
        idle(0);
    }

    /** Gives Robolectric's sensor manager an accelerometer; called before start(). */
    protected void addAccelerometer() {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
    }

    /** The accelerometer reads g times gravity; a roll it starts has ended afterwards. */
    protected void shake(float g) {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer)
                        .setValues(new float[] {0, 0, g * SensorManager.GRAVITY_EARTH}).build());
        idle(1000);
    }

    /** Runs the main looper's tasks due within the given time. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected MenuItem menuItem(int id) {
        Toolbar bar = game.findViewById(androidx.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(id);
    }

    protected void menu(int id) {
        Toolbar bar = game.findViewById(androidx.appcompat.R.id.action_bar);
        bar.getMenu().performIdentifierAction(id, 0);
        idle(0);
    }

    protected String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    protected String points(int points) {
        return app.getString(R.string.points, points);
    }

    /** Taps the dice, lets the shake animation end and returns the face shown, before a one is handled. */
    protected int roll() {
        ImageView dice = game.findViewById(R.id.image_view_dice);
        dice.performClick();
        idle(450);
        int shown = shadowOf(dice.getDrawable()).getCreatedFromResId();
        for (int face = 1; face <= 6; face++) {
            if (shown == app.getResources().getIdentifier("dice" + face, "drawable", app.getPackageName())) {
                return face;
            }
        }
        return 0;
    }

    /** Rolls until a face other than one; each one hands the turn over first. */
    protected int rollPoints() {
        for (int i = 0; i < 100; i++) {
            int face = roll();
            if (face != 1) {
                return face;
            }
            idle(500);
        }
        throw new AssertionError("only ones rolled");
    }

    /**
     * Rolls until a player wins at a low goal; returns that player, the face that won and the player's
     * clicks and rounds.
     */
    protected int[] winGame() {
        int[] clicks = {0, 0};
        int[] rounds = {1, 1};
        for (int i = 0; i < 100; i++) {
            int player = current();
            clicks[player]++;
            int face = roll();
            if (face != 1) {
                return new int[] {player, face, clicks[player], rounds[player]};
            }
            rounds[player]++;
            idle(500);
        }
        throw new AssertionError("only ones rolled");
    }

    /** The player who has the turn, as the names' colours show it. */
    protected int current() {
        return ((TextView) game.findViewById(R.id.player1)).getCurrentTextColor() == 0xFF0099CC ? 0 : 1;
    }

    protected String subtitle() {
        return ((AppCompatActivity) game).getSupportActionBar().getSubtitle().toString();
    }

    protected int rolled() {
        int sum = 0;
        for (int face = 1; face <= 6; face++) {
            sum += settings.getDiceValue(face);
        }
        return sum;
    }
}
