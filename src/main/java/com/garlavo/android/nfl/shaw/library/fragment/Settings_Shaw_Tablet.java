/*
 * Shows the tablet settings page: a settings panel placed in a container, plus an account row
 * whose label and button follow whether a user is signed in. onCreate sends a settings analytics
 * event, registers a receiver for the account broadcast action, looks up the views and paints the
 * account row. Each later account broadcast repaints the row through resetAccountSettings. The
 * sign button either asks the host activity to start sign-in through OnSignInListener, or signs
 * out and broadcasts the account action. Orientation changes adjust the sign-in panel's side
 * margins.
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

public class Settings_Shaw_Tablet extends NFLRotatableFragment_Tablet implements View.OnClickListener, SettingsPanelView_Tablet.IRequestDismissPopupWindow {

    /**
     * Implemented by the host activity to open its sign-in input when the user taps the button
     * while signed out.
     */
    public interface OnSignInListener {
        public void onRequestSignIn();
    }

    private OnSignInListener mOnSignInListener; // 通知Activity用户要登录的接口

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the activity implements OnSignInListener; otherwise a
        // sign-in tap records analytics but opens nothing.
        if (activity instanceof OnSignInListener) {
            mOnSignInListener = (OnSignInListener)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach stops the fragment from calling into an activity it is
        // no longer attached to.
        mOnSignInListener = null;
    }

    private SettingsPanelView_Tablet mSettingsPanelView;

    private ViewGroup mSigninPanel; // 账户登录信息显示层
    private Button mSignIn; // 用户登录状态按钮
    private TextView mSignInState; // 登录状态文字说明

    @Override
    protected int getLayout() {
        return R.layout.shaw_nl_page_settings_tablet;
    }

    @Override
    protected void onCreate() {
        // 发出设置页面的统计
        getAnalyticsTracker().trackSettings(new SettingsParams(2));

        // Any broadcast with the account action repaints the account row; onClick sends this same
        // action on sign-out.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resetAccountSettings();
            }
        }, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));

        // initComponent must run first, because resetAccountSettings writes to mSignIn and
        // mSignInState, which initComponent looks up.
        initComponent();
        resetAccountSettings();
    }

    @Override
    protected void onOrientationChanged(boolean  isLanscape) {
        super.onOrientationChanged(isLanscape);
        resetLayout(isLanscape);
    }

    @Override
    public void onClick(View v) {
        // The signed-in state is read before clearAccount, so the branch below follows the state
        // the user saw when tapping.
        boolean isSignin = NFLAccountManager.isSignedIn();

        // 如果有账户登录会话，则在点击按钮时关闭登录会话
        NFLAccountManager.clearAccount();
        if (!isSignin) {
            // 当前用户未登录，显示登录输入框
            if (null != mOnSignInListener) {
                // 有登录监听器的情况下，显示登录输入框
                mOnSignInListener.onRequestSignIn();
            }

            // 登录页面的统计
            SubscriptionParams subscriptionParams = new SubscriptionParams();
            subscriptionParams.type = 6;
            getAnalyticsTracker().trackSubscription(subscriptionParams);
        } else {
            // 已经登录，发起账户广播
            Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
            // Sends SHOW_ACCOUNT_PAGE as false, whereas ShawSubscriptionUtil sends the same action
            // with true.
            intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), false);
            getActivity().sendBroadcast(intent);

            // 退出登录的统计
            getAnalyticsTracker().trackSettings(new SettingsParams(5));

            resetAccountSettings();
        }
    }

    @Override
    public void onRequesetDismissPopupWindow() {
        hidePopup();
    }

    private void initComponent() {
        mSettingsPanelView = (SettingsPanelView_Tablet)getInflater().inflate(R.layout.shaw_nl_comp_settings_panel_view_tablet, null);
        mSettingsPanelView.initialize(getTaskContext(), getAnalyticsTracker());
        // Registering this fragment lets the panel close the popup through
        // onRequesetDismissPopupWindow, which calls hidePopup.
        mSettingsPanelView.setRequestDismissPopupWindowListener(this);
        initialize(mSettingsPanelView, (ViewGroup)findViewById(R.id.container));

        mSigninPanel = (ViewGroup)findViewById(R.id.account_signin_panel);
        mSignIn = (Button)findViewById(R.id.shaw_settings_sign_btn);
        mSignInState = (TextView)findViewById(R.id.shaw_settings_sign_state);

        mSignIn.setOnClickListener(this);
    }

    /**
     * When signed in, the state text is the sign-out label followed by a space and the account's
     * user name, and the button shows the sign-out text; otherwise both show the sign-in texts,
     * with a different button background.
     */
    private void resetAccountSettings() {
        if (NFLAccountManager.isSignedIn()) {
            mSignInState.setText(R.string.SHAW_SIGN_OUT_STATE);
            mSignInState.append(" " + NFLAccountManager.getAccount().getUserName());
            mSignIn.setText(getString(R.string.SHAW_SIGN_OUT));
            mSignIn.setBackgroundResource(R.drawable.shaw_main_tab_background_state_tablet);
        } else {
            mSignInState.setText(R.string.SHAW_SIGN_IN_STATE);
            mSignIn.setText(getString(R.string.SHAW_SIGN_IN));
            mSignIn.setBackgroundResource(R.drawable.shaw_nfl_logo);
        }
    }

    private void resetLayout(boolean isLandscape) {
        // Nothing happens until initComponent has looked up the panel.
        if (null != mSigninPanel) {
            int resId = 0;
            if (isLandscape) {
                resId = R.dimen.shaw_settings_signin_panel_margin_lr;
            } else {
                resId = R.dimen.shaw_settings_signin_panel_margin_lr_port;
            }
            int marginLr = getResources().getDimensionPixelSize(resId);
            // The cast requires the panel's parent to be a FrameLayout; only the left and right
            // margins change, and both get the same pixel size chosen by orientation.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mSigninPanel.getLayoutParams();
            lp.leftMargin = marginLr;
            lp.rightMargin = marginLr;
            mSigninPanel.setLayoutParams(lp);
        }
    }

}
