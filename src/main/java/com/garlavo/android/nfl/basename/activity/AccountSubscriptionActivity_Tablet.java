/*
 * Tablet purchase screen that passes its launch extras, such as the package info sent by the
 * package page, to AccountSubscriptionFragment_Tablet as arguments, and finishes with RESULT_OK on
 * the fragment's success event or with the default RESULT_CANCELED on cancel.
 */
package com.garlavo.android.nfl.basename.activity;

import android.os.Bundle;

import com.garlavo.android.nfl.library.fragment.component.AccountSubscriptionFragment_Tablet;
import com.garlavo.android.nfl.shaw.R;

public class AccountSubscriptionActivity_Tablet extends NFLActivity implements AccountSubscriptionFragment_Tablet.EventsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        setContentView(R.layout.page_account_tablet);
        initComponent();
    }

    @Override
    public void onSubscribeSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSubscribeCanceled() {
        finish();
    }

    private void initComponent() {
        AccountSubscriptionFragment_Tablet fragment = new AccountSubscriptionFragment_Tablet();
        // The fragment reads everything it needs from these arguments; no setArgumentsByActivity
        // call is made.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragments_container, fragment).commit();
    }

}
