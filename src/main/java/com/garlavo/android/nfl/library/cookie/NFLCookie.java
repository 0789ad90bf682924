/*
 * Adds a package-visible persistent flag, set through setPersistent, that NFLCookieDispatcher
 * reads in place of isPersistent().
 */
package com.garlavo.android.nfl.library.cookie;

import org.apache.http.impl.cookie.BasicClientCookie;

public class NFLCookie extends BasicClientCookie {
    boolean persistent;

    public NFLCookie(final String name, final String value) {
        super(name, value);
    }

    public void setPersistent(final boolean persistent) {
        this.persistent = persistent;
    }
}
