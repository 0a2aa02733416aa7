package de.solnenor.verflixteeins.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.solnenor.verflixteeins.R;
import de.solnenor.verflixteeins.activity.base.BaseActivity;
import de.solnenor.verflixteeins.helper.Donate;
import de.solnenor.verflixteeins.helper.ShakeDetector;
import de.solnenor.verflixteeins.model.Highscore;
import de.solnenor.verflixteeins.model.Player;

import java.util.Locale;
import java.util.Random;

/**
 * Verflixte Eins is a simple dice game in which two players roll the dice until a predefined limit is
 * reached or exceeded. When one player rolls a 'one' he has to give away all his points for this round.
 */
public class VerflixteEinsActivity extends BaseActivity {

    //the players
    private Player[] players;

    // stores which players turn it is; 0 = player 1, 1 = player 2
    private int currentPlayer;

    // random number generator
    private Random random = new Random(System.currentTimeMillis() * 2L);

    // flag for end of game
    private boolean end = false;

    // flag that indicated if the dice is rolling
    private boolean isDiceRolling = false;

    // flag for indicating if playing solo mode
    private boolean botMode = false;

    // flag to check if players is allowed to change players
    private boolean isPlayerChangeAllowed = false;

    // some UI elements (image for dice, labels for player names and count of points)
    private ImageView imageViewDice;
    private TextView player1, player2;
    private TextView diceSum1, diceSum2;

    // delays the handling of a rolled one
    private Handler handler;
    // handles bot turns
    private Handler handlerBot;
    // delays showing the new game image at the end of a game
    private Handler handlerNewGame;
    // runnable for bot play turns
    private Runnable botRunnable;

    //additional menu items
    private MenuItem menuNext;
    private MenuItem menuBot;

    // number of bot turns for next move
    private int botRounds;

    // media player for the rolling dice sound
    private MediaPlayer mediaPlayer;

    // shake detection
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init view elements
        initViews();

        // shake detection (to roll the dice)
        initShakeDetection();

        // The handlers and botRunnable must exist before startNewGame() below, which posts the
        // runnable when the bot is chosen to start.
        handler = new Handler();
        handlerBot = new Handler();
        handlerNewGame = new Handler();

        // initialize bot runnable
        botRunnable = () -> {
            // if bot rounds is greater zero...
            if (--botRounds > 0) {
                // make sure bot is still playing...
                if (currentPlayer == 1) {
                    // botRounds is decremented before the test, so a value of N gives N-1 rolls
                    // and the Nth run hands the turn over; e.g. 3 means two rolls, then
                    // nextPlayer().
                    rollDice();
                }
            } else {
                // ... or switch players
                handlerBot.removeCallbacks(botRunnable);
                nextPlayer();
            }
        };

        // start a new game
        startNewGame();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // rollDice() refuses while this is set, and initViews() below replaces the dice view, so a
        // roll cut off by leaving the activity would otherwise keep blocking rolls.
        isDiceRolling = false;

        updateSubtitle();

        if (settings.getKeepon()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // do something every time we "return" to the main activity
        // e.g. show some properties as set in the options.
        players[0].name = settings.getPlayer1();
        players[1].name = settings.getPlayer2();
        botMode = settings.getBot();

        // update menus
        invalidateOptionsMenu();

        // update views
        initViews();
        // initViews() has just replaced the layout, so the fresh views need names, sums and the
        // dice image.
        updateViews();

        // if in bot mode and player is the bot start the bot
        if (botMode && currentPlayer == 1 && botRounds > 0) {
            // Resumes a bot turn only if rolls remain; otherwise any queued bot run is dropped.
            // A run already queued (startNewGame() posts one when the bot begins) is replaced, so
            // the bot's turn is not run twice.
            handlerBot.removeCallbacks(botRunnable);
            handlerBot.postDelayed(botRunnable, 500);
        } else {
            if (handlerBot != null) {
                handlerBot.removeCallbacks(botRunnable);
            }
        }

        // The detector reads the shake sensitivity when it is made: made anew, so that a
        // sensitivity changed in the settings applies when this activity returns.
        initShakeDetection();
        // Paired with unregisterListener() in onPause(), so shakes only roll while the activity is
        // in front.
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(mShakeDetector);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a confirmed result refreshes here; onResume() re-reads the names regardless.
            updateViews();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-syncs the checkmark after invalidateOptionsMenu() in onResume().
        menuBot = menu.findItem(R.id.menuBot);
        menuBot.setChecked(botMode);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_game, menu);

