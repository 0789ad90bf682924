/*
 * Shows a playoff upsell dialog at most once per day, and only when the config flag, the account's
 * upsell need and its package list all allow it. promptPlayoff checks needPromptPlayoff, records
 * the current time in SettingsUtil, then shows the dialog. Accepting the dialog broadcasts a
 * request to open the account page on the playoff offer.
 */
package com.garlavo.android.nfl.library.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.account.NFLPackages;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlayoffUtil {
    private static final String PLAYOFF_PACKAGE = "PLAYOFFS";
    private static final long PROMPT_PLAYOFF_DURATION = TimeUnit.DAYS.toMillis(1);

    public static void promptPlayoff(final Context context) {
        if (!needPromptPlayoff(context)) {
            return;
        }

        // The time is saved before the dialog is shown, so the one-day wait applies however the
        // dialog is dismissed.
        SettingsUtil.setPromptPlayoffTime(context, System.currentTimeMillis());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(0);
        builder.setTitle(R.string.PLAYOFF_ARE_YOU_READY);
        builder.setMessage(R.string.PLAYOFF_AROUND_THE_COMER);
        builder.setPositiveButton(R.string.PLAYOFF_GETPALYOFF, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Extras.key(K.SHOW_ACCOUNT_PAGE_RECEIVER.ACTION));
                intent.putExtra(Extras.key(K.SHOW_ACCOUNT_PAGE_RECEIVER.SHOW_PLAYOFF), true);
                context.sendBroadcast(intent);
            }
        });
        // Cancelling only closes the dialog.
        builder.setNegativeButton(R.string.ACCOUNT_SUB_PROMPT_DLG_BUTTON_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * The checks run in order, and any failing one returns false: a null context, the
     * showPlayoffsUpsell config value, the account's needPlayoffUpsell, the wait since the last
     * prompt, then the package list.
     */
    private static boolean needPromptPlayoff(Context context) {
        if (context == null) {
            return false;
        }

        boolean show = ParseUtil.parseBoolean(ConfigManager.getValue("showPlayoffsUpsell"));
        if (!show) {
            return false;
        }

        CustomData customData = CustomData.getCurrentInstance();
        BaseAccount account = customData.getAccount();
        if (!account.needPlayoffUpsell()) {
            return false;
        }

        long lastShow = SettingsUtil.getPromptPlayoffTime(context);
        long now = System.currentTimeMillis();
        // A stored time of zero or less means the prompt was never shown. If it was shown at 10:00
        // and is checked at 09:00 the next day, 23 hours have passed, under the one-day limit, so
        // there is no prompt.
        if (lastShow > 0 && now - lastShow < PROMPT_PLAYOFF_DURATION) {
            return false;
        }

        // The prompt needs a package whose SKU is PLAYOFFS in any case; a null list or null
        // entries count as none.
        ArrayList<NFLPackages.NFLPackage> packagesList = account.getPackagesList();
        boolean hasPlayoff = false;
        if (packagesList != null) {
            for (NFLPackages.NFLPackage pack : packagesList) {
                if (null == pack) {
                    continue;
                }
                if (PLAYOFF_PACKAGE.equalsIgnoreCase(pack.getSku())) {
                    hasPlayoff = true;
                    break;
                }
            }
        }
        return hasPlayoff;
    }
}
