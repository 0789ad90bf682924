/*
 * Root object handed to the common XML parser for a stats document; it only holds the two Team
 * objects built from it and returns them through its getters.
 */
package com.garlavo.android.nfl.library.bean.game;

import com.garlavo.common.parser.CommonParser;

/**
 * Root of a game stats document, with an "awayTeam" and a "homeTeam" element; either team is null
 * when its element is missing.
 */
public class Statistics implements CommonParser.IXMLObject {

    private Team awayTeam;

    private Team homeTeam;

    public Team getAwayTeam() {
        return awayTeam;
    }

    public Team getHomeTeam() {
        return homeTeam;
    }
}
