/*
 * Mutable holder carrying a single week value as an unchecked string.
 */
package com.garlavo.android.nfl.library.analytic.param;

public class MainParams {

    public String week;
}
