/*
 * Hosts ClosedCaptionDialogFragment inside the cc_container layout and turns its callbacks into
 * the activity result. The result starts as RESULT_CANCELED and becomes RESULT_OK only when a
 * caption setting is saved or reset. Dismissing or going back finishes with the cancelled result.
 */
package com.garlavo.android.nfl.library.ui.cc;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.garlavo.android.nfl.shaw.R;

public class ClosedCaptionActivity extends FragmentActivity {

    private ClosedCaptionDialogFragment.OnClosedCaptionChanged mOnClosedCaptionChanged = new ClosedCaptionDialogFragment.OnClosedCaptionChanged() {
        @Override
        public void onRequestRestartClosedCaptionSetting() {
            // A configuration change makes the fragment dismiss itself and ask for this restart.
            // The new instance has no listener of its own, so it is wired again before it replaces
            // the old one in the container.
            ClosedCaptionDialogFragment dialogFragment = ClosedCaptionDialogFragment.newInstance();
            dialogFragment.setClosedCaptionListener(mOnClosedCaptionChanged);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.cc_container, dialogFragment);
            ft.commit();
        }

        @Override
        public void onRequestClosedCaptionDismiss() {
            finish();
        }

        @Override
        public void onClosedCaptionChanged(Configuraion.CC config) {
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setResult(RESULT_CANCELED);

        setContentView(R.layout.cc_activity_closedcaption);

        ClosedCaptionDialogFragment dialogFragment = ClosedCaptionDialogFragment.newInstance();
        dialogFragment.setClosedCaptionListener(mOnClosedCaptionChanged);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.cc_container, dialogFragment);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
