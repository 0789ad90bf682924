/*
 * Fetches a URL's text with Apache HttpClient, one client per request sharing a static cookie
 * store, and can keep each answer in a file cache with the time until which it stays fresh.
 * getRemoteData picks the cache mode and may answer from a fresh cached copy. Otherwise it calls
 * fetch, stores the new body, and falls back to any cached copy when the network fails. Headers,
 * cookie dispatcher, disc cache and default modes are static and shared by all calls; nothing is
 * cached until setDiscCache has been called.
 */
package com.garlavo.common.connection;

import android.content.Context;

import com.garlavo.common.application.Log;
import com.garlavo.common.connection.cookie.CookieDispatcher;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Blocking HTTP fetches of text, for background threads: the headers set here go with every
 * request, cookies are kept between requests, and answers are cached on disc as the task's
 * cache mode says. A 404 is NotFoundException; no answer or any other failing status is
 * ConnectionException.
 */
public final class HttpDataService {

    /**
     * Used for both the connect and the read timeout, 30 seconds each.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * The value dispatch returns for a session cookie; without a dispatcher, non-persistent
     * cookies count as 1 and persistent ones as 2.
     */
    private static final int SESSION_COOKIE = 1;

    /**
     * Finds the seconds in a Cache-Control value; for "public, max-age=600" group 1 is "600".
     */
    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");

    /**
     * One store for the whole process, so cookies set by one response are sent with every later
     * request.
     */
    private static final BasicCookieStore sCookieStore = new BasicCookieStore();

    private static volatile CookieDispatcher sCookieDispatcher;

    private static volatile HttpDataTask.CacheMode sDefaultCacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;

    private static volatile HttpDataTask.RequestMode sDefaultRequestMode = HttpDataTask.RequestMode.AUTO;

    private static volatile DiscCache sDiscCache;

    /**
     * Replaced as a whole by setHttpHeaders and not changed in place, so fetch can iterate it
     * while another thread installs a new map.
     */
    private static volatile Map<String, String> sHttpHeaders = new HashMap<String, String>();

    private HttpDataService() {
    }

    /**
     * Answers kept in files under a directory, each with the time until which it is fresh.
     */
    public static final class DiscCache {

        private final File mDirectory;

        private DiscCache(File directory) {
            mDirectory = directory;
        }

        private File file(String key) {
            return file(mDirectory, key);
        }

        /** The file under directory that holds key's answer (or image), named by key's MD5. */
        public static File file(File directory, String key) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
                // %032x writes the 128-bit digest as 32 hex digits with leading zeros;
                // BigInteger(1, …) reads the bytes as unsigned.
                return new File(directory, String.format("%032x", new BigInteger(1, digest)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** The cached text and its freshness limit, or null. */
        synchronized String[] get(String key) {
            File file = file(key);
            if (!file.isFile()) {
                return null;
            }
            try (InputStream in = new FileInputStream(file)) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                int end = text.indexOf('\n');
                // The file's first line is the freshness time and the rest is the body; the array
                // puts the body first and the time second. A file with no line break counts as
                // absent.
                return end < 0 ? null : new String[]{text.substring(end + 1), text.substring(0, end)};
            } catch (IOException e) {
                return null;
            }
        }

        synchronized void put(String key, String data, long freshUntil) {
            // Creates the cache directory on first use; if that fails, the answer is not cached.
            if (!mDirectory.isDirectory() && !mDirectory.mkdirs()) {
                return;
            }
            try (OutputStream out = new FileOutputStream(file(key))) {
                out.write((freshUntil + "\n" + data).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.w("HttpDataService", "cache write failed: " + e);
            }
        }
    }

    public static void setCookieDispatcher(CookieDispatcher dispatcher) {
        sCookieDispatcher = dispatcher;
    }

    public static void setDefaultCacheMode(HttpDataTask.CacheMode mode) {
        sDefaultCacheMode = mode;
    }

    public static void setDefaultRequestMode(HttpDataTask.RequestMode mode) {
        sDefaultRequestMode = mode;
    }

    public static DiscCache newDiscCache(Context context) {
        return new DiscCache(new File(context.getCacheDir(), "http"));
    }

    public static void setDiscCache(DiscCache cache) {
        sDiscCache = cache;
    }

    /**
     * The map is copied: later changes to it take effect only through another call.
     */
    public static void setHttpHeaders(Map<String, String> headers) {
        sHttpHeaders = headers == null ? new HashMap<String, String>() : new HashMap<String, String>(headers);
    }

    public static void addCookies(List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            sCookieStore.addCookie(cookie);
        }
    }

