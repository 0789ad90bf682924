/*
 * Stand-in for the app's backend (a game's server, its account, sign-in and billing services):
 * a plain local HTTP server on 127.0.0.1 that answers the app's feeds (server and
 * account config, seasons, countries, packages, subscription, app messages, weekly games and
 * their extras, play-by-play, stats, scoring, Red Zone, Network schedule, publish points, geo,
 * account and availability checks, sign-in, sign-out, forgot password, purchase, the web pages
 * the app's WebViews load and team images) from its own small data set (StubData) and from the
 * request. Every URL in the config it serves points back at this server. The purchase service
 * answers unpaid; only a test's own call to setPaid may change that.
 *
 * Start: java stub.server.StubServer <port> <variant>, variant "basename" or "shaw", optionally
 * joined with ",adobepass" and ",geo" (useGeoCoord). Tests: new StubServer().start(0, "shaw").
 */
package stub.server;

import com.adobe.adobepass.service.AdobePassService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import stub.server.StubData.Game;
import stub.server.StubData.User;
import stub.server.StubData.Week;

public final class StubServer {

    private static final String SESSION_COOKIE = "stubsession";
    /** Name of the JavaScript object the sign-in page calls (config key signInInterfaceName). */
    private static final String SIGN_IN_INTERFACE = "AndroidSignIn";
    private static final String VALID_COUNTRIES = "US,CA";

