/*
 * Tokens here never expire: an authn token lasts until logout, and a media token passes every
 * later validate call, even after logout, whereas Adobe Pass tokens carry a time to live.
 */
package com.adobe.adobepass.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Adobe Pass service and the TV providers' login pages (a sign-in service that
 * can't be had here), for a local HTTP server: mount it at a context such as "/adobepass" and point
 * the config's serviceUrl there, and locValidateTokenServer at its "validate". Paths under the
 * context:
 * <ul>
 * <li>config?requestor= : the providers, one "id TAB name" a line</li>
 * <li>authenticate?requestor=&amp;mvpd=&amp;redirect_url= : the provider's login form; its POST (user,
 * password) redirects to redirect_url?authn=TOKEN, or ?error=REASON</li>
 * <li>authorize?requestor=&amp;authn=&amp;resource= : a new media token, or 401/403 with the reason</li>
 * <li>logout?authn= : ends the login</li>
 * <li>validate?token= : 200 for a media token it issued, else 403</li>
 * </ul>
 */
public class AdobePassService implements HttpHandler {

    private final String mRequestor;
    private final Map<String, String> mProviders = new LinkedHashMap<String, String>();
    /** "mvpd/user" → password and resources */
    private final Map<String, String[]> mAccounts = new HashMap<String, String[]>();
    /** authn token → "mvpd/user" */
    private final Map<String, String> mLogins = new HashMap<String, String>();
    private final Map<String, String> mMediaTokens = new HashMap<String, String>();

    public AdobePassService(String requestor) {
        mRequestor = requestor;
    }

    public synchronized void addProvider(String mvpdId, String displayName) {
        mProviders.put(mvpdId, displayName);
    }

    /** A subscriber of the provider, entitled to the given resources. */
    public synchronized void addAccount(String mvpdId, String user, String password, String... resources) {
        mAccounts.put(mvpdId + "/" + user, new String[]{password, "," + String.join(",", resources) + ","});
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(read(exchange.getRequestBody())));
        }
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        synchronized (this) {
            if (!"validate".equals(action) && !"logout".equals(action) && !mRequestor.equals(params.get("requestor"))) {
                reply(exchange, 403, "Unknown requestor");
            } else if ("config".equals(action)) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> provider : mProviders.entrySet()) {
                    body.append(provider.getKey()).append('\t').append(provider.getValue()).append('\n');
                }
                reply(exchange, 200, body.toString());
            } else if ("authenticate".equals(action)) {
                authenticate(exchange, params);
            } else if ("authorize".equals(action)) {
                String login = mLogins.get(params.get("authn"));
                if (login == null) {
                    reply(exchange, 401, "User not authenticated");
                } else if (!mAccounts.get(login)[1].contains("," + params.get("resource") + ",")) {
                    reply(exchange, 403, "User not authorized for " + params.get("resource"));
                } else {
                    String token = UUID.randomUUID().toString();
                    mMediaTokens.put(token, params.get("resource"));
                    reply(exchange, 200, token);
                }
            } else if ("logout".equals(action)) {
                mLogins.remove(params.get("authn"));
                reply(exchange, 200, "");
            } else if ("validate".equals(action)) {
                String resource = mMediaTokens.get(params.get("token"));
                reply(exchange, resource == null ? 403 : 200, resource == null ? "Invalid media token" : resource);
            } else {
                reply(exchange, 404, "Not found");
            }
        }
    }

    private void authenticate(HttpExchange exchange, Map<String, String> params) throws IOException {
        String mvpd = params.get("mvpd");
        String redirect = params.get("redirect_url");
        if (!mProviders.containsKey(mvpd) || redirect == null) {
            reply(exchange, 404, "Unknown provider");
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 200, "<html><body><h1>" + mProviders.get(mvpd) + "</h1><form method=\"post\">"
                    + "<input name=\"user\"/><input name=\"password\" type=\"password\"/><input type=\"submit\" value=\"Sign in\"/>"
                    + "</form></body></html>");
        } else {
            String login = mvpd + "/" + params.get("user");
            String[] account = mAccounts.get(login);
            String location;
            if (account != null && account[0].equals(params.get("password"))) {
                String authn = UUID.randomUUID().toString();
                mLogins.put(authn, login);
                location = redirect + "?authn=" + authn;
            } else {
                location = redirect + "?error=" + URLEncoder.encode("Invalid user name or password", "UTF-8");
            }
            exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) {
                    params.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<html>") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }
}
