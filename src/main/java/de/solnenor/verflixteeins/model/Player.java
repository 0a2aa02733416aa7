/*
 * Mutable game state for one player: the name, a round count that starts at 1, sum, tmpSum and
 * clicks. getTotal returns sum plus tmpSum.
 */
package de.solnenor.verflixteeins.model;

public class Player {

    /**
     * Spielername
     */
    public String name;

    /**
     * Tatsächliche Spielzahl
     */
    public int rounds = 1;

    /**
     * Tatsächliche Punkte
     */
    public int sum;

    /**
     * Gemuldete Punkte
     */
    public int tmpSum;

    /**
     * Clicks
     */
    public int clicks;

    public Player(String name) {
        this.name = name;
    }

    public int getTotal() {
        return tmpSum + sum;
    }

}
