/*
 * Shows the closed caption settings screen as a frameless dialog fragment and reports the user's
 * choice through OnClosedCaptionChanged. Its view wraps an inner dialog layout. Once the view
 * exists, it wires the close, reset and OK buttons and places a ClosedCaptionSettingsFragment as a
 * child, which does the actual reset and save. Without a listener set through
 * setClosedCaptionListener, clicks and configuration changes only dismiss it. It can be shown as a
 * dialog through show or embedded by a hosting activity.
 */
package com.garlavo.android.nfl.library.ui.cc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.shaw.R;

public class ClosedCaptionDialogFragment extends DialogFragment {

    /**
     * Used both as the dialog's tag in show and as the tag of the child settings fragment.
     */
    private static final String TAG = ClosedCaptionSettingsFragment.class.getSimpleName();

    public static ClosedCaptionDialogFragment newInstance() {
        ClosedCaptionDialogFragment dialog = new ClosedCaptionDialogFragment();

        return dialog;
    }

    public ClosedCaptionDialogFragment() {
        setCancelable(true);
        setStyle(STYLE_NO_FRAME, getTheme());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the outer layout and adds the inner dialog content into its
        // cc_dialog_container. The buttons that initComponent looks up come from this combined
        // view tree.
        View root = inflater.inflate(R.layout.cc_fragment_closedpation, container, false);

        ViewGroup vg = (ViewGroup) root.findViewById(R.id.cc_dialog_container);
        View view = inflater.inflate(R.layout.cc_inflate_closedcaption_dialog, vg, false);
        vg.addView(view);

        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnDismissListener(mOnDismissListener);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog is dismissed on every configuration change, and the listener is asked to
        // recreate it, so a fresh instance is built for the new configuration.
        dismiss();
        if (mOnClosedCaptionChanged != null) {
            mOnClosedCaptionChanged.onRequestRestartClosedCaptionSetting();
        }
    }

    private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {

        }
    };

    private OnClosedCaptionChanged mOnClosedCaptionChanged;
    private ClosedCaptionSettingsFragment mFragment;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Close dismisses before notifying, while reset and OK take their result from the
            // settings fragment and notify before dismissing. mFragment is set only once
            // initComponent has run, which happens when the view is created.
            switch (v.getId()) {
                case R.id.cc_closed:
                    dismiss();
                    if (mOnClosedCaptionChanged != null) {
                        mOnClosedCaptionChanged.onRequestClosedCaptionDismiss();
                    }
                    break;
                case R.id.cc_reset: {
                    Configuraion.CC result = mFragment.reset();
                    if (mOnClosedCaptionChanged != null) {
                        mOnClosedCaptionChanged.onClosedCaptionChanged(result);
                    }
                    dismiss();
                    break;
                }
                case R.id.cc_ok: {
                    Configuraion.CC result = mFragment.save();
                    if (mOnClosedCaptionChanged != null) {
                        mOnClosedCaptionChanged.onClosedCaptionChanged(result);
                    }
                    dismiss();
                    break;
                }
            }
        }
    };

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    public void setClosedCaptionListener(OnClosedCaptionChanged listener) {
        mOnClosedCaptionChanged = listener;
    }

    public interface OnClosedCaptionChanged {
        void onClosedCaptionChanged(Configuraion.CC config);

        void onRequestRestartClosedCaptionSetting();

        void onRequestClosedCaptionDismiss();
    }

    private void initComponent(View view) {
        view.findViewById(R.id.cc_closed).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.cc_reset).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.cc_ok).setOnClickListener(mOnClickListener);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        mFragment = new ClosedCaptionSettingsFragment();
        // The child receives this fragment's arguments unchanged, and newInstance sets none.
        mFragment.setArguments(getArguments());
        ft.replace(R.id.cc_settings_container, mFragment, TAG).commit();
    }
}
