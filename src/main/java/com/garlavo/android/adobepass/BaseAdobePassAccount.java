/*
 * Init has to run first. It builds the access enabler and the provider list on a single background
 * thread, and every later request on that thread queues behind it. getAuthorization either goes
 * straight to the check or parks the request in the pending fields and hands the provider list to
 * the UI. It then resumes from the web view's redirect, which stores the authentication token and
 * runs the same check that checkAuthorization does. The stored token and provider id in shared
 * preferences are the only login state, and logout and reset remove both. Results go back through
 * a main-looper handler, and postFailure routes each failure by the listener's type.
 */
package com.garlavo.android.adobepass;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.adobe.adobepass.accessenabler.AccessEnabler;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.adobe.adobepass.accessenabler.utils.Log;
import com.garlavo.android.adobepass.bean.AdobePassConfigration;
import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.componet.AdobePassWebViewClient;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerGetAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerGetProvider;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerInit;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogin;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogout;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerReset;
import com.garlavo.android.adobepass.interfaces.listener.ValidateMVPDTokenListener;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter.AdobeError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sign-in through the user's TV provider (MVPD) with Adobe Pass: init with the requestor's
 * credentials, the provider list, the provider's login page in the app's web view, the
 * authorization check for a resource (which gives a media token), the validation of that token by
 * the app's server, and logout. The login (its authentication token) and the chosen provider are
 * kept across launches. Requests run in the background; every listener is called on the main
 * thread.
 */
public class BaseAdobePassAccount {

    private static final String TAG = "AdobePass";
    /**
     * Name of the shared-preferences file that holds the authentication token and the chosen
     * provider id.
     */
    private static final String PREFERENCES = "adobepass";
    /**
     * Key of the authentication token parsed from the login redirect; whether it is present is all
     * that isLogin reports.
     */
    private static final String KEY_AUTHN = "authn";
    /**
     * Key of the id of the provider the user last chose; it is written even when no login follows.
     */
    private static final String KEY_PROVIDER = "provider";

    /**
     * One worker thread, so init, checks, token validations and logouts run one at a time in the
     * order they were submitted; a check queued after init sees that init's result.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Main-thread handler through which every listener callback is delivered, in posting order.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by init; while it is null, log prints nothing.
     */
    private AdobePassConfigration mConfig;
    /**
     * Null until init runs; the readers below treat null as logged out.
     */
    private SharedPreferences mPreferences;
    /**
     * Written on the worker thread once init succeeds and read from the main thread in
     * getAuthorization; null before that and after a failed init.
     */
    private volatile AccessEnabler mAccessEnabler;
    /** The providers the app offers that Adobe Pass lists, in the app's order. */
    private final ArrayList<NLMvpd> mProviders = new ArrayList<NLMvpd>();

    /** The authorization request waiting for the user to choose a provider and log in. */
    private String mPendingResource;
    /**
     * Null when no login is in progress; the redirect and reset clear it, and a second
     * getAuthorization before the user chooses replaces the first.
     */
    private AdobeListenerGetAuthorization mPendingListener;

    protected BaseAdobePassAccount() {
    }

