/*
 * Tablet sign-in flow with its own layout, answering the same fragment callbacks as the phone
 * version. Success finishes with RESULT_OK, and failure shows an alert whose button logs out.
 * Forgot password is pushed onto the back stack and is popped by either of its callbacks. Unlike
 * the phone version, back goes to mCurrentFragment first and never checks the back stack itself.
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

public class AccountSignInActivity_Shaw_Tablet extends NFLActivity
        implements AccountSignInFragment_Shaw.IShawAccountSigninEventsListener,
        AccountForgotFragment_Shaw.IForgetPasswordEventsListener,
        AccountSignoutDialogFragment.IAccountSignoutEventListener {

    private NFLFragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result for every exit except a successful sign-in.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.shaw_activity_signin_tablet);
        initComponent();
    }

    @Override
    public void onBackPressed() {
        // If the fragment declines back, or no fragment is set, the default handling in the
        // superclass runs.
        if (mCurrentFragment == null || !mCurrentFragment.onBackPressed()) {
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
            NFLDialogManager.showAlertDialog(this, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Logs out through the sign-out dialog fragment, then closes the alert.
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

    @Override
    public void onForgotPassword() {
        mCurrentFragment = new AccountForgotFragment_Shaw();
        mCurrentFragment.setArgumentsByActivity(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragments_container, mCurrentFragment);
        // Named entry that lets the forgot-password callbacks pop back to the sign-in fragment.
        ft.addToBackStack("ForgotPassword");
        ft.commit();
    }

    @Override
    public void onForgotPasswordCanceled() {
        // The guard avoids popping an empty stack when the forgot-password fragment was never
        // pushed.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onRequrePasswordSuccess() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    private void initComponent() {
        // Unlike in the phone activity, the sign-in fragment here gets no setArgumentsByActivity
        // call before it is placed.
        mCurrentFragment = new AccountSignInFragment_Shaw();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragments_container, mCurrentFragment);
        ft.commit();
    }
}
