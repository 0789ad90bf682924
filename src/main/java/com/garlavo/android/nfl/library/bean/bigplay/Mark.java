/*
 * Turns play-by-play data into timeline marks for the big-play bar. convertMarks indexes the
 * game's players by id, then walks each play. For each play it converts the archive timecode with
 * convertTime and takes the mark type from the first stat whose id is in TYPES_MAP. It also
 * gathers every player named by the play's stats once, with a name and an image path. Plays with
 * no usable time, no stats or no mapped stat are dropped, and the result is null rather than empty
 * when no play qualifies.
 */
package com.garlavo.android.nfl.library.bean.bigplay;

import android.util.SparseIntArray;

import com.garlavo.android.nfl.library.bean.game.pbp.PlayByPlay;
import com.garlavo.media.nfl.widget.BigPlayBar_Base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Mark implements BigPlayBar_Base.IMark {

    /**
     * Also the starting value while convertMarks scans a play's stats; a play still at this value
     * after the scan gets no mark.
     */
    public static final int TYPE_UNKNOWN = 0;

    public static final int TYPE_SCORE = 1;

    public static final int TYPE_ATTEMPT = 2;

    public static final int TYPE_BIGPLAY = 3;

    public static final int TYPE_INTERCEPT = 4;

    public static final int TYPE_FUMBLE = 5;

    public static final int TYPE_REVIEW = 6;

    /**
     * Maps stat id to mark type, with an initial capacity equal to its 35 entries; no stat id is
     * mapped to TYPE_REVIEW here. SparseIntArray.get returns 0 for a missing key, which equals
     * TYPE_UNKNOWN, so unmapped ids leave a play's type unchanged.
     */
    public static final SparseIntArray TYPES_MAP = new SparseIntArray(35);

    static {
        TYPES_MAP.put(11, TYPE_SCORE);
        TYPES_MAP.put(13, TYPE_SCORE);
        TYPES_MAP.put(16, TYPE_SCORE);
        TYPES_MAP.put(18, TYPE_SCORE);
        TYPES_MAP.put(26, TYPE_SCORE);
        TYPES_MAP.put(28, TYPE_SCORE);
        TYPES_MAP.put(34, TYPE_SCORE);
        TYPES_MAP.put(36, TYPE_SCORE);
        TYPES_MAP.put(46, TYPE_SCORE);
        TYPES_MAP.put(48, TYPE_SCORE);
        TYPES_MAP.put(56, TYPE_SCORE);
        TYPES_MAP.put(58, TYPE_SCORE);
        TYPES_MAP.put(60, TYPE_SCORE);
        TYPES_MAP.put(62, TYPE_SCORE);
        TYPES_MAP.put(64, TYPE_SCORE);
        TYPES_MAP.put(89, TYPE_SCORE);
        TYPES_MAP.put(96, TYPE_SCORE);
        TYPES_MAP.put(99, TYPE_SCORE);
        TYPES_MAP.put(100, TYPE_SCORE);
        TYPES_MAP.put(108, TYPE_SCORE);

        TYPES_MAP.put(69, TYPE_ATTEMPT);

        TYPES_MAP.put(70, TYPE_ATTEMPT);
        TYPES_MAP.put(71, TYPE_ATTEMPT);
        TYPES_MAP.put(75, TYPE_ATTEMPT);
        TYPES_MAP.put(76, TYPE_ATTEMPT);
        TYPES_MAP.put(77, TYPE_ATTEMPT);
        TYPES_MAP.put(78, TYPE_ATTEMPT);

        TYPES_MAP.put(10, TYPE_BIGPLAY);
        TYPES_MAP.put(15, TYPE_BIGPLAY);
        TYPES_MAP.put(33, TYPE_BIGPLAY);
        TYPES_MAP.put(45, TYPE_BIGPLAY);
        TYPES_MAP.put(107, TYPE_BIGPLAY);
        TYPES_MAP.put(19, TYPE_INTERCEPT);
        TYPES_MAP.put(59, TYPE_FUMBLE);
        TYPES_MAP.put(61, TYPE_FUMBLE);
    }

    /**
     * Needs a non-null game. getPlayers and getPlays may each be null, which just yields no
     * players or no marks.
     */
    public static Mark[] convertMarks(PlayByPlay game) {
        Mark[] marks = null;
        final ArrayList<Mark> marksList = new ArrayList<Mark>();
        final HashMap<String, PlayByPlay.Player> playersMap = new HashMap<String, PlayByPlay.Player>();
        final PlayByPlay.Player[] players = game.getPlayers();
        if (players != null) {
            for (PlayByPlay.Player player : players) {
                // If two players share an id, the later one replaces the earlier.
                playersMap.put(player.getPlayerID(), player);
            }
        }
        PlayByPlay.Play.PlayStat[] playStats;
        int type, time;
        String elias, playerId;
        LinkedHashMap<String, Player> playersList;
        Player[] temp;
        // One builder is reused for every image path and cleared with setLength(0) before each
        // use.
        final StringBuilder sb = new StringBuilder();
        Mark mark;
        final PlayByPlay.Play[] plays = game.getPlays();
        if (plays != null) {
            for (PlayByPlay.Play play : plays) {
                time = Mark.convertTime(play.getArchiveTCIN());
                // A timecode that fails to parse gives -1, so the play is skipped before its stats
                // are read.
                if (time < 0) continue;
                playStats = play.getPlayStats();
                if (playStats != null) {
                    type = Mark.TYPE_UNKNOWN;
                    playersList = new LinkedHashMap<String, Player>();
                    for (PlayByPlay.Play.PlayStat playStat : playStats) {
                        // Only the first mapped stat decides the type, but later stats are still
                        // walked to collect players. Stats 19 then 11 give TYPE_INTERCEPT, not
                        // TYPE_SCORE.
                        if (type == Mark.TYPE_UNKNOWN) {
                            Integer temp_type = Mark.TYPES_MAP.get(playStat.getStatID());
                            if (temp_type != null) {
                                type = temp_type;
                            }
                        }
                        playerId = playStat.getPlayerID();
                        // Keying the LinkedHashMap by player id lists each player once, in the
                        // order their first stat appears. Ids absent from the game's player list
                        // are left out.
                        if (playerId != null && !playersList.containsKey(playerId)) {
                            PlayByPlay.Player player = playersMap.get(playerId);
                            if (player != null) {
                                Mark.Player player1 = new Mark.Player();
                                player1.setName(player.getPlayerName());
                                elias = player.getEliasID();
                                // Ids of three characters or fewer leave the image path null;
                                // "ABCD123" becomes "A/B/C/ABCD123".
                                if (elias != null && elias.length() > 3) {
                                    // image path: first three characters as folders, then the full id
                                    sb.setLength(0);
                                    sb.append(elias.charAt(0)).append('/').append(elias.charAt(1)).append('/')
                                            .append(elias.charAt(2)).append('/').append(elias);
                                    player1.setImagePath(sb.toString());
                                }
                                playersList.put(playerId, player1);
                            }
                        }
                    }
                    // A play whose stats all miss TYPES_MAP yields no mark, even when players were
                    // found.
                    if (type != Mark.TYPE_UNKNOWN) {
                        // The reused size counter fills the array in insertion order. A play with
                        // no known players gets null instead of an empty array.
                        int size = playersList.size();
                        if (size > 0) {
                            temp = new Mark.Player[size];
                            size = 0;
                            for (Mark.Player player : playersList.values()) {
                                temp[size++] = player;
                            }
                        } else {
                            temp = null;
                        }

                        mark = new Mark();
                        mark.setTime(time);
                        mark.setType(type);
                        mark.setDescription(play.getPlayDescription());
                        mark.setPlayers(temp);
                        marksList.add(mark);
                    }
                }
            }
        }

        final int size = marksList.size();
        if (size > 0) {
            marks = new Mark[size];
            int index = 0;
            for (Mark temp1 : marksList) {
                marks[index++] = temp1;
            }
        }

        return marks;
    }

    /**
     * Reads "h:m:s:x", "m:s:x", "s:x" or "x" and returns milliseconds, with the last part added
     * unscaled. For example, "1:02:03:4" gives 3600000 + 120000 + 3000 + 4 = 3723004. A null
     * string, more than four parts, a non-numeric or empty part, or a negative total all give -1.
     */
    public static int convertTime(String tcin) {
        int time = -1;
        if (tcin != null) {
            String[] temp = tcin.split(":");
            try {
                if (temp != null) {
                    int i = 0, n = temp.length;
                    // cases fall through to add each part in milliseconds
                    switch (n) {
                        case 4:
                            i += Integer.valueOf(temp[0]) * 3600 * 1000;
                        case 3:
                            i += Integer.valueOf(temp[n - 3]) * 60 * 1000;
                        case 2:
                            i += Integer.valueOf(temp[n - 2]) * 1000;
                        case 1:
                            i += Integer.valueOf(temp[n - 1]);
                            // Keeps a negative part that outweighs the rest from leaking out. For
                            // example, "-5:10" sums to -4990, and time stays -1.
                            if (i >= 0) {
                                time = i;
                            }
                            break;
                    }
                }
            } catch (Exception ex) {
            }
        }

        return time;
    }

    private int type;

    /**
     * Milliseconds from convertTime; 0 or more whenever the mark was built by convertMarks.
     */
    private int time;

    private String description;

    /**
     * Players in first-appearance order, or null when none were found.
     */
    private Player[] players;

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getTime() {
        return time;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Player[] getPlayers() {
        return players;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPlayers(Player[] players) {
        this.players = players;
    }

    /**
     * Name and optional image path of one player attached to a mark. The path stays null when the
     * player's Elias id is too short.
     */
    public static class Player implements BigPlayBar_Base.IMark.IPlayer {

        private String name;

        private String imagePath;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getImagePath() {
            return imagePath;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }

}
