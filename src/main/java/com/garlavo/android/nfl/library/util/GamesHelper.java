/*
 * Orders games for display with a Comparator. Games involving a favorite team come first, ranked
 * by the user's favorite order, then games with a higher getLevel value, then earlier times, then
 * lower list indexes. Favorites are read once in the constructor, so the ordering does not follow
 * later settings changes.
 */
package com.garlavo.android.nfl.library.util;

import android.content.Context;

import com.garlavo.android.nfl.library.bean.game.Game;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;

public class GamesHelper implements Comparator<Game> {

    /**
     * GT is -1 and LT is 1, so a result of GT places the left game first in the ascending
     * Arrays.sort.
     */
    final private static int LT = 1;
    final private static int EQ = 0;
    final private static int GT = -1;
    /**
     * Ranks above every real favorite rank, so games with no favorite team sort after all
     * favorites.
     */
    final private static int NO_LEVEL = 100000;

    /**
     * Maps team id to preference rank. It is null when there are no favorites, so every game gets
     * NO_LEVEL.
     */
    final private HashMap<String, Integer> mFavoriteTeam;

    public GamesHelper(final Context context) {
        final LinkedHashSet<String> favoriteTeams = SettingsUtil.getFavoriteTeams(context);

        if (favoriteTeams.isEmpty()) {
            mFavoriteTeam = null;
        } else {
            mFavoriteTeam = new HashMap<String, Integer>();
            int level = 0;
            for (String favoriteTeam : favoriteTeams) {
                // Rank follows the set's iteration order. For example, {A, B} gives A rank 0 and B
                // rank 1, so games with A come first.
                mFavoriteTeam.put(favoriteTeam, level++);
            }
        }
    }

    @Override
    public int compare(final Game leftGame, final Game rightGame) {
        int compareResult;

        final int leftFavoriteLevel = getFavoriteLevel(leftGame);
        final int rightFavoriteLevel = getFavoriteLevel(rightGame);

        if (leftFavoriteLevel == rightFavoriteLevel) {
            final int leftStatusLevel = leftGame.getLevel();
            final int rightStatusLevel = rightGame.getLevel();

            if (leftStatusLevel == rightStatusLevel) {
                final long leftTime = leftGame.getTime();
                final long rightTime = rightGame.getTime();

                if (leftTime == rightTime) {
                    final int leftListIndex = leftGame.getListIndex();
                    final int rightListIndex = rightGame.getListIndex();

                    // The list index is the last tie-break. Only games with equal index compare as
                    // equal, which keeps the order stable for the same input.
                    if (leftListIndex == rightListIndex) {
                        compareResult = EQ;
                    } else if (leftListIndex < rightListIndex) {
                        compareResult = GT;
                    } else {
                        compareResult = LT;
                    }
                } else if (leftTime < rightTime) {
                    compareResult = GT;
                } else {
                    compareResult = LT;
                }
            } else if (leftStatusLevel > rightStatusLevel) {
                compareResult = GT;
            } else {
                compareResult = LT;
            }
        } else if (leftFavoriteLevel < rightFavoriteLevel) {
            compareResult = GT;
        } else {
            compareResult = LT;
        }

        return compareResult;
    }

    /**
     * Sorts the given array in place and returns the same array. Null is passed through.
     */
    public Game[] sort(final Game[] games) {
        if (games != null) {
            Arrays.sort(games, this);
        }

        return games;
    }

    /**
     * A game's rank is the better of its two teams. For example, away rank 2 and home rank 0 give
     * 0, and a game with neither team a favorite gets NO_LEVEL.
     */
    private int getFavoriteLevel(final Game game) {
        int level = NO_LEVEL;

        if (mFavoriteTeam != null) {
            final Integer awayTeamLevel = mFavoriteTeam.get(game.getAwayTeam().getId());
            final Integer homeTeamLevel = mFavoriteTeam.get(game.getHomeTeam().getId());

            final Integer resultLevel;
            if (awayTeamLevel == null) {
                resultLevel = homeTeamLevel;
            } else if (homeTeamLevel == null) {
                resultLevel = awayTeamLevel;
            } else {
                resultLevel = Math.min(awayTeamLevel, homeTeamLevel);
            }

            if (resultLevel != null) {
                level = resultLevel;
            }
        }

        return level;
    }
}
