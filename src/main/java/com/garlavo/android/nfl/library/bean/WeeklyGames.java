/*
 * One week's parsed games together with the week number, season and type. initialize fills a blank
 * season from a default and then replaces the games array with the games that initialize and pass
 * the id filter, numbering the kept games in order.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

/**
 * Each week may have some games
 * 
 */
public class WeeklyGames implements CommonParser.IXMLObject, Serializable {
    private static final long serialVersionUID = 1L;
    private int week;
    private String season;
    private String type;
    @AutoFill(key = "game", path = "games")
    private Game[] games;

    /**
     * Playoff means type "PRO" or "POST", ignoring case; a null type gives false.
     */
    public boolean isPlayoff() {
        return "PRO".equalsIgnoreCase(type) || "POST".equalsIgnoreCase(type);
    }

    /**
     * Keeps only the games that initialize successfully and are not excluded.
     * 
     * @return Have at least one game.
     */
    public boolean initialize(String[] periodTexts, String defaultSeason, boolean isCurrentSeason, boolean geo,
            Set<String> filter) {
        if (StringUtil.isBlankSpace(season)) {
            season = defaultSeason;
        }
        if (null != games && 0 < games.length) {
            final ArrayList<Game> gameList = new ArrayList<Game>();
            final boolean isPlayoff = isPlayoff();

            // i counts only kept games, so keeping games 0, 2 and 3 out of four gives them list
            // indexes 0, 1 and 2.
            int i = 0;
            for (Game game : games) {
                // Each game's own initialize runs before the filter check, so filtered games are
                // still initialized.
                if (null == game || !game.initialize(periodTexts, isPlayoff, isCurrentSeason, geo)) {
                    continue;
                }

                if (null != filter && filter.contains(game.getId())) {
                    continue;
                }

                game.setListIndex(i);
                gameList.add(game);
                i++;
            }

            final int count = gameList.size();
            // When no game is kept, the games array is left as it was, including games that
            // failed, and the method returns false.
            if (0 < count) {
                games = new Game[count];
                for (i = 0; i < count; i++) {
                    games[i] = gameList.get(i);
                }
                return true;
            }
        }
        return false;
    }

    public int getWeek() {
        return week;
    }

    public String getSeason() {
        return season;
    }

    public String getType() {
        return type;
    }

    public Game[] getGames() {
        return games;
    }

}
