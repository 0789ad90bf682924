/*
 * Shows a native user-name and password form for sign-in. The click listener hides the keyboard
 * and routes by button id: sign-in runs checkVaild and, if it passes, opens
 * AccountSigninDialogFragment as a child with the credentials, while forgot and cancel go to the
 * host activity. The host must implement IShawAccountSigninEventsListener because onAttach casts
 * to it.
 */
package com.garlavo.android.nfl.shaw.library.fragment;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.util.NFLUtils;
import com.garlavo.common.util.StringUtil;

public class AccountSignInFragment_Shaw extends NFLFragment {
    private IShawAccountSigninEventsListener mSigninEventsListener;
    private EditText mUserName;
    private EditText mPassword;
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NFLUtils.hideInputKeyBoard(getActivity(), v);
            switch (v.getId()) {
                case R.id.shaw_account_signin:
                    signin();
                    break;
                case R.id.shaw_account_forgot:
                    mSigninEventsListener.onForgotPassword();
                    break;
                case R.id.shaw_account_cancel:
                    mSigninEventsListener.onSignInCanceled();
                    break;

            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cast without a check; a host missing the interface throws ClassCastException here.
        mSigninEventsListener = (IShawAccountSigninEventsListener) activity;
    }

    @Override
    public void onDetach() {
        mSigninEventsListener = null;
        super.onDetach();
    }

    @Override
    protected void onCreate() {
        initComponent();
    }

    @Override
    protected int getLayout() {
        return R.layout.shaw_fragment_account_signin;
    }

    private void initComponent() {
        final View view = getContentView();

        View signin = view.findViewById(R.id.shaw_account_signin);
        signin.setOnClickListener(mClickListener);

        View cancel = view.findViewById(R.id.shaw_account_cancel);
        cancel.setOnClickListener(mClickListener);

        TextView forget = (TextView) view.findViewById(R.id.shaw_account_forgot);
        // The FORGOT string is parsed as HTML so its markup is rendered in the link text.
        forget.setText(Html.fromHtml(getString(R.string.FORGOT)));
        forget.setOnClickListener(mClickListener);

        mUserName = (EditText) view.findViewById(R.id.shaw_account_username);
        mPassword = (EditText) view.findViewById(R.id.shaw_account_password);
    }

    /**
     * Shows one error at a time and clears the other field's: a blank user name, or one of three
     * characters or fewer ("abc" fails, "abcd" passes), stops before the password is checked; true
     * only when the name passes and the password is not blank.
     */
    private boolean checkVaild(String userName, String password) {
        if (StringUtil.isAllBlankSpace(userName)) {
            mUserName.setError(getString(R.string.ACCOUNT_REQUIRED_FIELDS));
            mPassword.setError(null);
        }
        else if (userName.length() <= 3) {
            mUserName.setError(getString(R.string.ACCOUNT_REQUIRED_FIELDS_LESS_THAN_3));
            mPassword.setError(null);
        }
        else {
            mUserName.setError(null);
            if (StringUtil.isAllBlankSpace(password)) {
                mPassword.setError(getString(R.string.ACCOUNT_REQUIRED_FIELDS_PASSWORD));
                mUserName.setError(null);
                return false;
            }
            else {
                mPassword.setError(null);
                return true;
            }
        }
        return false;
    }

    private void signin() {
        final String userName = mUserName.getText().toString();
        final String password = mPassword.getText().toString();
        if (checkVaild(userName, password)) {
            AccountSigninDialogFragment.show(getChildFragmentManager(), userName, password);
        }
    }

    /**
     * Extends the sign-in dialog's listener, so the same host activity also receives that dialog's
     * callbacks.
     */
    public static interface IShawAccountSigninEventsListener extends AccountSigninDialogFragment
            .IAccountSigninEventListener {
        public void onForgotPassword();

        public void onSignInCanceled();
    }

}
