/*
 * Gathers the comma-separated exclude IDs of every season, taken from the current CustomData or
 * passed in, into one set of distinct, trimmed IDs.
 */
package com.garlavo.android.nfl.shaw.library.util;

import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.Seasons;
import com.garlavo.android.nfl.library.bean.Seasons.Season;

import java.util.HashSet;
import java.util.Set;

public class ShawExcludeIdsUtil {
    private ShawExcludeIdsUtil() {
    }

    public static Set<String> buildExcludeIds() {
        CustomData customData = CustomData.getCurrentInstance();
        // No current CustomData gives null, the same result as no seasons.
        return customData == null ? null : buildExcludeIds(customData.getSeasons());
    }

    public static Set<String> buildExcludeIds(Seasons seasons) {
        if (seasons == null) {
            return null;
        }
        Set<String> result = new HashSet<String>();
        for (Season season : seasons.getSeason()) {
            if (season == null) {
                continue;
            }
            String excludeIds = season.getExcludeId();
            if (excludeIds == null) {
                continue;
            }
            // For example, " 12, ,34,12" yields 12 and 34: blank entries are dropped and the set
            // removes the duplicate.
            String[] excludeIdArray = excludeIds.split(",");
            if (excludeIdArray == null) {
                continue;
            }
            for (String excludeId : excludeIdArray) {
                if (excludeId == null) {
                    continue;
                }
                excludeId = excludeId.trim();
                if (excludeId.length() == 0) {
                    continue;
                }
                result.add(excludeId);
            }
        }
        // An empty result is returned as null, so callers see null both for missing data and for
        // no IDs.
        if (result.isEmpty()) {
            result = null;
        }
        return result;
    }

}
