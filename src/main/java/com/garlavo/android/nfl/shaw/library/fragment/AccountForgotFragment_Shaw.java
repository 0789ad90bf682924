/*
 * Shows a forgot-password form that checks the typed address and sends it in a background task.
 * One click listener serves both buttons: cancel goes straight to the host activity, while submit
 * validates and starts AccountForgotTask, whose pre-step shows a progress dialog that the error
 * and post steps dismiss before reporting. The host activity must implement
 * IForgetPasswordEventsListener, since onAttach casts it and onDetach clears the reference.
 */
package com.garlavo.android.nfl.shaw.library.fragment;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.bean.account.ForgotPassword;
import com.garlavo.android.nfl.shaw.library.util.NFLDialogManager;
import com.garlavo.android.nfl.shaw.library.util.NFLUtils;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountForgotFragment_Shaw extends NFLFragment {

    private IForgetPasswordEventsListener mEventsListener;

    private EditText mForgotPassword;
    /**
     * Hides the keyboard first, then treats any view other than cancel as submit; a blank field or
     * one failing isValidEmail only sets an inline error and sends nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NFLUtils.hideInputKeyBoard(getActivity(), v);
            if (v.getId() == R.id.shaw_account_forget_cancel) {
                mEventsListener.onForgotPasswordCanceled();
            }
            else {
                String email = mForgotPassword.getText().toString();
                if (StringUtil.isAllBlankSpace(email)) {
                    mForgotPassword.setError(getString(R.string.ACCOUNT_SEND_EMAIL_IS_NULL));
                }
                else if (!isValidEmail(email)) {
                    mForgotPassword.setError(getString(R.string.ACCOUNT_SEND_EMAIL_NOT_VALID));
                }
                else {
                    mForgotPassword.setError(null);
                    new AccountForgotTask(getTaskContext(), email).execute();
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Plain cast: a host that does not implement the listener fails here with
        // ClassCastException.
        mEventsListener = (IForgetPasswordEventsListener)activity;
    }

    @Override
    public void onDetach() {
        mEventsListener = null;
        super.onDetach();
    }

    @Override
    protected void onCreate() {
        initComponent(getContentView());
    }

    @Override
    protected int getLayout() {
        return R.layout.shaw_fragment_forget_password;
    }

    private void initComponent(View view) {
        View forget = view.findViewById(R.id.shaw_account_forget_submit);
        forget.setOnClickListener(mClickListener);
        View cancel = view.findViewById(R.id.shaw_account_forget_cancel);
        cancel.setOnClickListener(mClickListener);
        mForgotPassword = (EditText)view.findViewById(R.id.shaw_account_forget_username);
        // Done and Next on the keyboard simulate a submit tap so the same validation runs;
        // returning false leaves the default editor action in place.
        mForgotPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    forget.performClick();
                }
                return false;
            }
        });
    }

    private static boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*.\\w+([-.]\\w+)*");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private class AccountForgotTask extends Task<ForgotPassword> {

        private final String email;
        private DialogFragment dialog;

        public AccountForgotTask(TaskContext taskContext, String email) {
            super(taskContext);
            this.email = email;
        }

        @Override
        protected boolean onPreExecute(boolean refreshing) {
            // Kept in a field because onError and onPostExecute must dismiss it.
            dialog = NFLDialogFragment.newInstance(getString(R.string.ACCOUNT_SEND_EMAIL_LOADING));
            dialog.show(getChildFragmentManager(), "dialog");
            return true;
        }

        @Override
        protected ForgotPassword doInBackground() throws NotFoundException,
                ConnectionException, ParserException {
            return NFLAccountManager.forgotPassword(email);
        }

        @Override
        protected boolean validate(ForgotPassword result) {
            return result != null;
        }

        @Override
        protected void onError(TaskError error, boolean refreshing) {
            dialog.dismiss();
            NFLDialogManager.showAlertDialog(getActivity(), getString(R.string.ACCOUNT_SEND_EMAIL_FAILED));
        }

        @Override
        protected void onPostExecute(ForgotPassword result, boolean refreshing) {
            dialog.dismiss();
            // Only a code of "failedemail", in any case, means the address is not registered; any
            // other code counts as success and tells the host.
            if (result.getCode().equalsIgnoreCase("failedemail")) {
                NFLDialogManager.showAlertDialog(getActivity(), getString(R.string.ACCOUNT_SEND_EMAIL_FAILED_NOT_REGISTERED));
            }
            else {
                Toast.makeText(getActivity(), getString(R.string.ACCOUNT_SEND_EMAIL_SUCCESS), Toast.LENGTH_SHORT).show();
                mEventsListener.onRequrePasswordSuccess();
            }
        }
    }

    /**
     * Implemented by the host activity; onRequrePasswordSuccess fires after the success toast.
     */
    public static interface IForgetPasswordEventsListener {
        public void onForgotPasswordCanceled();
        public void onRequrePasswordSuccess();
    }
}
