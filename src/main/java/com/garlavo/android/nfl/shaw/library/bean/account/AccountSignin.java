/*
 * Holds a parsed sign-in reply: a result code, user name, given name and VIP flag, filled through
 * the common parser's IXMLObject contract, while url is set by the caller.
 */
package com.garlavo.android.nfl.shaw.library.bean.account;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class AccountSignin implements CommonParser.IXMLObject {
    /**
     * Marked ignored for the parser, so it stays null until setUrl is called.
     */
    @AutoFill(ignore = true)
    private String url;
    private String code;
    @AutoFill(path = "data")
    private String userName;
    @AutoFill(path = "data")
    private String givenName;
    @AutoFill(path = "data")
    private boolean isVIP;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCode() {
        return code;
    }

    public String getUserName() {
        return userName;
    }


    public String getGivenName() {
        return givenName;
    }

    public boolean isVIP() {
        return isVIP;
    }
}
