/*
 * Maps raw week-section codes to localized labels, and filters a Seasons tree in place so each
 * season keeps only weeks whose section matches a pipe-separated filter. For each kept season it
 * recomputes the default week's position among the remaining weeks and flags it. The season at the
 * source's default index is also marked as the default season.
 */
package com.garlavo.android.nfl.library.util;

import android.content.res.Resources;

import com.garlavo.android.nfl.library.bean.Seasons;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.util.StringUtil;

import java.util.ArrayList;

public class WeeksUtil {

    /**
     * Escaped because split takes a regex: "PRE|POST" splits into "PRE" and "POST".
     */
    private static final String WEEKS_FILTER_SEPARATOR = "\\|";

    private WeeksUtil() {

    }

    /**
     * Matching is a trimmed, upper-cased substring test in the order PRE, REG, POST, so " post "
     * maps to the POST label. Null input or no match returns null.
     */
    public static String getSection(Resources res, String section) {
        if (section != null) {
            section = section.trim().toUpperCase();
            if (section.contains("PRE"))
                return res.getString(R.string.WEEK_SECTION_PRE);
            else if (section.contains("REG"))
                return res.getString(R.string.WEEK_SECTION_REG);
            else if (section.contains("POST"))
                return res.getString(R.string.WEEK_SECTION_POST);
        }
        return null;
    }

    /**
     * A week is kept when its section contains at least one non-empty filter token, ignoring case.
     * Weeks with a null section are always dropped. Returns null when source is null or no season
     * keeps a week.
     */
    public static Seasons filterWeeks(final Seasons source, String weeksFilter, boolean isGameRewind) {
        Seasons seasons = null;
        if (source == null)
            return seasons;

        String[] filters = null;
        // A blank filter leaves filters null, which skips the section test and keeps every week
        // that has a section.
        if (!StringUtil.isBlankSpace(weeksFilter))
            filters = weeksFilter.split(WEEKS_FILTER_SEPARATOR);

        final int defaultSeasonIndex = source.getDefaultSeasonIndex();
        ArrayList<Seasons.Season> validSeasons = new ArrayList<Seasons.Season>();
        Seasons.Season[] aSeasons = source.getSeason();
        for (int si = 0; si < aSeasons.length; si++) {
            Seasons.Season season = aSeasons[si];
            if (season == null)
                continue;
            Seasons.Season.Week[] aWeeks = season.getWeek();
            if (aWeeks == null)
                continue;
            ArrayList<Seasons.Season.Week> validWeeks = new ArrayList<Seasons.Season.Week>();
            for (Seasons.Season.Week week : aWeeks) {
                if (week == null)
                    continue;
                String section = week.getSection();
                if (section == null)
                    continue;
                if (filters != null) {
                    // Stays true while no token has matched; if it is still true after the loop,
                    // the week is skipped. If the filter has no non-empty token, every week is
                    // dropped.
                    boolean equalsFilter = true;
                    for (String filter : filters) {
                        filter = filter.trim().toUpperCase();
                        if (filter.length() == 0)
                            continue;
                        if (section.trim().toUpperCase().contains(filter)) {
                            equalsFilter = false;
                            break;
                        }
                    }
                    if (equalsFilter)
                        continue;
                }
                validWeeks.add(week);
            }

            final int size = validWeeks.size();
            if (size == 0)
                continue;

            // Game-rewind mode starts from a separate stored index instead of the season's default
            // week.
            int defaultIndex = isGameRewind ? season.getGameRewindIndex() : season.getDefaultWeekIndex();
            // Maps the default to its position among the kept weeks, clamped to the last kept week,
            // since filtering can drop weeks before it or shorten the list.
            int keptBefore = 0;
            // Example: weeks [a,b,c,d] with default 2 and b filtered out gives keptBefore 1, so c
            // becomes the default at its new index 1.
            for (int w = 0; w < defaultIndex && w < aWeeks.length; w++) {
                if (aWeeks[w] != null && validWeeks.contains(aWeeks[w]))
                    keptBefore++;
            }
            defaultIndex = Math.min(keptBefore, size - 1);
            // Stored as an index into the filtered array assigned by setWeek below.
            season.setDefaultWeekIndex(defaultIndex);

            aWeeks = new Seasons.Season.Week[size];
            for (int j = 0; j < size; j++)
                aWeeks[j] = validWeeks.get(j);

            Seasons.Season.Week dw = aWeeks[defaultIndex];
            // The default week of every kept season is flagged; setDefaultWeek is set only in the
            // default season.
            dw.setDefaultWeekOfSeason(true);

            // si is the position in the original array, so dropping earlier seasons does not shift
            // which season is treated as the default.
            if (si == defaultSeasonIndex) {
                season.setDefaultSeanson(true);
                dw.setDefaultWeek(true);
            }

            season.setWeek(aWeeks);
            validSeasons.add(season);
        }

        final int size = validSeasons.size();
        if (size == 0)
            return seasons;

        aSeasons = new Seasons.Season[size];
        for (int j = 0; j < size; j++)
            aSeasons[j] = validSeasons.get(j);

        // The source object itself is modified and returned; no copy is made.
        seasons = source;
        seasons.setSeason(aSeasons);
        return seasons;
    }
}
