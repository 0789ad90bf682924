/*
 * Shows a message page in a WebView dialog, taking its URL from ConfigManager, and lets the page's
 * script answer through a JavaScript bridge. onCreate reads the MessageInfo extra, registers a
 * receiver that closes the screen on a close-message broadcast, and sets up the WebView. onResume
 * loads the phone or tablet message URL until some other page has finished loading. When the
 * message URL finishes, its render call is injected as a javascript: URL, and the page's
 * AndroidFunction callbacks then close the screen, broadcast an account request or navigate the
 * WebView.
 */
package com.garlavo.android.nfl.basename.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.adobepass.accessenabler.utils.Log;
import com.garlavo.android.nfl.library.K.MESSAGE;
import com.garlavo.android.nfl.library.util.DeviceTypeHelper;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.widget.WebViewLoading;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;

public class MessageActivity extends NFLActivity {

    public static int RESULT_ACTION_PACKAGES = 1;
    /**
     * Derived from the previous code, giving 1 + 1 = 2.
     */
    public static int RESULT_ACTION_PURCHASE = RESULT_ACTION_PACKAGES + 1;

    /**
     * ConfigManager keys for the message page URL; onResume picks one by device type.
     */
    private static final String PHONE = "webView_message_phone";
    private static final String TABLET = "webView_message_tablet";

