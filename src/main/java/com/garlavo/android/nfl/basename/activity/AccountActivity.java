/*
 * Hosts the phone account fragment in portrait and turns each fragment event into a launch of a
 * sign-in, package, purchase or free-game activity for a result, or into closing this activity.
 * Each request code ties a launched activity back to the fragment check method that should see its
 * outcome in onActivityResult. The result starts as RESULT_CANCELED and becomes RESULT_OK only
 * through preview, a completed subscription or a successful free game, so the caller learns
 * whether the user got past this screen.
 */
package com.garlavo.android.nfl.basename.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.fragment.component.AccountFragment;
import com.garlavo.android.nfl.library.util.DeviceTypeHelper;
import com.garlavo.android.nfl.shaw.library.util.NFLDialogManager;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;

public class AccountActivity extends NFLActivity implements AccountFragment.EventsListener {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must
     * stay distinct within this class.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;

    private static final int REQUEST_CODE_SIGN_IN_AND_SUBSCRIPTION = 2;

    private static final int REQUEST_CODE_SUBSCRIPTION = 3;

    private static final int REQUEST_CODE_PURCHARSE_MSG = 4;

    private static final int REQUEST_CODE_WATCH_FREEGAME = 5;

    private static final int REQUEST_CODE_SUBSCRIPTION_MSG = 6;

    /**
     * Type values for AccountFragment.checkResult; they share numbers with some request codes but
     * are a separate set of values.
     */
    public static final int TYPE_PURCHARSE = 3;

    public static final int TYPE_PACKAGE = 4;

    public static final int TYPE_FREE_GAME = 5;

    private AccountFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceTypeHelper.setRequestOritationPortrait(this);
        // Default result, so leaving without reaching a success path reports cancellation to the
        // caller.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.page_account);

        initComponent();
        // Broadcasts the closed-message action, built through Extras.key, to any receiver
        // registered for it.
        sendBroadcast(new Intent(Extras.key(K.MESSAGE.ACTION_CLOSED_MESSAGE)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
            case REQUEST_CODE_SIGN_IN_AND_SUBSCRIPTION: {
                // Maps the request code back to a sign-in type: 1 for plain sign-in, 2 for sign-in
                // followed by subscription.
                int type = requestCode == REQUEST_CODE_SIGN_IN ? 1 : 2;
                mFragment.checkSignInResult(type, resultCode == RESULT_OK);
                break;
            }
            case REQUEST_CODE_SUBSCRIPTION:
                mFragment.checkSubscribeResult(resultCode == RESULT_OK);
                break;
            case REQUEST_CODE_SUBSCRIPTION_MSG:
                // A package list opened without user action reports through checkResult with
                // TYPE_PACKAGE, and the single-bundle purchase screen with TYPE_PURCHARSE.
                mFragment.checkResult(TYPE_PACKAGE, resultCode == RESULT_OK);
                break;
            case REQUEST_CODE_PURCHARSE_MSG:
                mFragment.checkResult(TYPE_PURCHARSE, resultCode == RESULT_OK);
                break;
            case REQUEST_CODE_WATCH_FREEGAME:
                // Only a successful free game closes this screen; a cancelled one leaves the user
                // here.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close this activity directly; it shows the exit confirmation dialog
        // instead.
        NFLDialogManager.showConfirmExitDialog(this, null);
    }

    @Override
    public void onSignIn(int type) {
        Intent intent = new Intent(this, AccountSignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Any type other than 1 counts as sign-in-and-subscribe, so onSignIn(3) uses request code
        // 2 and comes back as type 2.
        startActivityForResult(intent, type != 1 ? REQUEST_CODE_SIGN_IN_AND_SUBSCRIPTION : REQUEST_CODE_SIGN_IN);
    }

    @Override
    public void onPreview() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSubscribe(boolean fromUser, android.os.Bundle... bundles) {
        // A user action opens the package list with REQUEST_CODE_SUBSCRIPTION; a non-user call
        // with no bundles opens the same list with REQUEST_CODE_SUBSCRIPTION_MSG; a non-user call
        // with exactly one bundle opens the purchase screen with that bundle's extras; two or more
        // bundles start nothing.
        if (fromUser) {
            Intent intent = new Intent(this, AccountPackagesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, REQUEST_CODE_SUBSCRIPTION);
        } else if (!fromUser && (bundles == null || bundles.length == 0)) {
            Intent intent = new Intent(this, AccountPackagesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, REQUEST_CODE_SUBSCRIPTION_MSG);
        } else if (bundles != null && bundles.length == 1) {
            Intent intent = new Intent(this, AccountSubscriptionActivity.class);
            intent.putExtras(bundles[0]);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, REQUEST_CODE_PURCHARSE_MSG);
        }
    }

    @Override
    public void onSubscribeCompleted() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPreviewFreeGame() {
        Intent intent = new Intent(this, FreeGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_WATCH_FREEGAME);
    }

    private void initComponent() {
        mFragment = new AccountFragment();
        mFragment.setArgumentsByActivity(this);
        // replace swaps out whatever fragment the container already holds.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragments_container, mFragment)
                .commit();
    }

}
