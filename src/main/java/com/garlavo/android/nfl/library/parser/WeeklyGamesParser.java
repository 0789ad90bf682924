/*
 * Loads a week's games and their per-game extras and joins them. parseWeeklyGames fetches and
 * initializes WeeklyGames from a configured feed URL, and parseWeeklyGamesExtra fetches the extras
 * through NFLAccountManager. mergeWeeklyGameWithExtras then uses findGameExtras to attach to each
 * game the extras whose id matches, so it needs the results of both fetches.
 */
package com.garlavo.android.nfl.library.parser;

import android.annotation.SuppressLint;

import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.WeeklyGamesExtras;
import com.garlavo.android.nfl.library.bean.WeeklyGamesExtras.GameExtras;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;

/**
 * Suppresses the lint warning for seasonType.toLowerCase(), which uses the default locale.
 */
@SuppressLint("DefaultLocale")
public class WeeklyGamesParser {
    private WeeklyGamesParser() {
    }

    // *************************Week related*************************/
    public static WeeklyGames parseWeeklyGames(
            String year, String seasonType, String week,
            String[] periodTexts, String defaultSeason, boolean isCurrent, boolean geo)
            throws NotFoundException, ConnectionException, ParserException {
        // The configured URL template is filled from season, lowercased type and week name/value
        // pairs.
        String feedUrl = ConfigManager.getValue("weeklyGamesFeedUrl", null,
                new String[]{"season", year}, new String[]{"type", seasonType.toLowerCase()},
                new String[]{"week", week});

        WeeklyGames weeklyGames = CommonParser.parse(feedUrl, new WeeklyGames());
        // A null parse result and a WeeklyGames that initialize rejects both reach the caller as
        // NotFoundException.
        if (weeklyGames == null) {
            throw new NotFoundException();
        }
        if (!weeklyGames.initialize(periodTexts, defaultSeason, isCurrent, geo, null)) {
            throw new NotFoundException();
        }
        return weeklyGames;
    }

    public static GameExtras[] parseWeeklyGamesExtra(
            String year, String seasonType, String week,
            String[] periodTexts, String defaultSeason, boolean isCurrent, boolean geo)
            throws ConnectionException {
        GameExtras[] gamesExtras = null;
        try {
            // Only ConnectionException reaches the caller; a null result or any other failure
            // leaves the return value null.
            WeeklyGamesExtras weeklyGamesExtras = NFLAccountManager.getWeeklyGamesExtras(year, seasonType, week, geo);
            if (weeklyGamesExtras != null) {
                gamesExtras = weeklyGamesExtras.getGamesExtras();
            }
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            // NO OP. other failures just leave the extras null.
        }

        return gamesExtras;
    }

    public static void mergeWeeklyGameWithExtras(WeeklyGames weeklyGames, GameExtras[] gameExtras){
        Game[] games = weeklyGames.getGames();
        GameExtras gameExtra;
        // Boolean.valueOf is true only for the string true, ignoring case, so a missing or
        // different config value clears audio on every matched game.
        boolean showAudio = Boolean.valueOf(ConfigManager.getValue("showBlackoutAudio"));
        for (Game game : games) {
            gameExtra = findGameExtras(game.getId(), gameExtras);
            if (gameExtra != null) {
                gameExtra.initAudioTypes(game.getHomeTeam().getId(), game.getAwayTeam().getId());
                if (!showAudio) {
                    gameExtra.setHasAudio(false);
                }
                game.setGameExtras(gameExtra);
            } else {
                // Games without a match get null, which replaces any extras set by an earlier
                // merge.
                game.setGameExtras(null);
            }
        }
    }

    /**
     * Matches ids after trimming both sides and ignoring case, and returns the first match; for
     * example, game id " abc " matches extras id "ABC". A null or empty array, or a null or blank
     * game id, gives null, and extras with a null id are skipped.
     */
    private static GameExtras findGameExtras(String gameId, GameExtras[] gameExtras) {
        if (gameExtras == null || gameExtras.length == 0) {
            return null;
        }
        if (gameId == null) {
            return null;
        }
        gameId = gameId.trim();
        if (gameId.length() == 0) {
            return null;
        }
        for (GameExtras extras : gameExtras) {
            String tempId = extras.getId();
            if (tempId != null) {
                tempId = tempId.trim();
                if (gameId.equalsIgnoreCase(tempId)) {
                    return extras;
                }
            }
        }
        return null;
    }
    // *************************Week related*************************/
}
