/*
 * A database record, stored through SugarRecord, of one finished game: the two player names, which
 * player won, the goal, clicks, rounds, and bot and easy flags. Its creation time is set in
 * seconds when the object is built. Only the setters are public; the private getters feed the
 * methods that format the date, the HTML name line and the details line from string resources.
 * Static helpers read the newest id and the full list, ranked by goal descending, then fewest
 * rounds, then fewest clicks.
 */
package de.solnenor.verflixteeins.model;

import android.content.Context;
import android.text.TextUtils;

import com.orm.SugarRecord;

import de.solnenor.verflixteeins.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Highscore extends SugarRecord {
    private int winner;
    private String player1;
    private String player2;
    private int goal;
    private int clicks;
    private int rounds;
    private boolean bot;
    private boolean easy;
    private long timestamp;

    public Highscore() {
        // Seconds since the epoch; getDateString multiplies by 1000 to get milliseconds back.
        setTimestamp(System.currentTimeMillis() / 1000L);
    }

    private int getWinner() {
        return this.winner;
    }

    public void setWinner(int winner) {
        this.winner = winner;
    }

    private String getPlayer1() {
        return this.player1;
    }

    public void setPlayer1(String player1) {
        this.player1 = player1;
    }

    private String getPlayer2() {
        return this.player2;
    }

    public void setPlayer2(String player2) {
        this.player2 = player2;
    }

    private int getGoal() {
        return this.goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    private int getClicks() {
        return this.clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    private int getRounds() {
        return this.rounds;
    }

    public void setRounds(int rounds) {
        this.rounds = rounds;
    }

    private boolean getBot() {
        return this.bot;
    }

    public void setBot(boolean bot) {
        this.bot = bot;
    }

    private boolean getEasy() {
        return this.easy;
    }

    public void setEasy(boolean easy) {
        this.easy = easy;
    }

    private long getTimestamp() {
        return this.timestamp;
    }

    private void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDateString(Context context) {
        Date date = new Date(getTimestamp() * 1000L);
        String format = context.getString(R.string.date_format);
        // Locale.ENGLISH keeps month and day names in English whatever the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        return simpleDateFormat.format(date);
    }

    public String getNames(Context context) {
        // Names are HTML-escaped before the emoji entities are added, so a name containing < or &
        // shows as text when the result is parsed as HTML.
        String player1Copy = TextUtils.htmlEncode(getPlayer1());
        // A winner of 0 puts the trophy before player 1 and a winner of 1 puts it after player 2;
        // any other value shows no trophy.
        if (this.getWinner() == 0) {
            player1Copy = "&#x1F3C6; " + player1Copy;
        }

        String player2Copy = TextUtils.htmlEncode(getPlayer2());
        if (this.getWinner() == 1) {
            player2Copy += " &#x1F3C6;";
        }
        player2Copy += this.getBot() ? " &#x1F4BB;" : "";
        player2Copy += this.getEasy() ? " &#x1F9D2;" : "";

        return String.format(Locale.getDefault(),
                context.getString(R.string.highscore_name),
                player1Copy, player2Copy);
    }

    public static long getLastId() {
        // Loads the whole table sorted by id descending and takes the first record; returns 0 when
        // the table is empty.
        List<Highscore> items = listAll(Highscore.class, "id DESC");
        if (!items.isEmpty()) {
            return items.get(0).getId();
        }
        return 0L;
    }

    public String getDetails(Context context) {
        return String.format(Locale.getDefault(),
                context.getString(R.string.highscore_details),
                getClicks(), getRounds(), getGoal());
    }

    public static List<Highscore> getList() {
        // Example: of two games with goal 100, the one finished in fewer rounds ranks first, and
        // clicks break a tie in rounds.
        return listAll(Highscore.class, "goal DESC, rounds ASC, clicks ASC");
    }
}
