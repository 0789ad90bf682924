/*
 * Static helpers that build and show alert dialogs: a plain message alert, account block messages
 * chosen by a code, two no-access alerts, and an exit confirmation that finishes the activity.
 * Each builds its dialog with AlertDialog.Builder or DialogHelper and shows it at once. Only
 * setBlockDialog returns the dialog to its caller.
 */
package com.garlavo.android.nfl.shaw.library.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.util.DialogHelper;

public class NFLDialogManager {

    private NFLDialogManager() {
    }

    public static void showAlertDialog(final Context context, final String message) {
        // The default listener only cancels the dialog when OK is pressed.
        showAlertDialog(context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });
    }

    public static void showAlertDialog(final Context context, final String message, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.ALERT_DIALOG_TITLE_ALERT));
        builder.setMessage(message);
        // The OK label is a literal string here, while the other dialogs take it from a string
        // resource.
        builder.setPositiveButton("OK", listener);
        builder.create().show();
    }

    public static AlertDialog setBlockDialog(Context context, int accountCode, DialogInterface.OnClickListener listener,
                                             DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.ALERT_DIALOG_TITLE_ALERT);
        // Code 1 shows the no-access message and code 2 the blackout message; any other code
        // throws before the dialog is shown.
        if (accountCode == 1) {
            dialog.setMessage(R.string.ACCOUNT_ERROR_NO_ACCESS);
        } else if (accountCode == 2)
            dialog.setMessage(R.string.ACCOUNT_ERROR_BLACKOUT);
        else
            throw new IllegalArgumentException("Error accountCode.");

        // The OK label sits on the negative button, so the listener receives BUTTON_NEGATIVE as
        // which.
        dialog.setNegativeButton(R.string.ALERT_DIALOG_BUTTON_OK, listener);
        dialog.setOnCancelListener(cancelListener);
        // show() displays the dialog and returns it, which lets the caller dismiss it later.
        return dialog.show();
    }

    public static void showNoAccessAlert(final Context context) {
        if (context != null) {
            // Delegates to DialogHelper with a single OK button and no click listener.
            DialogHelper.showAlertDialog(context, R.string.VIDEO_NO_SUBSCRIPTION_ALERT_TITLE, R.string.VIDEO_NO_SUBSCRIPTION_CONTENT, true,
                new int[]{R.string.ALERT_DIALOG_BUTTON_OK}, null);
        }
    }

    /**
     * 无账户时弹出的提示框
     */
    public static void showNoAccessAlert(final Context context, String msgID) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.ALERT_DIALOG_TITLE_ALERT);
            // msgID is used as the message text itself, not looked up as a resource.
            builder.setMessage(msgID);
            builder.setPositiveButton(R.string.ALERT_DIALOG_BUTTON_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            builder.show();
        }
    }

    /**
     * @param activity The activity need to show confirm exit dialog.
     * @param callback The cancel callback; when null the cancel button only closes the dialog.
     */
    public static void showConfirmExitDialog(final Activity activity, final Runnable callback) {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setIcon(android.R.drawable.ic_dialog_alert);
        ad.setTitle(R.string.ALERT_DIALOG_TITLE_ALERT);
        ad.setMessage(R.string.ALERT_DIALOG_CONFIRM_EXIT);
        ad.setPositiveButton(R.string.ALERT_DIALOG_BUTTON_EXIT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The exit button finishes the given activity.
                activity.finish();
            }
        });

        // With a callback, the callback runs both from the cancel button and when the dialog is
        // cancelled, for example by the back key, so either way of leaving without exiting reaches
        // the caller.
        if (callback != null) {
            ad.setNegativeButton(R.string.ALERT_DIALOG_BUTTON_CANCEL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    callback.run();
                }
            });
            ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    callback.run();
                }
            });
        } else {
            ad.setNegativeButton(R.string.ALERT_DIALOG_BUTTON_CANCEL, null);
        }
        ad.show();
    }
}
