/*
 * Derives an optional live week and a list of archive weeks from the parsed list of archived
 * RedZone weeks. initialize must run first: it parses each week's dates and creates the live
 * holder and the archive list according to its two flags. setTime then uses those fields to choose
 * the single live week at a given moment and the archive weeks that have started, and reports
 * whether either changed. getTotalWeeks lists the live entry ahead of the archives.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class RedZoneWeeks implements CommonParser.IXMLObject {
    private static final boolean FILTER_NO_LIVE = true;
    @AutoFill(key = "redzoneweek", path = "redzoneweeks")
    private ArchiveRedZoneWeek[] redZoneWeeks;
    @AutoFill(ignore = true)
    private LiveRedZoneWeek mLive;
    @AutoFill(ignore = true)
    private ArrayList<RedZoneWeek> mArchives;
    @AutoFill(ignore = true)
    private ArrayList<RedZoneWeek> mTotalWeeks;
    /**
     * Space-separated indexes into redZoneWeeks of the archived weeks, for example "0 2 " for the
     * first and third; setTime compares this string to detect a changed archive list.
     */
    @AutoFill(ignore = true)
    private String mArchivesIds;

    /**
     * When bHasArchives is set, every week whose date parsed is listed, whether it has started or
     * not. Returns true if at least one week parsed, whatever the flags; a null or empty array
     * gives false.
     */
    public boolean initialize(boolean hasLive, boolean bHasArchives) {
        boolean bSelected = false;
        ArchiveRedZoneWeek[] redZoneWeeks = this.redZoneWeeks;

        if (hasLive) {
            mLive = new LiveRedZoneWeek();
        } else {
            mLive = null;
        }

        ArrayList<RedZoneWeek> archiveWeeks = null;
        StringBuilder archivesIds = null;
        if (bHasArchives) {
            archiveWeeks = new ArrayList<RedZoneWeek>();
            archivesIds = new StringBuilder();
        }

        int length = redZoneWeeks != null ? redZoneWeeks.length : 0;
        if (length > 0) {
            ArchiveRedZoneWeek rz;
            for (int i = 0; i < length; i++) {
                rz = redZoneWeeks[i];
                rz.initialize();
                if (rz.isAvailable()) {
                    bSelected = true;
                    if (bHasArchives) {
                        archivesIds.append(i).append(' ');
                        archiveWeeks.add(rz);
                    }
                }
            }
        }
        if (bHasArchives) {
            mArchives = archiveWeeks;
            mArchivesIds = archivesIds.toString();
        } else {
            mArchives = null;
            mArchivesIds = null;
        }
        return bSelected;
    }

    /**
     * now and extra are milliseconds, compared against Date.getTime(). Before initialize has run,
     * live and archives both count as off and the result is false.
     */
    public boolean setTime(long now, long extra) {
        final LiveRedZoneWeek live = mLive;
        final boolean bHasLive = live != null;
        final ArrayList<RedZoneWeek> archiveWeeks = mArchives;
        final boolean bHasArchives = archiveWeeks != null;
        ArchiveRedZoneWeek[] redZoneWeeks = this.redZoneWeeks;
        ArchiveRedZoneWeek current = null;
        StringBuilder archivesIds = null;
        if (bHasArchives) {
            // The list is refilled in place, so a list obtained earlier from getArchives reflects
            // this call.
            archiveWeeks.clear();
            archivesIds = new StringBuilder();
        }

        int length = redZoneWeeks != null ? redZoneWeeks.length : 0;
        if (length > 0) {
            ArchiveRedZoneWeek rz;
            for (int i = 0; i < length; i++) {
                rz = redZoneWeeks[i];
                // Only the first current week becomes live, and it is left out of the archives;
                // without archives the loop stops there. Example: weeks 0, 1 and 2 have all
                // started and week 2 is current, which gives live week 2 and archive ids "0 1 ".
                if (bHasLive && current == null) {
                    if (rz.isCurrent(now, extra)) {
                        current = rz;
                        if (!bHasArchives) {
                            break;
                        }
                        continue;
                    }
                }

                if (bHasArchives && rz.isAvailable() && rz.isStarted(now)) {
                    archivesIds.append(i).append(' ');
                    archiveWeeks.add(rz);
                }
            }
        }

        boolean changed = false;
        if (bHasLive && current != live.mWeek) {
            changed = true;
            live.mWeek = current;
        }
        if (bHasArchives) {
            String list = archivesIds.toString();
            // On the first call mArchivesIds still holds the list built by initialize, which
            // includes weeks not yet started, so that call can report a change.
            if (!list.equals(mArchivesIds)) {
                changed = true;
                mArchivesIds = list;
            }
        }

        return changed;
    }

    public boolean hasLive() {
        return mLive != null;
    }

    public RedZoneWeek getLive() {
        return mLive;
    }

    public ArrayList<RedZoneWeek> getArchives() {
        return mArchives;
    }

    /**
     * Reuses one list, so a list returned earlier changes on the next call.
     */
    public ArrayList<RedZoneWeek> getTotalWeeks() {
        if (mTotalWeeks == null) {
            mTotalWeeks = new ArrayList<RedZoneWeek>();
        } else {
            mTotalWeeks.clear();
        }
        if (mLive != null) {
            mTotalWeeks.add(mLive);
        }
        if (mArchives != null) {
            mTotalWeeks.addAll(mArchives);
        }
        return mTotalWeeks;
    }

    public static interface RedZoneWeek extends Serializable {
        public static final String ID_LIVE_PREFIX = "live_";
        public static final String ID_ARCHIVE_PREFIX = "archive_";

        public boolean isLive();

        public boolean isAvailable();

        public int getWeek();

        public String getId();

        public String getDescription();

        public Date getWeekTime();

    }

    public static class ArchiveRedZoneWeek implements RedZoneWeek {
        private static final long serialVersionUID = 4771428504670372726L;
        private int week;
        private String weekDate;
        private String startTime;
        private String endTime;
        private String archiveDescription;

        @AutoFill(ignore = true)
        private Date mStartTime;
        @AutoFill(ignore = true)
        private Date mEndTime;
        @AutoFill(ignore = true)
        private Date mWeekTime;
        @AutoFill(ignore = true)
        private String mId;

        public boolean isLive() {
            return false;
        }

        public boolean isAvailable() {
            return mWeekTime != null;
        }

        /**
         * 是否在指定时间处于直播中
         *
         * @param time  当前时间 UTC
         * @param extra 开始时间误差时长
         * @return 是否在Live中
         */
        boolean isCurrent(final long time, final long extra) {
            // True for time in [start - extra, end): start 13:00, end 16:00 and extra 15 minutes
            // give true from 12:45 until just before 16:00. A missing time, or an end that is not
            // after the start, means the week is never current.
            boolean result = false;
            if (mStartTime != null && mEndTime != null) {
                long startTime = mStartTime.getTime();
                long endTime = mEndTime.getTime();
                if (startTime < endTime) {
                    if (time < endTime && time >= startTime - extra) {
                        result = true;
                    }
                }
            }
            return result;
        }

        /**
         * 比较指定时间是否在直播开始时间之后
         *
         * @param time UTC time
         * @return 指定时间在直播开始时间之后
         */
        boolean isStarted(final long time) {
            // Inclusive, so a time equal to the start counts as started; a week with no parsed
            // start never counts, so setTime leaves it out of the archives.
            boolean result = false;
            if (mStartTime != null) {
                long startTime = mStartTime.getTime();
                if (time >= startTime) {
                    result = true;
                }
            }
            return result;
        }

        public int getWeek() {
            return week;
        }

        public String getId() {
            return mId;
        }

        public String getDescription() {
            return archiveDescription;
        }

        public Date getWeekTime() {
            return mWeekTime;
        }

        /**
         * Resets the dates so that a repeat call leaves nothing stale. Week 5 with "20131006" gets
         * id "archive_5_20131006"; a null weekDate gives "archive_5_null" and no dates, so that
         * week is unavailable.
         */
        void initialize() {
            mEndTime = null;
            mStartTime = null;
            mWeekTime = null;

            // build id
            mId = ID_ARCHIVE_PREFIX + week + "_" + weekDate;

            if (weekDate != null) {
                mWeekTime = DateUtil.parse(weekDate, "yyyyMMdd");
                if (mWeekTime != null) {
                    mStartTime = parseTime(startTime);
                    mEndTime = parseTime(endTime);
                }
            }
        }

        private Date parseTime(String time) {
            // "13:00" on week date "20131006" is parsed as "20131006 13:00"; a null time leaves
            // that bound null.
            return time == null ? null : DateUtil.parse(weekDate + " " + time, "yyyyMMdd HH:mm");
        }

    }

    /**
     * Wraps the archived week that setTime assigns directly to mWeek. With no week it reports
     * unavailable, week 0, a null description and the id "live_null".
     */
    public static class LiveRedZoneWeek implements RedZoneWeek {
        private static final long serialVersionUID = 7427968458941455676L;
        ArchiveRedZoneWeek mWeek;

        void setWeek(ArchiveRedZoneWeek week) {
            mWeek = week;
        }

        public boolean isLive() {
            return true;
        }

        public boolean isAvailable() {
            return mWeek != null;
        }

        public int getWeek() {
            return mWeek != null ? mWeek.getWeek() : 0;
        }

        public String getId() {
            return ID_LIVE_PREFIX + (mWeek != null ? mWeek.getId() : "null");
        }

        @Override
        public String getDescription() {
            return mWeek != null ? mWeek.getDescription() : null;
        }

        @Override
        public Date getWeekTime() {
            return null;
        }
    }
}
