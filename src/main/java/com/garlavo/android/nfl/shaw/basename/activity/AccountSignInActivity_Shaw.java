/*
 * Runs the phone sign-in flow in a single fragment container. The sign-in fragment is the base
 * screen, and a forgot-password fragment is pushed onto the back stack when asked for. The
 * fragments report back through the listener methods. Success sets RESULT_OK and finishes, while
 * failure shows an alert whose button logs out through the sign-out dialog fragment.
 * mCurrentFragment is set whenever a fragment is placed and is read only by onBackPressed.
 */
package com.garlavo.android.nfl.shaw.basename.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.garlavo.android.nfl.basename.activity.NFLActivity;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.fragment.AccountForgotFragment_Shaw;
import com.garlavo.android.nfl.shaw.library.fragment.AccountSignInFragment_Shaw;
import com.garlavo.android.nfl.shaw.library.fragment.AccountSignoutDialogFragment;
import com.garlavo.android.nfl.shaw.library.util.NFLDialogManager;

public class AccountSignInActivity_Shaw extends NFLActivity
        implements AccountSignInFragment_Shaw.IShawAccountSigninEventsListener,
        AccountForgotFragment_Shaw.IForgetPasswordEventsListener,
        AccountSignoutDialogFragment.IAccountSignoutEventListener {

    private NFLFragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result, so canceling or backing out reports cancellation; only a successful
        // sign-in replaces it.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.shaw_activity_signin);
        initComponent();
    }

    @Override
    public void onBackPressed() {
        // Order matters: a pushed forgot-password screen is popped first, and only when the stack
        // is empty may the fragment consume back before the activity itself closes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (mCurrentFragment == null || !mCurrentFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSignoutCallBack(boolean success) {
        // do nothing.
    }

    @Override
    public void onSigninCallBack(boolean success, String msg, boolean autoSignout) {
        if (success) {
            setResult(RESULT_OK);
            finish();
        } else {
            // The alert shows msg from the fragment, and its button logs out before the dialog is
            // closed.
            NFLDialogManager.showAlertDialog(this, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AccountSignoutDialogFragment.logout(getSupportFragmentManager());
                    dialog.cancel();
                }
            });
        }
    }

    @Override
    public void onSignInCanceled() {
        // Finishes with the RESULT_CANCELED set in onCreate.
        finish();
    }

    // AccountForgotFragment_Shaw.IForgetPasswordEventsListener start
    @Override
    public void onRequrePasswordSuccess() {
        // Both forgot-password outcomes return to the sign-in fragment by popping the transaction
        // pushed in onForgotPassword; the guard skips the pop when nothing was pushed.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onForgotPasswordCanceled() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }
    // AccountForgotFragment_Shaw.IForgetPasswordEventsListener end

    @Override
    public void onForgotPassword() {
        mCurrentFragment = new AccountForgotFragment_Shaw();
        mCurrentFragment.setArgumentsByActivity(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragments_container, mCurrentFragment);
        // Pushed so that back or either forgot-password callback can pop it and restore the
        // sign-in fragment.
        ft.addToBackStack("ForgotPassword");
        ft.commit();
    }

    private void initComponent() {
        mCurrentFragment = new AccountSignInFragment_Shaw();
        mCurrentFragment.setArgumentsByActivity(this);
        // Not added to the back stack, so the sign-in fragment stays as the base screen that back
        // falls through to.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragments_container, mCurrentFragment);
        ft.commit();
    }
}
