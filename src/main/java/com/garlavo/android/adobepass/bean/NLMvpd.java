/*
 * AdobePassConfigration, in the same package, sets each entry's Adobe link and logo server. Init
 * then keeps only the entries whose link is non-null.
 */
package com.garlavo.android.adobepass.bean;

import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.garlavo.android.adobepass.interfaces.NLMvpdSupporter;

import java.io.Serializable;

/**
 * A TV provider (MVPD) the app offers, as the account config lists it: its id and name. Once
 * Adobe Pass has listed its providers, the one of the same id is attached ({@link #getAdobeMvpd()}).
 */
public class NLMvpd implements NLMvpdSupporter, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    private Mvpd adobeMvpd;
    private String logoServer;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The provider as Adobe Pass lists it, or null before init or when Adobe doesn't list it. */
    public Mvpd getAdobeMvpd() {
        return adobeMvpd;
    }

    /**
     * Package-private, so only the config sets it, through attachAdobeMvpds.
     */
    void setAdobeMvpd(Mvpd adobeMvpd) {
        this.adobeMvpd = adobeMvpd;
    }

    void setLogoServer(String logoServer) {
        this.logoServer = logoServer;
    }

    /** The provider's logo on the MVPD image server: {server}/{id}_{type}.png, e.g. …/comcast_light_bg.png. */
    @Override
    public String getLogoUrl(NLMvpdLogoType type) {
        // Null without a server or an id; the type LIGHT_BG becomes light_bg in the file name.
        return logoServer == null || id == null ? null : logoServer + "/" + id + "_" + type.name().toLowerCase() + ".png";
    }
}
