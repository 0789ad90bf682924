/*
 * Represents one play row: id and playStats carry AutoFill marks, the rest are plain fields with
 * setters, and initialize() turns them into derived values. Archive time, coach time, the coach
 * flag and the type are computed only by initialize(), so their getters return 0 or false until it
 * runs. Changing ArchiveTCIN through its setter leaves getArchiveTime() stale until initialize()
 * is called again.
 */
package com.garlavo.android.nfl.library.bean.game.pbp;

import com.garlavo.android.nfl.library.bean.bigplay.Mark;
import com.garlavo.common.parser.reflect.AutoFill;

public class Row {

    @AutoFill(key = "PlayID")
    private int id;

    private String CATIN;
    private String ArchiveTCIN;

    private int mArchiveTime;
    private int mCoachTime;
    private boolean mIsCoach;
    private int mType;

    private int Quarter;
    private int Down;
    private int Distance;
    private int PlayType;
    private String ClockTime;
    private String YardLine;
    private String PossessionTeam;
    private String PlayDescription;
    private int STPlayType;
    private String YardsToGo;
    private String PrePlayByPlay;

    @AutoFill(key = "PlayStat")
    private PlayStat[] playStats;

    /**
     * Must run after the raw fields are filled, since it reads ArchiveTCIN, CATIN and playStats.
     * It may be called again to recompute the derived values.
     */
    public void initialize() {
        mArchiveTime = Mark.convertTime(ArchiveTCIN);
        mCoachTime = Mark.convertTime(getCATIN());
        // A negative converted coach time marks the row as not coach.
        mIsCoach = mCoachTime >= 0;
        // Reset so that a repeated call starts fresh. It stays 0 when playStats is null or empty,
        // or when none of its IDs has an entry in Mark.TYPES_MAP.
        mType = 0;
        // the type comes from the first stat that has a known mapping
        if (playStats != null) {
            for (PlayStat playStat : playStats) {
                if (mType != 0) {
                    break;
                }
                // The int stat ID is boxed for the lookup, and a null result means that ID has no
                // type. For example, if the first stat's ID has no entry and the second maps to 3,
                // the loop skips the first and mType becomes 3.
                Integer value = Mark.TYPES_MAP.get(playStat.getStatID());
                if (value != null) {
                    mType = value;
                    break;
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public boolean isCoach() {
        return mIsCoach;
    }

    public int getCoachTime() {
        return mCoachTime;
    }

    public String getCATIN() {
        return CATIN;
    }

    public int getArchiveTime() {
        return mArchiveTime;
    }

    public int getType() {
        return mType;
    }

    public int getDown() {
        return Down;
    }

    public void setDown(int down) {
        Down = down;
    }

    public int getDistance() {
        return Distance;
    }

    public void setDistance(int distance) {
        Distance = distance;
    }

    public String getYardLine() {
        return YardLine;
    }

    public void setYardLine(String yardLine) {
        YardLine = yardLine;
    }

    public String getArchiveTCIN() {
        return ArchiveTCIN;
    }

    public void setArchiveTCIN(String archiveTCIN) {
        ArchiveTCIN = archiveTCIN;
    }

    public int getPlayType() {
        return PlayType;
    }

    public void setPlayType(int playType) {
        PlayType = playType;
    }

    public int getSTPlayType() {
        return STPlayType;
    }

    public void setSTPlayType(int STPlayType) {
        this.STPlayType = STPlayType;
    }

    public String getYardsToGo() {
        return YardsToGo;
    }

    public void setYardsToGo(String yardsToGo) {
        YardsToGo = yardsToGo;
    }

    public String getPossessionTeam() {
        return PossessionTeam;
    }

    public void setPossessionTeam(String possessionTeam) {
        PossessionTeam = possessionTeam;
    }

    public String getClockTime() {
        return ClockTime;
    }

    public void setClockTime(String clockTime) {
        ClockTime = clockTime;
    }

    public String getPlayDescription() {
        return PlayDescription;
    }

    public void setPlayDescription(String playDescription) {
        PlayDescription = playDescription;
    }

    public String getPrePlayByPlay() {
        return PrePlayByPlay;
    }

    public void setPrePlayByPlay(String prePlayByPlay) {
        PrePlayByPlay = prePlayByPlay;
    }

    public int getQuarter() {
        return Quarter;
    }

    public void setQuarter(int quarter) {
        Quarter = quarter;
    }

    /**
     * Only the StatID is kept, since initialize() reads nothing else from a stat.
     */
    public static class PlayStat {
        @AutoFill(key = "StatID")
        private int statID;

        public int getStatID() {
            return statID;
        }
    }
}
