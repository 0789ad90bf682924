/*
 * Receives the provider last chosen, or onFailed when none is stored or the app no longer offers
 * it.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;

public interface AdobeListenerGetProvider extends AdobeFailedSupporter {

    void selectedProvider(NLMvpd mvpd);
}
