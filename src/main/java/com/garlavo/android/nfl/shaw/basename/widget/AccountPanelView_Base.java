/*
 * Shared behaviour of the account panel: a scroll view that wires up a sign-in/sign-out button and
 * a preview button after inflation, and places its button container over the band reported by the
 * background view. Clicks read the current account from NFLAccountManager and dispatch to the
 * abstract signIn, signOut or preview hooks. onAccountChanged refreshes the button labels and the
 * preview button's enabled state. checkSignInResult broadcasts the outcome and then refreshes. The
 * layout must contain the four ids looked up in onFinishInflate, and the background child must be
 * an AccountBackgroundView_Base.
 */
package com.garlavo.android.nfl.shaw.basename.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
import com.garlavo.android.nfl.library.analytic.param.SubscriptionParams;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.StringUtil;

abstract class AccountPanelView_Base extends ScrollView implements View.OnClickListener,
        AccountBackgroundView_Base.OnButtonMarginChangedListener {
    private TextView mSignInButton;

    private TextView mPreviewButton;

    private View mButtonsContainer;

    private AccountBackgroundView_Base mBackgroundView;

    /**
     * Optional; when it is null, clicks still act but are not tracked.
     */
    private AnalyticsTracker mAnalyticsTracker;

    public AccountPanelView_Base(Context context) {
        super(context);
    }

    public AccountPanelView_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountPanelView_Base(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mButtonsContainer = findViewById(R.id.account_panel_buttons_container);
        mBackgroundView = (AccountBackgroundView_Base) findViewById(R.id.account_panel_background);
        mSignInButton = (TextView) findViewById(R.id.account_panel_sign_in);
        mPreviewButton = (TextView) findViewById(R.id.account_panel_preview);

        mSignInButton.setOnClickListener(this);
        mPreviewButton.setOnClickListener(this);

        // Registered here so that the background's next measure pass with a changed height
        // positions the buttons.
        mBackgroundView.setOnButtonMarginChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        BaseAccount account = NFLAccountManager.getAccount();
        switch (v.getId()) {
        case R.id.account_panel_sign_in:
            // One button toggles: with a blank user name it signs in, otherwise it signs out, and
            // each action is preceded by its own analytics event.
            if (!hasSignIn(account)) {
                if (mAnalyticsTracker != null) {
                    SubscriptionParams params = new SubscriptionParams();
                    params.type = 6;
                    mAnalyticsTracker.trackSubscription(params);
                }
                signIn();
            } else {
                if (mAnalyticsTracker != null) {
                    mAnalyticsTracker.trackSettings(new SettingsParams(5));
                }
                signOut();
            }
            break;

        case R.id.account_panel_preview:
            // The click is ignored when the account cannot preview, which matches the disabled
            // state set in onAccountChanged.
            if (account.canPreview(getContext())) {
                preview(account);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onButtonMarginChanged(int topMargin, int bottomMargin) {
        ViewGroup.LayoutParams params = mButtonsContainer.getLayoutParams();

        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
            // The container is made visible on the first margin report, so until the background
            // has been measured it keeps the visibility it was inflated with.
            mButtonsContainer.setVisibility(View.VISIBLE);

            // Layout is requested only when a margin actually changes, so a measure pass that
            // reports the same margins does not start another one.
            if (margin.topMargin != topMargin || margin.bottomMargin != bottomMargin) {
                margin.topMargin = topMargin;
                margin.bottomMargin = bottomMargin;
                mButtonsContainer.setLayoutParams(margin);
                mButtonsContainer.requestLayout();
                mButtonsContainer.invalidate();
                requestLayout();
                invalidate();
            }
        }
    }

    public void onAccountChanged() {
        BaseAccount account = NFLAccountManager.getAccount();

        if (!hasSignIn(account)) {
            mSignInButton.setText(R.string.SHAW_BUTTON_SIGN_IN);
        } else {
            mSignInButton.setText(R.string.SHAW_BUTTON_SIGN_OUT);
        }
        Context ctx = getContext();
        // The account is used without a null check, so NFLAccountManager.getAccount must return an
        // account object even when nobody is signed in.
        boolean isExpired = account.isPreviewExpired(ctx);
        mPreviewButton.setText(getPreviewText(isExpired));
        mPreviewButton.setEnabled(account.canPreview(ctx));
    }

    public void checkSignInResult(boolean isSuccess) {

        if (isSuccess) {
            Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
            BaseAccount account = NFLAccountManager.getAccount();
            // Only a signed-in account with a subscription opens the account page and triggers
            // onSignInSuccess. Without a subscription the broadcast carries false and the panel
            // stays.
            if (account.hasSubscription()) {

                intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
                getContext().sendBroadcast(intent);
                onSignInSuccess();
            } else {
                intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), false);
                getContext().sendBroadcast(intent);
            }
        }

        // This also runs after a failed attempt, so the labels always match the account left
        // afterwards.
        onAccountChanged();
    }

    public void setAnalyticsTracker(AnalyticsTracker tracker) {
        mAnalyticsTracker = tracker;
    }

    /**
     * Signed in means the user name is not blank according to StringUtil.isBlankSpace.
     */
    protected static boolean hasSignIn(BaseAccount account) {
        return !StringUtil.isBlankSpace(account.getUserName());
    }

    protected abstract void signIn();

    protected abstract int getPreviewText(boolean isExpired);

    protected abstract void signOut();

    protected abstract void preview(BaseAccount account);

    protected abstract void onSignInSuccess();

}
