/*
 * Holds, as public mutable fields with no logic, an inflater, a season, an id, title prefix and
 * suffix text, and a DateFormat.
 */
package com.garlavo.android.nfl.library.adapter.bean;

import android.view.LayoutInflater;

import java.text.DateFormat;

public class RedzoneContext {

    public LayoutInflater layoutInflater;

    public String season;

    public String titlePrefix;

    public String titleSuffix;

    public String id;

    public DateFormat dateFormat;
}
