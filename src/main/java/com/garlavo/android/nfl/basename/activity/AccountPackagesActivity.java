/*
 * Phone screen that lists subscription packages through AccountPackagesFragment and opens
 * AccountSubscriptionActivity with the extras of the package the fragment picks. Every result that
 * comes back goes to the fragment as a success flag, and the fragment's completion event closes
 * this screen with RESULT_OK; any other way out leaves RESULT_CANCELED.
 */
package com.garlavo.android.nfl.basename.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.nfl.library.application.FontManager;
import com.garlavo.android.nfl.library.fragment.component.AccountPackagesFragment;
import com.garlavo.android.nfl.shaw.R;

public class AccountPackagesActivity extends NFLActivity implements AccountPackagesFragment.EventsListener {

    /**
     * 订阅请求
     */
    private static final int REQUEST_CODE_SUBSCRIPTION = 1;

    private AccountPackagesFragment mFragment;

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
        boolean isSuccess = resultCode == RESULT_OK;

        // The request code is not checked: any activity returning here, successful or not, is
        // reported to the fragment.
        mFragment.checkSubscribeResult(isSuccess);
    }

    @Override
    public void onSubscribe(Bundle extras) {
        Intent intent = new Intent(this, AccountSubscriptionActivity.class);
        // Extras from the fragment become the purchase screen's launch extras.
        intent.putExtras(extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_SUBSCRIPTION);
    }

    @Override
    public void onSubscribeCompleted() {
        setResult(RESULT_OK);
        finish();
    }

    private void initComponent() {
        Typeface defaultTypeface = FontManager.getInstance().getDefault();
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.SUBSCRIBE));
        title.setTypeface(defaultTypeface);

        // Close finishes with RESULT_CANCELED from onCreate, since a success would already have
        // finished through onSubscribeCompleted.
        findViewById(R.id.closed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFragment = new AccountPackagesFragment();
        mFragment.setArgumentsByActivity(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragments_container, mFragment).commit();
    }

}
