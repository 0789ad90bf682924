/*
 * Signs the user out behind a dialog that shows the sign-out message. onCreateDialog starts
 * LogoutTask, which fetches the sign-out URL and parses the response. Whether that request
 * succeeds or fails, the task dismisses the dialog, clears the stored account and cookies, and
 * then reports a flag to the parent fragment or activity that implements
 * IAccountSignoutEventListener. The local sign-out therefore happens even when the server cannot
 * be reached.
 */
package com.garlavo.android.nfl.shaw.library.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.bean.account.AccountSignout;
import com.garlavo.android.nfl.shaw.library.parser.AccountParser;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

public class AccountSignoutDialogFragment extends NFLDialogFragment {

    /**
     * Resolved in onAttach and cleared in onDetach; both task callbacks call it.
     */
    private IAccountSignoutEventListener mListener;

    /**
     * Shows the dialog under its own tag and returns the instance, so the caller can keep a handle
     * to it.
     */
    public static AccountSignoutDialogFragment logout(FragmentManager fm){
        AccountSignoutDialogFragment signoutDialogFragment = new AccountSignoutDialogFragment();
        signoutDialogFragment.show(fm, "AccountSignoutFragment");
        return signoutDialogFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A parent fragment that implements the listener is preferred; otherwise the activity is
        // cast and must implement it.
        if(getParentFragment() instanceof IAccountSignoutEventListener){
            mListener = (IAccountSignoutEventListener) getParentFragment();
        }else{
            mListener = (IAccountSignoutEventListener) activity;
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
        // The task is started before the base dialog is built, and getMessage supplies the text
        // that the dialog shows.
        new LogoutTask().execute();
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected String getMessage() {
        return getString(R.string.ACCOUNT_SIGNOUT);
    }

    private class LogoutTask extends Task<AccountSignout> {
        public LogoutTask(){
            super(getTaskContext());
        }

        @Override
        protected boolean onPreExecute(boolean isRefreshing) {
            // Adds no message of its own; the dialog text comes from getMessage.
            return true;
        }

        @Override
        protected AccountSignout doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // The sign-out URL comes from the account manager, and AccountParser performs the
            // request as well as parsing the response.
            String url = NFLAccountManager.getSignoutUrl();
            return AccountParser.parse(url);
        }

        @Override
        protected void onError(TaskError error, boolean isRefreshing) {
            dismiss();
            //clear the data on failed.
            NFLAccountManager.clearAccount();
            NFLAccountManager.clearCookies();
            // false tells the listener the server call failed, even though the local account is
            // already gone.
            mListener.onSignoutCallBack(false);

        }

        @Override
        protected void onPostExecute(AccountSignout result, boolean isRefreshing) {
            dismiss();
            NFLAccountManager.clearAccount();
            NFLAccountManager.clearCookies();

            // true reports that the server call succeeded; the local cleanup is the same as on
            // failure.
            mListener.onSignoutCallBack(true);
        }
    }

    public interface IAccountSignoutEventListener{
        void onSignoutCallBack(boolean success);
    }
}
