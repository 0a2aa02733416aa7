/*
 * Keeps the game's options and running counters in one private SharedPreferences file so they
 * survive restarts. Each getter reads its key and falls back to a default when the key was never
 * written. Each setter passes through a typed saveValue overload that writes that single key with
 * apply. Player names fall back to string resources through the stored Context. Dice counts use
 * one key per dice value, built by appending the number to a shared prefix. Constructing with a
 * Context is the only setup needed.
 */
package de.solnenor.verflixteeins.settings;

import android.content.Context;
import android.content.SharedPreferences;

import de.solnenor.verflixteeins.R;

public class Settings {

  /**
   * Sensitivity is stored as a plain int. setSensitivity does not check the range, and
   * getSensitivity returns SENSITIVITY_MED (2) when nothing has been stored.
   */
  public static final int SENSITIVITY_LOW = 1;
  public static final int SENSITIVITY_MED = 2;
  public static final int SENSITIVITY_HIGH = 3;
  public static final int DEFAULT_GOAL = 100;
  public static final boolean DEFAULT_VIBRATE = true;
  public static final boolean DEFAULT_SOUND = true;
  public static final boolean DEFAULT_KEEPON = true;
  public static final boolean DEFAULT_SHAKE = true;
  public static final boolean DEFAULT_EASY = false;
  public static final boolean DEFAULT_RANDOM_START_PLAYER = false;
  public static final boolean DEFAULT_UPSIDE_DOWN = true;
  private static final boolean DEFAULT_BOT = true;
  private static final String PREFS_NAME = "verflixteeins";
  private static final String KEY_PLAYER1 = "player1";
  private static final String KEY_PLAYER2 = "player2";
  private static final String KEY_GOAL = "goal";
  private static final String KEY_VIBRATE = "vibrate";
  private static final String KEY_KEEPON = "keepon";
  private static final String KEY_BOT = "bot";
  private static final String KEY_SENSITIVITY = "sensitivity";
  private static final String KEY_DICE = "dice";
  /**
   * The stored key text is "prevent0". Changing it would orphan any counts already saved under
   * that name.
   */
  private static final String KEY_PREVENT_1 = "prevent0";
  private static final String KEY_SHAKE = "shake";
  private static final String KEY_EASY = "easy";
  private static final String KEY_UPSIDE_DOWN = "upsideDown";
  private static final String KEY_RANDOM_START_PLAYER = "randomStartPlayer";
  private static final String KEY_SOUND = "sound";
  /**
   * Backing store for every getter and setter. Each Settings instance opened on the same file name
   * sees the same values.
   */
  private final SharedPreferences settings;
  private final Context context;

  public Settings(Context cx) {
    context = cx;
    // MODE_PRIVATE with a fixed file name means any number of Settings objects share one set of
    // values.
    settings = cx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  public void setPlayer1(String name) {
    saveValue(KEY_PLAYER1, name);
  }

  public String getPlayer1() {
    // The default is looked up in resources on every read, so it follows the current locale. Any
    // stored name, even an empty one, takes precedence.
    return settings.getString(KEY_PLAYER1, context.getString(R.string.player1));
  }

  public void setPlayer2(String name) {
    saveValue(KEY_PLAYER2, name);
  }

  public String getPlayer2() {
    return settings.getString(KEY_PLAYER2, context.getString(R.string.player2));
  }

  public void setGoal(int goal) {
    saveValue(KEY_GOAL, goal);
  }

  public int getGoal() {
    return settings.getInt(KEY_GOAL, DEFAULT_GOAL);
  }

  public void setVibrate(boolean vibrate) {
    saveValue(KEY_VIBRATE, vibrate);
  }

  public boolean getVibrate() {
    return settings.getBoolean(KEY_VIBRATE, DEFAULT_VIBRATE);
  }

  public void setKeepon(boolean keepon) {
    saveValue(KEY_KEEPON, keepon);
  }

  public boolean getKeepon() {
    return settings.getBoolean(KEY_KEEPON, DEFAULT_KEEPON);
  }

  public void setShake(boolean shake) {
    saveValue(KEY_SHAKE, shake);
  }

  public boolean getShake() {
    return settings.getBoolean(KEY_SHAKE, DEFAULT_SHAKE);
  }

  public void setBot(boolean bot) {
    saveValue(KEY_BOT, bot);
  }

  public boolean getBot() {
    return settings.getBoolean(KEY_BOT, DEFAULT_BOT);
  }

  public void setEasy(boolean easy) {
    saveValue(KEY_EASY, easy);
  }

  public boolean getEasy() {
    return settings.getBoolean(KEY_EASY, DEFAULT_EASY);
  }

  public void setUpsideDown(boolean upsideDown) {
    saveValue(KEY_UPSIDE_DOWN, upsideDown);
  }

  public boolean getUpsideDown() {
    return settings.getBoolean(KEY_UPSIDE_DOWN, DEFAULT_UPSIDE_DOWN);
  }

  public void setRandomStartPlayer(boolean randomStartPlayer) {
    saveValue(KEY_RANDOM_START_PLAYER, randomStartPlayer);
  }

  public boolean getRandomStartPlayer() {
    return settings.getBoolean(KEY_RANDOM_START_PLAYER, DEFAULT_RANDOM_START_PLAYER);
  }


  public void setSound(boolean sound) {
    saveValue(KEY_SOUND, sound);
  }

  public boolean getSound() {
    return settings.getBoolean(KEY_SOUND, DEFAULT_SOUND);
  }

  public void setSensitivity(int sensitivity) {
    saveValue(KEY_SENSITIVITY, sensitivity);
  }

  public int getSensitivity() {
    return settings.getInt(KEY_SENSITIVITY, SENSITIVITY_MED);
  }

  /**
   * Read-modify-write on a key built from the dice number. For example, dice 6 reads "dice6"; if
   * that key holds 4, it writes 5. apply updates the in-memory values at once, so the next read
   * sees the new count.
   */
  public void increaseDiceValue(int dice) {
    saveValue(KEY_DICE + dice, getDiceValue(dice) + 1);
  }

  public void setDiceValue(int dice, int value) {
    saveValue(KEY_DICE + dice, value);
  }

  public int getDiceValue(int dice) {
    // A dice number that has never been counted reads as 0.
    return settings.getInt(KEY_DICE + dice, 0);
  }

  /**
   * Same read-then-write pattern as increaseDiceValue, but on the single "prevent0" key.
   */
  public void increasePrevent1() {
    saveValue(KEY_PREVENT_1, getPrevent1() + 1);
  }

  public void setPrevent1(int preventions) {
    saveValue(KEY_PREVENT_1, preventions);
  }

  public int getPrevent1() {
    return settings.getInt(KEY_PREVENT_1, 0);
  }

  /**
   * Each call opens its own editor, so setting several options results in separate writes. apply
   * updates memory immediately and writes to disk in the background without reporting failure.
   */
  private void saveValue(String key, boolean value) {
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(key, value);
    editor.apply();
  }

  private void saveValue(String key, String value) {
    SharedPreferences.Editor editor = settings.edit();
    editor.putString(key, value);
    editor.apply();
  }

  private void saveValue(String key, int value) {
    SharedPreferences.Editor editor = settings.edit();
    editor.putInt(key, value);
    editor.apply();
  }

  private void saveValue(String key, long value) {
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong(key, value);
    editor.apply();
  }

  private void saveValue(String key, float value) {
    SharedPreferences.Editor editor = settings.edit();
    editor.putFloat(key, value);
    editor.apply();
  }
}
