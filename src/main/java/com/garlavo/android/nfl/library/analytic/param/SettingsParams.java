/*
 * Holder for a settings-area analytics event. The int type, one of the codes 0 to 8, is fixed by
 * the constructor. The favorite team and the score-display flag stay mutable and are set
 * afterwards as needed.
 */
package com.garlavo.android.nfl.library.analytic.param;

public class SettingsParams {

    public static final int TYPE_TERMS_CONDITIONS = 0;
    public static final int TYPE_PRIVACY_POLICY = 1;
    public static final int TYPE_SETTINGS = 2;
    public static final int TYPE_FAVORATE_SELECTED = 3;
    public static final int TYPE_MY_ACCOUNT = 4;
    public static final int TYPE_SIGN_OUT = 5;
    public static final int TYPE_SCORES = 6;
    public static final int TYPE_FAVORATE = 7;
    public static final int TYPE_HELP = 8;
    public String favoriteTeam;
    public final int type;
    public boolean displayScore;

    public SettingsParams(int type) {
        this.type = type;
    }
}
