/*
 * Serves feed documents from an in-process HTTP server on a loopback port, and checks that
 * WeeklyGamesParser_Shaw and CommonParser fill the beans from them. setUp starts the server,
 * points the weeklyGamesFeedUrl config at it and maps request paths to the XML constants; any path
 * not in the map answers 404. week() builds the parser arguments, so each test names only the week
 * and the ids to exclude. tearDown stops the server, so each test gets a fresh port.
 */
package com.garlavo.android.nfl.library.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.game.Dataset;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.pbp.Row;
import com.garlavo.android.nfl.library.bean.game.pbp.PlayByPlay;
import com.garlavo.android.nfl.shaw.library.parser.WeeklyGamesParser_Shaw;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.framework.application.config.ConfigManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * Feeds served from 127.0.0.1, read by the project's own parsers into the beans.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedParsingTest {

    /**
     * Five games cover the cases: final in overtime, live with a clock and yard line, a blank home
     * id, values in child elements instead of attributes, and a pregame game that the first test
     * excludes by id.
     */
    private static final String WEEK = "<weeklyGames season='2014' type='REG' week='1'><games>"
            + "<game id='2014090400' d='2014-09-04' t='08:30:00' p='Final OT'><home id='SEA' p='36' b='0'/><away id='GB' p='16'/></game>"
            + "<game id='2014090700' d='2014-09-07' t='01:00:00' p='3' c='4:12' y='GB 15'><home id='GB' p='7'/><away id='NE' p='10' b='1'/></game>"
            + "<game id='2014090701' p='1'><home id=' '/><away id='NE'/></game>"
            + "<game id='2014090702'><d>2014-09-07</d><t>04:25:00</t><home><id>DAL</id></home><away id='NYG'/></game>"
            + "<game id='2014090703' p='Pregame'><home id='KC'/><away id='TEN'/></game>"
            + "</games></weeklyGames>";

    /**
     * A kick-off at 12:30, used to check that the noon hour is not read as zero.
     */
    private static final String NOON = "<weeklyGames><games><game id='2014091400' d='2014-09-14' t='12:30:00'><home id='SEA'/><away id='DEN'/></game></games></weeklyGames>";

    /**
     * A single game with no away team; the test expects parsing this week to throw
     * NotFoundException.
     */
    private static final String NO_GAMES = "<weeklyGames><games><game id='1'><home id='SEA'/></game></games></weeklyGames>";

    /**
     * Two rows, one with attributes and PlayStat children and one with its description as a child
     * element, plus one player and two quarters, the second without ArchiveTCIN.
     */
    private static final String PLAYS = "<playByPlay><table>"
            + "<row PlayID='35' Quarter='1' PlayDescription='Kickoff' ArchiveTCIN='0:00:12:000'><PlayStat PlayerID='00-1' StatID='10'/><PlayStat PlayerID='00-2' StatID='44'/></row>"
            + "<row PlayID='36' Quarter='1'><PlayDescription>Pass to J. Doe</PlayDescription></row>"
            + "</table><Player PlayerID='00-1' PlayerName='J. Doe' EliasID='DOE1'/>"
            + "<quarters><quarter number='1' ArchiveTCIN='0:00:00:000'/><quarter number='2'/></quarters></playByPlay>";

    private HttpServer server;

    /**
     * Maps request path to body; a path missing from the map gets a 404, which is how week 3 has
     * no feed.
     */
    private final HashMap<String, String> documents = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back later through getAddress;
        // a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            String document = documents.get(exchange.getRequestURI().getPath());
            byte[] bytes = (document == null ? "" : document).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which the 404 case needs;
            // otherwise the exact byte count is sent.
            exchange.sendResponseHeaders(document == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        HashMap<String, String> config = new HashMap<>();
        // The parser fills the season, type and week placeholders; the mapped paths show the type
        // arrives lower-cased, so REG becomes reg.
        config.put("weeklyGamesFeedUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/${season}/${type}/${week}.xml");
        // Set again on every run, because the port changes with every server.
        ConfigManager.putValues(config);
        documents.put("/2014/reg/1.xml", WEEK);
        documents.put("/2014/reg/2.xml", NO_GAMES);
        documents.put("/2014/reg/4.xml", NOON);
        documents.put("/pbp.xml", PLAYS);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static WeeklyGames week(String number, Set<String> exclude) throws Exception {
        // Period templates for quarters 1 to 4 and overtime; the live game's clock 4:12 in quarter
        // 3 comes out as "4:12 3rd", as asserted below.
        String[] periods = {"${c}1st", "${c}2nd", "${c}3rd", "${c}4th", "${c}OT${otPeriod}"};
        return WeeklyGamesParser_Shaw.parse("2014", "REG", number, periods, "2014", true, exclude);
    }

    @Test
    public void weeklyGamesAreFilledFromAttributesAndChildElements() throws Exception {
        // Excludes the pregame game by id, which leaves the blank-home game as the only other game
        // dropped.
        WeeklyGames weeklyGames = week("1", Collections.singleton("2014090703"));
        assertEquals(1, weeklyGames.getWeek());
        assertEquals("2014", weeklyGames.getSeason());
        Game[] games = weeklyGames.getGames();
        // the game without a home team id and the excluded one are dropped
        assertEquals(3, games.length);

        // Its status is final, and the games keep their feed order.
        Game last = games[0];
        assertEquals("2014090400", last.getId());
        assertEquals("SEA", last.getHomeTeam().getId());
        assertEquals(36, last.getHomeTeam().getP());
        assertEquals(16, last.getAwayTeam().getP());
        assertEquals(Game.S_FINAL, last.getS());
        assertTrue(last.isOvertime());

        Game live = games[1];
        assertEquals(Game.S_LIVE, live.getS());
        // The clock and the quarter template together make the period text.
        assertEquals("4:12 3rd", live.getPeriodText());
        assertEquals(1, live.getAwayTeam().getB());
        // Built from the away team and the game's y attribute.
        assertEquals("NE @ GB 15", live.getRedzoneText());

        // text in child elements, times read in US Eastern time
        Game upcoming = games[2];
        assertEquals("DAL", upcoming.getHomeTeam().getId());
        assertEquals(Game.S_UPCOMING, upcoming.getS());
        // 4:25 AM Eastern under daylight time is 08:25 UTC, four hours later.
        assertEquals(Instant.parse("2014-09-07T08:25:00Z").toEpochMilli(), upcoming.getTime());
        assertEquals("Sun Sep 7, 4:25 AM ET", upcoming.getPeriodText());
        // Index 2 is its place once the dropped game is removed, not its place in the feed, which
        // is 3.
        assertEquals(2, upcoming.getListIndex());
        // a kick-off in the noon hour is read as 12, not as midnight
        assertEquals(Instant.parse("2014-09-14T16:30:00Z").toEpochMilli(), week("4", null).getGames()[0].getTime());

        // Week 2's document is served, but its only game has no away team.
        try {
            week("2", null);
            fail();
        } catch (NotFoundException expected) {
        }
        // Week 3 has no document, so the server answers 404.
        try {
            week("3", null);
            fail();
        } catch (NotFoundException expected) {
        }
    }

    @Test
    public void playByPlayRowsStatsPlayersAndQuartersAreFilled() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pbp.xml";
        // Reads the document into Dataset, whose rows come from the table's row elements.
        Row[] rows = CommonParser.parse(url, new Dataset()).getRow();
        assertEquals(2, rows.length);
        // rows[0] is initialized before its getters are read; its ArchiveTCIN of 0:00:12:000 comes
        // out as 12000 ms.
        rows[0].initialize();
        assertEquals(35, rows[0].getId());
        assertEquals(1, rows[0].getQuarter());
        assertEquals("Kickoff", rows[0].getPlayDescription());
        assertEquals(12000, rows[0].getArchiveTime());
        assertEquals("Pass to J. Doe", rows[1].getPlayDescription());

        // A second request to the same path reads it into PlayByPlay, which keeps ArchiveTCIN as
        // text and also fills stats, players and quarters.
        PlayByPlay pbp = CommonParser.parse(url, new PlayByPlay());
        PlayByPlay.Play[] plays = pbp.getPlays();
        assertEquals(2, plays.length);
        assertEquals("Kickoff", plays[0].getPlayDescription());
        assertEquals("0:00:12:000", plays[0].getArchiveTCIN());
        assertEquals(2, plays[0].getPlayStats().length);
        assertEquals("00-2", plays[0].getPlayStats()[1].getPlayerID());
        assertEquals(44, plays[0].getPlayStats()[1].getStatID());
        assertEquals("Pass to J. Doe", plays[1].getPlayDescription());
        // A row without PlayStat children leaves the array null, not empty.
        assertNull(plays[1].getPlayStats());
        assertEquals("J. Doe", pbp.getPlayers()[0].getPlayerName());
        PlayByPlay.Quarter[] quarters = pbp.getQuarters();
        assertArrayEquals(new int[]{1, 2}, new int[]{quarters[0].getNumber(), quarters[1].getNumber()});
        // A quarter without the attribute leaves it null.
        assertNull(quarters[1].getArchiveTCIN());
    }
}
