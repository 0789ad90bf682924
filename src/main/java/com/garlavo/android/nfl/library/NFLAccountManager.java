/*
 * Static facade for account and stream lookups: each call resolves a feed URL through
 * ConfigManager, supplying a server address taken from the AccountConfig, then hands the URL to a
 * parser or HttpDataService and returns the result. initialize must run before any method that
 * reads sAccountConfig, since those dereference it directly. Sign-in cookies are parsed into
 * NFLCookie objects and added to HttpDataService, and clearing wipes both the WebView
 * CookieManager and HttpDataService cookies. The current account lives in CustomData, and a
 * blocked-video flag is kept in a static field.
 */
package com.garlavo.android.nfl.library;

import android.webkit.CookieManager;

import com.garlavo.android.nfl.library.bean.AudioType;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.PPTQueryRequest;
import com.garlavo.android.nfl.library.bean.Seasons;
import com.garlavo.android.nfl.library.bean.WeeklyGamesExtras;
import com.garlavo.android.nfl.library.bean.account.AccountConfig;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.account.NFLPackages;
import com.garlavo.android.nfl.library.bean.account.Subscription;
import com.garlavo.android.nfl.library.bean.account.SubscriptionBilling;
import com.garlavo.android.nfl.library.bean.account.SubscriptionConfirm;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamType;
import com.garlavo.android.nfl.library.cookie.NFLCookie;
import com.garlavo.android.nfl.library.parser.CheckAccountParser;
import com.garlavo.android.nfl.library.parser.NFLPackagesParser;
import com.garlavo.android.nfl.library.parser.PPTParser;
import com.garlavo.android.nfl.library.parser.SubscriptionConfirmParser;
import com.garlavo.android.nfl.library.util.VersionUtil;
import com.garlavo.android.nfl.shaw.library.bean.account.AccountSignin;
import com.garlavo.android.nfl.shaw.library.bean.account.ForgotPassword;
import com.garlavo.android.nfl.shaw.library.parser.AccountParser;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.http.cookie.Cookie;

/**
 * 账户管理类<br>
 *
 */
public class NFLAccountManager {

    /**
     * Private constructor; every member is static.
     */
    private NFLAccountManager() {
    }

    public static final int ACCOUNT_SUCCESS = 0;
    public static final int ACCOUNT_NO_ACCESS = 1;
    public static final int ACCOUNT_BLOCKED = 2;
    public static final int ACCOUNT_NO_PRODUCT_ACCESS = 3;

    /**
     * First character of the weekCode feed parameter: 1 when Week.isPreWeek is true for the week,
     * 2 otherwise.
     */
    private static final String WEEK_PREFIX_PRE = "1";
    private static final String WEEK_PREFIX_OTHERS = "2";

    /**
     * Set only by initialize; until then it is null and the server helpers throw
     * NullPointerException.
     */
    private static AccountConfig sAccountConfig;

    /**
     * Shared flag, read and written only through isBlockedVideo and setBlockedVideo.
     */
    private static boolean sIsBlockedVideo = false;


    /**
     * Must run before login, feed or stream calls; a later call swaps the servers used by every
     * call after it.
     */
    public static void initialize(AccountConfig config) {
        sAccountConfig = config;
    }

    public static void setAppName(String appName) {
    }

    /**
     * 登陆<br>
     * 不要在UI线程执行此方法<br>
     *
     * @param userName 用户名
     * @param password 密码
     * @return 登陆信息
     * @throws ConnectionException 网络错误
     * @throws NotFoundException   远端没有用户信息
     * @throws ParserException     用户信息解析出错
     */
    public static AccountSignin login(final String userName, final String password, final boolean rememberAccount)
            throws ConnectionException, NotFoundException, ParserException {
        // signinFeedUrl is resolved with accountLocServer set to the https form from getLocServer.
        final String feedUrl = ConfigManager.getValue("signinFeedUrl", null, new String[][]{getLocServerParam()});
        final AccountSignin ret = AccountParser.parse(feedUrl, userName, password, rememberAccount);
        return ret;
    }

