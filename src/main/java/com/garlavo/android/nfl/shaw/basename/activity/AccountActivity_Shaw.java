/*
 * Hosts an account panel view, keeps it current with account-change broadcasts, and routes the
 * panel's sign-in and hide requests. A sign-in request starts the sign-in activity for a result,
 * and onActivityResult hands the outcome back to the panel. The receiver is registered in onCreate
 * and unregistered in onDestroy. The result stays RESULT_CANCELED unless the panel asks to hide.
 */
package com.garlavo.android.nfl.shaw.basename.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.garlavo.android.nfl.basename.activity.NFLActivity;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.util.DeviceTypeHelper;
import com.garlavo.android.nfl.shaw.library.util.NFLDialogManager;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.basename.widget.AccountPanelView;
import com.garlavo.common.application.extra.Extras;

public class AccountActivity_Shaw extends NFLActivity
        implements AccountPanelView.OnSignInListener, AccountPanelView.OnHideListener {
    /**
     * Matched in onActivityResult so that only the sign-in activity's result reaches the panel.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private BroadcastReceiver mAccountReceiver;
    private AccountPanelView mAccountPanelView;

    @Override
    protected void onCreate(Bundle savedInstanceData) {
        super.onCreate(savedInstanceData);

        // Kept in a field so that onDestroy can unregister exactly this instance.
        registerReceiver(mAccountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mAccountPanelView != null) mAccountPanelView.onAccountChanged();
            }
        }, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));

        DeviceTypeHelper.setRequestOritationPortrait(this);
        // Default result, so leaving by back or by any other route reports cancellation; only
        // onRequestHide sets RESULT_OK.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.shaw_page_account);
        initComponent();
        // Sent once on each creation, after the panel has been set up.
        sendBroadcast(new Intent(Extras.key(K.MESSAGE.ACTION_CLOSED_MESSAGE)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            if (mAccountPanelView != null) {
                // The panel gets true only for RESULT_OK; a cancelled sign-in or any other code
                // counts as failure.
                mAccountPanelView.checkSignInResult(resultCode == RESULT_OK);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset stop a second unregister of the same receiver, which would
        // throw IllegalArgumentException.
        if (mAccountReceiver != null) {
            unregisterReceiver(mAccountReceiver);
            mAccountReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this screen directly; it asks for confirmation through a dialog.
        NFLDialogManager.showConfirmExitDialog(this, null);
    }

    @Override
    public void onRequestHide() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRequestSignIn() {
        Intent intent = new Intent(this, AccountSignInActivity_Shaw.class);
        // CLEAR_TOP returns to an existing sign-in activity in the task by closing the activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
    }

    private void initComponent() {
        mAccountPanelView = (AccountPanelView) findViewById(R.id.account_panel);
        mAccountPanelView.setOnSignInListener(this);
        mAccountPanelView.setOnHideListener(this);
        mAccountPanelView.setAnalyticsTracker(getAnalyticsTracker());
        // The first refresh shows the current account state without waiting for a broadcast.
        mAccountPanelView.onAccountChanged();
    }
}
