/*
 * Runs the app's start-up, game, account, purchase, red zone and network flows against StubServer,
 * parsing every response with the app's own parsers. start() follows the app's start-up order:
 * config.xml first, its params into ConfigManager, then the account config, the account manager,
 * and the seasons feed to pick the default season and week. Every later feed URL is read from
 * ConfigManager, so each test calls start first. webSignIn supplies the session cookie the account
 * calls need, and the server is stopped after each test.
 */
package stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.application.NFLApplication;
import com.garlavo.android.nfl.library.bean.AppConfig;
import com.garlavo.android.nfl.library.bean.Block;
import com.garlavo.android.nfl.library.bean.Countries;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.GameSummary;
import com.garlavo.android.nfl.library.bean.LocationInformation;
import com.garlavo.android.nfl.library.bean.NetworkEpgs;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.Seasons;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.account.AccountConfig;
import com.garlavo.android.nfl.library.bean.account.NFLAccount;
import com.garlavo.android.nfl.library.bean.account.NFLPackages;
import com.garlavo.android.nfl.library.bean.account.SubscriptionBilling;
import com.garlavo.android.nfl.library.bean.account.SubscriptionConfirm;
import com.garlavo.android.nfl.library.bean.game.Dataset;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.Statistics;
import com.garlavo.android.nfl.library.bean.game.pbp.Row;
import com.garlavo.android.nfl.library.bean.messaging.AppMessages;
import com.garlavo.android.nfl.library.bean.stream.StreamType;
import com.garlavo.android.nfl.library.parser.AccountConfigParser;
import com.garlavo.android.nfl.library.parser.AdvanceConfigParser;
import com.garlavo.android.nfl.library.parser.CheckGeoParser;
import com.garlavo.android.nfl.library.parser.RedZoneWeeksParser;
import com.garlavo.android.nfl.library.parser.SubscriptionConfirmParser;
import com.garlavo.android.nfl.library.parser.WeeklyGamesParser;
import com.garlavo.android.nfl.library.util.WeeksUtil;
import com.garlavo.android.nfl.shaw.library.bean.account.ShawAccount;
import com.garlavo.android.nfl.shaw.library.parser.AccountParser;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The flows of the app's backend, through the app's own parsers, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BackendFlowsTest {

    /**
     * Period labels handed to every weekly-game parse; the plain and the extra parse get the same
     * array.
     */
    private static final String[] PERIODS = {"1st ${c}", "2nd ${c}", "3rd ${c}", "4th ${c}", "OT${otPeriod} ${c}"};

    private final StubServer server = new StubServer();
    private AccountConfig accountConfig;
    private Seasons.Season season;
    private Seasons.Season.Week week;

    /** Start-up as the splash screen does it: server config into ConfigManager, then the account config and seasons. */
    private void start(String variant) throws Exception {
        String base = server.start(0, variant);
        // The cookie store is static, so a session from an earlier test is dropped before this one
        // starts.
        HttpDataService.clearCookies(true);
        AppConfig config = AdvanceConfigParser.parse(base + "/config.xml", null, new AppConfig());
        // The config's params must be in ConfigManager first, because the account config URL on
        // the next line is read from them.
        ConfigManager.putValues(config.getParams());
        accountConfig = AccountConfigParser.parse(ConfigManager.getValue("accountConfigFeedUrl"), null);
        // Makes the packages URL from the account config available by name to later ConfigManager
        // lookups.
        ConfigManager.putParam("packagesFeedUrl", accountConfig.getPackagesFeedUrl());
        NFLAccountManager.initialize(accountConfig);
        // The config's weeksFilter decides which weeks remain. The default indices are then read
        // from the filtered result.
        Seasons seasons = WeeksUtil.filterWeeks(CommonParser.parse(ConfigManager.getValue("seasonFeedUrl"), new Seasons()),
                ConfigManager.getValue("weeksFilter"), false);
        season = seasons.getSeason()[seasons.getDefaultSeasonIndex()];
        week = season.getWeek()[season.getDefaultWeekIndex()];
    }

    @After
    public void stop() {
        server.stop();
    }

    private WeeklyGames currentWeek() throws Exception {
        return WeeklyGamesParser.parseWeeklyGames(season.getSeason(), week.getType(), week.getValue(), PERIODS,
                season.getSeason(), true, false);
    }

    /**
     * Returns the first game with that status. When none has it, the error names the status code,
     * so a feed with a missing state fails clearly.
     */
    private Game game(WeeklyGames games, int status) {
        for (Game game : games.getGames()) {
            if (game.getS() == status) {
                return game;
            }
        }
        throw new AssertionError("no game of status " + status);
    }

    /** Posts the web sign-in form as the login page does; returns the session cookie it sets. */
    private String webSignIn(String user, String password) throws Exception {
        // setDoOutput makes the connection send a body, which turns the request into a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(accountConfig.getLoginUrl()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The values go in without URL encoding, so the user names and passwords used here are
            // plain letters and digits.
            out.write(("username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A successful page contains a call to the sign-in interface's login, which the app's
        // login page would pick up.
        assertTrue(page.contains(ConfigManager.getValue("signInInterfaceName") + ".login("));
        String cookie = c.getHeaderField("Set-Cookie");
        // Keeps only the name=value part of the first Set-Cookie header, or an empty string when
        // none is sent.
        return cookie == null ? "" : cookie.split(";")[0];
    }

    @Test
    public void startUpGetsEveryFeedItNeeds() throws Exception {
        start("basename");
        assertTrue(ParseUtil.parseBoolean(ConfigManager.getValue("isValid")));
        // The config's refresh value reaches ConfigManager as text, in ms.
        assertEquals("60000", ConfigManager.getValue("refreshFrequency"));
        assertTrue(accountConfig.getSessionPollInterval() > 0);
        assertFalse(accountConfig.isUseGeoCoord());
        assertEquals("Week 3", week.getLabel());
        // a filter that drops the preseason week before it keeps the same default week
        Seasons regular = WeeksUtil.filterWeeks(CommonParser.parse(ConfigManager.getValue("seasonFeedUrl"), new Seasons()), "REG", false);
        Seasons.Season current = regular.getSeason()[regular.getDefaultSeasonIndex()];
        assertEquals("Week 3", current.getWeek()[current.getDefaultWeekIndex()].getLabel());
        Countries countries = CommonParser.parse(ConfigManager.getValue("countryFeedUrl"), new Countries());
        assertTrue(countries.getCountries()[0].getStates().length > 0);
        NFLPackages packages = NFLAccountManager.getPackages();
        assertEquals("US", packages.getCountryCode());
        Set<String> skus = new HashSet<>();
        for (NFLPackages.NFLPackage p : packages.getPackages()) {
            skus.add(p.getSku());
        }
        assertTrue(skus.containsAll(List.of("TEAM", "FREE", "PLAYOFFS")));
        // No one has signed in yet, so the subscription check reports a blank user name.
        assertTrue(StringUtil.isAllBlankSpace(NFLAccountManager.checkSubscription().getUserName()));
        AppMessages messages = CommonParser.parse(ConfigManager.getValue("triggerRules_phone"), new AppMessages());
        assertTrue(messages.getAppMessage().length > 0);
        assertTrue(CommonParser.parse(ConfigManager.getValue("locServer_AppAvail"), new Block()).isAvailable());
    }

    @Test
    public void weeklyGamesHaveFinalLiveAndUpcomingGamesWithExtras() throws Exception {
        start("basename");
        WeeklyGames games = currentWeek();
        // The week's feed must hold at least one final, one live and one upcoming game, or game()
        // fails.
        Game live = game(games, Game.S_LIVE), upcoming = game(games, Game.S_UPCOMING);
        game(games, Game.S_FINAL);
        assertNotNull(live.getPeriodText());
        assertTrue(upcoming.getTime() > System.currentTimeMillis());
        // The extras are parsed separately and merged into the same Game objects. That is why the
        // final game's condensed flag and the live game's status can be read off them afterwards.
        WeeklyGamesParser.mergeWeeklyGameWithExtras(games, WeeklyGamesParser.parseWeeklyGamesExtra(season.getSeason(),
                week.getType(), week.getValue(), PERIODS, season.getSeason(), true, true));
        assertTrue(game(games, Game.S_FINAL).getGameExtras().isCondenseReady());
        assertEquals(1, live.getGameExtras().getStatus());
    }

    @Test
    public void gameDetailsAndStreamsFollowTheGameState() throws Exception {
        start("basename");
        WeeklyGames games = currentWeek();
        Game done = game(games, Game.S_FINAL);
        // These pairs fill ${season} and ${gameId} in the three game feed URLs below.
        String[][] params = {{"season", season.getSeason()}, {"gameId", done.getId()}};
        Row[] rows = CommonParser.parse(ConfigManager.getValue("gamePbpFeedUrl", null, params), new Dataset()).getRow();
        // initialize must run before the archive time can be read from the row.
        rows[0].initialize();
        assertTrue(rows.length > 10 && rows[0].getArchiveTime() > 0);
        Statistics stats = CommonParser.parse(ConfigManager.getValue("gameStatsFeedUrl", null, params), new Statistics());
        assertNotNull(stats.getHomeTeam().getTeamStats().getTotalStats());
        assertNotNull(stats.getAwayTeam().getPlayerStats().getPassing().getPassing()[0].getName());
        GameSummary summary = CommonParser.parse(ConfigManager.getValue("gameScoringFeedUrl", null, params), new GameSummary());
        assertTrue(summary.getPlays().length > 0);

        assertTrue(CheckGeoParser.checkLocation(done.getId(), false));
        // a publish point only for an entitled session
        assertNull(NFLAccountManager.getGameStreamUrl(null, done.getId(), StreamType.CONDENSED_VIDEO, null));
        NFLAccountManager.applyCookies(webSignIn("season", "season1"));
        assertTrue(NFLAccountManager.getGameStreamUrl(null, done.getId(), StreamType.CONDENSED_VIDEO, null).contains(".m3u8"));
        // Even with a session, a final game has no live stream, while the live game has one.
        assertNull(NFLAccountManager.getGameStreamUrl(null, done.getId(), StreamType.LIVE_VIDEO, null));
        assertNotNull(NFLAccountManager.getGameStreamUrl(null, game(games, Game.S_LIVE).getId(), StreamType.LIVE_VIDEO, null));
        // a day before kick-off (before its pre-game show) the pre-game screen gets no stream yet
        Game[] week = games.getGames();
        assertNull(NFLAccountManager.getPreGameStreamUrl(null, week[week.length - 1].getId(), null));
    }

    @Test
    public void shawSignInSignOutAndForgotPassword() throws Exception {
        // The other server variant, whose account flow signs in with a user name and password
        // through the account manager.
        start("shaw");
        assertEquals("loginfailed", NFLAccountManager.login("shawrz", "wrong", true).getCode());
        assertEquals("loginsuccess", NFLAccountManager.login("shawrz", "shawrz1", true).getCode());
        com.garlavo.android.nfl.library.bean.account.Subscription subscription = NFLAccountManager.checkSubscription();
        assertEquals("shawrz", subscription.getUserName());
        // The subscription's mso and red zone flag map to the red zone SKU constant.
        assertEquals(ShawAccount.SKU_SHAWGO_RZ, ShawAccount.generateSubscription(subscription.getMso(), subscription.isRedzone()));
        // checkAccount returns 0 while signed in and 1 after the sign-out below.
        assertEquals(0, NFLAccountManager.checkAccount());

        // Signs out by fetching the sign-out URL through the account parser.
        AccountParser.parse(NFLAccountManager.getSignoutUrl());
        assertTrue(StringUtil.isAllBlankSpace(NFLAccountManager.checkSubscription().getUserName()));
        assertEquals(1, NFLAccountManager.checkAccount());

        // An unknown address gets the failure code, and a known one gets any other code.
        assertEquals("failedemail", NFLAccountManager.forgotPassword("nobody@example.com").getCode());
        assertNotEquals("failedemail", NFLAccountManager.forgotPassword("shawgo@example.com").getCode());
    }

    @Test
    public void webSignInSetsTheSessionTheSubscriptionCheckReads() throws Exception {
        start("basename");
        NFLAccountManager.applyCookies(webSignIn("team", "team1"));
        com.garlavo.android.nfl.library.bean.account.Subscription subscription = NFLAccountManager.checkSubscription();
        assertEquals("team", subscription.getUserName());
        assertEquals("TEAM", subscription.getType());
        assertEquals("GB", subscription.getTeam());
    }

    @Test
    public void purchaseIsRefusedUntilTheBillingServiceIsPaid() throws Exception {
        start("basename");
        // This user signs in but holds no subscription.
        NFLAccountManager.applyCookies(webSignIn("nosub", "nosub1"));
        NFLAccount.Builder builder = new NFLAccount.Builder();
        builder.setConfig(accountConfig);
        builder.setPackages(NFLAccountManager.getPackages());
        Countries countries = CommonParser.parse(ConfigManager.getValue("countryFeedUrl"), new Countries());
        Seasons seasons = CommonParser.parse(ConfigManager.getValue("seasonFeedUrl"), new Seasons());
        ((NFLApplication) RuntimeEnvironment.getApplication()).notifyCustomDataCreated(new CustomData.Builder()
                .setSeasons(seasons).setCountries(countries).setAccount(builder.build())
                .setLocationInformation(new LocationInformation()).build());

        SubscriptionBilling billing = new SubscriptionBilling("101");
        billing.setAddress1("1 Main St");
        billing.setCity("Green Bay");
        billing.setZip("54304");
        billing.setCountry(countries.getCountries()[0]);
        billing.setCardHolder("Ned");
        billing.setCardNumber("4111111111111111");
        String url = ConfigManager.getValue("createSubscriptionFeedUrl");
        // The first attempt is refused while the server's paid flag is off. After setPaid(true)
        // the same request succeeds, and the next subscription check reports the purchased SKU.
        assertFalse(SubscriptionConfirmParser.parse(url, billing, false).isSuccess());
        server.setPaid(true);
        SubscriptionConfirm confirm = SubscriptionConfirmParser.parse(url, billing, false);
        assertTrue(confirm.isSuccess());
        assertEquals("SEASON_PLUS", confirm.getSku());
        assertEquals("SEASON_PLUS", NFLAccountManager.checkSubscription().getType());
    }

    @Test
    public void redZoneHasALiveWeekWithItsStreamAndArchives() throws Exception {
        start("basename");
        RedZoneWeeks weeks = RedZoneWeeksParser.parse(
                ConfigManager.getValue("redZoneFeedUrl", null, new String[][]{{"season", season.getSeason()}}), true, true);
        // Sets the weeks against the current time, so the live week counts as available.
        weeks.setTime(System.currentTimeMillis(), 0);
        assertTrue(weeks.getLive().isAvailable());
        NFLAccountManager.applyCookies(webSignIn("season", "season1"));
        assertNotNull(NFLAccountManager.getLiveRedzoneUrl(null));
        RedZoneWeeks.RedZoneWeek archive = weeks.getArchives().get(0);
        // The archive URL is requested by season and by the archive week's time in ms.
        assertNotNull(NFLAccountManager.getArchiveRedzoneUrl(null, season.getSeason(), archive.getWeekTime().getTime()));
    }

    @Test
    public void networkScheduleAndLiveStream() throws Exception {
        start("basename");
        NetworkEpgs epgs = new NetworkEpgs();
        // NetworkEpgs parses the raw text fetched by HttpDataService instead of going through
        // CommonParser.
        epgs.parse(HttpDataService.getRemoteData(ConfigManager.getValue("networkEpgFeedUrl")));
        // The first day's shows are copied into a list so they can be checked for emptiness.
        List<NetworkEpgs.Epg> shows = new ArrayList<>(epgs.getEpg4days().get(0).getEpgs());
        assertFalse(shows.isEmpty());
        NFLAccountManager.applyCookies(webSignIn("season", "season1"));
        assertNotNull(NFLAccountManager.getLiveNetworkUrl(null));
    }
}