    private View mContainer;
    private WebView mWebView;
    private WebViewLoading mWebViewLoading;
    /**
     * Message passed in the launch extras; its id drives the read and show-later bookkeeping, and
     * its script renders the page.
     */
    private NFLMessageUtil.MessageInfo mMsgInfo;
    /**
     * URL requested in onResume; onPageFinished compares against it to tell the message page from
     * pages reached afterwards.
     */
    private String mMessageUrl;
    /**
     * Set once a page other than the message URL finishes, cleared on a load error, so onResume
     * reloads the message only until that happens.
     */
    private boolean mHasFinishLoaded;

    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.page_message);
        // Callers see RESULT_CANCELED by default, including when the user taps outside or presses
        // back.
        setResult(RESULT_CANCELED);

        // A close broadcast finishes this screen and asks NFLMessageUtil to show the same message
        // id later; the receiver is removed in finish or onDestroy, whichever runs first.
        if (mReceiver == null) {
            this.registerReceiver(
                    mReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            MessageActivity.this.finish();
                            NFLMessageUtil.showNFLMessageLater(context, mMsgInfo.getId());
                        }
                    },
                    new IntentFilter(Extras.key(MESSAGE.ACTION_CLOSED_MESSAGE)));
        }

        readExtrasData();
        initComponent();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // onConfigurationChanged only runs when the activity handles the change itself, so the
        // layout is not re-inflated and the box size must be re-read from the dimension resources
        // here.
        ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
        lp.width = getResources().getDimensionPixelSize(R.dimen.nl_message_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.nl_message_height);
        mContainer.setLayoutParams(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden in onPause and shown again here, so the box is not visible while the screen is in
        // the background.
        mContainer.setVisibility(View.VISIBLE);

        // Each resume reloads the message URL until a follow-on page has loaded; after that the
        // page the user navigated to stays.
        if (!mHasFinishLoaded) {
            mMessageUrl = ConfigManager.getValue(DeviceTypeHelper.isPhone(this) ? PHONE : TABLET);
            mWebView.loadUrl(mMessageUrl);
        }
    }

    @Override
    protected void onPause() {
        mContainer.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks WebView history first, e.g. returning from a page opened through a "url"
        // action to the message.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Unregistered here too because finish is reached from the outside tap, the bridge and the
        // receiver; nulling makes the later onDestroy skip it.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.finish();
    }

    private void readExtrasData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Reads the MessageInfo under the MESSAGE key and records its id through
                // NFLMessageUtil.updateNFLMessage.
                mMsgInfo = (NFLMessageUtil.MessageInfo) bundle.getSerializable(Extras.key(MESSAGE.MESSAGE));
                NFLMessageUtil.updateNFLMessage(this, String.valueOf(mMsgInfo.getId()));
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initComponent() {
        mHasFinishLoaded = false;
        mContainer = findViewById(R.id.parent_container);
        mWebView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript serves both the page and the injected renderMessageJS call and bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // make the zoom and scale to normal
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClinet());
        // Exposes AndroidMessage to the page as AndroidFunction; only its @JavascriptInterface
        // methods are callable from script.
        mWebView.addJavascriptInterface(new AndroidMessage(), "AndroidFunction");

        // WebViewLoading drives the loading and progress views by id; the clients below update it.
        mWebViewLoading = new WebViewLoading(this, R.id.loading, R.id.progress);

        // Any click reaching the root container closes the screen.
        findViewById(R.id.root_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Substitutes the message's getJavaScription() text for the placeholder, e.g. "{a:1}" gives
     * "javascript:renderMessageJS({a:1})". Returns null when no message was passed.
     */
    private String getMessageJavaScript() {
        if (mMsgInfo != null) {
            String url = "javascript:renderMessageJS(${function})";
            url = url.replace("${function}", mMsgInfo.getJavaScription());
            Log.i("Message_javascript",url);
            return url;
        }
        return null;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start resets progress to 0 and shows the loading view; onProgressChanged
            // then fills it.
            MessageActivity.this.mWebViewLoading.setLoadingProgress(0);
            MessageActivity.this.mWebViewLoading.setLoadingViewVisibilie(true);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            MessageActivity.this.mWebViewLoading.setLoadingProgress(0);
            MessageActivity.this.mWebViewLoading.setLoadingViewVisibilie(false);

            // The message page only gets the render script injected, leaving the flag false; any
            // other finished URL marks content as loaded so onResume stops reloading the message.
            if (mMessageUrl.equals(url)) {
                mWebView.loadUrl(getMessageJavaScript());
            } else {
                mHasFinishLoaded = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failed load clears the flag so the next resume retries the message URL.
            mHasFinishLoaded = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load rather than proceeding.
            handler.cancel();
        }
    }

    private class MyWebChromeClinet extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Forwards the 0 to 100 progress to the loading bar.
            MessageActivity.this.mWebViewLoading.setLoadingProgress(newProgress);
        }
    }

    private class AndroidMessage {
        @JavascriptInterface
        public void androidMessagingCallback(String callback, boolean closeMessage) {
            // Forwards with no action, so this form can only close the screen or do nothing.
            androidMessagingCallback(callback, closeMessage, null, null, null);
        }

        @JavascriptInterface
        public void androidMessagingCallback(String callback, boolean closeMessage, String action, String app, String details) {
            // A null callback or closeMessage true closes the screen whatever the action;
            // otherwise the action is matched case-insensitively, and a null or unknown action
            // does nothing.
            if (callback == null || closeMessage) {
                finish();
            } else if (action != null) {
                if (action.equalsIgnoreCase("packages")) {
                    showPackages();
                    finish();
                } else if (action.equalsIgnoreCase("registerform")) {
                    // details is passed on as the SKU to purchase.
                    purchasePackages(details);
                    finish();
                } else if (action.equalsIgnoreCase("app")
                        || action.equalsIgnoreCase("raf")
                        || action.equalsIgnoreCase("linkacct")
                        || action.equalsIgnoreCase("url")) {
                    // the page calls in on the WebView's bridge thread; the WebView takes calls on the UI thread only
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For app, raf, linkacct and url the details string is loaded as a URL
                            // in this WebView, leaving the screen open.
                            mWebView.loadUrl(details);
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void androidMessagingCallback(Object object) {
            finish();
        }

        private void showPackages() {
            // Broadcasts ACTION_SHOW_ACCOUNT flagged to show packages.
            Intent intent = new Intent(Extras.key(MESSAGE.ACTION_SHOW_ACCOUNT));
            intent.putExtra(Extras.key(MESSAGE.SHOW_PACKAGES), true);
            sendBroadcast(intent);
        }

        private void purchasePackages(String sku) {
            // Same account broadcast, flagged SHOW_PURCHASE and carrying the SKU from the page.
            Intent intent = new Intent(Extras.key(MESSAGE.ACTION_SHOW_ACCOUNT));
            intent.putExtra(Extras.key(MESSAGE.SHOW_PURCHASE), true);
            intent.putExtra(Extras.key(MESSAGE.SKU), sku);
            sendBroadcast(intent);
        }
    }
}
