/*
 * Sorts each cookie into bucket 1 or 2: an NFLCookie by its own persistent field, any other cookie
 * by isPersistent().
 */
package com.garlavo.android.nfl.library.cookie;

import com.garlavo.common.connection.cookie.CookieDispatcher;

import org.apache.http.cookie.Cookie;

public class NFLCookieDispatcher implements CookieDispatcher {
    @Override
    public int dispatch(final Cookie cookie) {
        // 1 for session cookies, 2 for persistent ones
        return (cookie instanceof NFLCookie ? !((NFLCookie) cookie).persistent : !cookie.isPersistent()) ? 1 : 2;
    }
}
