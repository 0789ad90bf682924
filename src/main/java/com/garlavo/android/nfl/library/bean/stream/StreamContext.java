/*
 * Gathers, for each stream request, the client values that the stream lookups send along: a
 * configured publish-point value, a connection type code, and either a lowercased current mvpdId
 * or a decision that no token is needed. newInstance is the only way to build one. Each lookup
 * swallows its own exceptions, so a failing source just leaves its default (null, or true for
 * isNeedToken) while the others still fill in. The configured value is read from ConfigManager
 * once and cached for the process in a static wrapper.
 */
package com.garlavo.android.nfl.library.bean.stream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garlavo.android.nfl.library.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassConfigration;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.framework.application.config.ConfigManager;

/**
 * <p>This class represents a entity which related to the Stream Context.</p>
 */
public class StreamContext {

    /**
     * isNeedToken returns when we don't need token to load webService
     */
    private boolean isNeedToken = true;

    private String sto = null;
    private String mvpdId = null;

    private String networkType = null;

    private StreamContext() {
    }

    public static StreamContext newInstance(final Context context, final boolean isVIP) {
        final StreamContext context0 = new StreamContext();
        try {
            context0.sto = getSto(context);
        } catch (final Exception e) {
            // skip
        }

        try {
            context0.networkType = getNetworkType(context);
        } catch (final Exception e) {
            // skip
        }

        // The two branches are exclusive: when NFLAdobePassConfigration.isUsingAdobepass() is true
        // only mvpdId is filled and isNeedToken stays true; otherwise mvpdId stays null and only
        // the subscription check can clear the token flag.
        if (NFLAdobePassConfigration.isUsingAdobepass()) {
            try {
                String mvpdId = NFLAdobePassAccount.getInstance().getNFLAdobePassConfig().getCurrentMvpdId();
                if (mvpdId != null) {
                    mvpdId = mvpdId.toLowerCase();
                }
                context0.mvpdId = mvpdId;
            } catch (final Exception e) {
                //skip
            }
        } else {
            final CustomData customData = CustomData.getCurrentInstance();
            if (customData != null) {
                BaseAccount account = customData.getAccount();
                if (account != null) {
                    try {
                        // Both conditions are needed, so a subscribed account on a non-VIP
                        // request, or a VIP request without a subscription, keeps the default of
                        // true.
                        if (account.hasSubscription() && isVIP) {
                            context0.isNeedToken = false;
                        }
                    } catch (final Exception e) {
                        //skip
                    }
                }
            }
        }

        return context0;
    }

    public boolean isNeedToken() {
        return isNeedToken;
    }

    public String getSto() {
        return sto;
    }

    public String getMvpdId() {
        return mvpdId;
    }

    public String getNetworkType() {
        return networkType;
    }

    /**
     * Wrapping the value lets a cached null be told apart from a value not yet read, so a missing
     * config entry still counts as looked up and is not read again.
     */
    private static class DataWrapper<T> {
        private DataWrapper(final T data) {
            this.data = data;
        }

        private final T data;
    }

    private static DataWrapper<String> sStoWrapper;

    /**
     * Synchronized so that concurrent first calls read the config and publish the wrapper once;
     * later calls return the cached data.
     */
    private static final synchronized String getSto(final Context context) {
        DataWrapper<String> wrapper = sStoWrapper;
        if (wrapper == null) {
            wrapper = new DataWrapper<>(ConfigManager.getValue("publishPointSto"));
            sStoWrapper = wrapper;
        }
        return wrapper.data;
    }

    private static final String getNetworkType(final Context context) {
        String networkType = null;
        if (context != null) {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    // Maps Wi-Fi to "1" and mobile to "2"; any other connection type, no connected
                    // network, or a null context or service yields null.
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            networkType = "1";
                            break;

                        case ConnectivityManager.TYPE_MOBILE:
                            networkType = "2";
                            break;
                    }
                }
            }
        }

        return networkType;
    }
}
