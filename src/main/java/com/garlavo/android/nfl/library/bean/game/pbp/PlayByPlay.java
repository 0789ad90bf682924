/*
 * Models a parsed play-by-play document as a CommonParser.IXMLObject holding three arrays: plays,
 * players and quarters. Each field carries an AutoFill key, some with a path, and no code here
 * assigns them, so they stay null until filled from outside. The getters return the arrays
 * themselves, not copies, so changes made through them show up here.
 */
package com.garlavo.android.nfl.library.bean.game.pbp;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class PlayByPlay implements CommonParser.IXMLObject {

    /**
     * Marked with key "row" under path "table". Each Play inside carries its own AutoFill fields
     * in the same way.
     */
    @AutoFill(key = "row", path = "table")
    private Play[] plays;

    @AutoFill(key = "Player")
    private Player[] players;

    @AutoFill(key = "quarter", path = "quarters")
    private Quarter[] quarters;

    public Play[] getPlays() {
        return plays;
    }

    public Player[] getPlayers() {
        return players;
    }

    public Quarter[] getQuarters() {
        return quarters;
    }

    public static class Play {

        @AutoFill(key = "PlayDescription")
        private String playDescription;

        @AutoFill(key = "PlayStat")
        private PlayStat[] playStats;

        @AutoFill(key = "ArchiveTCIN")
        private String archiveTCIN;

        public String getArchiveTCIN() {
            return archiveTCIN;
        }

        public String getPlayDescription() {
            return playDescription;
        }

        public PlayStat[] getPlayStats() {
            return playStats;
        }

        /**
         * Links a stat to a player through PlayerID, a string that Player also carries; no lookup
         * between the two happens here.
         */
        public static class PlayStat {

            @AutoFill(key = "PlayerID")
            private String playerID;

            @AutoFill(key = "StatID")
            private int statID;

            public int getStatID() {
                return statID;
            }

            public String getPlayerID() {
                return playerID;
            }

        }

    }

    public static class Player {

        @AutoFill(key = "PlayerID")
        private String playerID;

        @AutoFill(key = "PlayerName")
        private String playerName;

        @AutoFill(key = "EliasID")
        private String eliasID;

        public String getEliasID() {
            return eliasID;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getPlayerName() {
            return playerName;
        }
    }

    public static class Quarter {

        /**
         * Has no AutoFill mark, unlike archiveTCIN, and nothing here sets it, so it reads 0 unless
         * assigned from outside.
         */
        private int number;

        @AutoFill(key = "ArchiveTCIN")
        private String archiveTCIN;

        public int getNumber() {
            return number;
        }

        public String getArchiveTCIN() {
            return archiveTCIN;
        }
    }

}
