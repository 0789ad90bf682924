/*
 * Holds account-level settings as plain serializable fields: server and URL strings, feature
 * flags, an MVPD array and a session poll interval, each read through a getter. Only
 * useAdobePassStage, blackoutUrl and mvpd have setters here, so every other value keeps whatever
 * it was given when the object was filled. BaseAccount keeps one instance as its final config and
 * reads the poll interval from it as a number of seconds.
 */
package com.garlavo.android.nfl.library.bean.account;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class AccountConfig implements Serializable
{

    /**
     * Fixed so that serialized instances stay readable after compatible edits to the class;
     * changing it makes previously serialized configs fail to deserialize.
     */
    private static final long serialVersionUID = 3632464462667464060L;

    private String locMobileServer;

    private String locGeoServer;

    private boolean useGeoCoord;

    private boolean logging;

    private String sloc;

    private String num1;

    private String testGeo;

    private String locServer_Secure;

    private String locServer;

    private String loginUrl;

    private String loginUrl_iap;

    private String blackoutUrl;

    private String packagesFeedUrl_android;

    /**
     * Annotated with the "mvpdList" path, so the reflective parser binds this array to that path
     * rather than to the field name.
     */
    @AutoFill(path = "mvpdList")
    private NLMvpd[] mvpd;

    private String locMVPDList;

    private boolean useAdobePassStage;

    private String locMVPDImages;

    private String locMVPDValidationServer;

    private String sysAlertMsg;

    private String locMVPDOtherProvider;

    /**
     * Read as seconds: BaseAccount.getSessionPollInterval multiplies it by 1000L, so 30 becomes
     * 30000 ms and an unset value of 0 stays 0.
     */
    private int sessionPollInterval;

    private boolean enc_android;

    private String locServer_Games;

    private String locServer_PP;

    private String locServer_PP_android;

    public String getLocMVPDList()
    {
        return locMVPDList;
    }

    public boolean isUseGeoCoord()
    {
        return useGeoCoord;
    }

    public boolean isLogging()
    {
        return logging;
    }

    /**
     * Exposes the enc_android field under a name without the platform suffix.
     */
    public boolean isEnc()
    {
        return enc_android;
    }

    public int getSessionPollInterval()
    {
        return sessionPollInterval;
    }

    public String getSysAlertMsg()
    {
        return sysAlertMsg;
    }

    public String getLocGeoServer()
    {
        return locGeoServer;
    }

    public String getTestGeo()
    {
        return testGeo;
    }

    public String getNum1()
    {
        return num1;
    }

    public String getSloc()
    {
        return sloc;
    }

    public String getLocServer()
    {
        return locServer;
    }

    public String getLocServer_Secure()
    {
        return locServer_Secure;
    }

    /**
     * Returns the android-specific feed URL field.
     */
    public String getPackagesFeedUrl()
    {
        return packagesFeedUrl_android;
    }

    public String getLocMobileServer()
    {
        return locMobileServer;
    }

    public String getLoginUrl()
    {
        return loginUrl;
    }

    public String getLoginUrl_iap()
    {
        return loginUrl_iap;
    }

    public NLMvpd[] getMvpd()
    {
        return mvpd;
    }

    public boolean getUseAdobePassStage()
    {
        return useAdobePassStage;
    }

    public void setUseAdobePassStage(boolean useAdobePassStage)
    {
        this.useAdobePassStage = useAdobePassStage;
    }

    public String getLocMVPDImages()
    {
        return locMVPDImages;
    }

    public String getLocMVPDValidationServer()
    {
        return locMVPDValidationServer;
    }

    public String getLocMVPDOtherProvider()
    {
        return locMVPDOtherProvider;
    }

    public String getBlackoutUrl()
    {
        return blackoutUrl;
    }

    public String getLocServer_Games()
    {
        return locServer_Games;
    }

    public String getLocServer_PP()
    {
        return locServer_PP;
    }

    /**
     * Returns the _android variant, which is a separate field from the one getLocServer_PP
     * returns.
     */
    public String getLocServer_PP_Android()
    {
        return locServer_PP_android;
    }

    public void setBlackoutUrl(String blackoutUrl)
    {
        this.blackoutUrl = blackoutUrl;
    }

    /**
     * A null argument is ignored and the current array is kept, so this setter cannot clear the
     * MVPD list.
     */
    public void setMvpd(NLMvpd[] mvpd)
    {
        if (mvpd != null)
            this.mvpd = mvpd;
    }
}
