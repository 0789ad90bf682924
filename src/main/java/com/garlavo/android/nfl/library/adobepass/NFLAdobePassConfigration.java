/*
 * Extends the base Adobe Pass configuration with the current MVPD and two resource ids, a redzone
 * one and a network one, plus a process-wide flag for whether Adobe Pass is in use.
 * NFLAdobePassAccount writes the current MVPD here whenever a provider is set and reads the two
 * ids for its authorization checks.
 */
package com.garlavo.android.nfl.library.adobepass;

import com.garlavo.android.adobepass.bean.AdobePassConfigration;
import com.garlavo.android.adobepass.bean.NLMvpd;

import java.util.ArrayList;

public class NFLAdobePassConfigration extends AdobePassConfigration{
    private static final long serialVersionUID = 1315538726047294866L;

    /**
     * Static, so one value is shared by every instance and can be read without any configuration
     * object.
     */
    private static boolean sIsUsingAdobePass;

    private NLMvpd currentMvpd;

    private String resourcesIdNetworkredzone;

    private String resourcesIdNetwork;


    public NFLAdobePassConfigration(String serverUrl, String requesterId,int platformId) {
        super(serverUrl, requesterId, platformId);
    }

    /**
     * Collects the non-null ids, redzone first, then network, and returns null rather than an
     * empty list when neither is set. With only the network id set, the result is a one-element
     * list holding it.
     */
    public ArrayList<String> getResourcesIds() {
        ArrayList<String> resourceIds = new ArrayList<String>();
        if (resourcesIdNetworkredzone != null) {
            resourceIds.add(resourcesIdNetworkredzone);
        }
        if (resourcesIdNetwork != null) {
            resourceIds.add(resourcesIdNetwork);
        }

        if (resourceIds.size() == 0) {
            resourceIds = null;
        }
        return resourceIds;
    }

    public static boolean isUsingAdobepass() {
        return sIsUsingAdobePass;
    }

    public static void setUsingAdobepass(boolean usingAdobepass) {
        sIsUsingAdobePass = usingAdobepass;
    }

    public NLMvpd getCurrentMvpd() {
        return currentMvpd;
    }

    public void setCurrentMvpd(NLMvpd currentMvpd) {
        this.currentMvpd = currentMvpd;
    }
    /**
     * Null when no MVPD is set, otherwise the MVPD's name; the id getter below follows the same
     * rule.
     */
    public String getCurrentMvpdName() {
        return getCurrentMvpd() !=null ? getCurrentMvpd().getName() :null;
    }

    public String getCurrentMvpdId() {
        return getCurrentMvpd() !=null ? getCurrentMvpd().getId() :null;
    }

    public String getResourcesIdNetworkredzone() {
        return resourcesIdNetworkredzone;
    }

    public void setResourcesIdNetworkredzone(String resourcesIdNetworkredzone) {
        this.resourcesIdNetworkredzone = resourcesIdNetworkredzone;
    }

    public String getResourcesIdNetwork() {
        return resourcesIdNetwork;
    }

    public void setResourcesIdNetwork(String resourcesIdNetwork) {
        this.resourcesIdNetwork = resourcesIdNetwork;
    }
}
