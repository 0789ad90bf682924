/*
 * Runs a sign-in flow inside a progress dialog and reports the outcome to whichever parent
 * fragment or activity implements IAccountSigninEventListener. onCreateDialog reads the arguments
 * and starts either AccountSigninTask or, when the auto-signin flag is set,
 * AccountSubscriptionTask directly. A successful login code chains into the subscription check,
 * which copies the returned user data into the current account. Every terminal path calls
 * onSigninCallBack exactly once and then dismisses the dialog, except that a successful login
 * keeps the dialog open for the subscription check.
 */
package com.garlavo.android.nfl.shaw.library.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.account.Subscription;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.bean.account.AccountSignin;
import com.garlavo.android.nfl.shaw.library.bean.account.ShawAccount;
import com.garlavo.android.nfl.shaw.library.util.NFLUtils;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.StringUtil;

public class AccountSigninDialogFragment extends NFLDialogFragment {

    /**
     * Set in onCreateDialog and read by both tasks for credentials and the auto-signin flag, so
     * neither task can be constructed before that method has run.
     */
    private Bundle mArguments;
    /**
     * Receives every outcome; both tasks call it from their result and error callbacks without a
     * null check.
     */
    private IAccountSigninEventListener mListener;

    /**
     * Stores the credentials with the auto-signin flag cleared, so a dialog opened through this
     * method always sends the login request before checking the subscription.
     */
    public static void show(FragmentManager fm, String userName, String password) {
        Bundle bundle = new Bundle();
        bundle.putString(Extras.key(K.ACCOUNT.USERNAME), userName);
        bundle.putString(Extras.key(K.ACCOUNT.PASSWORD), password);
        bundle.putBoolean(Extras.key(K.ACCOUNT.AUTO_SIGNIN), false);
        AccountSigninDialogFragment signin = new AccountSigninDialogFragment();
        signin.setArguments(bundle);
        signin.show(fm);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A parent fragment that implements the listener takes precedence; otherwise the host
        // activity must implement it, or the cast throws ClassCastException.
        if(getParentFragment() instanceof IAccountSigninEventListener){
            mListener = (IAccountSigninEventListener) getParentFragment();
        }else{
            mListener = (IAccountSigninEventListener) activity;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void show(FragmentManager manager) {
        show(manager, "accountSignoutFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog custom = super.onCreateDialog(savedInstanceState);
        // Hides the soft keyboard before the dialog covers the screen.
        NFLUtils.hideInputKeyBoard(getActivity(), getView());
        mArguments = getArguments();
        // With auto-signin set, the login request is skipped and only the subscription of the
        // current session is checked.
        boolean autoSignin = mArguments.getBoolean(Extras.key(K.ACCOUNT.AUTO_SIGNIN));
        if(autoSignin)
            new AccountSubscriptionTask().execute();
        else
            new AccountSigninTask().execute();
        return custom;
    }

    private class AccountSigninTask extends Task<AccountSignin> {
        /**
         * Response codes are compared with equalsIgnoreCase, so "LoginSuccess" and "loginsuccess"
         * select the same branch.
         */
        private static final String CODE_FUTURE_PRODUCT_ACCESS = "futureproductaccess";
        private static final String CODE_LOGIN_FAILED = "loginfailed";
        private static final String CODE_LOGIN_SUCCESS = "loginsuccess";
        private static final String CODE_NO_PRODUCT_ACCESS = "noproductaccess";

        public AccountSigninTask(){
            super(getTaskContext());
        }

        @Override
        protected boolean onPreExecute(boolean isRefreshing) {
            setMessage(getString(R.string.ACCOUNT_SIGNIN));
            return true;
        }

        @Override
        protected AccountSignin doInBackground() throws NotFoundException, ConnectionException, ParserException {
            String username = mArguments.getString(Extras.key(K.ACCOUNT.USERNAME));
            String password = mArguments.getString(Extras.key(K.ACCOUNT.PASSWORD));
            return NFLAccountManager.login(username, password, true);
        }

        @Override
        protected void onError(TaskError pE, boolean isRefreshing) {
            // Connection-type failures keep the offline message; a missing or unparseable response
            // is reported as a failed sign-in instead.
            String errorMessage = getResources().getString(R.string.APP_OFF_LINE_ERROR);
            if(pE == TaskError.DATA_NOT_FOUND || pE == TaskError.DATA_PARSE_ERROR){
                errorMessage = getString(R.string.ACCOUNT_SIGNIN_FAILED);
            }

            mListener.onSigninCallBack(false, errorMessage, false);
            dismiss();
        }

        @Override
        protected void onPostExecute(AccountSignin result, boolean isRefreshing) {
            // validate has already required a non-null code, so the equalsIgnoreCase calls below
            // cannot hit a null.
            String code = result.getCode();
            if(code.equalsIgnoreCase(CODE_LOGIN_FAILED)){
                mListener.onSigninCallBack(false, getString(R.string.ACCOUNT_SIGNIN_FAILED), false);
                dismiss();
            }else if(code.equalsIgnoreCase(CODE_NO_PRODUCT_ACCESS)){
                mListener.onSigninCallBack(false, getString(R.string.ACCOUNT_POPUP_SIGN_IN_ERROR_NO_SUBSCRIPTION), false);
                dismiss();
            }else if(code.equalsIgnoreCase(CODE_LOGIN_SUCCESS) || code.equalsIgnoreCase(CODE_FUTURE_PRODUCT_ACCESS)){
                // Both success codes continue into the subscription check without dismissing, so
                // the dialog stays up and the listener is told only after that second task
                // finishes.
                new AccountSubscriptionTask().execute();
            }else{
                // Any code outside the four known values falls through to a generic account error.
                mListener.onSigninCallBack(false, getString(R.string.ACCOUNT_SIGNIN_ACCTERROR), false);
                dismiss();
            }
        }

        @Override
        protected boolean validate(AccountSignin pResult) {
            // Accepts only a response that carries a code; onPostExecute depends on this.
            return pResult != null && pResult.getCode() != null;
        }
    }

    private class AccountSubscriptionTask extends Task<Subscription> {
        /**
         * Passed to the listener as its third argument when this task fails.
         */
        private boolean autoSignout = true;

        public AccountSubscriptionTask(){
            super(getTaskContext());
            // With the flag cleared, as show() stores it, this starts as true; validate overwrites
            // it once a response arrives.
            autoSignout = mArguments.getBoolean(Extras.key(K.ACCOUNT.AUTO_SIGNIN)) == false;
        }

        @Override
        protected boolean onPreExecute(boolean isRefreshing) {
            setMessage(getString(R.string.ACCOUNT_LOADING_CHECKING_SUBSCRIPTION));
            return true;
        }

        @Override
        protected Subscription doInBackground() throws NotFoundException, ConnectionException, ParserException {
            return NFLAccountManager.checkSubscription();
        }

        @Override
        protected void onError(TaskError error, boolean isRefreshing) {
            String errorMessage = getString(R.string.APP_OFF_LINE_ERROR);
            if(error == TaskError.DATA_NOT_FOUND || error == TaskError.DATA_PARSE_ERROR){
                errorMessage = getString(R.string.ACCOUNT_SIGNIN_FAILED);
            }
            mListener.onSigninCallBack(false, errorMessage, autoSignout);
            dismiss();
        }

        @Override
        protected void onPostExecute(Subscription result, boolean isRefreshing) {

            // Sign-in counts as complete only when the MSO value is not blank and the red zone
            // flag is set; the subscription string is rebuilt from those same two values.
            if(!StringUtil.isAllBlankSpace(result.getMso()) && result.isRedzone()){
                String username = result.getUserName();
                BaseAccount account = CustomData.getCurrentInstance().getAccount();
                account.setUserName(username);
                account.setVIP(result.isVIP());
                account.setTeam(result.getTeam());
                account.setSubscription(ShawAccount.generateSubscription(result.getMso(), result.isRedzone()));
                account.setExpiration(result.getExpiration());

                mListener.onSigninCallBack(true, null, false);
            }else{
                // Any other subscription state reports failure with the third argument true.
                mListener.onSigninCallBack(false, getString(R.string.ACCOUNT_POPUP_SIGN_IN_ERROR_NO_SUBSCRIPTION), true);
            }
            dismiss();
        }

        @Override
        protected boolean validate(Subscription result) {
            if(result != null){
                // A blank user name rejects the response and sets autoSignout to false, so a
                // failure reported from here carries false; a named response sets it back to true.
                if(StringUtil.isAllBlankSpace(result.getUserName())){
                    autoSignout=false;
                    return false;
                }else {
                    autoSignout=true;
                    return true;
                }
            }
            return false;
        }
    }

    public interface IAccountSigninEventListener{
        /**
         * errorMessage is null only on success; the third flag tells the receiver whether to show
         * the no-subscription state.
         */
        void onSigninCallBack(boolean success, String errorMessage, boolean showNoSubscription);
    }
}
