/*
 * Builds and shows AlertDialogs and ProgressDialogs from titles, messages and button labels, and
 * attaches the click and dismiss handlers that finish the activity, open a link or run a caller's
 * Runnable. Each method shows its dialog at once. Only the progress dialog is handed back, since
 * the caller must dismiss it when its work ends.
 */
package com.garlavo.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The application's alert, error, link, message and progress dialogs.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Up to three buttons, positive, negative and neutral in the order of {@code buttonTextRes}.
     */
    public static void showAlertDialog(Context context, int titleRes, int messageRes, boolean cancelable,
            int[] buttonTextRes, DialogInterface.OnClickListener listener) {
        // The same listener gets every button; its which argument (BUTTON_POSITIVE,
        // BUTTON_NEGATIVE or BUTTON_NEUTRAL) tells them apart.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(titleRes).setMessage(messageRes)
                .setCancelable(cancelable);
        // A null or empty array gives a dialog with no buttons; entries past the third are
        // ignored.
        if (buttonTextRes != null) {
            if (buttonTextRes.length > 0) {
                builder.setPositiveButton(buttonTextRes[0], listener);
            }
            if (buttonTextRes.length > 1) {
                builder.setNegativeButton(buttonTextRes[1], listener);
            }
            if (buttonTextRes.length > 2) {
                builder.setNeutralButton(buttonTextRes[2], listener);
            }
        }
        builder.show();
    }

    /**
     * An error the application cannot go on after: the button finishes the activity.
     */
    public static void showErrorDialog(final Activity activity, String title, String message, String button) {
        // Not cancelable, so the back key can't close the dialog without finishing the activity.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    /**
     * The positive button opens {@code link}; with {@code finish}, either button also finishes the
     * activity.
     */
    public static void showLinkDialog(final Activity activity, String title, String message, String positive,
            String negative, final String link, final boolean finish) {
        // Not cancelable: with finish set, the two buttons are the only ways out and both end the
        // activity.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        } catch (RuntimeException e) {
                            // no application can open the link
                        }
                        // A failed open still reaches this check, so the activity ends either way
                        // when finish is set.
                        if (finish) {
                            activity.finish();
                        }
                    }
                }).setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finish) {
                            activity.finish();
                        }
                    }
                }).show();
    }

    /**
     * {@code onClose} runs once the user has closed the dialog, by its button or by going back.
     */
    public static void showMessageDialog(Activity activity, String title, String message, String button,
            final Runnable onClose) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(button, null).create();
        // A dismiss listener rather than a click listener: it fires for the button, the back key
        // and a dismiss made from code, once per dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onClose != null) {
                    onClose.run();
                }
            }
        });
        dialog.show();
    }

    /**
     * The cancel button dismisses the dialog and runs {@code onCancel}.
     */
    public static ProgressDialog showProgressDialog(Activity activity, String title, String message,
            String cancelButton, boolean cancelable, boolean indeterminate, boolean cancelOnTouchOutside,
            final Runnable onCancel) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setIndeterminate(indeterminate);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // Without a cancel button the dialog has no button at all; it then closes only by back or
        // an outside touch, when allowed, or by the caller dismissing the returned dialog.
        if (cancelButton != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Here dialog is the listener's parameter, the same progress dialog; onCancel
                    // runs only from this button, not when back or an outside touch cancels the
                    // dialog.
                    dialog.dismiss();
                    if (onCancel != null) {
                        onCancel.run();
                    }
                }
            });
        }
        dialog.show();
        return dialog;
    }
}
