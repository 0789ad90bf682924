/*
 * Hosts the tablet sign-in fragment in a container and turns its outcome into the activity result.
 * Success gives RESULT_OK; failure just finishes, leaving the RESULT_CANCELED set at creation.
 * Back presses go to the fragment first.
 */
package com.garlavo.android.nfl.basename.activity;

import android.os.Bundle;

import com.garlavo.android.nfl.library.fragment.component.AdobepassSignInFragment_Tablet;
import com.garlavo.android.nfl.shaw.R;

public class AdobeLoginActivity_Tablet extends NFLActivity implements AdobepassSignInFragment_Tablet.EventsListener {

    private AdobepassSignInFragment_Tablet mAdobeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default result, so closing by back or by failure reports a cancel to the caller.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.page_account_tablet);

        initComponent();
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it handled back itself; only otherwise does the activity
        // close.
        if (!mAdobeFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void initComponent() {
        mAdobeFragment = new AdobepassSignInFragment_Tablet();
        mAdobeFragment.setArgumentsByActivity(this);
        // The launching intent's extras become the fragment's arguments.
        mAdobeFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragments_container, mAdobeFragment).commit();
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
}
