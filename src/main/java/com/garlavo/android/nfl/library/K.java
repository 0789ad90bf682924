/*
 * Groups extra keys into nested enums, one per screen, receiver or feature, and each enum
 * implements ExtraKey so its constants can be used as extra keys. The class has no state or
 * methods. Callers qualify a key by its enum, as in K.ACCOUNT.USERNAME, so a constant name that
 * appears in several enums (ACTION, SEASON, WEEK, GAME) is still a separate constant of a separate
 * type in each.
 */
package com.garlavo.android.nfl.library;

import com.garlavo.common.application.extra.ExtraKey;

/**
 * Final and made only of nested types, so it serves purely as a namespace.
 */
public final class K {

    /**
     * A trailing comma after the last constant is legal Java, as in VIDEO and BLOCK.
     */
    public static enum DIALOG implements ExtraKey {
        MESSAGE,
    }

    public static enum FULL_SCREEN_PLAYER implements ExtraKey {
        FULL_SCREEN
    }

    public static enum FREEGAME implements ExtraKey {
        ACTION_SHOW_FREEGAME_VIEW,
        ACTION_SHOW_FREEGAME_PAGE,
        ACTION_NOTIFICATION
    }

    public static enum PACKAGEINFO implements ExtraKey {
        PACKAGES_INFO
    }

    public static enum FAVORITE_TEAMS_RECEIVER implements ExtraKey {
        ACTION
    }

    public static enum SCORES_RECEIVER implements ExtraKey {
        ACTION,
        SHOW_SCORE
    }

    public static enum ADOBE_PASS_RECEIVER implements ExtraKey {
        ACTION
    }

    public static enum PREGAME_READY_RECEIVER implements ExtraKey {
        ACTION,
        GAME
    }

    public static enum SHOW_ACCOUNT_PAGE_RECEIVER implements ExtraKey {
        ACTION,
        SHOW_PLAYOFF
    }

    public static enum ACCOUNT_RECEIVER implements ExtraKey {
        ACTION,
        SHOW_ACCOUNT_PAGE,
        SHOW_ACCOUNT_PACKAGES,
        SHOW_ACCOUNT_PURCHASE,
        PURCHASE_SKU,
        PLAY_VIDEO
    }

    /**
     * Keys for account screens, covering package details and sign-in fields together.
     */
    public static enum ACCOUNT implements ExtraKey {
        IS_FREE,
        TEAM_ABBR,
        PRODUCTS,
        PACKAGE_ID,
        PACKAGE_NAME,
        PACKAGE,
        USERNAME,
        PASSWORD,
        AUTO_SIGNIN
    }

    public static enum REDZONE_VIDEO implements ExtraKey {
        SEASON,
        WEEK
    }

    /**
     * This enum has a constant with its own name, referenced as K.MESSAGE.MESSAGE, distinct from
     * DIALOG.MESSAGE.
     */
    public static enum MESSAGE implements ExtraKey {
        MESSAGE,
        WEB_VIEW,
        ACTION_SHOW_ACCOUNT,
        SHOW_PACKAGES,
        SHOW_PURCHASE,
        SKU,
        ACTION_CLOSED_MESSAGE
    }

    public static enum VIDEO implements ExtraKey {
        URL,
        ACTION_STOP,
    }

    public static enum BLOCK implements ExtraKey {
        ACTION,
        BLOCK,
    }

    /**
     * GAME and GAME_ID are separate keys.
     */
    public static enum GAMES implements ExtraKey {
        GAME,
        SEASON,
        WEEK,
        GAME_ID
    }

    public static enum MAIN implements ExtraKey {
        HAS_VALID_LOCATION
    }

    public static enum TAB_BACKUP implements ExtraKey {
        CURRENT_TAB
    }
    
    public static enum CLOSEDCAPTION implements ExtraKey {
        ACTION
    }
}