    /** Opens the credential store and asks Adobe Pass for the requestor's providers. */
    protected void init(final Application app, final AdobePassConfigration config, final AdobeListenerInit listener) {
        mConfig = config;
        mPreferences = app.getSharedPreferences(PREFERENCES, 0);
        // Dropped first, so requests made while the new init runs fail as not initialized instead
        // of using the old enabler.
        mAccessEnabler = null;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The raw resource the config selects, which is the staging one while staging
                    // is used.
                    InputStream store = app.getResources().openRawResource(config.getCredentialId());
                    AccessEnabler enabler;
                    try {
                        enabler = new AccessEnabler(config.getServiceUrl(), store, config.getCredentialStorePassword(), config.getRequestor());
                    } finally {
                        // Closed whether or not the enabler could be built from it.
                        store.close();
                    }
                    List<Mvpd> adobeMvpds = enabler.getProviders();
                    // Must come before the filter below, which keeps only entries that got an
                    // Adobe provider attached here.
                    config.attachAdobeMvpds(adobeMvpds);
                    // Locked because getAuthorization and getSelectedProvider read the list from
                    // the main thread. Example: whitelist [a, b, c] and Adobe listing [c, a]
                    // leaves [a, c], in whitelist order.
                    synchronized (mProviders) {
                        mProviders.clear();
                        if (config.getMvpdWhiteList() != null) {
                            for (NLMvpd mvpd : config.getMvpdWhiteList()) {
                                if (mvpd.getAdobeMvpd() != null) {
                                    mProviders.add(mvpd);
                                }
                            }
                        }
                    }
                    // Published only after the list is built, so a non-null enabler means the
                    // providers are ready.
                    mAccessEnabler = enabler;
                    log("init: " + adobeMvpds.size() + " providers");
                    if (listener != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, including a missing resource or a wrong password, leaves the
                    // enabler null; the init listener gets onFailed through postFailure.
                    log("init failed: " + e);
                    if (listener != null) {
                        postFailure(listener, e);
                    }
                }
            }
        });
    }

    public AdobePassConfigration getAdobePassConfig() {
        return mConfig;
    }

    public boolean isLogin() {
        // Only says a token is stored; whether Adobe still accepts it comes out in authorize.
        return mPreferences != null && mPreferences.getString(KEY_AUTHN, null) != null;
    }

    /** Silent check: a media token for the resource if the user is logged in and entitled to it. */
    public void checkAuthorization(final String resourceId, final AdobeListenerCheckAuthorization listener) {
        // Queued on the worker so it runs after any init in progress.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                authorize(resourceId, listener);
            }
        });
    }

    /**
     * Interactive: unless the user is logged in, the provider list and the chosen provider's login
     * page come first; then the authorization check for the resource.
     */
    public void getAuthorization(final String resourceId, final AdobeListenerGetAuthorization listener) {
        // A stored token skips the provider dialog and the login page.
        if (isLogin()) {
            startCheck(resourceId, listener);
            return;
        }
        final ArrayList<NLMvpd> providers;
        synchronized (mProviders) {
            // A copy, so the dialog's list does not change if init runs again.
            providers = new ArrayList<NLMvpd>(mProviders);
        }
        // These failures reach onLoginFailed, because this listener is a login listener (see
        // postFailure).
        if (mAccessEnabler == null || providers.isEmpty()) {
            postFailure(listener, new IOException(mAccessEnabler == null ? "Adobe Pass is not initialized" : "No provider"));
            return;
        }
        // Kept for setProviderToAdobe, which the dialog reaches only through the support object.
        mPendingResource = resourceId;
        mPendingListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.displayProviderDialog(providers, new AdobeListenerLogin.ProviderDialogSupport() {
                    @Override
                    public void setProvider(NLMvpd mvpd) {
                        setProviderToAdobe(mvpd);
                    }
                });
            }
        });
    }

    /** The user chose the provider: its login page opens in the listener's web view. */
    protected void setProviderToAdobe(NLMvpd mvpd) {
        final AdobeListenerGetAuthorization listener = mPendingListener;
        final String resourceId = mPendingResource;
        // Stored before the null check, so the choice is remembered even when no login is pending.
        mPreferences.edit().putString(KEY_PROVIDER, mvpd.getId()).apply();
        // No pending request, for example after reset: nothing more to do.
        if (listener == null) {
            return;
        }
        AdobePassWebViewClient client = listener.getWebViewClient();
        // Replaces any earlier redirect listener; the client calls it at most once.
        client.setRedirectListener(new AdobePassWebViewClient.RedirectListener() {
            @Override
            public void onRedirect(String url) {
                // The login is over whatever the outcome, so a later getAuthorization starts
                // afresh.
                mPendingListener = null;
                try {
                    // The token is parsed out of the redirect URL; if parsing fails, nothing is
                    // stored and the flow ends with onLoginFailed.
                    mPreferences.edit().putString(KEY_AUTHN, AccessEnabler.getAuthenticationToken(url)).apply();
                } catch (IOException e) {
                    listener.onLoginFailed(new AdobeError(e.getMessage()));
                    return;
                }
                listener.onLoginSuccess();
                // Continues the request that started the login, with the same resource id.
                startCheck(resourceId, listener);
            }
        });
        // The login page loads into the view the listener returns.
        WebView webView = listener.displayWebView();
        webView.loadUrl(mAccessEnabler.getAuthenticationUrl(mvpd.getId()));
    }

    /** The provider the user last chose, if the app still offers it. */
    public void getSelectedProvider(final AdobeListenerGetProvider listener) {
        // Null preferences or no stored id means nothing matches below.
        String id = mPreferences == null ? null : mPreferences.getString(KEY_PROVIDER, null);
        NLMvpd selected = null;
        synchronized (mProviders) {
            // Matches only providers in the current list, so nothing matches before init fills it;
            // there is no break, so with duplicate ids the last one wins.
            for (NLMvpd mvpd : mProviders) {
                if (mvpd.getId().equals(id)) {
                    selected = mvpd;
                }
            }
        }
        final NLMvpd provider = selected;
        // Reported through onFailed.
        if (provider == null) {
            postFailure(listener, new IOException("No provider selected"));
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.selectedProvider(provider);
                }
            });
        }
    }

    /** Has the app's token-validation server confirm the media token. */
    public void validateToken(final String token, final String extra, final ValidateMVPDTokenListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                String error;
                try {
                    String url = mConfig.getLocValidateTokenServer();
                    // A server URL that already has a query gets &token=, otherwise ?token=; a
                    // null token is sent as the text null, and extra is added only when given.
                    url += (url.contains("?") ? "&" : "?") + "token=" + URLEncoder.encode(String.valueOf(token), "UTF-8")
                            + (extra == null ? "" : "&extra=" + URLEncoder.encode(extra, "UTF-8"));
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        // Bodies of codes below 400 come from the input stream and others from the
                        // error stream, which may be null. Only 200 counts as valid, so a 204 or a
                        // redirect is reported as a failure along with its body.
                        int code = connection.getResponseCode();
                        response = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                        error = code == HttpURLConnection.HTTP_OK ? null : "Token validation failed: HTTP " + code;
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Any exception becomes its message, or the text null when it has none;
                    // response then stays null.
                    error = String.valueOf(e.getMessage());
                }
                final String result = response;
                final AdobeError adobeError = error == null ? null : new AdobeError(error);
                log("validateToken: " + (error == null ? "valid" : error));
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (adobeError == null) {
                            listener.onValidateTokenSuccess(result);
                        } else {
                            listener.onValidateTokenFailed(adobeError, result);
                        }
                    }
                });
            }
        });
    }

    /** Ends the login with Adobe Pass and forgets it here. */
    public void logout(final AdobeListenerLogout listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Read on the worker, after any queued init.
                String authn = mPreferences == null ? null : mPreferences.getString(KEY_AUTHN, null);
                try {
                    // Without a token or an enabler nothing is ended remotely, but the local state
                    // is still cleared.
                    if (authn != null && mAccessEnabler != null) {
                        mAccessEnabler.logout(authn);
                    }
                    // Runs only after the remote logout succeeded; on IOException the token stays
                    // and the listener gets onFailed.
                    clear();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                } catch (IOException e) {
                    postFailure(listener, e);
                }
            }
        });
    }

    /** Forgets the login, the chosen provider and any login in progress, here only. */
    public void reset(final AdobeListenerReset listener) {
        // After this, a provider choice only stores the provider id (see setProviderToAdobe). Runs
        // on the caller's thread, not the worker, so it does not wait for queued requests.
        mPendingListener = null;
        clear();
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    /**
     * Posts to the main thread so onCheckAuthorizationStart is called there first, then queues the
     * check itself on the worker; both the logged-in shortcut and the redirect use it.
     */
    private void startCheck(final String resourceId, final AdobeListenerGetAuthorization listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCheckAuthorizationStart();
                checkAuthorization(resourceId, listener);
            }
        });
    }

    /** Runs on the executor. */
    private void authorize(final String resourceId, final AdobeListenerCheckAuthorization listener) {
        String authn = mPreferences == null ? null : mPreferences.getString(KEY_AUTHN, null);
        String failure;
        try {
            // Checked in this order: the enabler and the config switch, then the stored token,
            // then the Adobe request.
            if (mAccessEnabler == null || !mConfig.isEnableAdobePass()) {
                failure = "Adobe Pass is not available";
            } else if (authn == null) {
                failure = "User not authenticated";
            } else {
                // Synchronous call that returns the media token; an IOException becomes the
                // failure reason below.
                final String token = mAccessEnabler.getAuthorization(authn, resourceId);
                log("authorized " + resourceId);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCheckAuthorizationSuccess(token, resourceId);
                    }
                });
                return;
            }
        } catch (IOException e) {
            // May be null; AdobeError keeps it as it is.
            failure = e.getMessage();
        }
        log("not authorized " + resourceId + ": " + failure);
        final AdobeError error = new AdobeError(failure);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCheckAuthorizationFailed(error);
            }
        });
    }

    private void clear() {
        if (mPreferences != null) {
            mPreferences.edit().remove(KEY_AUTHN).remove(KEY_PROVIDER).apply();
        }
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Login listeners, including the interactive authorization one, get onLoginFailed; any other
     * listener must implement AdobeFailedSupporter. The message is taken from the exception here,
     * before posting.
     */
    private void postFailure(final Object listener, Exception e) {
        final AdobeError error = new AdobeError(e.getMessage());
        post(new Runnable() {
            @Override
            public void run() {
                if (listener instanceof AdobeListenerLogin) {
                    ((AdobeListenerLogin) listener).onLoginFailed(error);
                } else {
                    ((AdobeFailedSupporter) listener).onFailed(error);
                }
            }
        });
    }

    private void log(String message) {
        // Prints nothing until init has set a config with logging on.
        if (mConfig != null && mConfig.isUseLog()) {
            Log.i(TAG, message);
        }
    }

    /**
     * A null stream, such as a missing error stream, gives null; otherwise reads to the end,
     * closes the stream and decodes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops at the end of the stream, where read returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
