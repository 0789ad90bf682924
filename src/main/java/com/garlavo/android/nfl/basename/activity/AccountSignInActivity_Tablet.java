/*
 * Tablet sign-in screen that hosts AccountSignInFragment_Tablet and finishes on its success,
 * failure or cancel events, with RESULT_OK only on success. The layout comes from getLayout, which
 * a subclass can override to reuse this behaviour on another page.
 */
package com.garlavo.android.nfl.basename.activity;

import android.os.Bundle;

import com.garlavo.android.nfl.library.fragment.component.AccountSignInFragment_Tablet;
import com.garlavo.android.nfl.shaw.R;

public class AccountSignInActivity_Tablet extends NFLActivity implements AccountSignInFragment_Tablet.EventsListener {

    private AccountSignInFragment_Tablet mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        setContentView(getLayout());
        initComponent();
    }

    protected int getLayout() {
        return R.layout.page_account_sign_in_tablet;
    }

    @Override
    public void onBackPressed() {
        if (!mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSignInSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSignInFailed() {
        finish();
    }

    @Override
    public void onSignInCanceled() {
        // Cancel and failure finish the same way, so the caller cannot tell them apart by result
        // code.
        finish();
    }

    private void initComponent() {
        mFragment = new AccountSignInFragment_Tablet();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragments_container, mFragment).commit();
    }
}