    private HttpServer http;
    private ExecutorService executor;
    private String base;
    private boolean shaw, adobepass, geoCoord;
    private StubData data;
    private Map<String, User> users;
    /** Session id (cookie value) to user name. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger orders = new AtomicInteger(5000);
    private volatile boolean paid;
    private volatile String clientCountry;
    private volatile boolean appDisabled, videoUnavailable;
    private volatile String sysAlertMsg;
    private AdobePassService adobePassService;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String base = new StubServer().start(port, args.length > 1 ? args[1] : "basename");
        System.out.println("Backend stand-in: " + base + "/config.xml");
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free one) for a variant: "basename" or
     * "shaw", optionally with ",adobepass" and ",geo". Returns its base URL.
     */
    public synchronized String start(int port, String variant) throws IOException {
        shaw = adobepass = geoCoord = false;
        for (String flag : variant.toLowerCase(Locale.US).split("[,+ ]+")) {
            switch (flag) {
                case "shaw": shaw = true; break;
                case "basename": break;
                case "adobepass": adobepass = true; break;
                case "geo": geoCoord = true; break;
                default: throw new IllegalArgumentException("Unknown variant: " + flag);
            }
        }
        long now = System.currentTimeMillis();
        data = new StubData(now);
        users = StubData.users(now);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        if (adobepass) {
            // the TV providers of the account config's mvpdList, with a subscriber of each
            AdobePassService adobe = adobePassService = new AdobePassService("NFL");
            adobe.addProvider("cablecoa", "Cable Co A");
            adobe.addProvider("satcob", "Satellite Co B");
            adobe.addAccount("cablecoa", "fan", "fan1", "nflredzone", "nflnetwork");
            adobe.addAccount("satcob", "fan", "fan1", "nflnetwork");
            adobe.addAccount("satcob", "lapsed", "lapsed1");
            http.createContext("/adobepass/service", adobe);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return base;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public String getBaseUrl() {
        return base;
    }

    /**
     * The country the services place the client in (they would go by its address, here always
     * 127.0.0.1): the variant's own, US or CA for shaw, until a test sets another.
     */
    public void setClientCountry(String country) {
        clientCountry = country;
    }

    private String clientCountry() {
        return clientCountry != null ? clientCountry : shaw ? "CA" : "US";
    }

    private boolean clientInValidCountry() {
        return List.of(VALID_COUNTRIES.split(",")).contains(clientCountry());
    }

    /** The Adobe Pass stand-in of the "adobepass" variant (its providers and their subscribers), else null. */
    public AdobePassService getAdobePassService() {
        return adobePassService;
    }

    /** The billing service's answer: unpaid until a test sets it paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The server config's switch for this app (app/enable): off, the app asks for an update. */
    public void setAppEnabled(boolean enabled) {
        appDisabled = !enabled;
    }

    /** A system alert the server config carries (sysAlertMsg), or null for none. */
    public void setSysAlertMsg(String message) {
        sysAlertMsg = message;
    }

    /** The video availability (locServer_AppAvail), as an operator switches it. */
    public void setVideoAvailable(boolean available) {
        videoUnavailable = !available;
    }

    /** Ends every sign-in session, as an expiry does: the session check then answers no access. */
    public void endSessions() {
        sessions.clear();
    }

    /**
     * Takes a user's subscription away (its package and its TV provider's), as a lapse does: the
     * session check then answers no product access.
     */
    public void endSubscription(String user) {
        users.get(user).subscription = null;
        users.get(user).mso = null;
    }

    /** Moves a game's kick-off to half an hour from now, as a schedule change does: its pre-game show is on. */
    public void startPregame(String gameId) {
        data.game(gameId).kickoff = System.currentTimeMillis() + 30 * StubData.MINUTE;
    }

    // ------------------------------------------------------------------ dispatch

    private static final class Request {
        final String method, path;
        final Map<String, String> params = new HashMap<>();
        String session;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        String get(String name) {
            return params.get(name);
        }
    }

    private static final class Response {
        int status = 200;
        String type = "text/xml; charset=UTF-8";
        byte[] body;
        String cookie;

        static Response of(String type, String body) {
            Response r = new Response();
            r.type = type;
            r.body = body.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Response xml(CharSequence body) {
            return of("text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
        }

        static Response notFound() {
            Response r = of("text/plain; charset=UTF-8", "Not found");
            r.status = 404;
            return r;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request req = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
            parseParams(exchange.getRequestURI().getRawQuery(), req.params);
            if ("POST".equals(req.method)) {
                parseParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), req.params);
            }
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String c : cookies.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) {
                        req.session = kv[1];
                    }
                }
            }
            Response res;
            try {
                res = route(req);
            } catch (RuntimeException e) {
                res = Response.of("text/plain; charset=UTF-8", String.valueOf(e));
                res.status = 500;
            }
            exchange.getResponseHeaders().set("Content-Type", res.type);
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            if (res.cookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", res.cookie);
            }
            exchange.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(res.body);
            }
        } finally {
            exchange.close();
        }
    }

    private static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private Response route(Request req) {
        String[] p = req.path.substring(1).split("/");
        String last = p[p.length - 1];
        switch (p[0]) {
            case "config.xml": return serverConfig();
            case "accountConfig.xml": return accountConfig();
            case "seasons.xml": return seasons();
            case "countries.xml": return countries();
            case "messages.xml": return appMessages();
            case "schedule":
                return p.length == 4 ? weeklyGames(p[1], p[2], strip(last)) : Response.notFound();
            case "extras":
                return p.length == 3 ? extras(p[1], strip(last)) : Response.notFound();
            case "game":
                return p.length == 4 ? gameFeed(p[1], p[2], last) : Response.notFound();
            case "redzone": return redZone(strip(last));
            case "network": return networkEpg();
            case "pp": return publishPoint(req);
            case "geo": return geoCheck(req);
            case "app": return Response.xml("<block available=\"" + !videoUnavailable + "\"/>");
            case "account": return p.length == 2 ? account(req, strip(last)) : Response.notFound();
            case "adobepass": // the game geo check refuses a client outside the valid countries
                return Response.xml("<result><code>" + (last.equals("gamegeo.xml") && !clientInValidCountry() ? "blocked" : "ok")
                        + "</code></result>");
            case "web": return p.length == 2 ? page(req, last) : Response.notFound();
            case "images": return image(req.path);
            case "streams":
                boolean whole = req.path.contains("/archive/") || req.path.contains("/dvr/") && data.game(p[2]) != null
                        && data.game(p[2]).isFinal(System.currentTimeMillis());
                return last.endsWith(".m3u8") ? playlist(!whole && !req.path.contains("/condensed/")
                        && !req.path.contains("/coach/"), whole ? 1200 : 3) : Response.notFound();
            default: return Response.notFound();
        }
    }

    private static String strip(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    // ------------------------------------------------------------------ XML helpers

    private static String esc(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /** Appends name="value" pairs (null values left out). */
    private static StringBuilder attrs(StringBuilder sb, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                sb.append(' ').append(pairs[i]).append("=\"").append(esc(pairs[i + 1])).append('"');
            }
        }
        return sb;
    }

    /** Appends {@code <name>value</name>} elements from name-value pairs. */
    private static StringBuilder elements(StringBuilder sb, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append('<').append(pairs[i]).append('>').append(esc(pairs[i + 1])).append("</").append(pairs[i]).append('>');
        }
        return sb;
    }

    // ------------------------------------------------------------------ config

    private Response serverConfig() {
        StringBuilder sb = new StringBuilder("<config>");
        elements(sb, "isUsingShaw", shaw, "isUsingAdobepass", adobepass,
                "accountConfigFeedUrl", base + "/accountConfig.xml",
                "seasonFeedUrl", base + "/seasons.xml",
                "countryFeedUrl", base + "/countries.xml",
                "checkSubscriptionFeedUrl", base + "/account/subscription.xml",
                "createSubscriptionFeedUrl", base + "/account/purchase.xml",
                "checkAccountFeedUrl", base + "/account/check.xml",
                "signinFeedUrl", base + "/account/signin.xml",
                "signoutFeedUrl", base + "/account/signout.xml",
                "forgotPasswordFeedUrl", base + "/account/forgot.xml",
                "publishPointFeedUrl", "${accountLocServer_PP}/pp",
                "weeklyGamesFeedUrl", base + "/schedule/${season}/${type}/${week}.xml",
                "weeklyGamesExtrasFeedUrl", "${accountLocServer_Game}/extras/${season}/${weekCode}.xml?geo=${geo}",
                "gamePbpFeedUrl", base + "/game/${season}/${gameId}/pbp.xml",
                "gamePbpLiveFeedUrl", base + "/game/${season}/${gameId}/pbp.xml",
                "gameStatsFeedUrl", base + "/game/${season}/${gameId}/stats.xml",
                "gameScoringFeedUrl", base + "/game/${season}/${gameId}/scoring.xml",
                "redZoneFeedUrl", base + "/redzone/${season}.xml",
                "networkEpgFeedUrl", base + "/network/epg.js",
                "checkGeoFeedUrl", base + "/geo?gameId=${gameId}",
                "checkGeoWithLocationFeedUrl", base + "/geo?gameId=${gameId}&lat=${latValue}&lon=${lonValue}",
                "checkBlackOutUrl", base + "/adobepass/blackout.xml",
                "adobepassGameGeoUrl", base + "/adobepass/gamegeo.xml",
                "playerImagesUrl", base + "/images/players/${path}.png",
                "locTeamImages", base + "/images/teams",
                "signInInterfaceName", SIGN_IN_INTERFACE,
                "webView_purchase", base + "/web/purchase",
                "redZoneSeasons", data.lastSeason + "," + data.season,
                "weeksFilter", "PRE|REG|POST",
                "validCountries", VALID_COUNTRIES,
                "noNetworkCountries", "GB", "noRedzoneCountries", "GB", "noSubscriptionCountries", "MX",
                "supportLiveGame", true, "supportCoach", true, "showBlackoutAudio", true,
                "supportArchiveRedzone", true, "isAutoPlayRedZoneLive", false, "gameRewindDisableVideo", true,
                "useGameRewindIndex", false, "scheduleBarAvailable", true, "redzoneAvailbile", true,
                "networkAvailbile", true, "showPlayoffsUpsell", true, "resetSampleTime", false,
                "logging", false, "tealiumEnabled", false,
                "liveDuration", 60000, "condensedDuration", 300000, "sampleTime", 120,
                "redzoneLiveStartOffset", 900000, "selectedCoachedCount", 20, "imageVersion", 1,
                "noDataMessage", "No data is available right now.",
                "noDataMessage_PlayByPlay", "Play-by-play is not available for this game yet.",
                "noDataMessage_Stats", "Stats are not available for this game yet.",
                "noDataMessage_ScoringSummary", "No scoring plays yet.",
                "noDataMessage_Network_Panel", "The schedule is not available right now.",
                "noDataMessage_Network_Video", "The channel is not available right now.",
                "invalidCountryMsg", "This service is not available in your country.");
        if (adobepass) {
            elements(sb, "requestor", "NFL", "credentialStorePasswd", "local-store",
                    "credentialStorePasswdStaging", "local-store-staging", "serviceUrl", base + "/adobepass/service",
                    "stagingUrl", base + "/adobepass/service", "isEnableHttps", false,
                    "resourcesIdNFLNetworkRedzone", "nflredzone", "resourcesIdNFLNetwork", "nflnetwork");
        }
        if (sysAlertMsg != null) {
            elements(sb, "sysAlertMsg", sysAlertMsg);
        }
        sb.append("<pollInterval>");
        elements(sb, "schedule", 60, "games", 30, "disableVideo", 300).append("</pollInterval><geo>");
        elements(sb, "invalidCountriesFGOW", "GB", "validCountriesFGOW", "US,CA").append("</geo><app>");
        elements(sb, "enable", !appDisabled, "invalidTitle", "Update required",
                "invalidMsg", "This version is no longer supported.").append("</app><qos>");
        elements(sb, "enable", false, "server", base + "/qos", "siteID", "stub", "productID", "app",
                "periodTime", 60).append("</qos><disableVideo>");
        elements(sb, "disableVideoMsg", "Video is not available right now.",
                "locServer_AppAvail", base + "/app/availability.xml").append("</disableVideo><rateApp>");
        elements(sb, "enable", true, "appOpens", 10, "daysUsed", 7, "maxCrashes", 2,
                "appLink_phone", base + "/web/rate", "appLink_tablet", base + "/web/rate").append("</rateApp><externalURL>");
        elements(sb, "tos", base + "/web/tos", "privacy", base + "/web/privacy", "faq", base + "/web/faq")
                .append("</externalURL><upsells>");
        elements(sb, "triggerRules_phone", base + "/messages.xml", "triggerRules_tablet", base + "/messages.xml",
                "webView_fgow_phone", base + "/web/fgow", "webView_fgow_tablet", base + "/web/fgow",
                "webView_message_phone", base + "/web/message", "webView_message_tablet", base + "/web/message");
        return Response.xml(sb.append("</upsells></config>"));
    }

    private Response accountConfig() {
        StringBuilder sb = new StringBuilder("<accountConfig>");
        elements(sb, "locServer", base, "locServer_PP", base, "locServer_PP_android", base, "locServer_Games", base,
                "packagesFeedUrl_android", base + "/account/packages.xml", "loginUrl", base + "/web/login",
                "blackoutUrl", base + "/adobepass/blackout.xml", "locGeoServer", base, "num1", "17",
                "sessionPollInterval", 300, "useGeoCoord", geoCoord);
        if (adobepass) {
            elements(sb, "useAdobePassStage", false, "locMVPDImages", base + "/images/mvpd",
                    "locMVPDValidationServer", base + "/adobepass/service/validate",
                    "locMVPDOtherProvider", base + "/web/otherprovider");
            sb.append("<mvpdList>");
            attrs(sb.append("<mvpd"), "id", "cablecoa", "name", "Cable Co A").append("/>");
            attrs(sb.append("<mvpd"), "id", "satcob", "name", "Satellite Co B").append("/>");
            sb.append("</mvpdList>");
        }
        return Response.xml(sb.append("</accountConfig>"));
    }

    // ------------------------------------------------------------------ seasons, countries, packages, messages

    private Response seasons() {
        StringBuilder sb = new StringBuilder();
        attrs(sb.append("<seasons"), "defaultSeasonIndex", 1).append('>');
        for (String season : new String[]{data.lastSeason, data.season}) {
            List<Week> weeks = data.weeks(season);
            boolean current = season.equals(data.season);
            attrs(sb.append("<season"), "season", season, "defaultWeekIndex", current ? data.currentWeek : 0,
                    "gameRewindIndex", current ? data.rewindWeek : 0).append('>');
            if (current) {
                // Shaw hides this game of the current week
                attrs(sb.append("<shaw"), "excludeId", data.week(season, "REG", "3").games.get(7).id).append("/>");
            }
            DateTimeFormatter range = DateTimeFormatter.ofPattern("MMM d", Locale.US);
            for (Week w : weeks) {
                String dates = w.games.isEmpty() ? null : w.games.get(0).kickoffTime().format(range) + " - "
                        + w.games.get(w.games.size() - 1).kickoffTime().format(range);
                attrs(sb.append("<week"), "value", w.value, "type", w.type, "section", w.type, "label", w.label,
                        "dateRange", dates).append("/>");
            }
            sb.append("</season>");
        }
        return Response.xml(sb.append("</seasons>"));
    }

    private Response countries() {
        StringBuilder sb = new StringBuilder("<countries>");
        for (String[][] c : StubData.COUNTRIES) {
            attrs(sb.append("<country"), "id", c[0][0], "name", c[0][1]).append('>');
            for (int i = 1; i < c.length; i++) {
                attrs(sb.append("<state"), "id", c[i][0], "name", c[i][1]).append("/>");
            }
            sb.append("</country>");
        }
        return Response.xml(sb.append("</countries>"));
    }

    private Response packages() {
        StringBuilder sb = new StringBuilder("<packages><result>");
        elements(sb, "countryCode", clientCountry()).append("<products>");
        for (String[] p : StubData.PACKAGES) {
            String[] team = p[3] == null ? null : StubData.team(p[3]);
            sb.append("<product>");
            elements(sb, "id", p[0], "productType", p[2], "sku", p[1], "supplierCode", "stub",
                    "teamName", team == null ? "" : team[3], "teamCity", team == null ? "" : team[2], "name", p[4]);
            sb.append("<price>");
            elements(sb, "currency", shaw ? "CAD" : "USD", "currencySymbol", "$", "amount", p[5]);
            sb.append("</price></product>");
        }
        return Response.xml(sb.append("</products></result></packages>"));
    }

    private Response appMessages() {
        StringBuilder sb = new StringBuilder();
        attrs(sb.append("<messages"), "stamp", data.anchor).append("><AppMessages>");
        Object[][] messages = {
                {1, 0, 0, "Welcome! Every game of the season, live and on demand.", "See packages", "packages"},
                {2, 2, 3, "Subscribe to watch this game.", "Subscribe", "registerform:SEASON_PLUS"},
                {3, 3, 3, "Red Zone is part of the Season Pass Plus.", "See packages", "packages"},
                {8, 5, 3, "Games cannot be watched from the country you are in.", "Help", base + "/web/faq"},
                {9, 7, 3, "Video is switched off for now. Please try again later.", "Help", base + "/web/faq"},
                // the rules, before an every-time one: opted out, out of its time range, once a day within it
                {5, 6, 3, "Opted out.", "OK", "packages", null, null, true},
                {6, 6, 3, "Out of its time range.", "OK", "packages", data.anchor - 2 * StubData.DAY, data.anchor - StubData.DAY, false},
                {7, 6, 1, "Once a day.", "OK", "packages", data.anchor - StubData.DAY, data.anchor + StubData.DAY, false},
                {4, 6, 3, "Your free preview has ended.", "Subscribe", "registerform:SEASON_PLUS"}};
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        time.setTimeZone(TimeZone.getTimeZone(StubData.ZONE));
        for (Object[] m : messages) {
            boolean rules = m.length > 6;
            attrs(sb.append("<AppMessage"), "id", m[0], "trigger", m[1], "style", 1, "message", m[3],
                    "buttonText", m[4], "noThanks", true, "optOut", rules && (Boolean) m[8], "link", m[5], "frequency", m[2],
                    "startTime", rules && m[6] != null ? time.format(m[6]) : null,
                    "endTime", rules && m[7] != null ? time.format(m[7]) : null).append("/>");
        }
        return Response.xml(sb.append("</AppMessages></messages>"));
    }

    // ------------------------------------------------------------------ games

    private Response weeklyGames(String season, String type, String value) {
        Week week = data.week(season, type, value);
        if (week == null) {
            return Response.notFound();
        }
        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        attrs(sb.append("<weeklyGames"), "season", season, "type", week.type, "week", week.value).append("><games>");
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy-MM-dd"), time = DateTimeFormatter.ofPattern("HH:mm:ss");
        for (Game g : week.games) {
            ZonedDateTime k = g.kickoffTime();
            String clock = null, redzone = null;
            boolean homeBall = g.gameMinute(now) / 15 % 2 == 0;
            if (g.isLive(now) && !g.isHalftime(now)) {
                int left = 15 * 60 - g.gameSeconds(now) % (15 * 60);
                clock = String.format(Locale.US, "%02d:%02d", left / 60, left % 60);
                // the team with the ball is inside the other's 20 in every other game
                redzone = (homeBall ? g.away : g.home) + (g.seed % 2 == 0 ? " 15" : " 35");
            }
            attrs(sb.append("<game"), "id", g.id, "elias", "EL" + g.id, "gbBlackout", false, "d", k.format(day),
                    "t", k.format(time), "p", g.period(now), "c", clock, "y", redzone).append('>');
            boolean live = g.isLive(now) && !g.isHalftime(now);
            attrs(sb.append("<home"), "id", g.home, "p", g.score(true, now), "b", live && homeBall ? 1 : 0).append("/>");
            attrs(sb.append("<away"), "id", g.away, "p", g.score(false, now), "b", live && !homeBall ? 1 : 0).append("/>");
            sb.append("</game>");
        }
        return Response.xml(sb.append("</games></weeklyGames>"));
    }

    /** Week code: 1 for preseason, 2 otherwise, then the two-digit week. */
    private static String weekCode(Week w) {
        return ("PRE".equals(w.type) ? "1" : "2") + String.format(Locale.US, "%02d", w.value);
    }

    private Response extras(String season, String code) {
        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder("<extras><games>");
        for (Week w : data.weeks(season)) {
            if (!weekCode(w).equals(code)) {
                continue;
            }
            for (Game g : w.games) {
                // a game's stream is published from its pre-game show on
                attrs(sb.append("<game"), "ID", g.id, "isFGOW", g.freeGame,
                        "isPublish", g.isPregame(now) || g.hasStarted(now), "hasAudio", true, "blocked", g.geoBlocked,
                        "condenseReady", g.isFinal(now), "status", g.extrasStatus(now),
                        "audioFeeds", 15).append("/>");
            }
        }
        return Response.xml(sb.append("</games></extras>"));
    }

    // ------------------------------------------------------------------ game details

    private static final String[] SURNAMES = {"Adams", "Brooks", "Carter", "Davis", "Evans", "Foster", "Grant", "Hayes"};
    private static final String[] ROLES = {"QB", "RB", "WR", "K"};

    /** Player of a team by role: id, name, Elias id. */
    private static String[] player(String abbr, int role) {
        String[] team = StubData.team(abbr);
        String surname = SURNAMES[(Integer.parseInt(team[0]) / 10 + role) % SURNAMES.length];
        return new String[]{"00-" + team[0] + role, (char) ('A' + role) + ". " + surname,
                surname.substring(0, 3).toUpperCase(Locale.US) + team[0] + role};
    }

    /** Real time after kick-off, in ms, at which a game minute is played. */
    private static long realTime(int minute) {
        return (minute <= 30 ? minute * 3L : 105 + (minute - 30) * 3L) * StubData.MINUTE;
    }

    private static String tcin(long ms) {
        return String.format(Locale.US, "%d:%02d:%02d:%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    private Response gameFeed(String season, String id, String feed) {
        Game g = data.game(id);
        long now = System.currentTimeMillis();
        if (g == null || !g.week.season.equals(season) || !g.hasStarted(now)) {
            return Response.notFound();
        }
        switch (feed) {
            case "pbp.xml": return playByPlay(g, now);
            case "stats.xml": return stats(g, now);
            case "scoring.xml": return scoring(g, now);
            default: return Response.notFound();
        }
    }

    private Response playByPlay(Game g, long now) {
        int played = g.gameMinute(now), id = 1;
        int[][] scoring = g.scoring();
        StringBuilder sb = new StringBuilder("<playByPlay><table>");
        for (int minute = 1; minute <= played; minute += 2) {
            int[] score = null;
            for (int[] s : scoring) {
                if (s[0] == minute || s[0] == minute + 1) {
                    score = s;
                }
            }
            boolean home = score != null ? score[1] == 1 : minute / 15 % 2 == 0;
            String team = home ? g.home : g.away, other = home ? g.away : g.home;
            int quarter = Math.min(4, (minute - 1) / 15 + 1), left = 15 - (minute - 1) % 15 - 1;
            int yard = 10 + (minute * 7 + g.seed) % 40;
            String[] qb = player(team, 0), runner = player(team, 1 + minute % 2), kicker = player(team, 3);
            String description;
            int statId;
            if (score != null && score[2] == 7) {
                description = runner[1] + " runs in for a touchdown.";
                statId = 11;
            } else if (score != null) {
                description = kicker[1] + " " + yard + " yard field goal is good.";
                statId = 70;
            } else if (minute % 8 == 1) {
                description = qb[1] + " pass deep to " + runner[1] + " for 35 yards.";
                statId = 10;
            } else if (minute % 23 == 0) {
                description = qb[1] + " pass intercepted.";
                statId = 19;
            } else {
                description = runner[1] + " runs for " + (minute % 6 + 1) + " yards.";
                statId = 0;
            }
            long real = realTime(minute);
            attrs(sb.append("<row"), "PlayID", id++, "Quarter", quarter, "Down", minute % 4 + 1, "Distance", 10,
                    "PlayType", statId == 10 ? 3 : 2, "STPlayType", 0,
                    "ClockTime", String.format(Locale.US, "%02d:%02d", left, (minute * 17) % 60),
                    "YardLine", other + " " + yard, "YardsToGo", 10, "PossessionTeam", team,
                    "PlayDescription", description, "PrePlayByPlay", (minute % 4 + 1) + " and 10 at " + other + " " + yard,
                    "ArchiveTCIN", tcin(real), "CATIN", minute % 4 == 1 ? tcin(real / 3) : null).append('>');
            if (statId != 0) {
                attrs(sb.append("<PlayStat"), "PlayerID", (statId == 70 ? kicker : statId == 11 ? runner : qb)[0],
                        "StatID", statId).append("/>");
            }
            sb.append("</row>");
        }
        sb.append("</table>");
        for (String team : new String[]{g.home, g.away}) {
            for (int role = 0; role < ROLES.length; role++) {
                String[] pl = player(team, role);
                attrs(sb.append("<Player"), "PlayerID", pl[0], "PlayerName", pl[1], "EliasID", pl[2]).append("/>");
            }
        }
        sb.append("<quarters>");
        for (int q = 1; q <= Math.min(4, played / 15 + 1); q++) {
            attrs(sb.append("<quarter"), "number", q, "ArchiveTCIN", tcin(realTime((q - 1) * 15))).append("/>");
        }
        return Response.xml(sb.append("</quarters></playByPlay>"));
    }

    private static final String[][] TEAM_STATS = {
            {"passingStats", "passingAttempts", "passingCompletions", "passingFirstDowns", "passingSacked",
                    "passingSackedYardsLost", "passingTouchdowns", "passingYards"},
            {"rushingStats", "rushingFirstDowns", "rushingPlays", "rushingTouchdowns", "rushingYards"},
            {"penaltyStats", "penalties", "penaltyYards"},
            {"kickoffStats", "kickoffs", "kickoffsInEndzone", "kickoffsReturnYards", "kickoffsReturned", "kickoffsTouchbacks"},
            {"puntingStats", "blockedPunts", "grossPuntAvg", "netPuntAvg", "punt", "puntReturnYards", "puntReturns"},
            {"fieldGoalStats", "fgAttempts", "fgBlocked", "fgMade"},
            {"extraPointStats", "extraPointKickingAttempts", "extraPointKickingBlocked", "extraPointKickingSuccesses",
                    "totalExtraPointAttempts", "totalExtraPointSuccesses", "twoPointAttemptsPassing",
                    "twoPointAttemptsRushing", "twoPointSuccessesPassing"},
            {"touchdownStats", "touchdownsAllOther", "touchdownsFumbleReturns", "touchdownsInterceptionReturns",
                    "touchdownsKickoffReturns", "touchdownsPuntReturns"},
            {"fumbleStats", "fumbles", "lostFumbles"},
            {"totalStats", "totalFirstDowns", "totalPlays", "totalTouchdowns", "totalYards"},
            {"avgStats", "avgGainPerOffensivePlay", "avgGainPerPassingPlay", "avgGainPerRushingPlay"},
            {"offensiveConversionStats", "fourthDownAttempts", "fourthDownConversions", "goalToGoAttempts",
                    "goalToGoSuccesses", "redzoneAttempts", "redzoneSuccesses", "thirdDownAttempts", "thirdDownConversions"}};

    private static final String[][] PLAYER_STATS = {
            {"passing", "passingStat", "0", "passingAttempts", "passingCompletions", "passingYards", "passingTouchdowns",
                    "passingInterceptions"},
            {"rushing", "rushingStat", "1", "rushingAttempts", "rushingYards", "rushingTouchdowns", "rushingLong"},
            {"receiving", "receivingStat", "2", "receivingReceptions", "receivingYards", "receivingTouchdowns",
                    "receivingLong"},
            {"kicking", "kickingStat", "3", "kickingFgAttempts", "kickingFgLong", "kickingFgMade", "kickingTotalPoints",
                    "kickingXpAttempts", "kickingXpMade"},
            {"kickReturns", "kickReturnsStat", "2", "kickReturns", "kickReturnsAverageYards", "kickReturnsTouchdowns",
                    "kickReturnsLong"}};

    private Response stats(Game g, long now) {
        int played = g.gameMinute(now);
        StringBuilder sb = new StringBuilder("<statistics>");
        for (String side : new String[]{"awayTeam", "homeTeam"}) {
            boolean home = side.equals("homeTeam");
            String abbr = home ? g.home : g.away;
            String[] team = StubData.team(abbr);
            int touchdowns = 0;
            for (int[] s : g.scoring()) {
                if (s[0] <= played && (s[1] == 1) == home && s[2] == 7) {
                    touchdowns++;
                }
            }
            attrs(sb.append('<').append(side), "id", abbr, "displayName", team[2] + " " + team[3]).append('>');
            attrs(sb.append("<teamStats"), "interceptions", played / 30, "turnovers", played / 25, "safeties", 0,
                    "interceptionsReturned", played / 30, "interceptionsReturnyards", played / 3,
                    "totalReturnYardageNotIncluding", played * 2, "rushingTacklesForLoss", played / 20,
                    "rushingTacklesForLossYards", played / 10).append('>');
            for (String[] group : TEAM_STATS) {
                sb.append('<').append(group[0]);
                for (int i = 1; i < group.length; i++) {
                    int value = group[i].contains("Touchdowns") ? touchdowns : played * (group.length - i + g.seed % 3) / 20;
                    attrs(sb, group[i], value);
                }
                if (group[0].equals("totalStats")) {
                    attrs(sb, "timeOfPossession", String.format(Locale.US, "%02d:%02d", played / 2, played * 7 % 60));
                }
                sb.append("/>");
            }
            sb.append("</teamStats><playerStats>");
            for (String[] category : PLAYER_STATS) {
                String[] pl = player(abbr, Integer.parseInt(category[2]));
                sb.append('<').append(category[0]).append('>');
                attrs(sb.append('<').append(category[1]), "name", pl[1], "playerId", pl[0], "gsisPlayerId", pl[0]);
                for (int i = 3; i < category.length; i++) {
                    attrs(sb, category[i], category[i].contains("Touchdowns") ? touchdowns / 2 : played * (category.length - i) / 12);
                }
                sb.append("/></").append(category[0]).append('>');
            }
            sb.append("</playerStats></").append(side).append('>');
        }
        return Response.xml(sb.append("</statistics>"));
    }

    private Response scoring(Game g, long now) {
        int played = g.gameMinute(now), id = 1;
        StringBuilder sb = new StringBuilder("<scoringSummary>");
        for (int[] s : g.scoring()) {
            if (s[0] > played) {
                continue;
            }
            String abbr = s[1] == 1 ? g.home : g.away;
            String[] team = StubData.team(abbr);
            int quarter = Math.min(4, (s[0] - 1) / 15 + 1), left = 15 - (s[0] - 1) % 15 - 1;
            String time = String.format(Locale.US, "%02d:%02d", left, s[0] * 13 % 60);
            boolean td = s[2] == 7;
            String[] scorer = player(abbr, td ? 1 : 3);
            attrs(sb.append("<play"), "playId", id++, "teamId", team[0], "time", time, "quarter", quarter,
                    "yardline", abbr + " " + (td ? 2 : 25), "down", td ? 1 : 4, "yardsToGo", td ? 2 : 8,
                    "playDescription", td ? scorer[1] + " 2 yard run, touchdown." : scorer[1] + " 35 yard field goal is good.",
                    "endQuarter", false, "scoring", true, "goalToGo", td, "penalty", false,
                    "scoringType", td ? "TD" : "FG").append("/>");
            if (td) {
                attrs(sb.append("<play"), "playId", id++, "teamId", team[0], "time", time, "quarter", quarter,
                        "playDescription", player(abbr, 3)[1] + " extra point is good.", "scoring", true,
                        "scoringType", "PAT").append("/>");
            }
        }
        return Response.xml(sb.append("</scoringSummary>"));
    }

    // ------------------------------------------------------------------ Red Zone, Network

    private Response redZone(String season) {
        List<String[]> weeks = data.redZoneWeeks(season);
        if (weeks.isEmpty()) {
            return Response.notFound();
        }
        StringBuilder sb = new StringBuilder("<redzone><redzoneweeks>");
        for (String[] w : weeks) {
            attrs(sb.append("<redzoneweek"), "week", w[0], "weekDate", w[1], "startTime", w[2], "endTime", w[3],
                    "archiveDescription", w[4]).append("/>");
        }
        return Response.xml(sb.append("</redzoneweeks></redzone>"));
    }

    private static final String[] SHOWS = {"Total Access", "Game Day Morning", "Playbook", "Classic Game Replay",
            "Top 10", "Game Day Final"};

    private Response networkEpg() {
        StringBuilder sb = new StringBuilder("var epg = [");
        for (int i = 0; i < 24; i++) {
            long start = data.anchor - 6 * StubData.HOUR + i * 2 * StubData.HOUR;
            sb.append(i == 0 ? "" : ",").append("{\"st\":").append(start).append(",\"t\":\"")
                    .append(SHOWS[i % SHOWS.length]).append("\",\"c\":\"").append(i % 2 == 0 ? "Live" : "Replay")
                    .append("\"}");
        }
        return Response.of("application/javascript; charset=UTF-8", sb.append("];").toString());
    }

    // ------------------------------------------------------------------ streams and geo

    /** Publish point: a stream on this server for what is asked, when it can be played now by the session's user. */
    private Response publishPoint(Request req) {
        String type = req.get("type"), id = req.get("id"), gt = req.get("gt");
        long now = System.currentTimeMillis();
        String path = null;
        if ("channel".equals(type) && "1".equals(id)) {
            path = "/streams/channel/1/live/master.m3u8";
        } else if ("channel".equals(type) && "2".equals(id)) {
            String season = req.get("season"), date = req.get("date2");
            if (season != null && date != null) {
                for (String[] w : data.redZoneWeeks(season)) {
                    if (w[1].equals(date)) {
                        path = "/streams/channel/2/archive/" + date + "/master.m3u8";
                    }
                }
            } else if (isRedZoneLive(now)) {
                path = "/streams/channel/2/live/master.m3u8";
            }
        } else if ("game".equals(type) && gt != null) {
            Game g = id == null ? null : data.game(id);
            boolean ok = g != null && (gt.equals("live") || gt.equals("liveradio") ? g.isPregame(now) || g.isLive(now)
                    : gt.equals("dvr") ? g.hasStarted(now)
                    : gt.equals("coach") ? g.isFinal(now) && req.get("event") != null
                    : (gt.equals("archive") || gt.equals("condensed")) && g.isFinal(now));
            if (ok) {
                path = "/streams/game/" + id + "/" + gt + (req.get("feed") != null ? "/" + req.get("feed") : "")
                        + (gt.equals("coach") ? "/" + req.get("event") : "") + "/master.m3u8";
            }
        }
        if (path != null && !entitled(user(req), req, "game".equals(type) && id != null ? data.game(id) : null)) {
            path = null;
        }
        StringBuilder sb = new StringBuilder("<publishPoint>");
        if (path != null) {
            elements(sb, "path", base + path);
        }
        return Response.xml(sb.append("</publishPoint>"));
    }

    /**
     * Whether the session's user (null: none) may have the stream: anyone the free game; a Shaw
     * subscriber the games, and Red Zone with its option; a VIP everything; a team pass its team's
     * games; any other pass every game, Red Zone and Network. An Adobe Pass request names the TV
     * provider that authorised it.
     */
    private boolean entitled(User user, Request req, Game game) {
        if (game != null && game.freeGame || adobepass && req.get("mvpd") != null) {
            return true;
        }
        if (user == null) {
            return false;
        }
        if (user.mso != null) {
            return game != null || "2".equals(req.get("id")) && user.redzone;
        }
        if (user.vip || user.subscription == null) {
            return user.vip;
        }
        return !"TEAM".equals(user.subscription) ? true
                : game != null && (user.team.equals(game.home) || user.team.equals(game.away));
    }

    private boolean isRedZoneLive(long now) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(StubData.ZONE));
        for (String[] w : data.redZoneWeeks(data.season)) {
            try {
                if (format.parse(w[1] + " " + w[2]).getTime() <= now && now < format.parse(w[1] + " " + w[3]).getTime()) {
                    return true;
                }
            } catch (java.text.ParseException e) {
                // not a week of this data set
            }
        }
        return false;
    }

    /**
     * An HLS playlist of 10 s segments (an archive, and the recording of a game that is over, hold
     * the whole broadcast, which play-by-play times point into; others a few); an open (live) one
     * has no end tag.
     */
    private static Response playlist(boolean live, int segments) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < segments; i++) {
            sb.append("#EXTINF:10.0,\nsegment").append(i).append(".ts\n");
        }
        return Response.of("application/vnd.apple.mpegurl", sb.append(live ? "" : "#EXT-X-ENDLIST\n").toString());
    }

    /** Geo check: "0" where the game may be watched, "1" for the game blacked out here. */
    private Response geoCheck(Request req) {
        Game g = req.get("gameId") == null ? null : data.game(req.get("gameId"));
        return Response.of("text/plain; charset=UTF-8", g != null && g.geoBlocked ? "1" : "0");
    }

    // ------------------------------------------------------------------ accounts

    private User user(Request req) {
        String name = req.session == null ? null : sessions.get(req.session);
        return name == null ? null : users.get(name);
    }

    private String newSession(User user) {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        sessions.put(id.toString(), user.name);
        return SESSION_COOKIE + "=" + id + "; Path=/";
    }

    private Response account(Request req, String name) {
        User user = user(req);
        switch (name) {
            case "packages": return packages();
            case "subscription": return subscription(user);
            case "check": // no session, a client outside the valid countries, a user without any subscription
                return Response.xml(user == null ? "<result><noAccess/></result>" : "<result><code>"
                        + (!clientInValidCountry() ? "blocked"
                        : !user.vip && user.subscription == null && user.mso == null ? "noproductaccess" : "ok") + "</code></result>");
            case "signin": return signIn(req);
            case "signout":
                if (req.session != null) {
                    sessions.remove(req.session);
                }
                Response out = Response.xml("<result><code>signoutsuccess</code></result>");
                out.cookie = SESSION_COOKIE + "=; Path=/; Max-Age=0";
                return out;
            case "forgot":
                String email = req.get("email");
                boolean known = false;
                for (User u : users.values()) {
                    known |= u.email.equalsIgnoreCase(email == null ? "" : email.trim());
                }
                return Response.xml("<result><code>" + (known ? "emailsent" : "failedemail") + "</code></result>");
            case "purchase": return purchase(req, user);
            default: return Response.notFound();
        }
    }

    private Response subscription(User user) {
        StringBuilder sb = new StringBuilder();
        attrs(sb.append("<subscriptionInfo"), "isVIP", user != null && user.vip, "country", shaw ? "CA" : "US").append('>');
        if (user != null) {
            attrs(sb.append("<user"), "userName", user.name, "firstName", user.firstName).append("/>");
            if (user.subscription != null) {
                SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                attrs(sb.append("<subscription"), "team", user.team, "expiration", gmt.format(new Date(user.expiration)))
                        .append('>').append(esc(user.subscription)).append("</subscription>");
            }
            if (user.mso != null) {
                attrs(sb.append("<mso"), "rz", user.redzone).append('>').append(esc(user.mso)).append("</mso>");
            }
        }
        return Response.xml(sb.append("</subscriptionInfo>"));
    }

    /** Sign-in: loginsuccess opens a session (cookie); a user without a provider subscription has no access. */
    private Response signIn(Request req) {
        User user = users.get(req.get("username") == null ? "" : req.get("username").trim());
        if (user == null || !user.password.equals(req.get("password"))) {
            return Response.xml("<result><code>loginfailed</code></result>");
        }
        if (shaw && user.mso == null) {
            return Response.xml("<result><code>noproductaccess</code></result>");
        }
        StringBuilder sb = new StringBuilder("<result><code>loginsuccess</code>");
        attrs(sb.append("<data"), "userName", user.name, "givenName", user.firstName, "isVIP", user.vip).append("/>");
        Response res = Response.xml(sb.append("</result>"));
        res.cookie = newSession(user);
        return res;
    }

    /** Billing stand-in: unpaid unless a test called setPaid(true); a paid order gives the user the package. */
    private Response purchase(Request req, User user) {
        String[] pkg = req.get("productid") == null ? null : StubData.pkg(req.get("productid"));
        String code;
        if (pkg == null) {
            code = "failedproductrequired";
        } else if (user == null) {
            code = "failedorder";
        } else if (!"FREE".equals(pkg[1]) && (req.get("cardnumber") == null || req.get("cardnumber").trim().isEmpty())) {
            code = "failedcardrequired";
        } else if (!paid) {
            code = "failedpayment";
        } else {
            user.subscription = pkg[1];
            user.team = pkg[3];
            StringBuilder sb = new StringBuilder("<result><code>subscribedsuccess</code>");
            attrs(sb.append("<data"), "productType", pkg[2], "sku", pkg[1], "ordertotal", pkg[5],
                    "orderid", orders.incrementAndGet()).append("/>");
            return Response.xml(sb.append("</result>"));
        }
        return Response.xml("<result><code>" + code + "</code></result>");
    }

    // ------------------------------------------------------------------ web pages

    private static Response html(String title, String body) {
        return Response.of("text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>"
                + "<h3>" + esc(title) + "</h3>" + body + "</body></html>");
    }

    private Response page(Request req, String name) {
        switch (name) {
            case "login": return loginPage(req);
            case "message":
                return html("Message", "<p id=\"msg\"></p><button id=\"go\" onclick=\"act()\"></button>"
                        + " <button id=\"no\" onclick=\"closeMessage()\">No thanks</button><script>\n"
                        + "var current = {};\n"
                        + "function renderMessageJS(id, style, message, buttonText, noThanks, optOut, link) {\n"
                        + "  current = {id: id, link: link};\n"
                        + "  document.getElementById('msg').textContent = message;\n"
                        + "  document.getElementById('go').textContent = buttonText;\n"
                        + "  document.getElementById('no').style.display = noThanks ? '' : 'none';\n"
                        + "}\n"
                        + "function act() {\n"
                        + "  var link = current.link || '', action = link, details = null;\n"
                        + "  if (link.indexOf('http') == 0) { action = 'url'; details = link; }\n"
                        + "  else if (link.indexOf('registerform:') == 0) { action = 'registerform'; details = link.substring(13); }\n"
                        + "  AndroidFunction.androidMessagingCallback('message' + current.id, false, action, 'app', details);\n"
                        + "}\n"
                        + "function closeMessage() { AndroidFunction.androidMessagingCallback('message' + current.id, true); }\n"
                        + "</script>");
            case "fgow": {
                StringBuilder sb = new StringBuilder("<ul>");
                DateTimeFormatter when = DateTimeFormatter.ofPattern("EEE MMM d, h:mm a 'ET'", Locale.US);
                for (Week w : data.weeks) {
                    for (Game g : w.games) {
                        if (g.freeGame) {
                            String link = "nfl://" + enc(w.season + "#" + weekCode(w) + "#" + g.id);
                            sb.append("<li><a href=\"").append(esc(link)).append("\">").append(g.away).append(" @ ")
                                    .append(g.home).append(", ").append(g.kickoffTime().format(when)).append("</a></li>");
                        }
                    }
                }
                return html("Free game of the week", sb.append("</ul>").toString());
            }
            case "purchase": {
                StringBuilder sb = new StringBuilder("<ul>");
                for (String[] p : StubData.PACKAGES) {
                    sb.append("<li><button onclick=\"AndroidFunction.androidPurchaseCallback('").append(p[0]).append("','")
                            .append(p[2]).append("','").append(p[1]).append("','").append(shaw ? "CA" : "US").append("')\">")
                            .append(esc(p[4] + (p[3] != null ? " " + p[3] : "") + " $" + p[5])).append("</button></li>");
                }
                return html("Packages", sb.append("</ul>").toString());
            }
            case "tos": return html("Terms of service", "<p>Stand-in terms of service.</p>");
            case "privacy": return html("Privacy policy", "<p>Stand-in privacy policy.</p>");
            case "faq": return html("Help", "<p>Stand-in questions and answers.</p>");
            case "rate": return html("Rate this app", "<p>Thank you.</p>");
            case "otherprovider":
                return html("Other TV providers", "<p>Only the TV providers listed can sign you in for now.</p>");
            default: return Response.notFound();
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Sign-in page: the form posts back here; on success it sets the session cookie and calls the app. */
    private Response loginPage(Request req) {
        String error = "";
        if ("POST".equals(req.method)) {
            User user = users.get(req.get("username") == null ? "" : req.get("username").trim());
            if (user != null && user.password.equals(req.get("password"))) {
                Response res = html("Signed in", "<p>Welcome, " + esc(user.firstName) + ".</p><script>window."
                        + SIGN_IN_INTERFACE + ".login('success');</script>");
                res.cookie = newSession(user);
                return res;
            }
            error = "<p id=\"error\">Wrong user name or password.</p>";
        }
        return html("Sign in", error + "<form method=\"post\" action=\"" + base + "/web/login\">"
                + "<input name=\"username\" placeholder=\"User name\"><br>"
                + "<input name=\"password\" type=\"password\" placeholder=\"Password\"><br>"
                + "<button type=\"submit\">Sign in</button></form>");
    }

    // ------------------------------------------------------------------ images

    /** Team images: a solid square in a colour of the team (darker for the _d forms); player and other images grey. */
    private static Response image(String path) {
        if (!path.endsWith(".png")) {
            return Response.notFound();
        }
        Color color = Color.GRAY;
        String file = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/images/teams/")) {
            String abbr = file.substring(file.lastIndexOf('_') + 1, file.length() - 4).toUpperCase(Locale.US);
            if (StubData.team(abbr) == null) {
                return Response.notFound();
            }
            float hue = (abbr.hashCode() & 0xffff) / 65535f;
            color = Color.getHSBColor(hue, 0.7f, file.contains("_d_") ? 0.4f : 0.8f);
        }
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Response res = new Response();
        res.type = "image/png";
        res.body = out.toByteArray();
        return res;
    }
}
