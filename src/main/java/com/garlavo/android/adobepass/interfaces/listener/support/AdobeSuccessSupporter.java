/*
 * Success callback shared by the init, logout and reset listeners, called on the main thread.
 */
package com.garlavo.android.adobepass.interfaces.listener.support;

public interface AdobeSuccessSupporter {

    void onSuccess();
}
