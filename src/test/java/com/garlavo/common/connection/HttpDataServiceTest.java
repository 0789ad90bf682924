/*
 * Drives HttpDataService against a local JDK HttpServer. The test flips that server's body, status
 * and Cache-Control fields between requests, and the server logs each request's method, form body,
 * User-Agent and Cookie. The service's disc cache, default cache mode, cookie dispatcher and
 * cookies are static, so setUp sets all of them before any request. The tests check which answer
 * each cache mode returns, how many requests reached the server, and what each request carried.
 */
package com.garlavo.common.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.garlavo.android.nfl.library.cookie.NFLCookieDispatcher;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpDataServiceTest {

    private HttpServer server;
    private String base;
    /**
     * Volatile because the server answers on its own threads while the test changes these fields
     * between calls.
     */
    private volatile String body = "one";
    private volatile int status = 200;
    private volatile String cacheControl;
    /**
     * Appended under its own lock by the handler threads, and read by the test after the calls
     * return.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the system pick a free port. base is built afterwards from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + form + " ua=" + exchange.getRequestHeaders().getFirst("User-Agent")
                        + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie"));
            }
            if (cacheControl != null) {
                exchange.getResponseHeaders().add("Cache-Control", cacheControl);
            }
            // Every response sets a session cookie, which the cookie test expects to see sent
            // back.
            exchange.getResponseHeaders().add("Set-Cookie", "session=s1; Path=/");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is given up front, so a fixed-length body follows, even on error
            // statuses.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpDataService.setDiscCache(HttpDataService.newDiscCache(RuntimeEnvironment.getApplication()));
        HttpDataService.setDefaultCacheMode(HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED);
        HttpDataService.setCookieDispatcher(new NFLCookieDispatcher());
        // Clears the static cookie store so a cookie from an earlier test is not sent with the
        // first request.
        HttpDataService.clearCookies(true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The mode set on the task overrides the default cache mode given in setUp.
     */
    private String get(String path, HttpDataTask.CacheMode mode) throws Exception {
        HttpDataTask task = HttpDataTask.obtain(base + path);
        task.cacheMode = mode;
        return HttpDataService.getRemoteData(task);
    }

    @Test
    public void cacheModesDecideBetweenNetworkAndDiscCopy() throws Exception {
        // fresh for a minute: the default mode answers from the disc copy
        cacheControl = "max-age=60";
        assertEquals("one", HttpDataService.getRemoteData(base + "/fresh"));
        body = "two";
        // Answered from the disc copy while max-age holds, so the server sees no request and the
        // old body comes back.
        assertEquals("one", HttpDataService.getRemoteData(base + "/fresh"));
        // READ_NETWORK_ONLY skips the fresh copy and fetches the new body.
        assertEquals("two", get("/fresh", HttpDataTask.CacheMode.READ_NETWORK_ONLY));

        // not fresh: the network answers while it can, the copy only when it fails
        cacheControl = null;
        assertEquals("two", get("/stale", HttpDataTask.CacheMode.READ_CACHE_ON_ERROR));
        body = "three";
        assertEquals("three", get("/stale", HttpDataTask.CacheMode.READ_CACHE_ON_ERROR));
        status = 500;
        // The 500 makes the service return the copy saved from the last good response.
        assertEquals("three", get("/stale", HttpDataTask.CacheMode.READ_CACHE_ON_ERROR));
        try {
            get("/stale", HttpDataTask.CacheMode.READ_NETWORK_ONLY);
            fail();
        } catch (ConnectionException expected) {
        }
        status = 404;
        try {
            get("/stale", HttpDataTask.CacheMode.READ_CACHE_ON_ERROR);
            fail();
        } catch (NotFoundException expected) {
        }
        server.stop(0);
        // With the server stopped, the connection failure falls back to the copy, and no request
        // is logged.
        assertEquals("three", get("/stale", HttpDataTask.CacheMode.READ_CACHE_ON_ERROR));
        // Seven requests reached the server: /fresh twice (the first call and the network-only
        // call) and /stale five times. The cached /fresh call and the call made after the stop
        // never reach it.
        assertEquals(7, requests.size());
    }

    @Test
    public void parametersArePostedWithTheHeadersAndCookies() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "NFL/1");
        HttpDataService.setHttpHeaders(headers);
        // Changing the map after setHttpHeaders does not reach later requests: all three logs
        // still show the first User-Agent.
        headers.put("User-Agent", "changed later");

        HttpDataTask task = HttpDataTask.obtain(base + "/form");
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        task.parameters = new ArrayList<NameValuePair>();
        task.parameters.add(new BasicNameValuePair("productid", "a b"));
        // Setting parameters turns the request into a form POST, and the space in "a b" is encoded
        // as "+".
        HttpDataService.getRemoteData(task);
        get("/plain", HttpDataTask.CacheMode.READ_NETWORK_ONLY);
        // a session cookie goes with clearCookies(false)
        HttpDataService.clearCookies(false);
        get("/plain", HttpDataTask.CacheMode.READ_NETWORK_ONLY);

        // The POST carries no cookie because setUp cleared the store. Its response sets the
        // session cookie that the next request sends back.
        assertEquals("POST productid=a+b ua=NFL/1 cookie=null", requests.get(0));
        assertEquals("GET  ua=NFL/1 cookie=session=s1", requests.get(1));
        assertEquals("GET  ua=NFL/1 cookie=null", requests.get(2));
    }
}