    /**
     * Drops the session cookies, and the persistent ones too when {@code all}.
     */
    public static void clearCookies(boolean all) {
        // Every cookie is removed and, unless all is set, those not classed as session cookies are
        // put back.
        synchronized (sCookieStore) {
            List<Cookie> cookies = sCookieStore.getCookies();
            sCookieStore.clear();
            CookieDispatcher dispatcher = sCookieDispatcher;
            if (!all) {
                for (Cookie cookie : cookies) {
                    // Example: with no dispatcher, a cookie without an expiry is not persistent,
                    // gets 1 and is dropped; one with an expiry gets 2 and is kept.
                    int kind = dispatcher != null ? dispatcher.dispatch(cookie) : (cookie.isPersistent() ? 2 : 1);
                    if (kind != SESSION_COOKIE) {
                        sCookieStore.addCookie(cookie);
                    }
                }
            }
        }
    }

    public static String getRemoteData(String url) throws ConnectionException, NotFoundException {
        return getRemoteData(HttpDataTask.obtain(url));
    }

    public static String getRemoteData(HttpDataTask task) throws ConnectionException, NotFoundException {
        // A task's own cache mode wins; null falls back to the process default.
        HttpDataTask.CacheMode mode = task.cacheMode != null ? task.cacheMode : sDefaultCacheMode;
        // READ_NETWORK_ONLY neither reads nor writes the cache; every other mode behaves the same
        // way until setDiscCache has been called.
        DiscCache cache = mode == HttpDataTask.CacheMode.READ_NETWORK_ONLY ? null : sDiscCache;
        // The key includes the form parameters, so the same URL with different parameters is
        // cached apart; a null list adds nothing.
        String key = task.uri + (task.parameters == null ? "" : "\n" + task.parameters);
        String[] cached = cache == null ? null : cache.get(key);
        // Only READ_CACHE_IF_NEEDED answers from a fresh copy without the network; other caching
        // modes always fetch and keep the copy only as a fallback.
        if (cached != null && mode == HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED
                && Long.parseLong(cached[1]) > System.currentTimeMillis()) {
            return cached[0];
        }
        try {
            String[] fetched = fetch(task);
            if (cache != null) {
                cache.put(key, fetched[0], Long.parseLong(fetched[1]));
            }
            return fetched[0];
        } catch (ConnectionException e) {
            // A network failure returns even a stale copy; NotFoundException is not caught here,
            // so a 404 is thrown despite a cached copy.
            if (cached != null) {
                return cached[0];
            }
            throw e;
        }
    }

    /** The body and the time until which it is fresh. */
    private static String[] fetch(HttpDataTask task) throws ConnectionException, NotFoundException {
        if (task.uri == null) {
            throw new NotFoundException("no url");
        }
        Log.url(task.uri);
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
        // A new client per call, shut down in finally; only the cookie store carries over between
        // requests.
        DefaultHttpClient client = new DefaultHttpClient(params);
        client.setCookieStore(sCookieStore);
        try {
            HttpRequestBase request;
            List<NameValuePair> parameters = task.parameters;
            // POST with a UTF-8 form body only in AUTO mode with at least one parameter; otherwise
            // GET, and the parameters are not sent at all.
            if (sDefaultRequestMode == HttpDataTask.RequestMode.AUTO && parameters != null && !parameters.isEmpty()) {
                HttpPost post = new HttpPost(task.uri);
                post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
                request = post;
            } else {
                request = new HttpGet(task.uri);
            }
            for (Map.Entry<String, String> header : sHttpHeaders.entrySet()) {
                request.setHeader(header.getKey(), header.getValue());
            }
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // Read before the status checks; a response with no entity counts as an empty body.
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            // 404 is checked first; every other status outside 200 to 299, such as 301 or 500,
            // becomes ConnectionException and so can fall back to the cache.
            if (status == 404) {
                throw new NotFoundException(task.uri);
            }
            if (status < 200 || status >= 300) {
                throw new ConnectionException("HTTP " + status + " " + task.uri);
            }
            return new String[]{body, String.valueOf(freshUntil(response))};
        } catch (IOException | RuntimeException e) {
            throw new ConnectionException(e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private static long freshUntil(HttpResponse response) {
        Header cacheControl = response.getFirstHeader("Cache-Control");
        // no-cache or no-store wins over max-age in the same header: "no-cache, max-age=60" gives
        // 0.
        if (cacheControl != null) {
            String value = cacheControl.getValue();
            if (value.contains("no-cache") || value.contains("no-store")) {
                return 0;
            }
            Matcher matcher = MAX_AGE.matcher(value);
            if (matcher.find()) {
                // Example: max-age=300 gives the current time plus 300000 ms.
                return System.currentTimeMillis() + Long.parseLong(matcher.group(1)) * 1000;
            }
        }
        Header expires = response.getFirstHeader("Expires");
        if (expires != null) {
            try {
                // Parses an RFC 1123 date in English; an unreadable value counts as already stale.
                return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(expires.getValue())
                        .getTime();
            } catch (Exception e) {
                return 0;
            }
        }
        // No freshness header gives 0, so READ_CACHE_IF_NEEDED fetches again every time, but the
        // stored copy still serves when the network fails.
        return 0;
    }
}
