/*
 * Signs the user in through a web page and then loads their subscription into the shared account.
 * onCreate clears all cookies and loads the configured login URL in a WebView with JavaScript
 * enabled, which exposes EmbedObject under a configured interface name. When the page calls login,
 * the call is posted to the handler's thread, the container is hidden, and a SubscriptionTask
 * starts with the cookies for the sign-in URL. A subscription with a user name fills the account
 * and reports onSignInSuccess; anything else clears the account and reports onSignInFailed.
 * initComponents uses the URL and interface name read in readParameters, so those must be read
 * first.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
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
import com.garlavo.common.application.Log;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

abstract class AccountSignInFragment_Base extends NFLFragment
{
    protected interface EventsListener_Base
    {
        void onSignInSuccess();

        void onSignInFailed();
    }

    /**
     * Set from the host in onAttach; each callback is skipped while it is null.
     */
    private EventsListener_Base mEventsListener_Base;

    private BaseAccount mAccount;

    private CookieManager mCookieManager;
    private WebView mWebView;
    private View mLoadingPanel;

    /**
     * Created in onCreate and bound to that thread's looper; login posts through it because
     * WebView calls JavaScript interface methods on a background thread.
     */
    private Handler mHandler;

    private String mSignInInterfaceName;
    private String mSignInUrl;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            mEventsListener_Base = (EventsListener_Base) activity;
        }
        catch (ClassCastException e)
        {
            throw newClassCastException(activity, EventsListener_Base.class);
        }
    }

    @Override
    protected void readParameters()
    {
        super.readParameters();

        // Both values come from configuration: initComponents loads the URL and registers the
        // bridge object under the interface name.
        mSignInUrl = ConfigManager.getValue("loginUrl");
        mSignInInterfaceName = ConfigManager.getValue("signInInterfaceName");

        Log.url(mSignInUrl);
    }

    @Override
    protected void onCreate()
    {
        mAccount = CustomData.getCurrentInstance().getAccount();

        mHandler = new Handler();

        mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        // Clearing all cookies means the cookie read for the sign-in URL after login comes only
        // from this session.
        mCookieManager.removeAllCookie();

        initComponents();

        // track the subscription page in analytics
        SubscriptionParams subscriptionParams = new SubscriptionParams();
        subscriptionParams.type = 2;
        getAnalyticsTracker().trackSubscription(subscriptionParams);
    }

    @Override
    public boolean onBackPressed()
    {
        // Back moves through the web page history first; the fragment handles back normally only
        // when there is no history left.
        if (mWebView.canGoBack())
        {
            mWebView.goBack();
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Hook called when sign-in starts so the surrounding container can be hidden; it does nothing
     * here, and the tablet subclass overrides it.
     */
    protected void setContainerVisibility(int visibility)
    {
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initComponents()
    {
        mLoadingPanel = findViewById(R.id.loadingPanel);

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(new SignInWebViewClient());
        mWebView.setWebChromeClient(new SignInWebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The page calls login on the object registered under mSignInInterfaceName; only methods
        // annotated with JavascriptInterface can be reached from script.
        mWebView.addJavascriptInterface(new EmbedObject(), mSignInInterfaceName);

        loadSignInUrl();
    }

    private void loadSignInUrl()
    {
        mWebView.loadUrl(mSignInUrl);
        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();
    }

    private class SubscriptionTask extends Task<Subscription>
    {
        private ProgressDialog mProgressDialog;

        /**
         * The cookies are applied when the task is constructed, before execute, so the background
         * check sends them.
         */
        public SubscriptionTask(String cookie)
        {
            super(getTaskContext());

            NFLAccountManager.applyCookies(cookie);
        }

        @Override
        protected boolean onPreExecute(boolean reading)
        {
            // Shows a progress dialog that cannot be cancelled; it is closed in onError or on a
            // successful onPostExecute, and the unsuccessful path goes through onError.
            mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.ACCOUNT_LOADING_CHECKING_SUBSCRIPTION), false, false, null);

            return true;
        }

        @Override
        protected Subscription doInBackground() throws NotFoundException, ConnectionException, ParserException
        {
            return NFLAccountManager.checkSubscription();
        }

        @Override
        protected void onError(TaskError error, boolean inBackground)
        {
            mProgressDialog.dismiss();
            // The account is cleared on every failure, including a subscription that comes back
            // without a user name.
            NFLAccountManager.clearAccount();

            if (mEventsListener_Base != null)
            {
                mEventsListener_Base.onSignInFailed();
            }
        }

        @Override
        protected void onPostExecute(Subscription subscription, boolean inBackground)
        {
            // A missing or blank user name counts as a failed sign-in.
            String userName = subscription.getUserName();
            if (!StringUtil.isAllBlankSpace(userName))
            {
                mProgressDialog.dismiss();

                mAccount.setVIP(subscription.isVIP());
                mAccount.setUserName(userName);
                mAccount.setTeam(subscription.getTeam());
                mAccount.setExpiration(subscription.getExpiration());
                mAccount.setSubscription(subscription.getType());
                if (mEventsListener_Base != null)
                {
                    mEventsListener_Base.onSignInSuccess();
                }
            }
            else
            {
                // no user name: treat as a failed sign-in
                onError(null, false);
            }
        }
    }

    private class EmbedObject
    {
        @JavascriptInterface
        public void login(final String result)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The fragment may be destroyed between the script call and this runnable, so
                    // the task starts only while the fragment is alive.
                    if (!AccountSignInFragment_Base.this.isDestroyed())
                    {
                        setContainerVisibility(View.GONE);

                        // The cookie for the sign-in URL is read after the page has called login.
                        new SubscriptionTask(mCookieManager.getCookie(mSignInUrl)).execute();
                    }
                }
            });
        }
    }

    private class SignInWebViewClient extends WebViewClient
    {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Any SSL error cancels the load instead of continuing with it.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // The loading panel stays visible from the start of each page until the page finishes
            // or fails.
            mLoadingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            mLoadingPanel.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            mLoadingPanel.setVisibility(View.GONE);
        }
    }

    private class SignInWebChromeClient extends WebChromeClient
    {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            // Confirms the alert at once so the page script does not wait on it; the return value
            // comes from the default handler.
            result.confirm();
            return super.onJsAlert(view, url, message, result);
        }
    }
}
