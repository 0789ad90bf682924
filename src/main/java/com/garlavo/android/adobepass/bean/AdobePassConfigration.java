/*
 * Init reads these settings through the getters. Three of the getters switch to the staging values
 * while usingStaging is set, and the service URL is also moved to https on request. The provider
 * whitelist and the logo server are kept in step, because each setter pushes the server to every
 * listed provider. attachAdobeMvpds links each listed provider to Adobe's entry of the same id
 * once init has fetched Adobe's list.
 */
package com.garlavo.android.adobepass.bean;

import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.io.Serializable;
import java.util.List;

/**
 * How the app signs in through Adobe Pass: the requestor, its credential store (a raw resource and
 * its password), the service, the staging alternative of all three, the providers the app offers,
 * and the servers of their logos and of media-token validation.
 */
public class AdobePassConfigration implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String requestor;
    private final String credentialStorePassword;
    private final int credentialId;
    /**
     * On by default; when off, authorization checks fail as not available.
     */
    private boolean enableAdobePass = true;
    private boolean useLog;
    private boolean useHttps;
    private String serviceUrl;
    private String stagingUrl;
    private String stagingPassword;
    private int stagingCredentialId;
    /**
     * Switches the password, the credential resource and the service URL together; the requestor
     * stays the same.
     */
    private boolean usingStaging;
    private NLMvpd[] mvpdWhiteList;
    private String locMVPDImgServer;
    private String locValidateTokenServer;

    public AdobePassConfigration(String requestor, String credentialStorePassword, int credentialId) {
        this.requestor = requestor;
        this.credentialStorePassword = credentialStorePassword;
        this.credentialId = credentialId;
    }

    public String getRequestor() {
        return requestor;
    }

    /** The credential store's password, the staging one while staging is used. */
    public String getCredentialStorePassword() {
        return usingStaging ? stagingPassword : credentialStorePassword;
    }

    /** The credential store's raw resource, the staging one while staging is used. */
    public int getCredentialId() {
        return usingStaging ? stagingCredentialId : credentialId;
    }

    /** The service URL, the staging one while staging is used, on https when that is asked for. */
    public String getServiceUrl() {
        String url = usingStaging ? stagingUrl : serviceUrl;
        return useHttps && url != null && url.startsWith("http://") ? "https://" + url.substring(7) : url;
    }

    public boolean isEnableAdobePass() {
        return enableAdobePass;
    }

    public void setEnableAdobePass(boolean enableAdobePass) {
        this.enableAdobePass = enableAdobePass;
    }

    public boolean isUseLog() {
        return useLog;
    }

    public void setUseLog(boolean useLog) {
        this.useLog = useLog;
    }

    public void setUseHttps(boolean useHttps) {
        this.useHttps = useHttps;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public void setStagingUrl(String stagingUrl) {
        this.stagingUrl = stagingUrl;
    }

    public void setStagingPassword(String stagingPassword) {
        this.stagingPassword = stagingPassword;
    }

    public void setStagingCredentialId(int stagingCredentialId) {
        this.stagingCredentialId = stagingCredentialId;
    }

    public void setUsingStaging(boolean usingStaging) {
        this.usingStaging = usingStaging;
    }

    public NLMvpd[] getMvpdWhiteList() {
        return mvpdWhiteList;
    }

    public void setMvpdWhiteList(NLMvpd[] mvpdWhiteList) {
        this.mvpdWhiteList = mvpdWhiteList;
        // Re-applies the current logo server to the new list, so the two setters can be called in
        // either order.
        setLocMVPDImgServer(locMVPDImgServer);
    }

    public void setLocMVPDImgServer(String locMVPDImgServer) {
        this.locMVPDImgServer = locMVPDImgServer;
        if (mvpdWhiteList != null) {
            for (NLMvpd mvpd : mvpdWhiteList) {
                mvpd.setLogoServer(locMVPDImgServer);
            }
        }
    }

    public String getLocValidateTokenServer() {
        return locValidateTokenServer;
    }

    public void setLocValidateTokenServer(String locValidateTokenServer) {
        this.locValidateTokenServer = locValidateTokenServer;
    }

    /** Attaches to each offered provider the one of the same id that Adobe Pass lists. */
    public void attachAdobeMvpds(List<Mvpd> adobeMvpds) {
        if (mvpdWhiteList != null) {
            for (NLMvpd mvpd : mvpdWhiteList) {
                // Cleared first, so a provider Adobe stops listing loses its link on the next
                // init; with duplicate ids the last match wins.
                mvpd.setAdobeMvpd(null);
                for (Mvpd adobeMvpd : adobeMvpds) {
                    if (adobeMvpd.getId().equals(mvpd.getId())) {
                        mvpd.setAdobeMvpd(adobeMvpd);
                    }
                }
            }
        }
    }
}
