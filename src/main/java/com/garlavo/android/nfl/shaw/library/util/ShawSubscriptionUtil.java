/*
 * Decides whether the current account needs a preview or subscription prompt, and shows it.
 * showDialog checks the account's subscription and its remaining preview time, then shows either
 * the subscription dialog or the free-preview dialog. On their confirming button, both dialogs
 * change the account's preview state and broadcast the account action with SHOW_ACCOUNT_PAGE set
 * to true.
 */
package com.garlavo.android.nfl.shaw.library.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.DialogHelper;

public class ShawSubscriptionUtil {
    private ShawSubscriptionUtil() {
    }

    /**
     * Returns true only when a dialog was shown, which requires a non-null context and account, no
     * subscription, and a remaining preview time of exactly -1 or 0. Any other remaining time,
     * such as 5000, shows nothing and returns false. Among the cases that show a dialog, a
     * strictly expired preview gets the subscription dialog and every other case gets the
     * free-preview offer.
     */
    public static boolean showDialog(final Context context) {
        boolean alertShow = false;
        if (context == null) {

        } else {
            BaseAccount account = NFLAccountManager.getAccount();
            if (account == null) {

            } else {
                if (account.hasSubscription()) {

                } else {
                    long milliseconds = account.remainingPreviewMillis();
                    if (milliseconds != -1 && milliseconds != 0) {

                    } else {
                        if (account.isStrictPreviewExpired(context)) {
                            showSubscriptionDialog(context);
                        } else {
                            showFreePreviewDialog(context);
                        }
                        alertShow = true;
                    }
                }
            }
        }
        return alertShow;
    }

    /**
     * The single OK button ends the preview on the CustomData account and then broadcasts. This
     * requires a current CustomData that holds an account.
     */
    public static void showSubscriptionDialog(final Context context) {
        DialogHelper.showAlertDialog(context,
                R.string.SHAW_SUBSCRIPTION_TITLE,
                R.string.SHAW_PREVIEW_EXPIRED_SUBSCRIBE_NOW,
                false,
                new int[] {R.string.SHAW_SUBSCRIPTION_OK},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CustomData.getCurrentInstance().getAccount().endPreview();
                        Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
                        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
                        context.sendBroadcast(intent);
                    }
                });
    }

    public static void showFreePreviewDialog(final Context context) {
        DialogHelper.showAlertDialog(context,
                R.string.SHAW_SUBSCRIPTION_TITLE,
                R.string.SHAW_PREVIEW_NOW,
                false,
                new int[] {R.string.SHAW_SUBSCRIPTION_START_PREVIEW, R.string.SHAW_SUBSCRIPTION_NO_THANKS},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only clicks reporting BUTTON_POSITIVE start the preview and broadcast;
                        // any other button only dismisses the dialog.
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            NFLAccountManager.getAccount().startPreview(context);
                            Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
                            intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
                            context.sendBroadcast(intent);
                        }
                    }
                });
    }
}
