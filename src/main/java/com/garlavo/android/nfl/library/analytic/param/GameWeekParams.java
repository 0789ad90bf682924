/*
 * Mutable holder carrying only the selected week, kept as text.
 */
package com.garlavo.android.nfl.library.analytic.param;

public class GameWeekParams {

    public String week;
}
