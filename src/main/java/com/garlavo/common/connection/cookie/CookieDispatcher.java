/*
 * Hook the service calls once per cookie; the number it returns alone decides which clearCookies
 * call removes that cookie.
 */
package com.garlavo.common.connection.cookie;

import org.apache.http.cookie.Cookie;

/**
 * Sorts the cookies of {@code HttpDataService}: 1 for a session cookie, which
 * {@code clearCookies(false)} drops, 2 for a persistent one, which only {@code clearCookies(true)}
 * drops.
 */
public interface CookieDispatcher {

    int dispatch(Cookie cookie);
}
