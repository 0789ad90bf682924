/*
 * Listener of the interactive flow: the login UI, then the authorization check.
 */
package com.garlavo.android.adobepass.interfaces.listener;

public interface AdobeListenerGetAuthorization extends AdobeListenerLogin, AdobeListenerCheckAuthorization {

    void onCheckAuthorizationStart();
}
