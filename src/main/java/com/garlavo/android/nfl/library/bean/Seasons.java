/*
 * Serializable model of seasons and their weeks, filled through the CommonParser XML interface.
 * Seasons keeps an int defaultSeasonIndex beside the season array, and each Season keeps
 * defaultWeekIndex and gameRewindIndex beside its week array; nothing here checks those ints
 * against the array lengths. The default-season and default-week flags are marked ignore for
 * AutoFill, so they change only through their setters. The only logic is the preseason test on a
 * week's type.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class Seasons implements Serializable, CommonParser.IXMLObject {

    private static final long serialVersionUID = 4473959973477990672L;
    private int defaultSeasonIndex;
    private Season[] season;

    public int getDefaultSeasonIndex() {
        return defaultSeasonIndex;
    }

    public void setDefaultSeasonIndex(int defaultSeasonIndex) {
        this.defaultSeasonIndex = defaultSeasonIndex;
    }

    public Season[] getSeason() {
        return season;
    }

    public void setSeason(Season[] season) {
        this.season = season;
    }



    /**
     * One season: its label string, its weeks and the index values that go with them.
     */
    public static class Season implements Serializable {

        private static final long serialVersionUID = 2174526022474764917L;
        private String season;
        private Week[] week;
        private int defaultWeekIndex;
        private int gameRewindIndex;
        /**
         * Not filled from parsed data; it starts false and changes only through setDefaultSeanson.
         */
        @AutoFill(ignore = true)
        private boolean isDefaultSeanson;
        /**
         * Filled from the "shaw" path rather than from a key named after the field; here the value
         * is only stored and returned.
         */
        @AutoFill(path = "shaw")
        private String excludeId;

        public void setDefaultSeanson(boolean isDefaultSeanson) {
            this.isDefaultSeanson = isDefaultSeanson;
        }

        public boolean isDefaultSeanson() {
            return isDefaultSeanson;
        }

        public void setDefaultWeekIndex(int defaultWeekIndex) {
            this.defaultWeekIndex = defaultWeekIndex;
        }

        public int getDefaultWeekIndex() {
            return defaultWeekIndex;
        }

        public int getGameRewindIndex(){ return gameRewindIndex; }

        public String getSeason() {
            return season;
        }

        public void setWeek(Week[] week) {
            this.week = week;
        }

        public Week[] getWeek() {
            return week;
        }

        public void setExcludeId(String excludeId) {
            this.excludeId = excludeId;
        }

        public String getExcludeId() {
            return excludeId;
        }

        /**
         * One week of a season, with its display strings and a type that marks preseason weeks.
         */
        public static class Week implements Serializable {

            private static final long serialVersionUID = 265067852495390825L;
            private String value;
            private String dateRange;
            private String type;
            private String label;
            private String section;
            /**
             * Both flags are outside AutoFill and stay false until a setter runs.
             */
            @AutoFill(ignore = true)
            private boolean isDefaultWeek;
            @AutoFill(ignore = true)
            private boolean isDefaultWeekOfSeason;

            private static final String TYPE_PRE = "PRE";

            public void setDefaultWeek(boolean isDefaultWeek) {
                this.isDefaultWeek = isDefaultWeek;
            }

            public boolean isDefaultWeek() {
                return isDefaultWeek;
            }

            public void setDefaultWeekOfSeason(boolean isDefaultWeekOfSeason) {
                this.isDefaultWeekOfSeason = isDefaultWeekOfSeason;
            }

            public boolean isDefaultWeekOfSeason() {
                return isDefaultWeekOfSeason;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getDateRange() {
                return dateRange;
            }

            public void setDateRange(String dateRange) {
                this.dateRange = dateRange;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getSection() {
                return section;
            }

            public void setSection(String section) {
                this.section = section;
            }

            public boolean isPreWeek() {
                return isPreWeek(type);
            }

            /**
             * Null-safe, trimmed, case-insensitive match against "PRE": " pre " and "Pre" give
             * true, while "REG" or null give false. It is static so a raw type string can be
             * tested without a Week.
             */
            public static boolean isPreWeek(String type) {
                return null != type && TYPE_PRE.equalsIgnoreCase(type.trim());
            }

        }

    }

}
