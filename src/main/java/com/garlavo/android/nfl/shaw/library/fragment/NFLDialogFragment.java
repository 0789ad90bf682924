/*
 * Shows a message in a dialog that cannot be cancelled. The text comes from the fragment arguments
 * set by newInstance, or from getMessage when there are no arguments.
 */
package com.garlavo.android.nfl.shaw.library.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;

public class NFLDialogFragment extends NFLBaseDialogFragment {
    /**
     * Used as the fragment tag when show adds the dialog.
     */
    private final static String TAG = "NFLDialogFragment";
    private TextView mMessage;


    /**
     * The message is stored in the fragment arguments, which the framework keeps when the fragment
     * is recreated.
     */
    public static NFLDialogFragment newInstance(String message){
        NFLDialogFragment fragment = new NFLDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(Extras.key(K.DIALOG.MESSAGE), message);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancellation is disabled on the fragment here and again on the builder and the dialog,
        // so neither back nor an outside touch closes it.
        this.setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message;
        Bundle bundle = this.getArguments();
        // Arguments exist when the fragment was made through newInstance; otherwise a subclass's
        // getMessage supplies the text, and the base version returns null.
        if(bundle != null){
            message = bundle.getString(Extras.key(K.DIALOG.MESSAGE));
        }
        else{
            message = this.getMessage();
        }

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        // Inflated without a parent, because the builder attaches the view to the dialog.
        View view = inflater.inflate(R.layout.nl_common_dialog, null, false);
        mMessage = (TextView) view.findViewById(R.id.dialog_message);
        mMessage.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setCancelable(false);
        builder.setView(view);

        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    public void show(FragmentManager manager) {
        this.show(manager, TAG);
    }

    public void setMessage(String message){
        // Works only after onCreateDialog has assigned mMessage.
        mMessage.setText(message);
    }

    protected String getMessage(){
        // Subclasses override this to supply the message when the fragment has no arguments.
        return null;
    }
}
