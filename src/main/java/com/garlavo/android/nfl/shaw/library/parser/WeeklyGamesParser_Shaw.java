/*
 * Fetches the weekly games feed for one season, week type and week, and prepares it for display.
 * The feed URL comes from the weeklyGamesFeedUrl config value with the season, type and week
 * filled in. The parsed WeeklyGames is then initialized with the titles, the default season, the
 * season-switch flag and the excluded IDs.
 */
package com.garlavo.android.nfl.shaw.library.parser;

import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.Set;

public class WeeklyGamesParser_Shaw {

    private WeeklyGamesParser_Shaw() {
    }

    public static WeeklyGames parse(String selectedSeasonValue, String selectedWeekType, String selectedWeekSectionValue,
                                    String[] allTitles,
                                    String defaultSeasonValue,
                                    boolean enableSeasonSwitch,
                                    Set<String> excludeIDs)
        throws NotFoundException, ConnectionException, ParserException {
        // The week type is lowercased before it goes into the URL, so REG becomes reg; it must not
        // be null.
        selectedWeekType = selectedWeekType.toLowerCase();
        String url = ConfigManager.getValue("weeklyGamesFeedUrl", null,
            new String[]{"season", selectedSeasonValue},
            new String[]{"type", selectedWeekType},
            new String[]{"week", selectedWeekSectionValue});
        WeeklyGames weeklyGames = CommonParser.parse(url, new WeeklyGames());

        // A null parse result and a failed initialize both surface as NotFoundException, so
        // callers get one error for any unusable feed.
        if (weeklyGames == null) {
            throw new NotFoundException();
        }

        boolean initialized = weeklyGames.initialize(allTitles, defaultSeasonValue, enableSeasonSwitch, false, excludeIDs);
        if (!initialized) {
            throw new NotFoundException();
        }

        return weeklyGames;
    }
}
