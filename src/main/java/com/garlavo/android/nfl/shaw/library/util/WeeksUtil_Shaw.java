/*
 * Trims a Seasons object down to its default season and, within that season, to the weeks whose
 * section matches a pipe-separated filter. filterWeeks picks the default season, replaces the
 * season array with it, splits the filter, then rebuilds the season's week array and remaps its
 * default week index. The Seasons argument is changed in place and returned; null means there was
 * no default season or no week passed the filter.
 */
package com.garlavo.android.nfl.shaw.library.util;

import com.garlavo.android.nfl.library.bean.Seasons;
import com.garlavo.android.nfl.library.bean.Seasons.Season;
import com.garlavo.android.nfl.library.bean.Seasons.Season.Week;
import com.garlavo.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class WeeksUtil_Shaw {

    private WeeksUtil_Shaw() {
    }

    /**
     * The pipe is escaped because String.split takes a regular expression, and a bare | would
     * match the empty string between every character.
     */
    private static final String WEEKS_FILTER_SEPARATOR = "\\|";

    public static Seasons filterWeeks(Seasons seasons, String weeksFilter) {
        if (seasons == null) {
            return null;
        }
        Season defaultSeason = getDefaultSeason(seasons);
        if (defaultSeason == null) {
            return null;
        }

        // The season array is replaced before the week filter runs, so a null return still leaves
        // seasons holding only the default season.
        seasons.setSeason(new Season[] {defaultSeason});
        seasons.setDefaultSeasonIndex(0);

        String[] filter = getWeekFilter(weeksFilter);

        if (!filterWeeks(defaultSeason, filter)) {
            return null;
        }

        return seasons;
    }

    private static final Season getDefaultSeason(final Seasons seasons) {
        Season defaultSeason = null;
        Season[] seasonArray = seasons.getSeason();
        if (seasonArray != null && seasonArray.length > 0) {
            int defaultSeasonIndex = seasons.getDefaultSeasonIndex();
            // An out-of-range index falls back to the last season: with three seasons, -1 or 5
            // becomes 2.
            if (defaultSeasonIndex < 0 || defaultSeasonIndex >= seasonArray.length) {
                defaultSeasonIndex = seasonArray.length - 1;
            }
            defaultSeason = seasonArray[defaultSeasonIndex];
            defaultSeason.setDefaultSeanson(true);
        }

        return defaultSeason;
    }

    private static final String[] getWeekFilter(final String weeksFilter) {
        String[] result = null;

        // A blank filter gives null, which acceptWeek treats as keeping every week that has a
        // section; "PRE|REG" gives PRE and REG.
        if (!StringUtil.isBlankSpace(weeksFilter)) {
            result = weeksFilter.split(WEEKS_FILTER_SEPARATOR);
        }

        return result;
    }

    private static final boolean filterWeeks(final Season season, final String[] filter) {
        boolean result = false;
        Week[] weekArray = season.getWeek();
        if (weekArray == null) {

        } else {
            final int defaultWeekIndex = season.getDefaultWeekIndex();

            List<Week> weeks;
            {
                weeks = new ArrayList<Week>();
                int newDefaultWeekIndex = 0;
                {
                    // The new default index is the number of weeks kept before the old default. If
                    // the old default is 3 and weeks 0 and 2 are dropped, the new index is 1. If
                    // the old default week itself is dropped, the index stays 0, so the first
                    // surviving week becomes the default.
                    for (int i = 0; i < weekArray.length; i++) {
                        Week week = weekArray[i];

                        if (acceptWeek(week, filter)) {
                            if (i == defaultWeekIndex) {
                                newDefaultWeekIndex = weeks.size();
                            }
                            weeks.add(week);
                        }
                    }
                }

                final int weekArraySize = weeks.size();
                // When no week passes, the season's weeks and default index are left as they were
                // and false is returned.
                if (weekArraySize == 0) {

                } else {
                    season.setDefaultWeekIndex(newDefaultWeekIndex);
                    weekArray = new Week[weekArraySize];
                    {
                        for (int i = 0; i < weekArraySize; i++) {
                            Week week = weeks.get(i);
                            weekArray[i] = week;
                            // The week at the new default index gets both default flags set.
                            if (i == newDefaultWeekIndex) {
                                week.setDefaultWeekOfSeason(true);
                                week.setDefaultWeek(true);
                            }
                        }
                    }
                    season.setWeek(weekArray);

                    result = true;
                }

            }
        }

        return result;
    }

    // With a filter, only weeks whose section contains one of the filter entries are kept.
    private static final boolean acceptWeek(final Week week, final String[] filter) {
        boolean accept = false;

        if (week != null) {
            String section = week.getSection();
            // A week with no section is rejected even when there is no filter.
            if (section == null) {

            } else if (filter != null) {
                accept = false;
                {
                    for (String _filter : filter) {
                        // Matching ignores case and surrounding spaces, so entry " reg " matches
                        // section "Regular Week 1". A filter whose entries are all blank accepts
                        // no week.
                        _filter = _filter.trim().toUpperCase();
                        if (_filter.length() == 0) {
                            continue;
                        } else if (section.trim().toUpperCase().contains(_filter)) {
                            accept = true;
                            break;
                        }
                    }
                }

            } else {
                accept = true;
            }
        }

        return accept;

    }
}
