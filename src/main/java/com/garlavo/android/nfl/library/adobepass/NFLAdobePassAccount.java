/*
 * Wraps the base Adobe Pass account in one shared instance and keeps the NFL configuration in step
 * with the chosen provider. initAdobepass fetches or creates that instance and initialises it with
 * the given configuration. getNFLAdobePassConfig casts whatever configuration the base class holds
 * to NFLAdobePassConfigration. checkIsAuthZ reads the two resource ids from that configuration and
 * asks the base class for authorization on the redzone resource first, then on the network
 * resource.
 */
package com.garlavo.android.nfl.library.adobepass;

import android.app.Application;

import com.garlavo.android.adobepass.BaseAdobePassAccount;
import com.garlavo.android.adobepass.bean.AdobePassConfigration;
import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerInit;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeSuccessSupporter;

public class NFLAdobePassAccount extends BaseAdobePassAccount {

    /**
     * Shared instance, created by the first getInstance call and returned by every later one.
     */
    private static NFLAdobePassAccount sAccount;

    protected NFLAdobePassAccount() {
    }

    /**
     * Same as the three-argument form, with no init listener.
     */
    public static NFLAdobePassAccount initAdobepass(Application appContext, AdobePassConfigration adobePassConfig) {
        return initAdobepass(appContext, adobePassConfig, null);
    }

    /**
     * Throws NullPointerException on a null configuration before touching the shared instance,
     * then initialises and returns that instance; calling it again re-runs init on the same
     * object.
     */
    public static NFLAdobePassAccount initAdobepass(Application appContext, AdobePassConfigration adobePassConfig, AdobeListenerInit listener) {
        if (adobePassConfig == null) {
            throw new NullPointerException();
        }

        NFLAdobePassAccount adobe = getInstance();
        adobe.init(appContext, adobePassConfig, listener);

        return adobe;
    }


    public static NFLAdobePassAccount getInstance() {
        if (sAccount == null) {
            synchronized (NFLAdobePassAccount.class) {
                sAccount = new NFLAdobePassAccount();
            }
        }
        return sAccount;
    }

    /**
     * Records the provider as the current MVPD on the NFL configuration before the base class
     * handles it, so getCurrentMvpd reflects the latest provider.
     */
    @Override
    protected void setProviderToAdobe(NLMvpd nlProvider) {
        getNFLAdobePassConfig().setCurrentMvpd(nlProvider);
        super.setProviderToAdobe(nlProvider);
    }

    /**
     * @deprecated please use {@link #getNFLAdobePassConfig()}
     */
    @Override
    @Deprecated
    public AdobePassConfigration getAdobePassConfig() {
        return super.getAdobePassConfig();
    }

    /**
     * Returns null when the base holds no configuration, and throws ClassCastException if it holds
     * a plain AdobePassConfigration.
     */
    public NFLAdobePassConfigration getNFLAdobePassConfig() {
        return (NFLAdobePassConfigration)super.getAdobePassConfig();
    }

    /**
     * Callback for checkIsAuthZ: onSuccess when either resource is authorized, onFailed otherwise.
     */
    public interface NFLAdobeListenerCheckIsAuthZ extends AdobeSuccessSupporter, AdobeFailedSupporter{
    }

    /**
     * Rejects a null listener, and with no configuration reports onFailed(null) at once. Otherwise
     * it checks the redzone resource id, and only if that fails the network resource id; onFailed
     * receives the error from the second check, so the first error is dropped. A user authorized
     * only for the network resource gets one failed check and then onSuccess.
     */
    public void checkIsAuthZ(final NFLAdobeListenerCheckIsAuthZ listener) {
        if (listener == null) {
            throw new NullPointerException();
        }

        NFLAdobePassAccount adobe = getInstance();

        NFLAdobePassConfigration nfladobePassConfig = getInstance().getNFLAdobePassConfig();

        if (nfladobePassConfig != null) {
            adobe.checkAuthorization(adobe.getNFLAdobePassConfig().getResourcesIdNetworkredzone(), new AdobeListenerCheckAuthorization() {
                @Override
                public void onCheckAuthorizationSuccess(String resource, final String requestor) {
                    listener.onSuccess();
                }

                @Override
                public void onCheckAuthorizationFailed(AdobeFailedSupporter.AdobeError error) {
                    adobe.checkAuthorization(adobe.getNFLAdobePassConfig().getResourcesIdNetwork(), new AdobeListenerCheckAuthorization() {
                        @Override
                        public void onCheckAuthorizationSuccess(String resource, final String requestor) {
                            listener.onSuccess();
                        }

                        @Override
                        public void onCheckAuthorizationFailed(AdobeFailedSupporter.AdobeError error) {
                            listener.onFailed(error);
                        }
                    });
                }
            });
        } else {
            listener.onFailed(null);
        }
    }

}