    /**
     * 获取注销登陆url<br>
     * 只返回配置中的注销url。
     *
     * @return 注销登陆url
     */
    public static String getSignoutUrl() {
        // Only resolves the URL; no request is made and no account state or cookies change.
        final String feedUrl = ConfigManager.getValue("signoutFeedUrl", null, new String[][]{getLocServerParam()});
        return feedUrl;
    }

    /**
     * 忘记密码<br>
     * 不要在UI线程执行此方法<br>
     *
     * @param email 注册邮箱
     * @return 忘记密码请求的结果
     * @throws ConnectionException 网络发生错误
     * @throws NotFoundException   没有获得信息
     * @throws ParserException     解析出错
     */
    public static ForgotPassword forgotPassword(final String email) throws ConnectionException,
            NotFoundException, ParserException {
        // Unlike the other account feeds, this one gets the plain http form of the server, with
        // port 8443 mapped back to 8080.
        final String feedUrl = ConfigManager.getValue("forgotPasswordFeedUrl", null,
                new String[][]{getLocServerParamWithHttp()});
        final ForgotPassword ret = AccountParser.parse(feedUrl, email);
        return ret;
    }

    /**
     * 应用登陆时返回的Cookie
     *
     * @param accountCookies 以";"分隔的name=value列表
     */
    public static void applyCookies(String accountCookies) {
        // Old cookies are dropped first, so the new set replaces them rather than merging.
        clearCookies();

        String domain = null;
        // If the server is null or malformed, the exception is printed and domain stays null;
        // cookies are still built, with a null domain.
        try {
            domain = new URL(getLocServer()).getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<Cookie> cookies = new ArrayList<Cookie>(16);
        // accountCookies must not be null, or the tokenizer throws after cookies were already
        // cleared. Example: "a=1; b=; c" gives a=1, b with a null value and c with a null value.
        StringTokenizer cookieTokenizer = new StringTokenizer(accountCookies, ";");
        while (cookieTokenizer.hasMoreTokens()) {
            StringTokenizer stringTokenizer = new StringTokenizer(cookieTokenizer.nextToken(), "=");
            int tokenCount = stringTokenizer.countTokens();
            // An item with a second '=' splits into three or more tokens and is skipped, e.g.
            // "t=a=b"; an item of only '=' signs gives zero tokens and is skipped too.
            if (tokenCount <= 0 || tokenCount > 2) {
                continue;
            }

            // With a single token it is taken as the name even when it followed '=', so "=v"
            // yields a cookie named v.
            String name = stringTokenizer.nextToken();
            if (name == null) {
                continue;
            }
            name = name.trim();
            // Names that are blank after trimming are skipped.
            if (name.length() == 0) {
                continue;
            }

            String value = null;
            // A blank value, or a lone name such as "c", leaves value null.
            if (tokenCount == 2) {
                value = stringTokenizer.nextToken();
                if (value != null) {
                    value = value.trim();
                    if (value.length() == 0) {
                        value = null;
                    }
                }
            }

            NFLCookie cookie = new NFLCookie(name, value);
            cookie.setDomain(domain);
            // Every cookie takes the https server's host as its domain and is marked persistent.
            cookie.setPersistent(true);
            cookies.add(cookie);
        }

        // If nothing survived parsing, nothing is added, and the earlier clear leaves no cookies
        // at all.
        if (!cookies.isEmpty()) {
            HttpDataService.addCookies(cookies);
        }
    }

    /**
     * Resets the shared account object in place, ends any preview, then clears cookies, so any
     * holder of the same BaseAccount sees the reset.
     */
    public static void clearAccount() {
        BaseAccount account = NFLAccountManager.getAccount();
        account.setVIP(false);
        account.setUserName(null);
        account.setTeam(null);
        account.setExpiration(null);
        account.setSubscription(null);

        account.endPreview();

        clearCookies();
    }

    /**
     * Synchronized on the class so two clears do not interleave; it empties both the WebView store
     * and the HttpDataService cookies.
     */
    public synchronized static void clearCookies() {
        CookieManager.getInstance().removeAllCookie();
        HttpDataService.clearCookies(true);
    }

    public static BaseAccount getAccount() {
        // Reads the current CustomData instance on each call, so it follows whichever instance is
        // current.
        return CustomData.getCurrentInstance().getAccount();
    }

    public static boolean isSignedIn() {
        // Signed in means the stored user name is not all blank.
        return !StringUtil.isAllBlankSpace(getAccount().getUserName());
    }

    public static boolean useGeo() {
        return useGeo(getAccount());
    }


    /**
     * Geo use is tied to being signed in: the same user-name test as isSignedIn, applied to the
     * given account.
     */
    public static boolean useGeo(final BaseAccount account) {
        final boolean ret = !StringUtil.isAllBlankSpace(account.getUserName());
        return ret;
    }

    public static NFLPackages getPackages() throws ConnectionException, ParserException, NotFoundException {
        final String feedUrl = ConfigManager.getValue("packagesFeedUrl", null, new String[][]{getLocServerParam()});
        return NFLPackagesParser.parse(feedUrl, ConfigManager.getValue("invalidPackages", true));
    }

    public static Subscription checkSubscription() throws ConnectionException, ParserException, NotFoundException {
        final String feedUrl = ConfigManager.getValue("checkSubscriptionFeedUrl", null,
                new String[][]{getLocServerParam()});
        HttpDataTask task = HttpDataTask.obtain(feedUrl);
        // READ_NETWORK_ONLY makes the result come from the network rather than a cached copy.
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        // A fresh Subscription is filled in by CommonParser and returned.
        final Subscription subscription = new Subscription();
        return CommonParser.parse(task, subscription);
    }

    public static SubscriptionConfirm createSubscription(final SubscriptionBilling billing, final boolean ignoreExisting)
            throws ConnectionException, ParserException, NotFoundException {
        final String feedUrl = ConfigManager.getValue("createSubscriptionFeedUrl", null,
                new String[][]{getLocServerParam()});
        return SubscriptionConfirmParser.parse(feedUrl, billing, ignoreExisting);
    }

    public static int checkAccount() throws ConnectionException, ParserException, NotFoundException {
        final String feedUrl = ConfigManager.getValue("checkAccountFeedUrl", null, new String[][]{getLocServerParam()});
        // The parser's int is returned unchanged; callers compare it with the ACCOUNT_ constants.
        return CheckAccountParser.parse(feedUrl);
    }

    /**
     * Each stream getter builds a PPTQueryRequest for its kind of stream and resolves it through
     * getPublishPoint.
     */
    public static String getLiveNetworkUrl(final StreamContext context) throws ConnectionException, ParserException,
            NotFoundException {
        return getPublishPoint(context, PPTQueryRequest.newLiveNetworkRequest());
    }

    public static String getLiveRedzoneUrl(final StreamContext context) throws ConnectionException, ParserException,
            NotFoundException {
        return getPublishPoint(context, PPTQueryRequest.newLiveRedzoneRequest());
    }

    public static String getArchiveRedzoneUrl(final StreamContext context, final String bitRate, final long startGMT)
            throws ConnectionException, ParserException, NotFoundException {
        return getPublishPoint(context, PPTQueryRequest.newArchiveRedzoneRequest(bitRate, startGMT));
    }

    public static String getGameStreamUrl(final StreamContext context, final String bitRate,
                                          final StreamType streamType, final AudioType audioType) throws ConnectionException,
            ParserException, NotFoundException {
        return getPublishPoint(context, PPTQueryRequest.newGameRequest(bitRate, streamType, audioType));
    }

    public static String getCoachUrl(final StreamContext context, final String bitRate, final String useMultibitrate,
                                     final String plid, final String clipState) throws ConnectionException, ParserException, NotFoundException {
        return getPublishPoint(context, PPTQueryRequest.newCoachRequest(bitRate, useMultibitrate, plid, clipState));
    }

    public static String getPreGameStreamUrl(final StreamContext context, final String bitRate,
                                             final AudioType audioType) throws ConnectionException, ParserException,
            NotFoundException {
        // A null audioType selects LIVE_VIDEO, and any audio type selects LIVE_AUDIO; the
        // audioType itself is passed on either way.
        return getGameStreamUrl(context, bitRate, audioType == null ? StreamType.LIVE_VIDEO : StreamType.LIVE_AUDIO,
                audioType);
    }

    private static String getPublishPoint(final StreamContext context, final PPTQueryRequest queryRequest)
            throws ConnectionException, ParserException, NotFoundException {
        // Publish points use the server from getLocServer_PP, not the https account server.
        final String feedUrl = ConfigManager.getValue("publishPointFeedUrl", null,
                new String[][]{getLocServerParam_PP()});
        // The config's getNum1 value is passed to the parser as the language.
        final String language = sAccountConfig.getNum1();
        return PPTParser.getPublishPoint(feedUrl, language, context, queryRequest);
    }

    public static WeeklyGamesExtras getWeeklyGamesExtras(final String season, final String week, final String weekCode,
                                                         final boolean useGeo) throws ConnectionException, ParserException, NotFoundException {
        // Example: season week code "3" in a regular week becomes "03", giving weekCode "203";
        // codes of any other length pass through as is, and a null code is appended as "null".
        final String weekPrefix = Seasons.Season.Week.isPreWeek(week) ? WEEK_PREFIX_PRE : WEEK_PREFIX_OTHERS;
        final String weekNumber =
                weekCode == null || weekCode.length() != 1 ? weekCode : new StringBuilder("0").append(weekCode)
                        .toString();
        // The games server is supplied along with season, weekCode and geo parameters.
        final String feedUrl = ConfigManager.getValue("weeklyGamesExtrasFeedUrl", null, getLocServerParam_Games(),
                new String[]{"season", season}, new String[]{"weekCode", new StringBuilder(weekPrefix).append(
                        weekNumber).toString()}, new String[]{"geo", String.valueOf(useGeo)});
        String remoteData = HttpDataService.getRemoteData(feedUrl);
        // The response is trimmed before parsing; a null response goes to the parser unchanged.
        if (remoteData != null) {
            remoteData = remoteData.trim();
        }
        WeeklyGamesExtras ret = CommonParser.parseFromString(remoteData, new WeeklyGamesExtras());
        // With geo off, every game's blocked flag is cleared, so no game is reported blocked
        // whatever the feed said.
        if (!useGeo && ret != null) {
            WeeklyGamesExtras.GameExtras[] gamesExtras = ret.getGamesExtras();
            if (gamesExtras != null) {
                for (WeeklyGamesExtras.GameExtras e : gamesExtras) {
                    if (e != null) {
                        e.setBlocked(false);
                    }
                }
            }
        }
        return ret;
    }

    private static String getLocServer() {
        String ret = sAccountConfig.getLocServer();
        if (ret != null) {
            if (ret.startsWith("http:")) {
                ret = new StringBuilder("https:").append(ret.substring(5)).toString();
            }
        }
        if (ret != null) {
            ret = ret.replace(":8080", ":8443");
        }
        return ret;
    }

    public static boolean isBlockedVideo() {
        return sIsBlockedVideo;
    }

    public static void setBlockedVideo(final boolean isBlockedVideo) {
        sIsBlockedVideo = isBlockedVideo;
    }

    private static final String getLocServer_PP() {
        // When VersionUtil.isShaw is true the Android-specific publish-point server is used;
        // otherwise the general one.
        return VersionUtil.isShaw() ? sAccountConfig.getLocServer_PP_Android() : sAccountConfig.getLocServer_PP();
    }

    private static final String getLocServer_Games() {
        return sAccountConfig.getLocServer_Games();
    }

    /**
     * Each param helper returns a name/value pair that ConfigManager uses to fill a feed URL,
     * built anew on each call so the current config is read.
     */
    private static String[] getLocServerParam() {
        return new String[]{"accountLocServer", getLocServer()};
    }

    private static String[] getLocServerParam_PP() {
        return new String[]{"accountLocServer_PP", getLocServer_PP()};
    }

    private static String[] getLocServerParam_Games() {
        return new String[]{"accountLocServer_Game", getLocServer_Games()};
    }

    private static String[] getLocServerParamWithHttp() {
        return new String[]{"accountLocServer", getLocServerWithHttp()};
    }

    private static String getLocServerWithHttp() {
        String ret = sAccountConfig.getLocServer();
        if (ret != null) {
            if (ret.startsWith("https:")) {
                ret = new StringBuilder("http:").append(ret.substring(6)).toString();
            }
        }
        if (ret != null) {
            ret = ret.replace(":8443", ":8080");
        }
        return ret;
    }

}
