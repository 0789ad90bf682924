/*
 * Converts game numbers and scoring codes into localized strings from Android resources. Zero,
 * negative or null input yields null, and unknown scoring codes are returned unchanged.
 */
package com.garlavo.android.nfl.library.util;

import android.content.res.Resources;

import com.garlavo.android.nfl.shaw.R;

import java.util.HashMap;

public class GamesResourcesUtil {

    private static final int[] QUARTERS = {
            R.string.QUARTER_1,
            R.string.QUARTER_2,
            R.string.QUARTER_3,
            R.string.QUARTER_4
    };

    /**
     * Quarters 1 through 4 come from the array. Quarter 5 fills the overtime placeholder with an
     * empty string, and higher quarters fill it with the overtime number. For example, quarter 7
     * fills it with "3".
     */
    public static String getQuarter(final Resources res, final int quarter) {
        return quarter <= 0 ?
               null :
               quarter < 5 ?
               res.getString(QUARTERS[quarter - 1]) :
               res.getString(R.string.QUARTER_OT).replace("${quarter}",
                                                          quarter == 5 ? "" : String.valueOf(quarter - 4));
    }

    /**
     * Appends an ordinal suffix to the number: ST for 1, ND for 2, RD for 3, TH for 4 and above.
     * For example, 11 gives "11" plus the TH string.
     */
    public static String getTouchDown(final Resources res, final int touchDown) {
        return touchDown <= 0 ?
               null :
               touchDown == 1 ?
               touchDown + res.getString(R.string.PLAYBYPLAY_STATS_ST) :
               touchDown == 2 ?
               touchDown + res.getString(R.string.PLAYBYPLAY_STATS_ND) :
               touchDown == 3 ?
               touchDown + res.getString(R.string.PLAYBYPLAY_STATS_RD) :
               touchDown + res.getString(R.string.PLAYBYPLAY_STATS_TH);
    }

    /**
     * Built on the first getScoringType call and kept for every later call.
     */
    private static HashMap<String, Integer> sScoringTypes;

    public static String getScoringType(final Resources res, String scoringType) {
        if (sScoringTypes == null) {
            sScoringTypes = new HashMap<String, Integer>();
            sScoringTypes.put("td", R.string.SCORING_TYPE_TD);
            sScoringTypes.put("fg", R.string.SCORING_TYPE_FG);
            sScoringTypes.put("pat", R.string.SCORING_TYPE_PAT);
            sScoringTypes.put("sfty", R.string.SCORING_TYPE_SFTY);
        }

        if (scoringType != null) {
            // The lookup is case-insensitive because the code is lower-cased first. A code missing
            // from the map is returned as given.
            final Integer resInt = sScoringTypes.get(scoringType.toLowerCase());
            if (resInt != null) {
                scoringType = res.getString(resInt);
            }
        }

        return scoringType;
    }
}