        // get menu items (needed for setting the visibility of items)
        menuNext = menu.findItem(R.id.menuNext);
        menuBot = menu.findItem(R.id.menuBot);
        menuBot.setChecked(botMode);

        // if the donate app is installed change the title of the donate item
        if (Donate.isDonateAppInstalled(getApplicationContext())) {
            MenuItem donate = menu.findItem(R.id.menuDonate);
            donate.setTitle(getString(R.string.donate));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuBot: {
                botMode = !botMode;
                menuBot.setChecked(botMode);
                settings.setBot(botMode);
                initViews();
                updateViews();
                // Switching the bot on or off always restarts the game.
                startNewGame();
                break;
            }
            case R.id.menuDonate: {
                donate();
                break;
            }
            case R.id.menuHighscore: {
                Intent highscoreActivity = new Intent(getApplicationContext(), HighscoreActivity.class);
                startActivity(highscoreActivity);
                break;
            }
            case R.id.menuSettings: {
                Intent settingsActivity = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivityForResult(settingsActivity, 1);
                break;
            }
            case R.id.menuNext: {
                if (end) {
                    newGame();
                } else {
                    // prevent player to change turn during bot turn
                    if (currentPlayer == 1 && botMode) {
                        Log.i("VerflixteEinsApp", "skip");
                    } else {
                        nextPlayer();
                    }
                }
                break;
            }
            case R.id.menuAbout: {
                about();
                break;
            }
            case R.id.menuNew: {
                newGame();
                break;
            }
            case R.id.menuRules: {
                rules();
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Init the view elements including click events.
     */
    private void initViews() {

        // The two-player layout is used only with two humans and the upside-down option; bot mode
        // always uses activity_main_bot.
        if (!settings.getBot() && settings.getUpsideDown()) {
            setContentView(R.layout.activity_main);
        } else {
            setContentView(R.layout.activity_main_bot);
        }

        imageViewDice = findViewById(R.id.image_view_dice);
        imageViewDice.setOnClickListener(v -> {
            // ignore clicks while the bot is playing
            if (currentPlayer == 1 && botMode && !end) {
                return;
            }
            // After a game ends, a click starts a new game even when the bot won, since the bot
            // check above requires !end.
            rollDice();
        });

        player1 = findViewById(R.id.player1);
        player2 = findViewById(R.id.player2);

        diceSum1 = findViewById(R.id.dice_sum1);
        diceSum2 = findViewById(R.id.dice_sum2);

        // Tapping the waiting player's name or score passes the turn to them, through nextPlayer()
        // and its roll-first rule; not during the bot's turn, as with menu Next.
        player1.setOnClickListener(v -> {
            if (currentPlayer == 1 && !botMode) {
                // switch to next player
                nextPlayer();
            }
        });
        diceSum1.setOnClickListener(v -> {
            if (currentPlayer == 1 && !botMode) {
                // switch to next player
                nextPlayer();
            }
        });
        player2.setOnClickListener(v -> {
            if (currentPlayer == 0) {
                // switch to next player
                nextPlayer();
            }
        });
        diceSum2.setOnClickListener(v -> {
            if (currentPlayer == 0) {
                // switch to next player
                nextPlayer();
            }
        });

        // Re-read from settings on every layout change; the bot menu toggle writes settings first,
        // so its new value survives this.
        botMode = settings.getBot();
    }

    /**
     * Update player names and sums.
     */
    private void updateViews() {

        diceSum1.setText(String.format(Locale.getDefault(), getString(R.string.points), players[0].sum));
        diceSum2.setText(String.format(Locale.getDefault(), getString(R.string.points), players[1].sum));
        player1.setText(settings.getPlayer1());

        if (!botMode) {
            player2.setText(settings.getPlayer2());
        } else {
            player2.setText(getString(R.string.botPlayer));
        }

        if (currentPlayer == 0) {
            player1.setTextColor(0xFF0099CC);
            player2.setTextColor(0xFF888888);
        } else {
            player1.setTextColor(0xFF888888);
            player2.setTextColor(0xFFCC0000);
        }

        if (end) {
            imageViewDice.setImageResource(R.drawable.new_game);
        } else {
            imageViewDice.setImageResource(R.drawable.dice0);
        }
    }

    private void nextPlayer() {
        if (isPlayerChangeAllowed) {
            // Banks the turn: the running total becomes sum and the turn points are cleared.
            players[currentPlayer].sum = players[currentPlayer].getTotal();
            players[currentPlayer].tmpSum = 0;
            players[currentPlayer].rounds++;
            // Drops any queued bot run so it cannot roll for the player who takes over.
            handlerBot.removeCallbacks(botRunnable);
            changePlayer();
            updateViews();
            // Passing is offered again only after the next roll sets isPlayerChangeAllowed.
            menuNext.setVisible(false);
            isPlayerChangeAllowed = false;
            updateSubtitle();
        } else {
            // A turn can only be passed after at least one roll in it.
            Toast.makeText(getApplicationContext(), getString(R.string.roll_dice_first), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Change player to next player and calculate number of next moves if player is bot.
     */
    private void changePlayer() {
        // change player
        currentPlayer = currentPlayer == 0 ? 1 : 0;
        // The subtitle shows the rounds of the player who now has the turn.
        updateSubtitle();
        if (botMode) {
            if (currentPlayer == 1) {
                // calculate number of bot turns (algorithm)
                botRounds = random.nextInt(5 + (settings.getEasy() ? 0 : 1)) + 2;
                // nextInt gives a base of 2 to 6 in easy mode and 2 to 7 otherwise; isBotBehind()
                // adds 0 to 3, so botRounds never exceeds 10. The 500 ms delay lets the change of
                // player show before the bot rolls.
                botRounds += this.isBotBehind();
                handlerBot.postDelayed(botRunnable, 500);
            }
        }
    }

    /**
     * Roll the dice. Select a random number, animate the rolling dice and calculate the new number
     * of points for the current player depending on the number rolled by the dice.
     */
    private void rollDice() {

        // The generator is reseeded from the clock on every roll; this instance then serves the
        // roll, the easy-mode redraw and later the bot round count.
        random = new Random(System.currentTimeMillis() * 2L);

        // if game finished start a new game.
        if (end) {
            startNewGame();
            return;
        }

        // if dice is rolling we need to exit.
        if (isDiceRolling) {
            return;
        }

        // increase number of clicks
        players[currentPlayer].clicks++;

        // animate the dice (shake)
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                isDiceRolling = true;

                if (settings.getSound()) {
                    // stop / release current player if any
                    if (mediaPlayer != null) {
                        // The previous sound is stopped and released before a new player is
                        // created, so quick rolls do not pile up players.
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                }

                if (settings.getSound()) {
                    // new sound
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.rolldice);
                    mediaPlayer.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                isDiceRolling = false;

                // finally select a random number
                int number = random.nextInt(6) + 1;
                // In easy mode a first-draw 1 is redrawn with probability 1/2, and the redraw may
                // be 1 again: 1/6 × (1/2 + 1/2 × 1/6) = 7/72, about 9.7 %, instead of 1/6.
                // increasePrevent1() counts every first-draw 1, whether it is redrawn or not.
                if (settings.getEasy() && number == 1) {
                    settings.increasePrevent1();

                    // should the 1 be excluded?
                    boolean exclude = random.nextInt(2) == 1;
                    if (exclude) {
                        // select again (a 1 may still be thrown)
                        number = random.nextInt(6) + 1;
                    }
                }

                // update menu options; after a 1 the turn is lost, so it cannot be passed
                isPlayerChangeAllowed = number != 1;
                menuNext.setVisible(isPlayerChangeAllowed);

                // increase dice counter in settings
                settings.increaseDiceValue(number);

                // show the image of the rolled value
                int pictureId = getResources().getIdentifier("dice" + number, "drawable", getPackageName());

                imageViewDice.setImageResource(pictureId);
                // A rolled 1 is added too; lost() clears tmpSum after the 500 ms delay, so the 1
                // never reaches sum.
                players[currentPlayer].tmpSum += number;
                if (number == 1) {

                    // handle the lost round after a short delay; no roll until lost() has run
                    isDiceRolling = true;
                    handler.postDelayed(VerflixteEinsActivity.this::lost, 500);

                } else {
                    // total of the current player
                    int sum = players[currentPlayer].getTotal();

                    // increase sum.
                    if (currentPlayer == 0) {
                        diceSum1.setText(String.format(Locale.getDefault(), getString(R.string.points), sum));
                    } else {
                        diceSum2.setText(String.format(Locale.getDefault(), getString(R.string.points), sum));
                    }

                    // have we won?
                    if (sum >= settings.getGoal()) {
                        win();
                    } else {
                        // vibrate
                        if (settings.getVibrate()) {
                            vibrateShort();
                        }
                    }

                    // bot continues playing?
                    if (botMode && currentPlayer == 1 && botRounds > 0) {
                        // botPlay() returns at once if win() has just set end.
                        botPlay();
                    }
                }
            }
        });
        imageViewDice.startAnimation(animation);
    }

    /**
     * Start a new game.
     */
    private void newGame() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.new_game) + "?")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> startNewGame())
                    .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss())
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        } catch (Exception ignored) {
        }
    }

    private void startNewGame() {

        // let's go to the beginning!!
        end = false;
        isDiceRolling = false;
        isPlayerChangeAllowed = false;
        // a lost(), bot run or new-game image still queued belongs to the last game
        handler.removeCallbacksAndMessages(null);
        handlerBot.removeCallbacks(botRunnable);
        handlerNewGame.removeCallbacksAndMessages(null);
        // Null when startNewGame() runs from onCreate(), since the options menu is created later.
        if (menuNext != null) {
            menuNext.setVisible(true);
        }

        // get player names
        players = new Player[2];
        players[0] = new Player(settings.getPlayer1());
        players[1] = new Player(settings.getPlayer2());

        // set the current player to player 1
        currentPlayer = 0;

        if (settings.getRandomStartPlayer()) {

            // random start player
            currentPlayer = random.nextInt(2);

            // if starting player is bot run bot immediately
            if (currentPlayer == 1 && settings.getBot()) {
                // No isBotBehind() bonus is added here; with both sums at 0 it would be 0 anyway.
                botRounds = random.nextInt(5 + (settings.getEasy() ? 0 : 1)) + 2;
                // A shorter 250 ms delay than a normal hand-over.
                handlerBot.postDelayed(botRunnable, 250);
            }
        }

        // hide next button
        if (menuNext != null) {
            menuNext.setVisible(false);
        }
        // initially set sums to 0
        updateViews();
        updateSubtitle();
    }

    /**
     * Player has rolled a 1 therefore he has lost the points of this round.
     */
    private void lost() {
        isDiceRolling = false;
        imageViewDice.setImageResource(R.drawable.dice1);
        // vibrate
        if (settings.getVibrate()) {
            vibrateLong();
        }
        players[currentPlayer].tmpSum = 0;
        // A lost turn still counts as a round; changePlayer() is called directly, bypassing
        // nextPlayer() and its roll-first check.
        players[currentPlayer].rounds++;
        if (currentPlayer == 0) {
            // Shows the banked sum, which a 1 leaves unchanged.
            diceSum1.setText(String.format(Locale.getDefault(), getString(R.string.points), players[currentPlayer].sum));
        } else {
            diceSum2.setText(String.format(Locale.getDefault(), getString(R.string.points), players[currentPlayer].sum));
        }
        changePlayer();
        updateViews();
    }

    /**
     * Ends the game for the current player as winner.
     */
    private void win() {

        end = true;
        // update menu
        if (menuNext != null) {
            menuNext.setVisible(false);
        }
        // The winning total is banked before the message and the highscore read it.
        players[currentPlayer].sum = players[currentPlayer].getTotal();
        players[currentPlayer].tmpSum = 0;

        try {

            String playerName, message;
            Player player = players[currentPlayer];

            if (botMode && currentPlayer == 1) {
                playerName = getString(R.string.botPlayer);
            } else {
                playerName = player.name;
            }
            message = String.format(Locale.getDefault(), getString(R.string.win), playerName, player.getTotal(), player.clicks, player.rounds);

            // vibrate
            if (settings.getVibrate()) {
                vibrateDouble();
            }

            // Saved before the dialog is built, so a failure showing the dialog does not lose the
            // score; a failure here skips the dialog.
            saveScore();

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // The new-game image appears 1 s after confirming; until then the last die
                        // stays visible.
                        handlerNewGame.postDelayed(() -> imageViewDice.setImageResource(R.drawable.new_game), 1000);
                        dialog.dismiss();
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();

        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a dialog explaining the rules of the game.
     */
    protected void rules() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.rules_text))
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.dismiss())
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        } catch (Exception ignored) {
        }
    }

    /**
     * When selected, start app or download if it is not yet installed.
     */
    private void donate() {

        if (!Donate.isDonateAppInstalled(getApplicationContext())) {

            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Donate.callDonateApp(getApplicationContext());
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.download_donate)
                    .setPositiveButton(getText(android.R.string.yes), dialogClickListener)
                    .setNegativeButton(getText(android.R.string.no), dialogClickListener)
                    .show();
        } else {
            Donate.callDonateApp(getApplicationContext());
        }
    }

    /**
     * Inits. the needed components for shake detection.
     */
    private void initShakeDetection() {

        // ShakeDetector initialization
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null) {
            return;
        }

        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new ShakeDetector(getApplicationContext());
        mShakeDetector.setOnShakeListener(VerflixteEinsActivity.this::handleShakeEvent);
    }

    /**
     * Handle shake event. On every second shake roll the dice.
     *
     * @param count number of shakes
     */
    private void handleShakeEvent(int count) {
        if (!settings.getShake()) {
            return;
        }

        // roll dice if modulus is zero
        if (count % 2 == 0) {
            // Only even counts roll, so the dice roll on every second shake (2, 4, 6, …).
            rollDice();
        }
    }

    private void botPlay() {

        if (end) {
            return;
        }

        if (currentPlayer == 0) {
            // player is never the bot
            return;
        }

        // no more rounds? switch players so user may interact again
        if (botRounds == 0) {
            changePlayer();
            updateViews();
        }

        handlerBot.postDelayed(botRunnable, 250);
    }

    /**
     * Is the bot currently behind the user (in regard to reach the goal points).
     *
     * @return 0, if bot is not behind and an additional weight depending on how much the bot is behind in points
     */
    private int isBotBehind() {

        if (!botMode) {
            return 0;
        }

        try {
            int userPoints = players[0].sum;
            int botPoints = players[1].sum;
            // Equal scores fall through with a distance of 0 and also give 0.
            if (userPoints < botPoints) {
                return 0;
            }

            // calculate an index based on how far the user is ahead
            double distance = (double) (userPoints - botPoints) / settings.getGoal() * 100;
            // Lead as a percentage of the goal; e.g. goal 100, user 60, bot 20 gives 40, so one
            // extra bot roll. The division is done in double, so a goal of 0 does not throw.
            if (distance > 75) {
                return 3;
            } else if (distance > 50) {
                return 2;
            } else if (distance > 30) {
                return 1;
            }

        } catch (Throwable ignored) {
        }

        return 0;
    }

    /**
     * Save the score of a finished match.
     */
    private void saveScore() {

        Player current = players[currentPlayer];

        String player1 = players[0].name;
        // The bot is stored under the bot label, not under the name from settings.
        String player2 = botMode ? getString(R.string.botPlayer) : players[1].name;

        Highscore highscore = new Highscore();
        // The winner is stored as a player index, 0 or 1.
        highscore.setWinner(currentPlayer);
        highscore.setPlayer1(player1);
        highscore.setPlayer2(player2);
        highscore.setGoal(settings.getGoal());
        highscore.setClicks(current.clicks);
        highscore.setRounds(current.rounds);
        highscore.setBot(botMode);
        highscore.setEasy(settings.getEasy());

        // finally save the highscore
        highscore.save();
    }

    /**
     * Update subtitle with the goal and the rounds of the current player.
     */
    private void updateSubtitle() {

        // display some statistical information underneath the headline
        final int rounds = players[currentPlayer].rounds;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(String.format(Locale.getDefault(), getString(R.string.goal_subtitle), settings.getGoal(), rounds));
        }
    }
}
