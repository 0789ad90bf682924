/*
 * Plain holder with getters only: a team's display name plus the player and team stats objects
 * built for it, nested under Statistics as its away or home side.
 */
package com.garlavo.android.nfl.library.bean.game;

import com.garlavo.android.nfl.library.bean.game.playerstats.PlayerStats;
import com.garlavo.android.nfl.library.bean.game.teamstats.TeamStats;

/**
 * One team of the game stats feed: its name, and the "playerStats" and "teamStats" elements under
 * it. Either stats object stays null when its element is missing.
 */
public class Team {

    private String displayName;

    private PlayerStats playerStats;

    private TeamStats teamStats;

    public String getDisplayName() {
        return displayName;
    }

    public PlayerStats getPlayerStats() {
        return playerStats;
    }

    public TeamStats getTeamStats() {
        return teamStats;
    }
}
