/*
 * Mutable holder for a selected game: both teams as team objects, the week as text, an int
 * gameType, and four tab codes numbered 0 to 3.
 */
package com.garlavo.android.nfl.library.analytic.param;

import com.garlavo.android.nfl.library.NFLTeamsManager;

public class GameSelectedParams {


    public static final int TAB_TYPE_NONE = 0;
    public static final int TAB_TYPE_PLAY_BY_PLAY = 1;
    public static final int TAB_TYPE_SCORING_SUMMARY = 2;
    public static final int TAB_TYPE_GAME_STATS = 3;
    public NFLTeamsManager.NFLTeam homeTeam;
    public NFLTeamsManager.NFLTeam awayTeam;
    public String week;
    public int gameType;


}
