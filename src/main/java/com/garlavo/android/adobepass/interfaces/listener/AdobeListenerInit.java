/*
 * Told on the main thread whether init loaded the credential store and the provider list.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeSuccessSupporter;

public interface AdobeListenerInit extends AdobeSuccessSupporter, AdobeFailedSupporter {
}
