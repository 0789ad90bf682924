/*
 * Shows the account page, where the user signs in or out, subscribes, starts a preview or opens a
 * free game, and keeps its panels in step with the current account. onCreate takes the account,
 * binds and styles the views, draws the account state, acts on any purchase request in the
 * arguments, and registers a receiver that redraws on every account broadcast. The host activity
 * must implement EventsListener; sign-in, subscription and preview requests go to it, and it
 * reports outcomes back through checkSignInResult, checkSubscribeResult or checkResult. Country
 * rules come from ConfigManager strings tested by substring.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.SubscriptionParams;
import com.garlavo.android.nfl.library.application.FontManager;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.account.NFLPackages;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.util.PurchaseHelper;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;

public class AccountFragment extends NFLFragment implements View.OnClickListener {

    /**
     * Result kinds for the private checkResult; only a sign-in result whose sign-in type is
     * TYPE_SIGN_IN_AND_SUBSCRIPTION goes on to subscribe after a successful sign-in.
     */
    private static final int RESULT_TYPE_SIGN_IN = 1;

    private static final int RESULT_TYPE_SUBSCRIBE = 2;

    /**
     * Host activity, set by the cast in onAttach; later calls still check it for null.
     */
    private EventsListener mEventsListener;

    /**
     * Config strings of excluded countries, read in readParameters; they are checked for null
     * before any substring test.
     */
    private String mNoSubscriptionCountries;

    private String mNoRedzoneCountries;

    private String mNoNetworkCountries;

    /**
     * Taken once in onCreate and read by every later refresh; it is not reassigned afterwards.
     */
    private BaseAccount mAccount;

    private View mAppExplain;

    private View mRestriction;

    private View mRedzoneBenefits;

    private View mNetworkBenefits;

    private View mSignInPanel;

    private View mSignOutPanel;

    private TextView mPreviewBtn;

    private TextView mSubscribeBtn;

    private TextView mSignInBtn;

    private TextView mSignOutBtn;

    private TextView mUsername;

    private TextView mErrorMessage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement EventsListener fails here with the exception built by the
        // inherited newClassCastException.
        try {
            mEventsListener = (EventsListener) activity;
        } catch (ClassCastException ex) {
            throw newClassCastException(activity, EventsListener.class);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.nl_page_account;
    }

    @Override
    protected void readParameters() {
        super.readParameters();
        // These three lists control the subscribe button and the two benefit panels in
        // onAccountChanged.
        mNoNetworkCountries = ConfigManager.getValue("noNetworkCountries");
        mNoRedzoneCountries = ConfigManager.getValue("noRedzoneCountries");
        mNoSubscriptionCountries = ConfigManager.getValue("noSubscriptionCountries");
    }

    @Override
    protected void onCreate() {
        // Order matters: initComponent reads mAccount for the country, onAccountChanged needs the
        // views bound by initComponent, and initPlayoffPurchase may open a dialog once the page is
        // set up.
        mAccount = CustomData.getCurrentInstance().getAccount();
        initComponent();
        onAccountChanged();
        initPlayoffPurchase();
        // Reports a subscription event with type 1.
        SubscriptionParams subscriptionParams = new SubscriptionParams();
        subscriptionParams.type = 1;
        getAnalyticsTracker().trackSubscription(subscriptionParams);

        // Redraws on every account broadcast, including the ones this fragment sends from signOut,
        // preview and checkResult.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onAccountChanged();
            }
        }, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.account_SignInBtn) {
            signIn(EventsListener.TYEP_SIGN_IN);
        } else if (id == R.id.account_SignOutBtn) {
            signOut();
        } else if (id == R.id.account_PreviewBtn) {
            preview();
        } else if (id == R.id.account_SubscribeBtn) {
            subscribe(true);
        } else if (id == R.id.account_watch_more) {
            watchFreeGame();
        }
    }

    /**
     * Called by the host when its sign-in flow ends; signInType is the value first passed to
     * onSignIn.
     */
    public void checkSignInResult(int signInType, boolean signInSuccess) {
        checkResult(RESULT_TYPE_SIGN_IN, signInType, signInSuccess);
    }

    public void checkSubscribeResult(boolean subscribeSuccess) {
        checkResult(RESULT_TYPE_SUBSCRIBE, 0, subscribeSuccess);
    }

    /**
     * Permission is read before the broadcast; without permission the page is redrawn, otherwise
     * the host is told the subscription is complete.
     */
    public void checkResult(int resultType, boolean success) {
        final boolean hasPermission = mAccount.hasPermission();
        if (success && mAccount.hasSubscription()) {
            final Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
            intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
            getActivity().sendBroadcast(intent);
        }
        if (!hasPermission) {
            onAccountChanged();
        } else if (mEventsListener != null) {
            mEventsListener.onSubscribeCompleted();
        }
    }

    private void initComponent() {
        mAppExplain = findViewById(R.id.account_AppExplain);
        mRestriction = findViewById(R.id.account_Restriction);
        mSignInPanel = findViewById(R.id.account_SignInPanel);
        mSignOutPanel = findViewById(R.id.account_SignOutPanel);
        mRedzoneBenefits = findViewById(R.id.account_RedzoneBenefits);
        mNetworkBenefits = findViewById(R.id.account_NetworkBenefits);
        mUsername = (TextView) findViewById(R.id.account_UserName);
        mSignInBtn = (TextView) findViewById(R.id.account_SignInBtn);
        mPreviewBtn = (TextView) findViewById(R.id.account_PreviewBtn);
        mSignOutBtn = (TextView) findViewById(R.id.account_SignOutBtn);
        mSubscribeBtn = (TextView) findViewById(R.id.account_SubscribeBtn);
        mErrorMessage = (TextView) findViewById(R.id.error_Message);
        // Changes views in the activity's layout, so the host layout must contain closed and
        // nfl_logo or this throws.
        getActivity().findViewById(R.id.closed).setVisibility(View.GONE);
        getActivity().findViewById(R.id.nfl_logo).setVisibility(View.VISIBLE);
        final View watchMoreGame = findViewById(R.id.account_watch_more);
        watchMoreGame.setOnClickListener(this);
        mSignInBtn.setOnClickListener(this);
        mPreviewBtn.setOnClickListener(this);
        mSignOutBtn.setOnClickListener(this);
        mSubscribeBtn.setOnClickListener(this);
        mSignInBtn.setText(Html.fromHtml(getString(R.string.ACCOUNT_POPUP_SIGN_IN_BUTTON)));

        FontManager fontManager = FontManager.getInstance();
        Typeface typefaceDefault = fontManager.getDefault();
        Typeface typefaceArial = fontManager.getArial();
        Typeface typefaceCondensed = fontManager.getEndzoneSansBold();

        ((TextView) findViewById(R.id.title)).setTypeface(typefaceDefault, Typeface.NORMAL);
        mUsername.setTypeface(typefaceDefault, Typeface.NORMAL);
        ((TextView) findViewById(R.id.title_01)).setTypeface(typefaceDefault, Typeface.NORMAL);
        ((TextView) findViewById(R.id.title_02)).setTypeface(typefaceDefault, Typeface.NORMAL);
        ((TextView) findViewById(R.id.title_03)).setTypeface(typefaceDefault, Typeface.NORMAL);

        ((TextView) findViewById(R.id.content_01)).setTypeface(typefaceArial);
        ((TextView) findViewById(R.id.content_02)).setTypeface(typefaceArial);
        ((TextView) findViewById(R.id.account_LogInExplain)).setTypeface(typefaceArial);
        ((TextView) mRedzoneBenefits).setTypeface(typefaceArial);
        ((TextView) mNetworkBenefits).setTypeface(typefaceArial);
        ((TextView) mAppExplain).setTypeface(typefaceArial);
        ((TextView) mRestriction).setTypeface(typefaceArial);

        mPreviewBtn.setTypeface(typefaceCondensed);
        mSubscribeBtn.setTypeface(typefaceCondensed);
        mSignInBtn.setTypeface(typefaceCondensed);
        mSignOutBtn.setTypeface(typefaceCondensed);

        mErrorMessage.setTypeface(typefaceArial);
        ((Button)watchMoreGame).setTypeface(typefaceCondensed);
        // Builds the text "<version label> <version name or UNKNOWN>", with " (<country>)" added
        // when the account has a country.
        final TextView versionText = (TextView) findViewById(R.id.version_code);
        versionText.setText(R.string.SETTINGS_VERSION);
        versionText.append(" ");
        final String packageName = DeviceUtil.getAppVersionName(getActivity());
        if (packageName != null) {
            versionText.append(packageName);
        } else {
            versionText.append("UNKNOWN");
        }
        final String cc  = mAccount.getCountry();

        if (!StringUtil.isAllBlankSpace(cc)) {
            versionText.append(" (");
            versionText.append(cc);
            versionText.append(")");
        }

        // The free game button starts visible but disabled. With country CA, a valid list
        // containing CA enables it; an invalid list containing CA then disables and hides it,
        // since this check runs second and overrides the first. An account in a free country ends
        // disabled whatever the lists say. Both tests are substring tests on the config strings.
        String invalidFGOW = ConfigManager.getValue("invalidCountriesFGOW");
        String validFGOW = ConfigManager.getValue("validCountriesFGOW");
        watchMoreGame.setVisibility(View.VISIBLE);
        watchMoreGame.setEnabled(false);
        if (!StringUtil.isAllBlankSpace(cc)) {
            if (!StringUtil.isAllBlankSpace(validFGOW)) {
                boolean bExist = validFGOW.contains(cc);
                watchMoreGame.setEnabled(bExist);
            }

            if (!StringUtil.isAllBlankSpace(invalidFGOW)) {
                boolean bExist = invalidFGOW.contains(cc);
                watchMoreGame.setEnabled(!bExist);
                if(bExist)
                    watchMoreGame.setVisibility(View.GONE);
            }
        }
        if (mAccount.isUserInFreeCountry()) {
            watchMoreGame.setEnabled(false);
        }
    }

    private void initPlayoffPurchase() {
        // Only the first true flag is acted on: the playoff flag subscribes as if the user asked,
        // packages subscribes with fromUser false, and purchase passes the SKU so the host gets
        // the purchase info for it.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getBoolean(Extras.key(K.SHOW_ACCOUNT_PAGE_RECEIVER.SHOW_PLAYOFF), false)) {
                subscribe(true);
            } else if (bundle.getBoolean(Extras.key(K.MESSAGE.SHOW_PACKAGES))) {
                subscribe(false);
            } else if (bundle.getBoolean(Extras.key(K.MESSAGE.SHOW_PURCHASE))) {
                String sku = bundle.getString(Extras.key(K.MESSAGE.SKU));
                subscribe(false, sku);
            }
        }
    }

    private void onAccountChanged() {
        // Signed-out state shows the sign-in panel and explanations and clears the name; signed-in
        // state shows the sign-out side and a welcome line.
        if (!NFLAccountManager.isSignedIn()) {
            mSignInPanel.setVisibility(View.VISIBLE);
            mSignOutPanel.setVisibility(View.GONE);
            mSignInBtn.setVisibility(View.VISIBLE);
            mSignOutBtn.setVisibility(View.GONE);
            mAppExplain.setVisibility(View.VISIBLE);
            mRestriction.setVisibility(View.VISIBLE);
            mUsername.setText(null);
        } else {
            mSignInPanel.setVisibility(View.GONE);
            mSignOutPanel.setVisibility(View.VISIBLE);
            mSignInBtn.setVisibility(View.GONE);
            mSignOutBtn.setVisibility(View.VISIBLE);
            mAppExplain.setVisibility(View.GONE);
            mRestriction.setVisibility(View.GONE);
            // The string resource holds a "$username" placeholder that is replaced with the
            // account's user name.
            mUsername.setText(getString(R.string.ACCOUNT_WELCOME_USERNAME).replace("$username", mAccount.getUserName()));
        }
        boolean hideError = true;
        boolean canShowSubscription = true;
        String country = null;
        // VIP accounts skip the location errors and the subscription country test, and country
        // stays null, so resetBenefits shows both benefit panels.
        if (!mAccount.isVIP()) {
            country = mAccount.getCountry();
            // location type 0: location unknown, 3: country not allowed
            switch (mAccount.getLocationType()) {
            case 0:
                hideError = false;
                mErrorMessage.setVisibility(View.VISIBLE);
                mErrorMessage.setText(R.string.ALERT_DIALOG_ERROR_LOCATION);
                break;

            case 3:
                hideError = false;
                mErrorMessage.setVisibility(View.VISIBLE);
                mErrorMessage.setText(ConfigManager.getValue("invalidCountryMsg"));
                break;
            default:
                break;
            }
            // Substring test: with country DE and a list containing DE, the subscribe button is
            // disabled below even when packages exist.
            if ((country != null) && (mNoSubscriptionCountries != null) && mNoSubscriptionCountries.contains(country)) {
                canShowSubscription = false;
            }
        }
        // Clears an error left from an earlier redraw when neither location case applies now.
        if (hideError) {
            mErrorMessage.setVisibility(View.GONE);
            mErrorMessage.setText(null);
        }
        if (canShowSubscription) {
            final ArrayList<NFLPackages.NFLPackage> packages = mAccount.getPackagesList();
            // With no package list, or an empty one, there is nothing to buy and the button stays
            // disabled.
            mSubscribeBtn.setEnabled((packages != null) && !packages.isEmpty());
        } else {
            mSubscribeBtn.setEnabled(false);
        }
        // Preview availability is decided by the account for this activity.
        mPreviewBtn.setEnabled(mAccount.canPreview(getActivity()));
        resetBenefits(mRedzoneBenefits, mNoRedzoneCountries, country);
        resetBenefits(mNetworkBenefits, mNoNetworkCountries, country);
    }

    /**
     * Hides the panel only when both strings exist and the country appears in the list; a null
     * list or null country shows it.
     */
    private void resetBenefits(View component, String noCountries, String country) {
        if ((noCountries != null) && (country != null) && noCountries.contains(country)) {
            component.setVisibility(View.GONE);
        } else {
            component.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the stored account before the host starts its sign-in flow, then reports a
     * subscription event with type 6.
     */
    private void signIn(int type) {
        NFLAccountManager.clearAccount();
        if (mEventsListener != null) {
            mEventsListener.onSignIn(type);
        }
        SubscriptionParams subscriptionParams = new SubscriptionParams();
        subscriptionParams.type = 6;
        getAnalyticsTracker().trackSubscription(subscriptionParams);
    }

    /**
     * The broadcast with SHOW_ACCOUNT_PAGE false reaches this fragment's own receiver, which
     * redraws the page as signed out.
     */
    private void signOut() {
        NFLAccountManager.clearAccount();
        final Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), false);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Starts the preview on the account first, so receivers of the broadcast and the host see the
     * updated state.
     */
    private void preview() {
        final Context context = getActivity();
        mAccount.startPreview(context);
        final Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
        context.sendBroadcast(intent);
        if (mEventsListener != null) {
            mEventsListener.onPreview();
        }
    }

    /**
     * On success, the broadcast carries whether the account now has a subscription. With a
     * subscription the host is told it is complete; without one, a sign-in of
     * TYPE_SIGN_IN_AND_SUBSCRIPTION goes straight on to subscribe(true). On failure the page is
     * redrawn.
     */
    private void checkResult(int resultType, int signInType, boolean signInSuccess) {
        if (signInSuccess) {
            final Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
            if (mAccount.hasSubscription()) {
                intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
                getActivity().sendBroadcast(intent);
                if (mEventsListener != null) {
                    mEventsListener.onSubscribeCompleted();
                }
            } else {
                intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), false);
                getActivity().sendBroadcast(intent);
                if ((resultType == RESULT_TYPE_SIGN_IN) && (signInType == EventsListener.TYPE_SIGN_IN_AND_SUBSCRIPTION)) {
                    subscribe(true);
                }
            }
        } else {
            onAccountChanged();
        }
    }

    /**
     * A signed-out user gets a dialog whose OK starts sign-in of TYPE_SIGN_IN_AND_SUBSCRIPTION;
     * once the host reports success through checkSignInResult, the subscription flow resumes if
     * there is still no subscription.
     */
    private void subscribe(boolean fromUser) {
        if (!NFLAccountManager.isSignedIn()) {
            promptSignIn();
        } else {
            if (mEventsListener != null) {
                mEventsListener.onSubscribe(fromUser);
            }
            trackSubscriptionClick();
        }
    }

    /**
     * Same as the one-argument form, but hands the host a bundle with the purchase info
     * PurchaseHelper builds for the SKU.
     */
    private void subscribe(boolean fromUser, String sku) {
        if (!NFLAccountManager.isSignedIn()) {
            promptSignIn();
        } else {
            if (mEventsListener != null) {
                final Bundle bundle = new Bundle();
                bundle.putSerializable(Extras.key(K.PACKAGEINFO.PACKAGES_INFO), PurchaseHelper.getPurchaseInfo(getActivity(), sku));
                mEventsListener.onSubscribe(fromUser, bundle);
            }
            trackSubscriptionClick();
        }
    }

    /**
     * Reports a subscription event with type 7; unlike onCreate and signIn, it skips tracking when
     * there is no tracker.
     */
    private void trackSubscriptionClick() {
        SubscriptionParams subscriptionParams = new SubscriptionParams();
        subscriptionParams.type = 7;
        AnalyticsTracker tracker = getAnalyticsTracker();
        if (tracker != null) {
            tracker.trackSubscription(subscriptionParams);
        }
    }

    private void watchFreeGame() {
        if (mEventsListener != null) {
            mEventsListener.onPreviewFreeGame();
        }
    }


    /**
     * Cancel has no listener, so it only closes the dialog and nothing is requested.
     */
    private void promptSignIn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.ACCOUNT_SUB_PROMPT_DLG_TITLE);
        builder.setMessage(R.string.ACCOUNT_SUB_PROMPT_SIGN_IN_DLG_TITLE);
        builder.setPositiveButton(R.string.ACCOUNT_SUB_PROMPT_DLG_BUTTON_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                signIn(EventsListener.TYPE_SIGN_IN_AND_SUBSCRIPTION);
            }
        });
        builder.setNegativeButton(R.string.ACCOUNT_SUB_PROMPT_DLG_BUTTON_CANCEL, null);
        builder.show();
    }

    /**
     * Contract the host activity implements; the two constants are the sign-in types passed to
     * onSignIn and handed back through checkSignInResult.
     */
    public interface EventsListener {

        int TYEP_SIGN_IN = 1;

        int TYPE_SIGN_IN_AND_SUBSCRIPTION = 2;

        void onSignIn(int type);

        /**
         * Callers here pass either no bundle or one bundle with the purchase info.
         */
        void onSubscribe(boolean fromUser, Bundle... bundle);

        void onSubscribeCompleted();

        void onPreview();

        void onPreviewFreeGame();
    }

}
