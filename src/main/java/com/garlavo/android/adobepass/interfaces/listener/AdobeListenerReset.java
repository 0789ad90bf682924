/*
 * Told on the main thread once the local state is cleared.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeSuccessSupporter;

public interface AdobeListenerReset extends AdobeSuccessSupporter {
}
