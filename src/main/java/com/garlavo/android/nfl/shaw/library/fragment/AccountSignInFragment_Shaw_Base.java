/*
 * Signs the user in through a web page in a WebView, then confirms the account holds a Shaw
 * subscription. onCreate clears cookies and calls initComponents, which loads the configured login
 * URL with JavaScript on and an EmbedObject bridge under the configured name. When the page calls
 * login on that bridge, the call is posted to the main thread and the session cookie for the login
 * URL goes to SubscriptionTask. Its result either fills the current account and reports success,
 * or clears the account and reports failure to the host activity.
 */
package com.garlavo.android.nfl.shaw.library.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.analytic.param.SubscriptionParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.account.Subscription;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.bean.account.ShawAccount;
import com.garlavo.common.application.Log;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DialogHelper;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

abstract class AccountSignInFragment_Shaw_Base extends NFLFragment {

    /**
     * Moves bridge calls onto the thread that created it in onCreate, since the WebView invokes
     * JavaScript interface methods on a background thread.
     */
    private Handler mHandler;
    private EventsListener_Base mEventsListener_Base;
    private View mLoadingPanel;
    private WebView mWebView;
    private CookieManager mCookieManager;
    private String mSignInInterfaceName;
    private String mSignInUrl;
    /**
     * The shared current account, filled in place after a successful subscription check.
     */
    private BaseAccount mAccount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrown as the exception built by newClassCastException from the activity and the
            // expected interface.
            mEventsListener_Base = (EventsListener_Base) activity;
        } catch (ClassCastException e) {
            throw newClassCastException(activity, EventsListener_Base.class);
        }
    }

    @Override
    protected void readParameters() {
        super.readParameters();

        // Both values come from app config; initComponents needs them, the URL to load and the
        // name under which the bridge is registered.
        mSignInUrl = ConfigManager.getValue("loginUrl");
        mSignInInterfaceName = ConfigManager.getValue("signInInterfaceName");
        Log.url(mSignInUrl);
    }

    @Override
    protected void onCreate() {

        mAccount = CustomData.getCurrentInstance().getAccount();
        mHandler = new Handler();

        mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        // Clearing cookies drops any earlier session, so the cookie read for the login URL after
        // login comes from this sign-in.
        mCookieManager.removeAllCookie();

        initComponents();

        SubscriptionParams subscriptionParams = new SubscriptionParams();
        subscriptionParams.type = 2;
        getAnalyticsTracker().trackSubscription(subscriptionParams);
    }

    @Override
    public boolean onBackPressed() {
        boolean handled;
        // Back steps through the page's history first and only falls to the default handling when
        // there is none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            handled = true;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }

    /**
     * No-op hook; the tablet subclass hides its container through it once login is reported.
     */
    protected void setContainerVisibility(int visibility) {}

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void initComponents() {
        mLoadingPanel = findViewById(R.id.loadingPanel);

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(new SignInWebViewClient());
        mWebView.setWebChromeClient(new SignInWebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new EmbedObject(), mSignInInterfaceName);

        loadSignInUrl();
    }

    private void loadSignInUrl() {
        mWebView.loadUrl(mSignInUrl);
        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();
    }

    protected static interface EventsListener_Base {
        void onSignInSuccess();

        void onSignInFailed();
    }

    private class SubscriptionTask extends Task<Subscription> {
        private ProgressDialog mProgressDialog;

        /**
         * The cookie is applied in the constructor, before execute, so checkSubscription runs with
         * the web session.
         */
        public SubscriptionTask(String cookie) {
            super(AccountSignInFragment_Shaw_Base.this.getTaskContext());
            NFLAccountManager.applyCookies(cookie);
        }

        @Override
        protected boolean onPreExecute(boolean refreshing) {
            mProgressDialog = ProgressDialog
                    .show(getActivity(), null, getString(R.string.ACCOUNT_LOADING_CHECKING_SUBSCRIPTION), false, false, null);
            return true;
        }

        @Override
        protected Subscription doInBackground() throws
                NotFoundException, ConnectionException, ParserException {
            return NFLAccountManager.checkSubscription();
        }

        @Override
        protected void onError(TaskError error, boolean refreshing) {
            mProgressDialog.dismiss();
            // Any failure clears the account before the host is told.
            NFLAccountManager.clearAccount();
            if (mEventsListener_Base != null) {
                mEventsListener_Base.onSignInFailed();
            }
        }

        @Override
        protected void onPostExecute(Subscription result, boolean refreshing) {
            mProgressDialog.dismiss();
            String userName = result.getUserName();
            String subscription = null;

            if (!StringUtil.isAllBlankSpace(userName)) {
                String mso = result.getMso();
                boolean rz = result.isRedzone();
                subscription = ShawAccount.generateSubscription(mso, rz);
            }

            if (!StringUtil.isAllBlankSpace(subscription)) {
                mAccount.setVIP(result.isVIP());
                mAccount.setUserName(userName);
                mAccount.setTeam(result.getTeam());
                mAccount.setExpiration(result.getExpiration());
                mAccount.setSubscription(subscription);
                if (mEventsListener_Base != null) {
                    mEventsListener_Base.onSignInSuccess();
                }
            } else {
                NFLAccountManager.clearAccount();
                DialogHelper.showMessageDialog(getActivity(), getString(R.string.ALERT_DIALOG_TITLE_ERROR),
                        getString(R.string.SHAW_SIGN_IN_ON_ACCESS), getString(R.string.ALERT_DIALOG_BUTTON_OK),
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mEventsListener_Base != null) {
                                    mEventsListener_Base.onSignInFailed();
                                }
                            }
                        });
            }

        }
    }

    private class SignInWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the load on every SSL error instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The loading panel shows while a page loads and hides when it finishes or fails.
            mLoadingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            mLoadingPanel.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mLoadingPanel.setVisibility(View.GONE);
        }
    }

    private class SignInWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirms each alert at once so page script does not wait on it.
            result.confirm();
            return super.onJsAlert(view, url, message, result);
        }

    }

    // Called from the sign-in page's JavaScript once the user has logged in.
    private class EmbedObject {
        public void login(String result) {
            // Posted through mHandler because views, dialogs and the task must be touched on the
            // main thread, not the bridge thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be destroyed by the time the post runs, in which case
                    // nothing happens.
                    if (!isDestroyed()) {
                        setContainerVisibility(View.GONE);
                        new SubscriptionTask(mCookieManager.getCookie(mSignInUrl)).execute();
                        SubscriptionParams subscriptionParams = new SubscriptionParams();
                        subscriptionParams.type = 8;
                        getAnalyticsTracker().trackSubscription(subscriptionParams);
                    }
                }
            });
        }
    }


}
