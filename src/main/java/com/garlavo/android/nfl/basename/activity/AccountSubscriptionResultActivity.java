/*
 * Confirmation page shown after a phone purchase, hosting AccountSubscriptionResultFragment under
 * the subscribe title. Its result is RESULT_OK from the start, so whether the user confirms
 * through the fragment or taps close, AccountSubscriptionActivity receives success and closes too.
 */
package com.garlavo.android.nfl.basename.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.nfl.library.application.FontManager;
import com.garlavo.android.nfl.library.fragment.component.AccountSubscriptionResultFragment;
import com.garlavo.android.nfl.shaw.R;

public class AccountSubscriptionResultActivity extends NFLActivity implements AccountSubscriptionResultFragment.EventsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any UI, so every exit from this page, including Back and the close button,
        // reports RESULT_OK.
        setResult(RESULT_OK);
        setContentView(R.layout.page_account);
        initComponent();
    }

    @Override
    public void onConfirmed() {
        finish();
    }

    private void initComponent() {
        Typeface defaultTypeface = FontManager.getInstance().getDefault();
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.SUBSCRIBE));
        title.setTypeface(defaultTypeface);

        findViewById(R.id.closed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AccountSubscriptionResultFragment fragment = new AccountSubscriptionResultFragment();
        fragment.setArgumentsByActivity(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragments_container, fragment).commit();
    }

}
