/*
 * Intercepts redirects in the login web view: a URL beginning with AccessEnabler's redirect URL is
 * kept from loading and handed once to the listener set for the current login. Every other URL
 * loads normally.
 */
package com.garlavo.android.adobepass.componet;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.adobepass.accessenabler.AccessEnabler;

/**
 * The client of the web view the provider's login page runs in: it catches the page's final
 * redirect and hands it to the login in progress instead of loading it.
 */
public class AdobePassWebViewClient extends WebViewClient {

    /** Told the URL the login page ended at. */
    public interface RedirectListener {

        void onRedirect(String url);
    }

    private RedirectListener mRedirectListener;

    public void setRedirectListener(RedirectListener listener) {
        mRedirectListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(AccessEnabler.REDIRECT_URL)) {
            RedirectListener listener = mRedirectListener;
            // Cleared before the call, so a repeated redirect is swallowed without starting a
            // second login.
            mRedirectListener = null;
            if (listener != null) {
                listener.onRedirect(url);
            }
            return true;
        }
        return false;
    }
}
