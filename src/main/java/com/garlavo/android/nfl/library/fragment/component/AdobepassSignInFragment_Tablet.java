/*
 * Runs TV-provider sign-in on tablets through Adobe Pass, using a provider list and an embedded
 * WebView, and writes the outcome onto the shared account. On creation it logs out any existing
 * Adobe Pass session and then asks for authorization on a first resource. If that check fails, a
 * Handler message starts a second check on another resource. A granted token is posted back
 * through the same Handler and validated before the account is marked subscribed and two
 * broadcasts go out. A ViewFlipper holds the screen state (children 0, 1 and 2), the back key acts
 * on whichever child is showing, and results reach the hosting activity through EventsListener.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.componet.AdobePassWebViewClient;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerGetAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogin;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogout;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerReset;
import com.garlavo.android.adobepass.interfaces.listener.ValidateMVPDTokenListener;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.analytic.param.SubscriptionParams;
import com.garlavo.android.nfl.library.application.FontManager;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.AdobeAccount;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.component.LoadingDialog;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;

public class AdobepassSignInFragment_Tablet extends NFLFragment implements
        View.OnClickListener, Handler.Callback
{
    /**
     * Handler message codes read by handleMessage: MSG_SET_CHECK_NETWORK_AUTH starts the fallback
     * authorization check, and MSG_SET_VALIDATE_TOKEN carries the granted token in Message.obj.
     */
    private static final int MSG_SET_CHECK_NETWORK_AUTH = 1;
    private static final int MSG_SET_VALIDATE_TOKEN = 2;

    private WebView mWebView;
    private LinearLayout mProviderList;
    private BaseAccount mAccount;
    private ViewFlipper mViewFlipper;
    private TextView mDoNotSeeButton;
    private NFLAdobePassAccount mAdobeAccount;
    /**
     * Created only when the account's location type is not 3. The first authorization callbacks
     * null-check it, so with no handler their results are dropped.
     */
    private Handler mHandler;
    private ProgressBar mLoginProgressBar;
    private ProgressDialog mProgressDialog;

    /**
     * Records which resource granted access: 1 for the first check, 2 for the fallback. After the
     * token validates it is stored as the AdobeAccount permission, while failure paths store 0
     * instead.
     */
    private int mAccessType;

    /**
     * Set in onAttach from the host activity. It receives onSignInSuccess or onSignInFailed from
     * setAdobeAccountLoginStatus and onBackPressed.
     */
    private EventsListener mEventsListener;

    public interface EventsListener
    {
        public void onSignInSuccess();

        public void onSignInFailed();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The host activity must implement EventsListener. Otherwise attaching throws the
            // ClassCastException built by newClassCastException.
            mEventsListener = (EventsListener) activity;

        }
        catch (ClassCastException e)
        {
            throw newClassCastException(activity, EventsListener.class);

        }
    }

    @Override
    protected int getLayout()
    {
        return R.layout.nl_page_adobepass_tablet;
    }

    @Override
    protected void onCreate()
    {
        // Must run first, because it looks up the views that setDisplayChild, mDoNotSeeButton and
        // the WebView client rely on.
        initComponent();
        mAdobeAccount = NFLAdobePassAccount.getInstance();
        mAccount = CustomData.getCurrentInstance().getAccount();
        // Authorization starts only after any earlier Adobe Pass session is logged out. If that
        // logout fails, the activity is finished instead.
        clearLoginStats(new Runnable()
        {
            @Override
            public void run()
            {
                loginAdobePass();
            }
        });

        // For location type 3 the fragment shows child 2, hides the provider-help button, and
        // creates no handler or analytics event.
        if (mAccount.getLocationType() == 3)
        {
            setDisplayChild(2);
            mDoNotSeeButton.setVisibility(View.GONE);
        }
        else
        {
            mHandler = new Handler(AdobepassSignInFragment_Tablet.this);
            SubscriptionParams subscriptionParams = new SubscriptionParams();
            // Subscription analytics event type 1, tagged with the current MVPD id only when a
            // current MVPD exists.
            subscriptionParams.type = 1;
            NLMvpd mvpd = mAdobeAccount.getNFLAdobePassConfig().getCurrentMvpd();
            if (mvpd != null)
            {
                subscriptionParams.mvpdID = mvpd.getId();
            }
            getAnalyticsTracker().trackSubscription(subscriptionParams);
        }
    }

    /**
     * Asks for authorization on the first resource. A granted token is queued for validation with
     * access type 1, and a failed check queues the fallback check. A login failure goes to the
     * error dialog, which resets and clears the account.
     */
    private void loginAdobePass()
    {
        mAdobeAccount.getAuthorization(mAdobeAccount.getNFLAdobePassConfig().getResourcesIdNetworkredzone(),
                new NFLBaseAdobeListenerGetAuthZ()
                {
                    @Override
                    public void onCheckAuthorizationSuccess(String token, String resources)
                    {
                        if (mHandler != null)
                        {
                            // The token is routed through the handler, so validation runs on the
                            // handler's looper rather than inside the Adobe Pass callback.
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    MSG_SET_VALIDATE_TOKEN, token));
                            mAccessType = 1;
                        }
                    }

                    @Override
                    public void onCheckAuthorizationFailed(AdobeFailedSupporter.AdobeError adobeError)
                    {
                        if (mHandler != null)
                        {
                            mHandler.sendEmptyMessage(MSG_SET_CHECK_NETWORK_AUTH);
                        }
                    }

                    @Override
                    public void onLoginFailed(AdobeFailedSupporter.AdobeError errorCode)
                    {
                        handletokenRequestFailed(getString(R.string.ERROR_LOGIN));
                    }
                });
    }

    /**
     * Returns false, so Handler's own handleMessage still runs afterwards. A token message with a
     * null obj is ignored.
     */
    @Override
    public boolean handleMessage(Message msg)
    {

        switch (msg.what)
        {
            case MSG_SET_CHECK_NETWORK_AUTH:
                checkNetworkAuthorization();
                break;
            case MSG_SET_VALIDATE_TOKEN:
                if (msg.obj != null)
                {
                    handleSetToken(msg.obj.toString());
                }
                break;
            default:
                break;
        }
        return false;

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initComponent()
    {
        FontManager fontManager = FontManager.getInstance();

        mWebView = (WebView) findViewById(R.id.page_adobepass_WebView);
        // JavaScript and window opening are enabled so provider login pages can run in the
        // WebView. Form data is not saved, and wide viewport, overview mode and zoom let full-size
        // pages fit the panel.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setFocusable(true);
        mWebView.setWebViewClient(mWebViewClient);

        mProviderList = (LinearLayout) findViewById(R.id.page_adobepass_layProviderList);

        mLoginProgressBar = (ProgressBar) findViewById(R.id.page_adobepass_loginProgressBar);

        mViewFlipper = (ViewFlipper) findViewById(R.id.page_adobepass_mainPanel);

        mDoNotSeeButton = (TextView) findViewById(R.id.page_adobepass_doNotSeeProvider);
        mDoNotSeeButton.setOnClickListener(this);
        mDoNotSeeButton.setTypeface(fontManager.getHelveticaNeue());

        TextView deviceid = (TextView) findViewById(R.id.page_adobepass_deviceid);
        // The device id label is shown only when the config value "deviceId" is non-empty. For
        // example, "abc" becomes the SETTINGS_DEVICE_ID string followed by "abc"; an empty or
        // missing value leaves the label untouched.
        String isDugTest = ConfigManager.getValue("deviceId");
        if (isDugTest != null && isDugTest.length() > 0)
        {
            deviceid.setText(getResources().getString(R.string.SETTINGS_DEVICE_ID) + isDugTest);
            deviceid.setVisibility(View.VISIBLE);
            deviceid.setTypeface(fontManager.getHelveticaNeue());
        }

        TextView firstTitle = (TextView) findViewById(R.id.page_adobepass_first_title);
        firstTitle.setTypeface(fontManager.getEnTypefaceLight());

        TextView seconfTitle = (TextView) findViewById(R.id.page_adobepass_second_title);
        seconfTitle.setTypeface(fontManager.getEndzoneSansCondMedium());

        TextView des = (TextView) findViewById(R.id.page_adobepass_selectProviderDes);
        des.setTypeface(fontManager.getHelveticaNeue());

        // Starts on child 0, which also makes the first title visible.
        setDisplayChild(0);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Clears the previous page first, then switches to the web panel and loads the "other
            // provider" URL from the account config.
            case R.id.page_adobepass_doNotSeeProvider:
                mWebView.clearView();
                setDisplayChild(1);
                mWebView.loadUrl(mAccount.getConfig().getLocMVPDOtherProvider());
                break;
        }
    }

    /**
     * Runs the callback once no session is left. When logged in, it shows a loading dialog and
     * logs out. The callback or the finish only happens if the fragment is still added, so a late
     * logout result after detaching does nothing. When not logged in, the callback runs right
     * away.
     */
    private void clearLoginStats(final Runnable callback)
    {
        if (mAdobeAccount.isLogin())
        {
            final DialogFragment progress = LoadingDialog.newInstance(getString(R.string.CLEAR_ACCOUNT_INFO));
            progress.show(getFragmentManager(), "clear_login");
            mAdobeAccount.logout(new AdobeListenerLogout()
            {
                @Override
                public void onSuccess()
                {
                    if (isAdded())
                    {
                        progress.dismiss();
                        callback.run();
                    }
                }

                @Override
                public void onFailed(AdobeFailedSupporter.AdobeError errorCode)
                {
                    if (isAdded())
                    {
                        progress.dismiss();
                        Toast.makeText(getActivity(), R.string.ERROR_RELANUCH, Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }
            });
        }
        else
        {
            if (isAdded())
            {
                callback.run();
            }
        }
    }

    /**
     * Each call creates a new non-cancelable dialog and replaces the field. The dialog is
     * dismissed on token validation, on token failure, or by the back key, which turns cancelable
     * on before dismissing.
     */
    private void showCheckDialog()
    {
        setDisplayChild(0);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle("Info");
        mProgressDialog.setMessage("Checking Authorization, please wait...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Shows the provider list again, resets the Adobe Pass state, and restarts authorization from
     * the first resource only if the fragment is still added when the reset completes.
     */
    private void doLogin()
    {
        setDisplayChild(0);
        mProviderList.setVisibility(View.VISIBLE);
        mAdobeAccount.reset(new AdobeListenerReset()
        {
            @Override
            public void onSuccess()
            {
                if (isAdded())
                {
                    loginAdobePass();
                }
            }
        });
    }

    /**
     * Holds the callbacks shared by both authorization checks: WebView display, the provider list,
     * login success and the WebView client. Each subclass supplies only the check's success and
     * failure handling.
     */
    private abstract class NFLBaseAdobeListenerGetAuthZ implements AdobeListenerGetAuthorization
    {
        @Override
        public WebView displayWebView()
        {
            // Switches to the web panel before handing back the WebView, so the login page is
            // visible while it loads.
            setDisplayChild(1);
            return mWebView;
        }

        @Override
        public void onCheckAuthorizationStart()
        {
        }

        @Override
        public void displayProviderDialog(final ArrayList<NLMvpd> providerList,
                                          final AdobeListenerLogin.ProviderDialogSupport providerListener)
        {
            handleDisplayProviderDialog(providerList, providerListener);
        }

        @Override
        public void onLoginSuccess()
        {
            // After provider login, the blocking "checking" dialog stays up until the token result
            // arrives, and event type 8 is tracked.
            showCheckDialog();

            SubscriptionParams subscriptionParams = new SubscriptionParams();
            subscriptionParams.type = 8;
            getAnalyticsTracker().trackSubscription(subscriptionParams);
        }

        @Override
        public void onLoginFailed(AdobeFailedSupporter.AdobeError errorCode)
        {
            // Used as-is by checkNetworkAuthorization, while loginAdobePass overrides it to show
            // the error dialog.
            Toast.makeText(getActivity(), "Failed to get provider information",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public AdobePassWebViewClient getWebViewClient()
        {
            return mWebViewClient;
        }
    }

    /**
     * Dismisses any checking dialog, resets Adobe Pass, sets the permission to 0 and clears the
     * stored account, then shows a non-cancelable alert. A null or empty message falls back to
     * "Authorization Failed". Pressing OK logs out again if needed and restarts from the first
     * resource.
     */
    private void handletokenRequestFailed(final String errorString)
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
        mAdobeAccount.reset(null);
        if (mAccount instanceof AdobeAccount)
        {
            ((AdobeAccount) mAccount).setPermission(0);
        }
        NFLAccountManager.clearAccount();

        new AlertDialog.Builder(getActivity()).setTitle("Error")
                .setMessage(errorString == null || errorString.equals("") ? "Authorization Failed" : errorString)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        clearLoginStats(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                loginAdobePass();
                            }
                        });
                    }
                }).show();
    }

    /**
     * Rebuilds the provider rows on each call. removeAllViews keeps repeated calls from stacking
     * duplicate rows.
     */
    private void handleDisplayProviderDialog(final ArrayList<NLMvpd> providerList,
                                             final AdobeListenerLogin.ProviderDialogSupport providerListener)

    {
        mProviderList.removeAllViews();

        FontManager fontManager = FontManager.getInstance();
        LayoutInflater inflater = getInflater();

        for (int i = 0; i < providerList.size(); i++)
        {
            final NLMvpd mvpd = providerList.get(i);
            TextView textView = (TextView) inflater.inflate(
                    R.layout.nl_item_provider_row_tablet_new, mProviderList,
                    false);
            textView.setText(mvpd.getName());
            textView.setTypeface(fontManager.getEnTypefaceLight());
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Hands the chosen MVPD back to the Adobe Pass login flow, then logs event
                    // type 2 with that MVPD's id and a separate event type 6.
                    providerListener.setProvider(mvpd);

                    SubscriptionParams subscriptionParams = new SubscriptionParams();
                    subscriptionParams.type = 2;
                    subscriptionParams.mvpdID = mvpd.getId();
                    getAnalyticsTracker().trackSubscription(subscriptionParams);

                    subscriptionParams = new SubscriptionParams();
                    subscriptionParams.type = 6;
                    getAnalyticsTracker().trackSubscription(subscriptionParams);
                }
            });

            mProviderList.addView(textView);
        }
    }

    /**
     * Validates the token with a null second argument. On success it dismisses the dialog, stores
     * mAccessType as the permission, and marks the account signed in. Any validation failure shows
     * the provider-info error and restarts.
     */
    private void handleSetToken(final String token)
    {
        mAdobeAccount.validateToken(token, null, new ValidateMVPDTokenListener()
        {
            @Override
            public void onValidateTokenSuccess(String resultStr)
            {
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                }

                Toast.makeText(getActivity(), "You have logged in successfully",
                        Toast.LENGTH_SHORT)
                        .show();

                if (mAccount instanceof AdobeAccount)
                {
                    ((AdobeAccount) mAccount).setPermission(mAccessType);
                }
                setAdobeAccountLoginStatus(true);
            }

            @Override
            public void onValidateTokenFailed(AdobeFailedSupporter.AdobeError errorCode, String msg)
            {
                handletokenRequestFailed(getString(R.string.ERROR_PROVIDER_INFO));
            }
        });
    }

    /**
     * The fallback check on the second resource, reached only through the
     * MSG_SET_CHECK_NETWORK_AUTH message. This is why mHandler is used without a null check here.
     */
    private void checkNetworkAuthorization()
    {
        mAdobeAccount.getAuthorization(mAdobeAccount.getNFLAdobePassConfig().getResourcesIdNetwork(),
                new NFLBaseAdobeListenerGetAuthZ()
                {
                    @Override
                    public void onCheckAuthorizationSuccess(String token, String resources)
                    {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_VALIDATE_TOKEN, token));
                        mAccessType = 2;
                    }

                    @Override
                    public void onCheckAuthorizationFailed(AdobeFailedSupporter.AdobeError errorCode)
                    {
                        // Every "not" in the description becomes "Not". For example, "User not
                        // authorized" yields "Authorization Failed User Not authorized", and a
                        // null description yields "Authorization Failed".
                        String str = errorCode.getDescription();
                        if (str == null)
                        {
                            str = "Authorization Failed";
                        }
                        else
                        {
                            str = "Authorization Failed " + str.replace("not", "Not");
                        }

                        handletokenRequestFailed(str);
                    }
                });
    }

    /**
     * Initialized with the instance, so it already exists when initComponent installs it and when
     * getWebViewClient returns it.
     */
    private final AdobePassWebViewClient mWebViewClient = new AdobePassWebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // A URL containing both the provider marker and "cancelled=1" is consumed here and not
            // loaded. Other URLs go to AdobePassWebViewClient.
            return validateCancelLogin(url) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // The page load is cancelled on any certificate error. Only the spinner is hidden,
            // with no message shown.
            handler.cancel();
            mLoginProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mLoginProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // The spinner is shown while a page loads. It is hidden again on page finish, on load
            // error, or on an SSL error.
            mLoginProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            mLoginProgressBar.setVisibility(View.GONE);
        }

        private boolean validateCancelLogin(String url)
        {
            return url.contains("Verizon") && url.contains("cancelled=1");
        }
    };

    /**
     * Always consumes the back key. It closes a showing checking dialog first. Otherwise, child 0
     * abandons sign-in and reports failure, child 1 returns to the list and restarts login after
     * clearing the session, child 2 clears cookies and reports success, and any other child
     * returns to 0.
     */
    @Override
    public boolean onBackPressed()
    {
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.setCancelable(true);
            mProgressDialog.dismiss();
        }
        else if (mViewFlipper.getDisplayedChild() == 0)
        {
            mAdobeAccount.reset(null);
            NFLAccountManager.clearAccount();

            if (mEventsListener != null)
            {
                mEventsListener.onSignInFailed();
            }
        }
        else if (mViewFlipper.getDisplayedChild() == 1)
        {
            setDisplayChild(0);
            clearLoginStats(new Runnable()
            {
                @Override
                public void run()
                {
                    doLogin();
                }
            });
        }
        else if (mViewFlipper.getDisplayedChild() == 2)
        {
            NFLAccountManager.clearCookies();

            if (mEventsListener != null)
            {
                mEventsListener.onSignInSuccess();
            }
        }
        else
        {
            setDisplayChild(0);
        }

        return true;
    }

    private void setAdobeAccountLoginStatus(boolean success)
    {
        if (success)
        {
            // On success the account becomes VIP, is named after the current MVPD, has no team or
            // expiration, and gets subscription "SEASON_PLUS".
            mAccount.setVIP(true);
            mAccount.setUserName(mAdobeAccount.getNFLAdobePassConfig().getCurrentMvpdName());
            mAccount.setTeam(null);
            mAccount.setExpiration(null);
            mAccount.setSubscription("SEASON_PLUS");
        }
        else
        {
            mAdobeAccount.reset(null);
            ((AdobeAccount) mAccount).setPermission(0);
            NFLAccountManager.clearAccount();
        }

        Context context = getActivity();
        // Broadcast the login status change
        context.sendBroadcast(new Intent(Extras.key(K.ADOBE_PASS_RECEIVER.ACTION)));
        // Both the Adobe Pass and the account receivers are notified on success and on failure,
        // before the host listener is called.
        context.sendBroadcast(new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));

        if (mEventsListener != null)
        {
            if (success)
            {
                mEventsListener.onSignInSuccess();
            }
            else
            {
                mEventsListener.onSignInFailed();
            }
        }
    }

    /**
     * The first title shows only on child 0 and is hidden on every other child.
     */
    private void setDisplayChild(int child)
    {
        mViewFlipper.setDisplayedChild(child);
        if (child == 0)
        {
            findViewById(R.id.page_adobepass_first_title).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.page_adobepass_first_title).setVisibility(View.GONE);
        }
    }
}
