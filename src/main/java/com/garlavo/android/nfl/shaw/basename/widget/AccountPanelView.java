/*
 * Phone account panel: the base decides which button action applies, and this class carries it
 * out. Sign-in clears the stored account and hands control to the host through the sign-in
 * listener. Sign-out clears the account and broadcasts the account action with the account page
 * flag set to false. Preview starts the preview, broadcasts with the flag set to true and asks the
 * host to hide the panel; a successful sign-in also asks the host to hide it.
 */
package com.garlavo.android.nfl.shaw.basename.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;

public class AccountPanelView extends AccountPanelView_Base {

    private OnSignInListener mOnSignInListener;

    private OnHideListener mOnHideListener;

    public AccountPanelView(Context context) {
        super(context);
    }

    public AccountPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getPreviewText(boolean isExpired) {
        if (isExpired) {
            return R.string.SHAW_BUTTON_FREE_PREVIEW_EXPIRED;
        } else {
            return R.string.SHAW_BUTTON_FREE_PREVIEW;
        }
    }

    @Override
    protected void signIn() {
        // The account is cleared before the host starts its sign-in flow, so that flow begins
        // without the previous user. If no listener is set, only the clear happens.
        NFLAccountManager.clearAccount();
        if (mOnSignInListener != null) {
            mOnSignInListener.onRequestSignIn();
        }
    }

    @Override
    protected void signOut() {
        NFLAccountManager.clearAccount();
        Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), false);
        getContext().sendBroadcast(intent);
    }

    @Override
    protected void preview(BaseAccount account) {
        Context context = getContext();
        account.startPreview(context);
        Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
        context.sendBroadcast(intent);
        // Hiding is left to the host through this listener; this variant never changes its own
        // visibility.
        if (mOnHideListener != null) {
            mOnHideListener.onRequestHide();
        }
    }

    @Override
    protected void onSignInSuccess() {
        if (mOnHideListener != null) {
            mOnHideListener.onRequestHide();
        }
    }

    public void setOnSignInListener(OnSignInListener l) {
        mOnSignInListener = l;
    }

    public void setOnHideListener(OnHideListener l) {
        mOnHideListener = l;
    }

    /**
     * Implemented by whatever owns the panel's visibility. Preview and a successful sign-in both
     * call it, and nothing happens when it is unset.
     */
    public static interface OnHideListener {
        public void onRequestHide();
    }

    public static interface OnSignInListener {
        public void onRequestSignIn();
    }
}
