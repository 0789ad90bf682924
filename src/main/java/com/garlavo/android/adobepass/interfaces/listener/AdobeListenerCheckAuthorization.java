/*
 * Result of an authorization check, delivered on the main thread: the media token and resource id
 * on success, or the failure reason.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;

public interface AdobeListenerCheckAuthorization {

    /** @param token the media token for the resource */
    void onCheckAuthorizationSuccess(String token, String resourceId);

    void onCheckAuthorizationFailed(AdobeFailedSupporter.AdobeError error);
}
