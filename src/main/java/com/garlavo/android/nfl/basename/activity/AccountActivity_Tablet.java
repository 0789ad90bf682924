/*
 * Tablet account screen that hosts AccountFragment_Tablet, hands it the activity's launch extras,
 * and turns its events into sign-in, package, purchase and free-game activities started for a
 * result. Results come back through onActivityResult, which reports each request code to the
 * matching fragment check method as a success flag. The activity finishes with RESULT_OK on
 * preview, on a completed subscription or after a successful free game, and otherwise keeps
 * RESULT_CANCELED.
 */
package com.garlavo.android.nfl.basename.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.fragment.component.AccountFragment_Tablet;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;

public class AccountActivity_Tablet extends NFLActivity implements AccountFragment_Tablet.EventsListener {

    private static final int REQUEST_CODE_SIGN_IN = 1;

    private static final int REQUEST_CODE_SIGN_IN_AND_SUBSCRIPTION = 2;

    private static final int REQUEST_CODE_GET_PACKAGES = 3;

    private static final int REQUEST_CODE_PURCHASE = 4;

    private static final int REQUEST_CODE_WATCH_FREEGAME = 5;

    private AccountFragment_Tablet mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        setContentView(R.layout.page_account_tablet);

        initComponent();

        sendBroadcast(new Intent(Extras.key(K.MESSAGE.ACTION_CLOSED_MESSAGE)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Computed once so every branch reports the same success flag.
        boolean isSuccess = resultCode == RESULT_OK;
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
            case REQUEST_CODE_SIGN_IN_AND_SUBSCRIPTION: {
                // Type 1 for plain sign-in and 2 for sign-in with subscription, the reverse of the
                // mapping in onSignIn.
                int type = requestCode == REQUEST_CODE_SIGN_IN ? 1 : 2;
                mFragment.checkSignInResult(type, isSuccess);
                break;
            }

            case REQUEST_CODE_GET_PACKAGES: {
                mFragment.checkSubscribePackageResult(isSuccess);
                break;
            }

            case REQUEST_CODE_PURCHASE: {
                mFragment.checkPurchase(isSuccess);
            }
            break;

            case REQUEST_CODE_WATCH_FREEGAME: {
                // The fragment hears the outcome before the activity may finish, so it is told
                // about cancelled runs as well.
                mFragment.checkWatchFreeGame(isSuccess);
                if (isSuccess) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets Back first; only when it returns false does the default handling close
        // the activity.
        if (!mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSignIn(int type) {
        Intent intent = new Intent(this, AccountSignInActivity_Tablet.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, type != 1 ? REQUEST_CODE_SIGN_IN_AND_SUBSCRIPTION : REQUEST_CODE_SIGN_IN);
    }

    @Override
    public void onPreview() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSubscribe(android.os.Bundle extras) {
        Intent intent = new Intent();
        // The fragment's extras become the purchase screen's launch extras, and its outcome
        // returns under REQUEST_CODE_PURCHASE.
        intent.putExtras(extras);
        intent.setClass(this, AccountSubscriptionActivity_Tablet.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_PURCHASE);
    }

    @Override
    public void onSubscribeCompleted() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRequestSubscribePackage() {
        Intent intent = new Intent(this, AccountPackageAcitvity_Tablet.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_GET_PACKAGES);
    }

    @Override
    public void onPreviewFreeGame() {
        Intent intent = new Intent(this, FreeGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_WATCH_FREEGAME);
    }

    private void initComponent() {
        mFragment = new AccountFragment_Tablet();
        mFragment.setArgumentsByActivity(this);
        // Set after setArgumentsByActivity, so these launch extras are the last arguments given to
        // the fragment here.
        mFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragments_container, mFragment)
                .commit();
    }

}
