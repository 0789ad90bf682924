/*
 * Callbacks that getAuthorization drives on the main thread, in order: displayProviderDialog, then
 * getWebViewClient and displayWebView after setProvider, then onLoginSuccess or onLoginFailed.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import android.webkit.WebView;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.componet.AdobePassWebViewClient;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;

import java.util.ArrayList;

/**
 * The UI of a provider login: the app lists the providers, then shows the web view in which the
 * chosen provider's login page runs.
 */
public interface AdobeListenerLogin {

    /** @return the web view, with {@link #getWebViewClient()} installed, to load the login page in */
    WebView displayWebView();

    void displayProviderDialog(ArrayList<NLMvpd> providers, ProviderDialogSupport support);

    void onLoginSuccess();

    /**
     * Also receives getAuthorization's not-initialized and no-provider failures, through
     * postFailure.
     */
    void onLoginFailed(AdobeFailedSupporter.AdobeError error);

    /**
     * A fresh redirect listener is set on this client for each chosen provider before
     * displayWebView is called.
     */
    AdobePassWebViewClient getWebViewClient();

    interface ProviderDialogSupport {

        void setProvider(NLMvpd mvpd);
    }
}
