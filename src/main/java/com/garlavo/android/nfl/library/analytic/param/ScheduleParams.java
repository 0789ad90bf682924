/*
 * Mutable holder for the schedule screen's week, stored as text.
 */
package com.garlavo.android.nfl.library.analytic.param;

public class ScheduleParams {

    public String week;
}
