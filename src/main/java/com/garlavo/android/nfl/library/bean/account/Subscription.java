/*
 * Subscription record whose annotated fields are filled by the common parser while country, VIP
 * and mso are set through setters. Its type constants are the strings BaseAccount compares against
 * (TEAM and WEEKLY are reused there). The expiration is kept as the raw string and parsed again on
 * each getExpiration call.
 */
package com.garlavo.android.nfl.library.bean.account;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Subscription implements CommonParser.IXMLObject {

    public static final String PLAYOFFS = "PLAYOFFS";
    
    public static final String PLAYOFFSONLY = "PLAYOFFSONLY";
    
    public static final String MONTHLY = "MONTHLY";

    public static final String MSO = "MSO";

    public static final String SEASON = "SEASON";

    public static final String SEASON_PROMO = "SEASON_PROMO";

    public static final String SEASON_TRIAL = "SEASON_TRIAL";

    public static final String TEAM = "TEAM";

    public static final String WEEKLY = "WEEKLY";

    public static final String OFFSEASON = "OFFSEASON";

    /**
     * Both name fields are bound to the same "user" path.
     */
    @AutoFill(path = "user")
    private String userName;

    @AutoFill(path = "user")
    private String firstName;

    /**
     * The type is bound with "subscription" as a key, while team and expiration use it as a path.
     */
    @AutoFill(key = "subscription")
    private String type;
    
    @AutoFill(path = "subscription")
    private String team;
    
    /**
     * Has no annotation, so it is set only through setMso.
     */
    private String mso;

    /**
     * Bound with key "rz" under the "mso" path.
     */
    @AutoFill(key = "rz", path = "mso")
    private boolean redzone;

    @AutoFill(path = "subscription")
    private String expiration;

    /**
     * Country and VIP status have no annotation and are set only through their setters.
     */
    private String country;

    private boolean isVIP;

    public Subscription() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getMso() {
        return mso;
    }

    public void setMso(String mso) {
        this.mso = mso;
    }

    public boolean isRedzone() {
        return redzone;
    }

    public void setRedzone(boolean redzone) {
        this.redzone = redzone;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setVIP(boolean isVIP) {
        this.isVIP = isVIP;
    }

    public boolean isVIP() {
        return isVIP;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    /**
     * A new formatter is made on each call, so no formatter state is shared between calls. The
     * text is read as GMT with milliseconds required, so a value without the ".SSS" part fails to
     * parse. Parse errors and a null string both give null, and any text after the milliseconds is
     * ignored.
     */
    public Date getExpiration() {
        if (expiration != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                return sdf.parse(expiration);
            } catch (IllegalArgumentException e) {
            } catch (ParseException e) {
            }
        }
        return null;
    }
}
