/*
 * Phone sign-in screen that hosts AccountSignInFragment under the sign-in title with a close
 * button. The fragment reports the outcome: success finishes with RESULT_OK, and failure finishes
 * with the RESULT_CANCELED set in onCreate, which AccountActivity passes to its fragment as a
 * failed sign-in.
 */
package com.garlavo.android.nfl.basename.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.nfl.library.application.FontManager;
import com.garlavo.android.nfl.library.fragment.component.AccountSignInFragment;
import com.garlavo.android.nfl.shaw.R;

public class AccountSignInActivity extends NFLActivity implements AccountSignInFragment.EventsListener {

    private AccountSignInFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        setContentView(R.layout.page_account);
        initComponent();
    }

    @Override
    public void onBackPressed() {
        // The fragment may consume Back; only when it returns false does the activity close.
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
        // Failure leaves the result as RESULT_CANCELED, the same as the close button.
        finish();
    }

    private void initComponent() {
        Typeface defaultTypeface = FontManager.getInstance().getDefault();
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.SIGNIN_REGISTER));
        title.setTypeface(defaultTypeface);

        findViewById(R.id.closed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFragment = new AccountSignInFragment();
        mFragment.setArgumentsByActivity(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragments_container, mFragment).commit();
    }

}
