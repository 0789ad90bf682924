/*
 * Results come back as return values or IOExceptions, and the login is read from the redirect URL
 * by the static getAuthenticationToken, whereas the Adobe Pass library reports authentication,
 * authorization and errors through callbacks on a delegate.
 */
package com.adobe.adobepass.accessenabler;

import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the Adobe Pass client library (sign-in through a TV provider, which can't be had
 * here). It opens the requestor's credential store, a plain properties file (requestor, password),
 * and talks over HTTP to the Adobe Pass stand-in service ({@code com.adobe.adobepass.service}) at the
 * service URL. Its calls block: callers run them off the main thread.
 */
public class AccessEnabler {

    /** Where the service's login page sends the browser when the login is done. */
    public static final String REDIRECT_URL = "adobepass://authn";

    private final String mServiceUrl;
    private final String mRequestor;

    /** @throws IOException when the store can't be read, or its password or requestor differs */
    public AccessEnabler(String serviceUrl, InputStream credentialStore, String password, String requestor) throws IOException {
        Properties store = new Properties();
        store.load(credentialStore);
        if (password == null || !password.equals(store.getProperty("password"))) {
            throw new IOException("Wrong credential store password");
        }
        if (requestor != null && !requestor.equals(store.getProperty("requestor"))) {
            throw new IOException("Credential store is not the requestor's: " + requestor);
        }
        mServiceUrl = serviceUrl;
        mRequestor = store.getProperty("requestor");
    }

    /** The TV providers the requestor is set up with. */
    public List<Mvpd> getProviders() throws IOException {
        List<Mvpd> providers = new ArrayList<Mvpd>();
        for (String line : get("config", "requestor", mRequestor).split("\n")) {
            String[] fields = line.split("\t");
            if (fields.length == 2) {
                providers.add(new Mvpd(fields[0], fields[1]));
            }
        }
        return providers;
    }

    /** The provider's login page, which ends at {@link #REDIRECT_URL}. */
    public String getAuthenticationUrl(String mvpdId) {
        return url("authenticate", "requestor", mRequestor, "mvpd", mvpdId, "redirect_url", REDIRECT_URL);
    }

    /**
     * The authentication token in the URL the login page ended at.
     *
     * @throws IOException with the service's reason when the login failed
     */
    public static String getAuthenticationToken(String redirectedUrl) throws IOException {
        String query = redirectedUrl.indexOf('?') < 0 ? "" : redirectedUrl.substring(redirectedUrl.indexOf('?') + 1);
        String error = "Login failed";
        for (String pair : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && "authn".equals(nameValue[0])) {
                return URLDecoder.decode(nameValue[1], "UTF-8");
            }
            if (nameValue.length == 2 && "error".equals(nameValue[0])) {
                error = URLDecoder.decode(nameValue[1], "UTF-8");
            }
        }
        throw new IOException(error);
    }

    /**
     * A short-lived media token for the resource.
     *
     * @throws IOException with the service's reason when the user isn't authorized
     */
    public String getAuthorization(String authnToken, String resourceId) throws IOException {
        return get("authorize", "requestor", mRequestor, "authn", authnToken, "resource", resourceId);
    }

    public void logout(String authnToken) throws IOException {
        get("logout", "requestor", mRequestor, "authn", authnToken);
    }

    private String url(String path, String... params) {
        StringBuilder url = new StringBuilder(mServiceUrl).append('/').append(path);
        try {
            for (int i = 0; i < params.length; i += 2) {
                url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    private String get(String path, String... params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url(path, params)).openConnection();
        try {
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            String text = body.toString("UTF-8").trim();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(text.length() > 0 ? text : "HTTP " + code);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }
}
