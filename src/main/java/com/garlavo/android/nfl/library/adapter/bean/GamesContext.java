/*
 * Carries, as public mutable fields with no logic of their own, an inflater, normal and winner
 * color state lists, period texts, one Game with its season and week, and boolean flags for
 * display and access state.
 */
package com.garlavo.android.nfl.library.adapter.bean;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;

import com.garlavo.android.nfl.library.bean.game.Game;

public class GamesContext {

    public LayoutInflater layoutInflater;
    public ColorStateList colorStateList_Normal;
    public ColorStateList colorStateList_Winner;
    public String[] periodTexts;
    public boolean isVip;
    public String redzoneFormat;
    public Game game;
    public boolean selectable;
    public boolean showScores;
    public boolean isGbBlackout;
    public boolean isWatchingFreeGame;
    public String season;
    public int week;
}
