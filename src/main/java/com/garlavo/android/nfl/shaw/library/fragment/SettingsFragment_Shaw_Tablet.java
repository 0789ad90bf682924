/*
 * Runs a tablet settings screen that combines a settings panel, shown through the rotatable
 * parent's popup, with a sign-in panel. The panel's label, button text and button background
 * follow NFLAccountManager's signed-in flag. The button either clears the account and asks the
 * host to start sign-in, or opens a sign-out dialog. A confirmed sign-out clears the account,
 * broadcasts the account action and refreshes the labels. Account broadcasts and orientation
 * changes redraw the labels and the panel margins.
 */
package com.garlavo.android.nfl.shaw.library.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
import com.garlavo.android.nfl.library.analytic.param.SubscriptionParams;
import com.garlavo.android.nfl.library.fragment.NFLRotatableFragment_Tablet;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.basename.widget.settings.SettingsPanelView_Tablet;
import com.garlavo.common.application.extra.Extras;

public class SettingsFragment_Shaw_Tablet extends NFLRotatableFragment_Tablet implements View.OnClickListener, SettingsPanelView_Tablet.IRequestDismissPopupWindow, AccountSignoutDialogFragment.IAccountSignoutEventListener{

    private SettingsPanelView_Tablet mSettingsPanelView;

    private Button mSignIn;
    private TextView mSignInState;
    private ViewGroup mSigninPanel;

    /**
     * Set only when the host activity implements OnSignInListener, and cleared in onDetach.
     */
    private OnSignInListener mOnSignInListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnSignInListener) {
            mOnSignInListener = (OnSignInListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnSignInListener = null;
    }

    @Override
    protected int getLayout() {
        return R.layout.shaw_nl_page_settings_tablet;
    }


    @Override
    protected void onCreate() {
        getAnalyticsTracker().trackSettings(new SettingsParams(2));
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resetAccountSettings();
            }
        }, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        // initComponent binds the views that resetAccountSettings writes, so it must run first.
        initComponent();
        resetAccountSettings();
    }

    @Override
    protected void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);
        resetLayout(isLandscape);
    }

    @Override
    public void onClick(View v) {
        // When signed out, leftover account data is cleared, the host is asked to start sign-in,
        // and subscription event type 6 is tracked. When signed in, the sign-out dialog opens in
        // the child fragment manager and reports back through onSignoutCallBack.
        boolean isSignIn = NFLAccountManager.isSignedIn();
        if (!isSignIn) {
            NFLAccountManager.clearAccount();
            if (mOnSignInListener != null) {
                mOnSignInListener.onRequestSignIn();
            }

            SubscriptionParams subscriptionParams = new SubscriptionParams();
            subscriptionParams.type = 6;
            getAnalyticsTracker().trackSubscription(subscriptionParams);
        } else {
            AccountSignoutDialogFragment.logout(getChildFragmentManager());
        }
    }

    @Override
    public void onRequesetDismissPopupWindow() {
        hidePopup();
    }

    @Override
    public void onSignoutCallBack(boolean state) {
        // Only a true state does anything. It clears the account and broadcasts the account action
        // with SHOW_ACCOUNT_PAGE set to false, then tracks and refreshes.
        if(state){
            NFLAccountManager.clearAccount();
            Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
            intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), false);
            getActivity().sendBroadcast(intent);

            getAnalyticsTracker().trackSettings(new SettingsParams(5));
            resetAccountSettings();
        }
    }

    private void initComponent() {

        mSettingsPanelView = (SettingsPanelView_Tablet) getInflater().inflate(R.layout.shaw_nl_comp_settings_panel_view_tablet, null);
        mSettingsPanelView.initialize(getTaskContext(), getAnalyticsTracker());
        mSettingsPanelView.setRequestDismissPopupWindowListener(this);
        this.initialize(mSettingsPanelView, (ViewGroup) findViewById(R.id.container));

        mSigninPanel = (ViewGroup) findViewById(R.id.account_signin_panel);
        mSignIn = (Button) findViewById(R.id.shaw_settings_sign_btn);
        mSignInState = (TextView) findViewById(R.id.shaw_settings_sign_state);

        mSignIn.setOnClickListener(this);
    }

    private void resetAccountSettings() {
        boolean isSignIn = NFLAccountManager.isSignedIn();
        if (isSignIn) {
            mSignInState.setText(R.string.SHAW_SIGN_OUT_STATE);
            // Signed in, the label reads the sign-out state text followed by a space and the user
            // name.
            mSignInState.append(" " + NFLAccountManager.getAccount().getUserName());
            mSignIn.setText(getString(R.string.SHAW_SIGN_OUT));
            mSignIn.setBackgroundResource(R.drawable.shaw_settings_btn_signin);
        } else {
            mSignInState.setText(R.string.SHAW_SIGN_IN_STATE);
            mSignIn.setText(getString(R.string.SHAW_SIGN_IN));
            mSignIn.setBackgroundResource(R.drawable.shaw_settings_btn_signout);
        }
    }

    private void resetLayout(boolean isLandscape) {
        // If the sign-in panel is not yet bound, the margins are left alone.
        if (mSigninPanel != null) {
            // Landscape uses the margin_lr dimension and portrait uses margin_lr_port. The same
            // value goes to both the left and right margin. The cast assumes the panel sits in a
            // FrameLayout.
            int margin = isLandscape ? getResources().getDimensionPixelSize(R.dimen.shaw_settings_signin_panel_margin_lr) :
                    getResources().getDimensionPixelSize(R.dimen.shaw_settings_signin_panel_margin_lr_port);
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSigninPanel.getLayoutParams();
            params.leftMargin = margin;
            params.rightMargin = margin;
            mSigninPanel.setLayoutParams(params);
        }
    }

    /**
     * Implemented by the host activity to start sign-in when the button is pressed while signed
     * out.
     */
    public interface OnSignInListener {
        void onRequestSignIn();
    }
}
