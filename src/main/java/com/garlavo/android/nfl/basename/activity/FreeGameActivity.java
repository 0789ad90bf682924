/*
 * Shows a free-game page in a WebView and hands the chosen game back to the app. The page URL
 * comes from configuration, keyed by phone or tablet. The page reports a choice either by
 * navigating to a "#"-separated link, parsed in MyWebViewClient, or by calling the JavaScript
 * object "AndroidFunction". Both paths end in FreeGameCallback, which sets RESULT_OK, finishes and
 * broadcasts season, week and game ID. Tablets follow the sensor and get root padding per
 * orientation, while phones are locked to portrait.
 */
package com.garlavo.android.nfl.basename.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.FontManager;
import com.garlavo.android.nfl.library.util.DeviceTypeHelper;
import com.garlavo.android.nfl.library.widget.WebViewLoading;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;

import java.net.URLDecoder;

public class FreeGameActivity extends NFLActivity {

    private View mRootContainer;

    private static final String FGOW_PHONE = "webView_fgow_phone";
    private static final String FGOW_TABLET = "webView_fgow_tablet";

    private WebViewLoading mWebViewLoading;
    private WebView mWebView;
    private FreeGameCallback mFreeGameCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        boolean isPhone = DeviceTypeHelper.isPhone(this);
        // Read before the orientation request below, so it reflects the screen as it was when the
        // activity started.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setRequestedOrientation(isPhone ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        setContentView(isPhone ? R.layout.nl_page_freegame : R.layout.nl_page_freegame_tablet);

        // Stays the result unless a game is chosen, so closing or backing out reports a cancel.
        setResult(RESULT_CANCELED);

        // Must run before resetPageSize, which pads the mRootContainer found here, and before
        // loadUrl, which needs the WebView configured here.
        initComponent();

        // Only tablets started in portrait need the portrait padding; a tablet in landscape keeps
        // the layout's own padding until an orientation change.
        if (!isPhone && isPortrait) {
            resetPageSize(false);
        }

        mWebView.loadUrl(ConfigManager.getValue(isPhone ? FGOW_PHONE : FGOW_TABLET));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any orientation other than landscape, including undefined, gets the portrait padding.
        resetPageSize(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onBackPressed() {
        // Walks back through the page history first; the activity closes only when there is
        // nothing left to go back to.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initComponent() {
        mRootContainer = findViewById(R.id.root_container);
        mWebView = (WebView) findViewById(R.id.web_view);

        mWebView.setVisibility(View.VISIBLE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClinet());
        // Exposes the callback to the page's JavaScript as "AndroidFunction"; the same instance is
        // kept in a field for the URL-parsing path.
        mWebView.addJavascriptInterface(mFreeGameCallback = new FreeGameCallback(), "AndroidFunction");

        mWebViewLoading = new WebViewLoading(this, R.id.loading, R.id.progress);

        Typeface defaultTypeface = FontManager.getInstance().getDefault();
        TextView title = (TextView) findViewById(R.id.title);
        title.setTypeface(defaultTypeface);

        findViewById(R.id.closed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void resetPageSize(boolean isLandscape) {
        Resources res = getResources();
        // Horizontal and vertical padding come from separate dimensions for each orientation and
        // are applied equally to both opposite sides.
        int paddingLeftRight = res.getDimensionPixelSize(isLandscape ? R.dimen.nl_freegame_padding_lr_tablet : R.dimen.nl_freegame_padding_lr_tablet_port);
        int paddingTopBottm = res.getDimensionPixelOffset(isLandscape ? R.dimen.nl_freegame_padding_tb_tablet : R.dimen.nl_freegame_padding_tb_tablet_port);
        mRootContainer.setPadding(paddingLeftRight, paddingTopBottm, paddingLeftRight, paddingTopBottm);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            try {
                // If decoding fails, the error is printed and the undecoded URL is parsed instead.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: "abcdef77#3#55" splits into three parts, giving season "77" after the first
            // six characters are dropped, week "3" and game ID "55"; a URL with any other number
            // of parts is ignored.
            String[] strings = url.split("#");

            if (strings != null && strings.length == 3) {
                String season = strings[0].substring(6);
                String week = strings[1];
                String gameID = strings[2];
                mFreeGameCallback.webviewFGOW(season, week, gameID);
            }

            // Returning true for every URL means the WebView never navigates to a clicked link
            // itself; links only serve as game selections.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Progress is reset to zero both when a page starts and when it finishes;
            // MyWebChromeClinet supplies the values in between.
            mWebViewLoading.setLoadingProgress(0);
            mWebViewLoading.setLoadingViewVisibilie(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mWebViewLoading.setLoadingProgress(0);
            mWebViewLoading.setLoadingViewVisibilie(false);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling means pages with certificate errors are not loaded.
            handler.cancel();
        }
    }

    private class MyWebChromeClinet extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            mWebViewLoading.setLoadingProgress(newProgress);
        }
    }

    private class FreeGameCallback {
        @JavascriptInterface
        public void webviewFGOW(String season, String week, String gameID) {
            // The chosen game travels in a broadcast, not in result data; setResult below only
            // carries RESULT_OK with no intent.
            Intent intent = new Intent(Extras.key(K.FREEGAME.ACTION_SHOW_FREEGAME_VIEW));
            Bundle bundle = new Bundle();
            bundle.putString(Extras.key(K.GAMES.SEASON), season);
            bundle.putString(Extras.key(K.GAMES.GAME_ID), gameID);
            bundle.putString(Extras.key(K.GAMES.WEEK), week);
            intent.putExtras(bundle);
            setResult(RESULT_OK);
            finish();
            sendBroadcast(intent);
        }
    }
}
