/*
 * Drives the tablet account screen: it shows either a sign-in or a signed-in panel, decides
 * whether subscribing, previewing and the free game are offered, and hands each user action to the
 * host activity through EventsListener. onAttach binds the host as listener. onCreate caches the
 * account, wires the views, renders the account state and may start a purchase straight from the
 * fragment arguments. It then registers a receiver that re-renders on every account broadcast,
 * including the ones this fragment sends itself. The sign-in, subscribe and free-game flows hide
 * mContainer before handing off, and the host reports outcomes back through the public check
 * methods, which show it again when the flow fails or leaves no subscription.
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
import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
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

public class AccountFragment_Tablet extends NFLFragment implements View.OnClickListener {

    /**
     * Contract the host activity must implement, since onAttach casts the activity to it. The int
     * constants are the values passed to onSignIn.
     */
    public static interface EventsListener {
        public static final int TYEP_SIGN_IN = 1;
        public static final int TYPE_SIGN_IN_AND_SUBSCRIPTION = 2;
        public static final int TYPE_SUBSCRIPTION = 3;
        /**
         * signIn passes RESULT_TYPE_SIGN_IN, the same value as TYEP_SIGN_IN, from the button, or
         * TYPE_SIGN_IN_AND_SUBSCRIPTION from the prompt dialog. checkSignInResult treats
         * TYPE_SIGN_IN_AND_SUBSCRIPTION as a request to continue into subscribe().
         */
        public void onSignIn(int type);


        public void onPreview();
        /**
         * Called only on the SKU-specific path, with the purchase info stored under the
         * PACKAGES_INFO key.
         */
        public void onSubscribe(Bundle data);
        public void onSubscribeCompleted();
        public void onPreviewFreeGame();
        public void onRequestSubscribePackage();
    }

    /**
     * The only result type passed to checkResult; it is compared there together with the sign-in
     * type.
     */
    private static final int RESULT_TYPE_SIGN_IN = 1;

    private EventsListener mEventsListener;
    /**
     * Cached once in onCreate and reused by every later render and check, so account broadcasts
     * re-read this same object rather than fetching a new one.
     */
    private BaseAccount mAccount;
    private View mContainer;
    private View mSignInPanel;
    private View mSignOutPanel;
    private Button mSubscribeButton;
    private Button mPreviewButton;
    private TextView mErrorMessage;
    private TextView mSubscribeText;
    private TextView mSignOutTitle;
    /**
     * Comma-free substring list: a country matches when it appears anywhere in the string. Null
     * means no country is barred from subscribing.
     */
    private String mNoSubscriptionCountries;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try {
            // A host that does not implement EventsListener fails here at attach time rather than
            // later on a click.
            mEventsListener = (EventsListener)activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw newClassCastException(activity, EventsListener.class);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.nl_page_account_tablet;
    }

    @Override
    protected void readParameters() {
        super.readParameters();
        mNoSubscriptionCountries = ConfigManager.getValue("noSubscriptionCountries");
    }

    @Override
    protected void onCreate() {
        // Order matters: initComponent reads mAccount, onAccountChanged needs the views that
        // initComponent looks up, and initPlayoffPurchase may call subscribe(), which hides
        // mContainer.
        mAccount = CustomData.getCurrentInstance().getAccount();
        initComponent();
        onAccountChanged();
        initPlayoffPurchase();
        SubscriptionParams subscriptionParams = new SubscriptionParams();
        // Subscription analytics use numeric types: 1 on page creation, 6 in signIn, 7 in
        // trackSubscriptionClick.
        subscriptionParams.type = 1;
        getAnalyticsTracker().trackSubscription(subscriptionParams);

        // Fires for every account broadcast, including those sent by signOut, preview and the
        // check methods. For example, after signOut clears the account, this receiver re-renders
        // and shows the sign-in panel.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onAccountChanged();
            }
        }, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sign_in) {
            signIn(RESULT_TYPE_SIGN_IN);
        } else if (id == R.id.sign_out) {
            signOut();
        } else if (id == R.id.preview) {
            preview();
        } else if (id == R.id.subscribe) {
            subscribe();
        } else if(id == R.id.watch_free_game){
            watchFreeGame();
        }
    }

    /**
     * Called by the host when sign-in ends; the type is the value that was given to onSignIn.
     */
    public void checkSignInResult(int type, boolean success) {
        checkResult(RESULT_TYPE_SIGN_IN, type, success);
    }

    public boolean checkSubscribePackageResult(boolean success) {
        return checkPackageResult(success);
    }

    /**
     * Uses two different account checks: hasPermission decides visibility, the listener call and
     * the return value, while hasSubscription gates the PLAY_VIDEO broadcast. For example, with
     * success false but hasPermission true, the container stays hidden, onSubscribeCompleted still
     * fires and the method returns true.
     */
    public boolean checkPurchase(boolean success){
        boolean hasSubscription = mAccount.hasPermission();
        if (!success && !hasSubscription) {
            mContainer.setVisibility(View.VISIBLE);
        }

        if (success && mAccount.hasSubscription()) {
            Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
            intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.PLAY_VIDEO), true);
            getActivity().sendBroadcast(intent);
        }
        if (hasSubscription) {
            if (mEventsListener != null) {
                mEventsListener.onSubscribeCompleted();
            }
        }
        return hasSubscription;
    }

    /**
     * A successful free-game start leaves the container hidden; only a failure brings it back.
     */
    public void checkWatchFreeGame(boolean success) { if (!success){mContainer.setVisibility(View.VISIBLE);}
    }

    private void initComponent(){
        FontManager fontManager = FontManager.getInstance();
        Typeface typeface = fontManager.getDefault();

        Typeface ArialNarrow = fontManager.getArial();
        Typeface typeface2 = fontManager.getArialBold();
        Typeface endzoneSansBold = fontManager.getEndzoneSansBold();

        mContainer = findViewById(R.id.container);
        mSignInPanel = findViewById(R.id.sign_in_panel);
        mSignOutPanel = findViewById(R.id.sign_out_panel);
        mPreviewButton = (Button)findViewById(R.id.preview);
        mSubscribeButton = (Button)findViewById(R.id.subscribe);
        mErrorMessage = (TextView)findViewById(R.id.error_message);
        mSignOutTitle = (TextView)findViewById(R.id.sign_out_title);
        mSubscribeText = (TextView)findViewById(R.id.subscribe_text);


        mSubscribeText.setTypeface(ArialNarrow);
        mSignOutTitle.setTypeface(ArialNarrow);
        mPreviewButton.setOnClickListener(this);
        mSubscribeButton.setOnClickListener(this);
        mPreviewButton.setTypeface(endzoneSansBold);
        mSubscribeButton.setTypeface(endzoneSansBold);

        ((TextView)findViewById(R.id.top_title)).setTypeface(typeface);
        ((TextView)findViewById(R.id.title_01)).setTypeface(typeface);
        ((TextView)findViewById(R.id.title_02)).setTypeface(typeface);

        ((TextView)findViewById(R.id.content_01)).setTypeface(ArialNarrow);
        ((TextView)findViewById(R.id.content_02)).setTypeface(ArialNarrow);
        ((TextView)findViewById(R.id.content_03)).setTypeface(ArialNarrow);
        ((TextView)findViewById(R.id.des_01)).setTypeface(ArialNarrow);
        ((TextView)findViewById(R.id.des_02)).setTypeface(ArialNarrow);
        ((TextView)findViewById(R.id.des_05)).setTypeface(ArialNarrow);

        ((TextView)findViewById(R.id.des_01_blod)).setTypeface(typeface2);
        ((TextView)findViewById(R.id.des_02_blod)).setTypeface(typeface2);
        ((TextView)findViewById(R.id.des_04_blod)).setTypeface(typeface2);
        ((TextView)findViewById(R.id.des_05_blod)).setTypeface(typeface2);
        ((TextView)findViewById(R.id.des_06_blod)).setTypeface(typeface2);

        Button signInTextView = (Button)findViewById(R.id.sign_in);
        Button signOutTextView = (Button)findViewById(R.id.sign_out);
        Button watchFreeGame = (Button)findViewById(R.id.watch_free_game);
        watchFreeGame.setOnClickListener(this);
        signInTextView.setOnClickListener(this);
        signOutTextView.setOnClickListener(this);
        signInTextView.setTypeface(endzoneSansBold);
        signOutTextView.setTypeface(endzoneSansBold);
        watchFreeGame.setTypeface(endzoneSansBold);
        signInTextView.setText(Html.fromHtml(getString(R.string.ACCOUNT_POPUP_SIGN_IN_BUTTON)));

        // The sample time string is inserted as-is into the formatted preview text.
        String previewlength = mAccount.getSampleTime();
        TextView mPreViewText = (TextView)mContainer.findViewById(R.id.preview_text);
        mPreViewText.setTypeface(ArialNarrow, Typeface.NORMAL);
        mPreViewText.setText(String.format(getString(R.string.ACCOUNT_TEXT_WATCH_FREE_PREVIEW),
                previewlength));
        // Builds a label of the form "<version label> <name or UNKNOWN> (<country>)". The country
        // part is dropped when the country is blank.
        TextView versionCode = (TextView)mContainer.findViewById(R.id.version_code);
        versionCode.setText(R.string.SETTINGS_VERSION);
        versionCode.append(" ");
        String versionName = DeviceUtil.getAppVersionName(getActivity());
        if (versionName != null) {
            versionCode.append(versionName);
        } else {
            versionCode.append("UNKNOWN");
        }

        String country = mAccount.getCountry();
        if (!StringUtil.isAllBlankSpace(country)) {
            versionCode.append(" (");
            versionCode.append(country);
            versionCode.append(")");
        }

        // Two config lists control the free-game button. Each is matched by substring containment
        // against the account country.
        String invaildedCountrys = ConfigManager.getValue("invalidCountriesFGOW");
        String validCountriesFGOW = ConfigManager.getValue("validCountriesFGOW");

        View freeGameContainer = findViewById(R.id.free_game_container);
        // The free-game container starts visible but disabled, so a blank country or empty lists
        // leave the button unusable.
        freeGameContainer.setVisibility(View.VISIBLE);
        watchFreeGame.setEnabled(false);

        // The invalid list is applied after the valid list and overwrites its result. For example,
        // with valid "US", invalid "MX" and country "CA", the first check disables the button and
        // the second re-enables it.
        if(!StringUtil.isAllBlankSpace(country)) {
            if (!StringUtil.isAllBlankSpace(validCountriesFGOW)) {
                boolean vailded = validCountriesFGOW.contains(country);
                watchFreeGame.setEnabled(vailded);
            }

            if (!StringUtil.isAllBlankSpace(invaildedCountrys)) {
                boolean invailded = invaildedCountrys.contains(country);
                watchFreeGame.setEnabled(!invailded);
                if (invailded)
                    freeGameContainer.setVisibility(View.GONE);
                }

        }

        // A free-country user never gets the button enabled, whatever the lists said.
        if (mAccount.isUserInFreeCountry()){
            watchFreeGame.setEnabled(false);
        }
    }

    private void initPlayoffPurchase() {
        Bundle data = getArguments();
        if(data != null) {
            // Only the first true flag acts, in this order: playoff, then packages, then a
            // specific SKU. The SKU may be null if absent.
            if(data.getBoolean(Extras.key(K.SHOW_ACCOUNT_PAGE_RECEIVER.SHOW_PLAYOFF), false)) {
                subscribe();
            } else if(data.getBoolean(Extras.key(K.MESSAGE.SHOW_PACKAGES))) {
                subscribe();
            } else if(data.getBoolean(Extras.key(K.MESSAGE.SHOW_PURCHASE))) {
                String sku = data.getString(Extras.key(K.MESSAGE.SKU));
                subscribe(sku);
            }
        }
    }

    /**
     * Re-renders panels, error text and button states from the current sign-in state and mAccount.
     * It is safe to call repeatedly.
     */
    private void onAccountChanged() {
        if (!NFLAccountManager.isSignedIn()) {
            mSignInPanel.setVisibility(View.VISIBLE);
            mSignOutPanel.setVisibility(View.GONE);
            mSignOutTitle.setText(null);
        } else {
            mSignInPanel.setVisibility(View.GONE);
            mSignOutPanel.setVisibility(View.VISIBLE);
            mSignOutTitle.setText(String.format(getString(R.string.ACCOUNT_POPUP_SIGN_OUT_TITLE), mAccount.getUserName()));
        }

        boolean subscribable = true;

        boolean clearError = true;
        // VIP accounts skip both the location error and the no-subscription country check.
        if(!mAccount.isVIP()) {
            // Only location types 0 and 3 show an error; any other value leaves clearError true,
            // so the message is hidden below.
            switch(mAccount.getLocationType()){
                case 0:
                    clearError  = false;
                    mErrorMessage.setVisibility(View.VISIBLE);
                    mErrorMessage.setText(R.string.ALERT_DIALOG_ERROR_LOCATION);
                    break;
                case 3:
                    clearError  = false;
                    mErrorMessage.setVisibility(View.VISIBLE);
                    mErrorMessage.setText(ConfigManager.getValue("invalidCountryMsg", true));
                    break;
            }

            // A null country keeps the account subscribable even when the list is set.
            if (mNoSubscriptionCountries != null) {
                String country = mAccount.getCountry();
                if (country != null) {
                    subscribable = !mNoSubscriptionCountries.contains(country);
                }
            }
        }
        if (clearError) {
            mErrorMessage.setVisibility(View.INVISIBLE);
            mErrorMessage.setText(null);
        }

        // Even an allowed account is not subscribable without at least one package; a null or
        // empty list disables the button.
        if (subscribable) {
            ArrayList<NFLPackages.NFLPackage> packages = mAccount.getPackagesList();
            subscribable = packages != null && !packages.isEmpty();
        }

        if (subscribable) {
            mSubscribeButton.setEnabled(true);
            mSubscribeText.setText(R.string.ACCOUNT_POPUP_SUBSCRIBE_TEXT_ENABLED);
        } else {
            mSubscribeButton.setEnabled(false);
            mSubscribeText.setText(R.string.ACCOUNT_POPUP_SUBSCRIBE_TEXT_DISABLED);
        }

        // Preview availability is decided entirely by the account for this activity.
        mPreviewButton.setEnabled(mAccount.canPreview(getActivity()));
    }

    private void signIn(int type) {
        // Clears the stored account before handing off, so the host starts sign-in from a
        // signed-out state; the container stays hidden until a check method reshows it.
        mContainer.setVisibility(View.GONE);
        NFLAccountManager.clearAccount();

        if(mEventsListener != null) {
            mEventsListener.onSignIn(type);
        }
        SubscriptionParams subscriptionParams = new SubscriptionParams();
        subscriptionParams.type = 6;
        getAnalyticsTracker().trackSubscription(subscriptionParams);
    }

    /**
     * The SHOW_ACCOUNT_PAGE false broadcast also reaches this fragment's own receiver, which
     * re-renders the signed-out panel.
     */
    private void signOut() {
        NFLAccountManager.clearAccount();
        Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), false);
        getActivity().sendBroadcast(intent);
        getAnalyticsTracker().trackSettings(new SettingsParams(5));
    }

    private void preview() {
        // The preview is started on the account before the broadcast and listener call, so
        // receivers see it already running.
        Context context =getActivity();
        mAccount.startPreview(context);

        Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
        context.sendBroadcast(intent);

        if(mEventsListener != null) {
            mEventsListener.onPreview();
        }
    }

    /**
     * A signed-out user is only prompted; accepting the dialog signs in with
     * TYPE_SIGN_IN_AND_SUBSCRIPTION, so a successful sign-in without a subscription comes back
     * here.
     */
    private void subscribe() {
        if (!NFLAccountManager.isSignedIn()) {
            promptSignIn();
        } else {
            mContainer.setVisibility(View.GONE);
            if (mEventsListener != null) {
                mEventsListener.onRequestSubscribePackage();
            }
            trackSubscriptionClick();
        }
    }

    /**
     * Same as subscribe(), but it resolves purchase info for one SKU and sends it via onSubscribe
     * instead of asking the host for the package list.
     */
    private void subscribe(String sku) {
        if (!NFLAccountManager.isSignedIn()) {
            promptSignIn();
        } else {
            mContainer.setVisibility(View.GONE);
            if (mEventsListener != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Extras.key(K.PACKAGEINFO.PACKAGES_INFO),PurchaseHelper.getPurchaseInfo(getActivity(),sku));
                mEventsListener.onSubscribe(bundle);
            }
            trackSubscriptionClick();
        }
    }

    /**
     * The only tracking call here that checks the tracker for null.
     */
    private void trackSubscriptionClick() {
        SubscriptionParams subscriptionParams = new SubscriptionParams();
        subscriptionParams.type = 7;
        AnalyticsTracker analyticsTracker = getAnalyticsTracker();
        if (analyticsTracker != null) {
            analyticsTracker.trackSubscription(subscriptionParams);
        }
    }

    private void watchFreeGame(){
        mContainer.setVisibility(View.GONE);
        if (mEventsListener != null) {
            mEventsListener.onPreviewFreeGame();
        }
    }

    /**
     * Icon id 0 shows no icon; the negative button has no listener, so cancelling only dismisses
     * the dialog.
     */
    private void promptSignIn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(0);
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
     * Unlike checkPurchase, this shows the container whenever permission is missing, even after a
     * reported success. It broadcasts SHOW_ACCOUNT_PAGE true instead of PLAY_VIDEO and re-renders
     * the page when permission is missing.
     */
    private boolean checkPackageResult(boolean success) {
        boolean hasSubscription = mAccount.hasPermission();
        if (!hasSubscription) {
            mContainer.setVisibility(View.VISIBLE);
        }

        if (success && mAccount.hasSubscription()) {
            Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
            intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
            getActivity().sendBroadcast(intent);
        }
        if (hasSubscription) {

            if (mEventsListener != null) {
                mEventsListener.onSubscribeCompleted();
            }
        } else {
            onAccountChanged();
        }
        return hasSubscription;
    }

    /**
     * On success, the subscription state picks the broadcast flag: true with a listener callback,
     * or false with the container reshown. On failure, the page is simply reshown and re-rendered.
     */
    private void checkResult(int resultType, int signInType, boolean success) {

        if (success) {
            Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
            if (mAccount.hasSubscription()) {
                intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
                getActivity().sendBroadcast(intent);
                if (mEventsListener != null) {
                    mEventsListener.onSubscribeCompleted();
                }
            } else {
                mContainer.setVisibility(View.VISIBLE);
                intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), false);
                getActivity().sendBroadcast(intent);
                // Resumes the purchase flow that promptSignIn interrupted, now that the user is
                // signed in but still unsubscribed.
                if (resultType == RESULT_TYPE_SIGN_IN && signInType == EventsListener.TYPE_SIGN_IN_AND_SUBSCRIPTION) {
                    subscribe();
                }
            }
        } else {
            mContainer.setVisibility(View.VISIBLE);
            onAccountChanged();
        }
    }
}
