/*
 * Phone purchase screen that shows AccountSubscriptionFragment and, on a successful subscription,
 * opens AccountSubscriptionResultActivity as a confirmation step. This activity finishes with
 * RESULT_OK only when that confirmation returns RESULT_OK, so its caller sees success only after
 * both steps.
 */
package com.garlavo.android.nfl.basename.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.nfl.library.application.FontManager;
import com.garlavo.android.nfl.library.fragment.component.AccountSubscriptionFragment;
import com.garlavo.android.nfl.shaw.R;

public class AccountSubscriptionActivity extends NFLActivity implements AccountSubscriptionFragment.EventsListener {

    private static final int REQUEST_CODE_SUCCESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        setContentView(R.layout.page_account);
        initComponent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SUCCESS:
                // A confirmation that returns without RESULT_OK leaves this screen open with its
                // default RESULT_CANCELED.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }


    @Override
    public void onSubscribeSuccess() {
        Intent intent = new Intent(this, AccountSubscriptionResultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The confirmation screen sets RESULT_OK as soon as it is created, so closing it by any
        // route it offers brings this activity down with success.
        startActivityForResult(intent, REQUEST_CODE_SUCCESS);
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

        AccountSubscriptionFragment fragment = new AccountSubscriptionFragment();
        fragment.setArgumentsByActivity(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragments_container, fragment).commit();
    }

}
