/*
 * The token server's answer: the body on HTTP 200, otherwise the reason plus whatever body was
 * read, which may be null.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;

public interface ValidateMVPDTokenListener {

    void onValidateTokenSuccess(String response);

    void onValidateTokenFailed(AdobeFailedSupporter.AdobeError error, String response);
}
