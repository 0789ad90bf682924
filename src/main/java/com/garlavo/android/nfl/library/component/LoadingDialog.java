/*
 * Shows a non-cancellable progress dialog whose message is passed in through the fragment's
 * argument bundle.
 */
package com.garlavo.android.nfl.library.component;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garlavo.android.nfl.library.K;
import com.garlavo.common.application.extra.Extras;

public class LoadingDialog extends DialogFragment {
    /**
     * Keeping the message in the arguments rather than a field lets it survive the fragment being
     * recreated by the system.
     */
    public static DialogFragment newInstance(String message) {
        DialogFragment f = new LoadingDialog();

        Bundle args = new Bundle();
        args.putString(Extras.key(K.DIALOG.MESSAGE), message);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString(Extras.key(K.DIALOG.MESSAGE));

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);

        // Cancelable is set on the fragment as well as the dialog, because a DialogFragment
        // applies its own flag to the dialog it shows.
        setCancelable(false);

        return dialog;
    }
}
