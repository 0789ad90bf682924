/*
 * Shows the package store page in a web view and turns a purchase request from that page into a
 * native purchase screen. Page script calls androidPurchaseCallback on the bridge registered as
 * AndroidFunction; the package info is looked up by sku and a task posted to the main thread hides
 * the root container and starts AccountSubscriptionActivity_Tablet for a result. When that
 * returns, the container is shown again, and a RESULT_OK result closes this activity with
 * RESULT_OK too. The container's size follows the orientation at creation and on each
 * configuration change.
 */
package com.garlavo.android.nfl.basename.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.FontManager;
import com.garlavo.android.nfl.library.bean.purchase.PurchasePackagesInfo;
import com.garlavo.android.nfl.library.util.DeviceTypeHelper;
import com.garlavo.android.nfl.library.util.PurchaseHelper;
import com.garlavo.android.nfl.library.widget.WebViewLoading;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;

public class AccountPackageAcitvity_Tablet extends NFLActivity implements View.OnClickListener {

    /**
     * Request code for the purchase screen; onActivityResult acts on the result alone and does not
     * check it.
     */
    public final int REQUEST_CODE_SUBSCRIPTION = 1;

    private View mRootContainer;

    private View mContainer;

    private WebView mWebView;

    private WebViewLoading mWebViewLoading;

    /**
     * Created in initComponent on the UI thread, so tasks posted to it run on that thread.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nl_account_package_tablet);
        setResult(RESULT_CANCELED);

        initComponent();

        // Only portrait needs resizing here; landscape keeps the layout's own size until a
        // configuration change calls resetPageSize(true).
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            resetPageSize(false);
        }
        // The page address is read from ConfigManager under the webView_purchase key.
        mWebView.loadUrl(ConfigManager.getValue("webView_purchase"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The root container was hidden before the purchase screen launched, so it is restored
        // whether or not the purchase succeeded.
        mRootContainer.setVisibility(View.VISIBLE);

        boolean isSuccess = resultCode == RESULT_OK;
        if (isSuccess) {
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including undefined, gets the portrait dimensions.
        resetPageSize(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's history; only when no earlier page remains does it close
        // the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button uses this listener, so a click ends the activity with the result
        // set so far, RESULT_CANCELED from onCreate.
        finish();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initComponent() {
        mHandler = new Handler();
        mRootContainer = findViewById(R.id.root_container);
        mContainer = findViewById(R.id.container);
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.setScrollbarFadingEnabled(false);
        // JavaScript must be on for the page to reach the AndroidFunction bridge registered below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport with overview mode lays the page out at its own width and scales it to fit
        // the view.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.addJavascriptInterface(new PurchaseCallback(), "AndroidFunction");

        // Loading overlay bound to the loading and progress views; the two web clients below drive
        // it.
        mWebViewLoading = new WebViewLoading(this, R.id.loading, R.id.progress);

        findViewById(R.id.closed).setOnClickListener(this);

        Typeface defaultTypeface = FontManager.getInstance().getDefault();

        TextView title = (TextView) findViewById(R.id.top_title);
        title.setTypeface(defaultTypeface);
    }

    private void resetPageSize(boolean isLandscape) {
        Resources res = getResources();
        ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
        // Width and height are picked by the same flag, so both always come from the same
        // orientation's dimension pair.
        lp.width = res.getDimensionPixelSize(isLandscape ? R.dimen.nl_accout_package_activity_width : R.dimen.nl_accout_package_activity_width_port);
        lp.height = res.getDimensionPixelSize(isLandscape ? R.dimen.nl_accout_package_activity_height : R.dimen.nl_accout_package_activity_height_port);
        mContainer.setLayoutParams(lp);
    }

    private void purchase(final PurchasePackagesInfo packageInfo) {
        // Posted to mHandler because bridge calls arrive off the UI thread, and view changes and
        // activity launches belong on it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Hidden while the purchase screen is on top; onActivityResult shows it again.
                mRootContainer.setVisibility(View.GONE);

                Intent intent = new Intent();
                Bundle extras = new Bundle();
                // The whole package info travels as a Serializable extra under the PACKAGES_INFO
                // key.
                extras.putSerializable(Extras.key(K.PACKAGEINFO.PACKAGES_INFO), packageInfo);
                intent.putExtras(extras);
                intent.setClass(AccountPackageAcitvity_Tablet.this, AccountSubscriptionActivity_Tablet.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivityForResult(intent, REQUEST_CODE_SUBSCRIPTION);
            }
        });
    }

    private void purchase(String productId, String productType, String sku, String region) {
        // The package info is looked up from the sku through PurchaseHelper.
        PurchasePackagesInfo purchaseInfo = PurchaseHelper.getPurchaseInfo(this, sku);
        purchase(purchaseInfo);
    }

    private class PurchaseCallback {
        @JavascriptInterface
        public void androidPurchaseCallback(String productId, String productType, String sku, String region) {
            purchase(productId, productType, sku, region);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation loads in this same web view; returning true tells WebView the URL
            // has been handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page resets progress to 0 and shows the overlay; onProgressChanged then
            // moves it forward.
            mWebViewLoading.setLoadingProgress(0);
            mWebViewLoading.setLoadingViewVisibilie(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Progress is reset and the overlay hidden once the page finishes.
            mWebViewLoading.setLoadingProgress(0);
            mWebViewLoading.setLoadingViewVisibilie(false);
            if (DeviceTypeHelper.getDeviceType(AccountPackageAcitvity_Tablet.this) == 1) {
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // On an SSL error the load is cancelled rather than continued.
            handler.cancel();
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Passes WebView's 0 to 100 progress to the overlay.
            mWebViewLoading.setLoadingProgress(newProgress);
        }
    }

}
