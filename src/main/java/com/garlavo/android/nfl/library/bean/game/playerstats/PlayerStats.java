/*
 * Groups a game's player statistics into nine category objects, from passing to punt returns, each
 * a plain field with a getter and setter. Every field carries AutoFill with path "playerStats" and
 * no key. Nothing here assigns them, so any category stays null unless filled or set from outside,
 * and callers should check for null before reading the arrays inside.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

import com.garlavo.common.parser.reflect.AutoFill;

public class PlayerStats {

    /**
     * Each category wraps an array of its own entries; PlayerStats itself stores only the wrapper
     * objects, not the entries.
     */
    @AutoFill(path = "playerStats")
    private Passing passing;
    @AutoFill(path = "playerStats")
    private Rushing rushing;
    @AutoFill(path = "playerStats")
    private Receiving receiving;
    @AutoFill(path = "playerStats")
    private Fumble fumble;
    @AutoFill(path = "playerStats")
    private Defensive defensive;
    @AutoFill(path = "playerStats")
    private Kicking kicking;
    @AutoFill(path = "playerStats")
    private Punting punting;
    @AutoFill(path = "playerStats")
    private KickReturns kickReturns;
    @AutoFill(path = "playerStats")
    private PuntReturns puntReturns;

    /**
     * The accessors are not in field order, but each pair reads and writes only its own field.
     */
    public Receiving getReceiving() {
        return receiving;
    }

    public void setReceiving(Receiving receiving) {
        this.receiving = receiving;
    }

    public Fumble getFumble() {
        return fumble;
    }

    public void setFumble(Fumble fumble) {
        this.fumble = fumble;
    }

    public Kicking getKicking() {
        return kicking;
    }

    public void setKicking(Kicking kicking) {
        this.kicking = kicking;
    }

    public Punting getPunting() {
        return punting;
    }

    public void setPunting(Punting punting) {
        this.punting = punting;
    }

    public KickReturns getKickReturns() {
        return kickReturns;
    }

    public void setKickReturns(KickReturns kickReturns) {
        this.kickReturns = kickReturns;
    }

    public PuntReturns getPuntReturns() {
        return puntReturns;
    }

    public void setPuntReturns(PuntReturns puntReturns) {
        this.puntReturns = puntReturns;
    }

    public Defensive getDefensive() {
        return defensive;
    }

    public void setDefensive(Defensive defensive) {
        this.defensive = defensive;
    }

    public Rushing getRushing() {
        return rushing;
    }

    public void setRushing(Rushing rushing) {
        this.rushing = rushing;
    }

    public Passing getPassing() {
        return passing;
    }

    public void setPassing(Passing passing) {
        this.passing = passing;
    }
}
