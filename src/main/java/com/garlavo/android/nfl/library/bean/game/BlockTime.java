/*
 * Describes weekly blackout windows and tests a moment against them. parse splits a
 * comma-separated string such as "MON:1300-1600,SAT:0-0" into entries, each with a weekday plus a
 * start and end given as HHMM and stored as minutes of the day. isBlocked reads the weekday and
 * time of day in DateUtil's time zone when it supplies one, else in the default zone. It returns
 * the milliseconds left in the first matching window, or -1 when none matches.
 */
package com.garlavo.android.nfl.library.bean.game;

import com.garlavo.common.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class BlockTime implements Serializable {

    private static final long serialVersionUID = 7909690904205255741L;

    /**
     * Passed to String.split, so it is read as a regular expression.
     */
    private static final String RegularExpression = ",";

    public static final int MIN = 0;

    /**
     * An end of 2400 maps to minute 1440, the close of the day.
     */
    public static final int MAX = 2400;

    private static final HashMap<String, Integer> WEEKS = new HashMap<String, Integer>();

    static {
        WEEKS.put("MON", Calendar.MONDAY);
        WEEKS.put("TUE", Calendar.TUESDAY);
        WEEKS.put("WED", Calendar.WEDNESDAY);
        WEEKS.put("THU", Calendar.THURSDAY);
        WEEKS.put("FRI", Calendar.FRIDAY);
        WEEKS.put("SAT", Calendar.SATURDAY);
        WEEKS.put("SUN", Calendar.SUNDAY);
    }

    /**
     * Malformed entries are skipped, and a null string gives an empty list, never null.
     */
    public static ArrayList<BlockTime> parse(String date) {
        final ArrayList<BlockTime> result = new ArrayList<BlockTime>();
        if (date != null) {
            String[] lines = date.split(BlockTime.RegularExpression);
            BlockTime time;
            for (int i = 0; i < lines.length; i++) {
                time = parse(lines, i);
                if (time != null) {
                    result.add(time);
                }
            }
        }

        return result;
    }

    public static int isBlocked(ArrayList<BlockTime> times) {
        return isBlocked(System.currentTimeMillis(), times);
    }

    /**
     * The first window with time left wins. A moment exactly at a window's end gets 0 from the
     * instance method and is not counted. A negative time or a null list gives -1.
     */
    public static int isBlocked(long time, ArrayList<BlockTime> times) {
        int ret = -1;
        if (time >= 0 && times != null) {
            TimeZone timeZone = DateUtil.getTimeZone();
            Calendar calendar;
            if (timeZone != null) {
                calendar = Calendar.getInstance(timeZone, Locale.US);
            } else {
                calendar = Calendar.getInstance(Locale.US);
            }
            calendar.setTimeInMillis(time);

            int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int minutes = BlockTime.parseMinutes(calendar);
            int leftMs;
            for (BlockTime t : times) {
                leftMs = t.isBlocked(dayInWeek, minutes);
                if (leftMs > 0) {
                    ret = leftMs;
                    break;
                }
            }
        }

        return ret;
    }

    private final int mWeek;

    private final int mBlockStartMinutes;

    private final int mBlockEndMinutes;

    public BlockTime(int week, int st, int et) {
        mWeek = week;
        mBlockStartMinutes = BlockTime.parseMinutes(st);
        mBlockEndMinutes = BlockTime.parseMinutes(et);
    }

    public int getStartTime() {
        return mBlockStartMinutes;
    }

    public int getEndTime() {
        return mBlockEndMinutes;
    }

    /**
     * Both bounds are inclusive. At 14:30 (minute 870) on the window's weekday, inside 1300-1600
     * (minutes 780 to 960), this gives (960 - 870) * 60000 = 5400000.
     */
    public int isBlocked(int dayInWeek, int minutes) {
        return dayInWeek == mWeek && minutes >= mBlockStartMinutes && minutes <= mBlockEndMinutes ? (mBlockEndMinutes - minutes) * 60 * 1000 : -1;
    }

    /**
     * Expects DAY:start-end. The day is upper-cased before lookup, so "mon" works, but surrounding
     * spaces make the lookup miss and drop the entry. Spaces around the numbers make parseInt
     * throw, which also drops the entry. The first "-" must come after the ":", so a missing dash
     * is rejected too.
     */
    private static BlockTime parse(String[] lines, int index) {
        BlockTime block = null;
        String line = lines[index];
        int stringStartIndex = line.indexOf(":");
        if (stringStartIndex < 0) {
            return null;
        }
        String temp = line.substring(0, stringStartIndex);
        if (temp != null) {
            Integer week = BlockTime.WEEKS.get(temp.toUpperCase());
            if (week != null) {
                int stringEndIndex = line.indexOf("-");
                if (stringEndIndex < stringStartIndex) {
                    return null;
                }
                int stringLength = line.length();
                String sts = line.substring(stringStartIndex + 1, stringEndIndex);
                String ets = line.substring(stringEndIndex + 1, stringLength);
                int st;
                int et;
                try {
                    st = Integer.parseInt(sts);
                    et = Integer.parseInt(ets);
                } catch (NumberFormatException e) {
                    return null;
                }
                // An end of 0 means the close of the day, so "FRI:2200-0" covers 22:00 through
                // 24:00.
                if (et == 0) {
                    et = BlockTime.MAX;
                }
                // The start must not exceed the end, and both must lie in 0..2400.
                if (st <= et && st >= BlockTime.MIN && st <= BlockTime.MAX && et <= BlockTime.MAX) {
                    block = new BlockTime(week, st, et);
                }
            }
        }

        return block;
    }

    private static final int parseMinutes(Calendar calendar) {
        return parseMinutes(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * HHMM to minutes: 1330 gives 13 * 60 + 30 = 810.
     */
    private static final int parseMinutes(int time) {
        return parseMinutes(time / 100, time % 100);
    }

    private static final int parseMinutes(int hours, int minutes) {
        return hours * 60 + minutes;
    }

}
