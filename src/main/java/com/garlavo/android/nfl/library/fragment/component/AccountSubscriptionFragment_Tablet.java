/*
 * Collects a billing address and, for paid packages, credit-card details for the package passed in
 * the arguments, then submits them in a background task. The dropdown adapters built in
 * initComponents write each choice straight into the shared SubscriptionBilling object. validate
 * reads the text fields into that same object, so by the time SubscriptionTask runs the object
 * holds the whole form. The host activity must implement EventsListener. It is told when the user
 * taps outside the dialog to cancel, and when the user dismisses a success dialog.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.analytic.param.SubscriptionParams;
import com.garlavo.android.nfl.library.bean.Countries;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.account.SubscriptionBilling;
import com.garlavo.android.nfl.library.bean.account.SubscriptionConfirm;
import com.garlavo.android.nfl.library.bean.purchase.PurchasePackagesInfo;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.widget.Dropdown;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.fragment.BaseFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class AccountSubscriptionFragment_Tablet extends NFLFragment
{

    /**
     * Callbacks the host activity must provide. onAttach enforces this, so mEventsListener is
     * non-null once the fragment is attached.
     */
    public static interface EventsListener
    {
        void onSubscribeSuccess();
        void onSubscribeCanceled();
    }

    /**
     * Number of consecutive expiry years offered, starting with the current year.
     */
    private static final int YEARS_COUNT = 15;

    private FieldsHolder mFieldsHolder;
    private SubscriptionBilling mSubscriptionBilling;
    /**
     * The four card types offered in the card-type dropdown. Each one validates its own card
     * number in validate.
     */
    private SubscriptionBilling.Card[] mCards;

    /**
     * Month indexes 0 to 11. The month adapter shows them, and stores them in the billing object,
     * as 1 to 12.
     */
    private Integer[] mMonths;
    private Year[] mYears;
    private Countries.Country[] mCountries;

    private PurchasePackagesInfo mPurchasePackageInfo;
    private EventsListener mEventsListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // An activity that does not implement EventsListener fails here, and the exception
            // built by newClassCastException is thrown in place of the raw cast error.
            mEventsListener = (EventsListener) activity;
        }
        catch (ClassCastException cce)
        {
            throw newClassCastException(activity, EventsListener.class);
        }
    }

    @Override
    protected int getLayout()
    {
        return R.layout.nl_page_account_subscription_tablet;
    }

    @Override
    protected void readParameters()
    {
        super.readParameters();

        // With no arguments an empty PurchasePackagesInfo is used, so later calls such as isFree
        // and getProducts still have an object to work on.
        Bundle args = getArguments();
        if (args != null)
        {
            mPurchasePackageInfo = (PurchasePackagesInfo) args
                    .getSerializable(Extras.key(K.PACKAGEINFO.PACKAGES_INFO));
        }
        else
        {
            mPurchasePackageInfo = new PurchasePackagesInfo();
        }
    }

    @Override
    public void onCreate()
    {
        // Order matters: initVariable creates mFieldsHolder and the adapter arrays that
        // initComponents then binds to the views.
        initVariable();
        initComponents();

        SubscriptionParams param = new SubscriptionParams();
        param.type = 5;
        param.products = mPurchasePackageInfo.getProducts();
        param.orderID = null;

        // Tracks the screen with the package's products before any order exists, so orderID stays
        // null. The success path in SubscriptionTask tracks again with type 4 and the real order
        // id.
        getAnalyticsTracker().trackSubscription(param);
    }

    private void initVariable()
    {
        mSubscriptionBilling = new SubscriptionBilling(mPurchasePackageInfo.getPackageId());
        // -1 marks expiry year and month as not yet chosen. validate rejects any value of 0 or
        // less, so the user has to pick both in the dropdowns.
        mSubscriptionBilling.setCardExpYear(-1);
        mSubscriptionBilling.setCardExpMonth(-1);
        // FieldsHolder looks up its views in its field initializers, so it must be created after
        // the layout exists.
        mFieldsHolder = new FieldsHolder();

        Resources resources = getResources();
        mCards = new SubscriptionBilling.Card[] { new SubscriptionBilling.Card.VisaCard(resources),
                new SubscriptionBilling.Card.MasterCard(resources),
                new SubscriptionBilling.Card.AmericanExpressCard(resources),
                new SubscriptionBilling.Card.DiscoverCard(resources) };

        mYears = new Year[YEARS_COUNT];
        Calendar calendar = DateUtil.getCurrCalendar();
        final int currYear = calendar.get(Calendar.YEAR);
        for (int i = 0; i < mYears.length; i++)
        {
            // Builds YEARS_COUNT entries from the current year upward. If the current year is Y,
            // the entries are Y through Y+14.
            mYears[i] = new Year(currYear + i, i == 0 ? calendar.get(Calendar.MONTH) : 0);
        }

        mMonths = new Integer[12];
        for (int i = 0; i < mMonths.length; i++)
        {
            mMonths[i] = i;
        }

        mCountries = CustomData.getCurrentInstance().getCountriesList();
    }

    private void initComponents()
    {
        // Free packages have no card fields, so the dialog shrinks to its content height.
        if (mPurchasePackageInfo.isFree())
        {
            final View container = findViewById(R.id.dialog_container);
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            container.setLayoutParams(layoutParams);
        }

        if (!StringUtil.isAllBlankSpace(mPurchasePackageInfo.getPackageName()))
        {
            TextView titleView = (TextView) findViewById(R.id.title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(mPurchasePackageInfo.getPackageName());
        }

        // A tap on the outer container counts as cancelling the whole subscription.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mEventsListener != null)
                {
                    mEventsListener.onSubscribeCanceled();
                }
            }
        });

        mFieldsHolder.country.setAdapter(new Dropdown.DropdownAdapter<Countries.Country>(
                mCountries)
        {
            @Override
            protected void onItemSelected(final Countries.Country item)
            {
                mSubscriptionBilling.setCountry(item);
                // Changing the country always drops the old state, so a state from another country
                // can't be sent.
                mSubscriptionBilling.setState(null);
                Countries.Country.State[] states = item != null ? item.getStates() : null;
                // The state dropdown appears whenever the country has a states array. validate
                // only requires a state when that array has at least one entry.
                if (states != null)
                {
                    mFieldsHolder.state.setVisibility(View.VISIBLE);
                    mFieldsHolder.state
                            .setAdapter(new Dropdown.DropdownAdapter<Countries.Country.State>(
                                    states)
                            {
                                @Override
                                protected void onItemSelected(
                                        Countries.Country.State item)
                                {
                                    mSubscriptionBilling.setState(item);
                                }

                                @Override
                                public String getText(Countries.Country.State item)
                                {
                                    return item.getName();
                                }
                            });
                }
                else
                {
                    mFieldsHolder.state.setVisibility(View.GONE);
                    mFieldsHolder.state.setAdapter(null);
                }
            }

            @Override
            protected String getText(Countries.Country item)
            {
                return item.getName();
            }
        });

        mFieldsHolder.cardExpYear.setAdapter(new Dropdown.DropdownAdapter<Year>(mYears)
        {
            @Override
            protected void onItemSelected(Year item)
            {
                // Resets to -1 first, so a null selection leaves the year unset and validate
                // reports it.
                mSubscriptionBilling.setCardExpYear(-1);
                if (item != null)
                {
                    mSubscriptionBilling.setCardExpYear(item.year);
                }
            }

            @Override
            public String getText(Year item)
            {
                return String.valueOf(item.year);
            }
        });

        mFieldsHolder.cardExpMonth
                .setAdapter(new Dropdown.DropdownAdapter<Integer>(mMonths)
                {
                    @Override
                    protected void onItemSelected(Integer item)
                    {
                        // Stores 1 to 12. For example, index 0 becomes month 1, and a null
                        // selection becomes -1, which validate rejects.
                        mSubscriptionBilling.setCardExpMonth(item != null ? item + 1 : -1);
                    }

                    @Override
                    protected String getText(Integer item)
                    {
                        return String.valueOf(item + 1);
                    }
                });

        mFieldsHolder.cardType
                .setAdapter(new Dropdown.DropdownAdapter<SubscriptionBilling.Card>(mCards)
                {
                    @Override
                    public void onItemSelected(SubscriptionBilling.Card item)
                    {
                        mSubscriptionBilling.setCard(item);
                    }

                    @Override
                    public String getText(SubscriptionBilling.Card item)
                    {
                        return item.name;
                    }
                });

        makeNumeric(mFieldsHolder.cardNumber);

        findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (validate())
                {
                    new SubscriptionTask().execute();
                }
            }
        });

        // Card fields are hidden for free packages, and validate skips the card checks in the same
        // case.
        final int visibility = mPurchasePackageInfo.isFree() ? View.GONE : View.VISIBLE;
        mFieldsHolder.cardType.setVisibility(visibility);
        mFieldsHolder.cardHolder.setVisibility(visibility);
        mFieldsHolder.cardNumber.setVisibility(visibility);
        mFieldsHolder.cardExpMonth.setVisibility(visibility);
        mFieldsHolder.cardExpYear.setVisibility(visibility);
    }

    /**
     * Checks the fields in screen order and stops at the first failure. It focuses that field and
     * shows its error. Text values are copied into mSubscriptionBilling as they are read, so after
     * a true return the object is complete. Dropdown values were already set by the adapters.
     */
    private boolean validate()
    {
        String tempValue;

        // Errors from an earlier attempt are cleared first, so at most one error shows after each
        // attempt.
        mFieldsHolder.country.setError(null);
        mFieldsHolder.address1.setError(null);
        mFieldsHolder.address2.setError(null);
        mFieldsHolder.city.setError(null);
        mFieldsHolder.state.setError(null);
        mFieldsHolder.zip.setError(null);
        mFieldsHolder.cardType.setError(null);
        mFieldsHolder.cardHolder.setError(null);
        mFieldsHolder.cardNumber.setError(null);
        mFieldsHolder.cardExpMonth.setError(null);
        mFieldsHolder.cardExpYear.setError(null);

        // country
        if (mSubscriptionBilling.getCountry() == null)
        {
            error(mFieldsHolder.country, R.string.ACCOUNT_SUB_ERROR_COUNTRY);
            return false;
        }

        // address 1
        mSubscriptionBilling.setAddress1(tempValue = getText(mFieldsHolder.address1));
        if (tempValue == null)
        {
            error(mFieldsHolder.address1, R.string.ACCOUNT_SUB_ERROR_ADDRESS_1);
            return false;
        }

        // address 2
        mSubscriptionBilling.setAddress2(getText(mFieldsHolder.address2));

        // city
        mSubscriptionBilling.setCity(tempValue = getText(mFieldsHolder.city));
        if (tempValue == null)
        {
            error(mFieldsHolder.city, R.string.ACCOUNT_SUB_ERROR_CITY);
            return false;
        }

        // state
        if (mSubscriptionBilling.getState() == null)
        {
            Countries.Country country = mSubscriptionBilling.getCountry();
            if (country != null)
            {
                Countries.Country.State[] states = country.getStates();
                // A state is required only when the chosen country lists states. Countries without
                // states pass with a null state.
                if (states != null && states.length > 0)
                {
                    error(mFieldsHolder.state, R.string.ACCOUNT_SUB_ERROR_STATE);
                    return false;
                }
            }
        }

        // zip
        mSubscriptionBilling.setZip(tempValue = getText(mFieldsHolder.zip));
        if (tempValue == null)
        {
            error(mFieldsHolder.zip, R.string.ACCOUNT_SUB_ERROR_ZIP);
            return false;
        }
        else
        {
            // getCountry is non-null here because the country check above returned early
            // otherwise. Only US and CA zip codes are checked against a pattern, and any other
            // country accepts any non-blank zip.
            String countryId = mSubscriptionBilling.getCountry().getId();
            Pattern pattern = null;
            if ("US".equals(countryId))
            {
                pattern = SubscriptionBilling.ZIP_PATTERN_US;
            }
            else if ("CA".equals(countryId))
            {
                pattern = SubscriptionBilling.ZIP_PATTERN_CA;
            }

            if (pattern != null)
            {
                if (!pattern.matcher(tempValue).matches())
                {
                    error(mFieldsHolder.zip, R.string.ACCOUNT_SUB_ERROR_ZIP_INVALID);
                    return false;
                }
            }
        }

        if (!mPurchasePackageInfo.isFree())
        {
            // card type
            if (mSubscriptionBilling.getCard() == null)
            {
                error(mFieldsHolder.cardType, R.string.ACCOUNT_SUB_ERROR_CARDTYPE);
                return false;
            }

            // card holder
            mSubscriptionBilling.setCardHolder(tempValue = getText(mFieldsHolder.cardHolder));

            if (tempValue == null)
            {
                error(mFieldsHolder.cardHolder, R.string.ACCOUNT_SUB_ERROR_CARD_HOLDER);
                return false;
            }

            // card number
            mSubscriptionBilling.setCardNumber(tempValue = getText(mFieldsHolder.cardNumber));
            if (tempValue == null)
            {
                error(mFieldsHolder.cardNumber, R.string.ACCOUNT_SUB_ERROR_CARD_NUMBER);
                return false;
            }
            else
            {
                SubscriptionBilling.Card card = mSubscriptionBilling.getCard();
                if (card == null || !card.validate(tempValue))
                {
                    // A rejected card number is removed from the billing object so it can't be
                    // sent.
                    mSubscriptionBilling.setCardNumber(null);
                    error(mFieldsHolder.cardNumber,
                            R.string.ACCOUNT_SUB_ERROR_CARD_NUMBER_INVALID);
                    return false;
                }
            }

            // card expire month
            if (mSubscriptionBilling.getCardExpMonth() <= 0)
            {
                error(mFieldsHolder.cardExpMonth, R.string.ACCOUNT_SUB_ERROR_MONTH);
                return false;
            }

            // card expire year
            if (mSubscriptionBilling.getCardExpYear() <= 0)
            {
                error(mFieldsHolder.cardExpYear, R.string.ACCOUNT_SUB_ERROR_YEAR);
                return false;
            }

            // card date
            Date cDate = new Date();
            final int currYear = Integer.parseInt(DateUtil.format(cDate, "yyyy"));
            final int currMonth = Integer.parseInt(DateUtil.format(cDate, "MM"));
            // Both months are 1-based, because the adapter adds 1 and "MM" gives 01 to 12. For
            // example, in current month 5 of the current year, month 3 is rejected and month 5
            // passes. Any later year passes.
            if (mSubscriptionBilling.getCardExpYear() == currYear &&
                    mSubscriptionBilling.getCardExpMonth() < currMonth)
            {
                error(mFieldsHolder.cardExpMonth, R.string.ACCOUNT_SUB_ERROR_DATE_INVALID);
                return false;
            }
        }

        // opt out
        mSubscriptionBilling.setOptOutNews(mFieldsHolder.optOutNews.isChecked());
        // auto renew
        mSubscriptionBilling.setAutoRenew(mFieldsHolder.autoRenew.isChecked());

        return true;
    }

    private void error(EditText editText, int error)
    {
        error(editText, getString(error));
    }

    /**
     * Focuses the field before setting the error so the error message appears on the field the
     * user is moved to.
     */
    private void error(EditText editText, String error)
    {
        editText.requestFocus();
        editText.setError(error);
    }

    /**
     * Returns null when the field has no Editable or when StringUtil.isAllBlankSpace reports the
     * text as blank. Otherwise it returns the text exactly as typed. Every required-field check in
     * validate depends on this null.
     */
    private String getText(EditText editText)
    {
        String value = null;
        Editable editable = editText.getText();
        if (editable != null)
        {
            value = editable.toString();
            if (StringUtil.isAllBlankSpace(value))
            {
                value = null;
            }
        }
        return value;
    }

    private void makeNumeric(EditText editText)
    {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // DigitsKeyListener with sign and decimal turned off accepts digits only.
        editText.setKeyListener(new DigitsKeyListener(false, false));
    }

    /**
     * Views for every form field, fetched once when the holder is created.
     */
    private class FieldsHolder
    {
        public final Dropdown country = (Dropdown) findViewById(R.id.country);
        public final EditText address1 = (EditText) findViewById(R.id.address1);
        public final EditText address2 = (EditText) findViewById(R.id.address2);
        public final EditText city = (EditText) findViewById(R.id.city);
        public final Dropdown state = (Dropdown) findViewById(R.id.state);
        public final EditText zip = (EditText) findViewById(R.id.zip);

        public final Dropdown cardType = (Dropdown) findViewById(R.id.cardType);
        public final EditText cardHolder = (EditText) findViewById(R.id.cardHolder);
        public final EditText cardNumber = (EditText) findViewById(R.id.cardNumber);
        public final Dropdown cardExpMonth = (Dropdown) findViewById(R.id.cardExpMonth);
        public final Dropdown cardExpYear = (Dropdown) findViewById(R.id.cardExpYear);

        public final CheckBox optOutNews = (CheckBox) findViewById(R.id.optOutNews);
        public final CheckBox autoRenew = (CheckBox) findViewById(R.id.autoRenew);
    }

    private static class Year
    {
        public final int year;

        public Year(int year, int monthStart)
        {
            this.year = year;
        }
    }

    /**
     * Sends mSubscriptionBilling off the UI thread and reports the outcome in an alert dialog. A
     * progress dialog covers the screen while the request runs.
     */
    private class SubscriptionTask extends BaseFragment.BaseTask<SubscriptionConfirm>
    {
        private ProgressDialog mProgressDialog;

        @Override
        protected boolean onPreExecute(boolean refreshing)
        {
            // The progress dialog can't be cancelled by the user. Both onError and onPostExecute
            // dismiss it.
            mProgressDialog = ProgressDialog.show(getActivity(), null,
                    getString(R.string.ACCOUNT_SUB_CREATING_SUBSCRIPTION), false, false, null);
            return true;
        }

        @Override
        protected SubscriptionConfirm doInBackground() throws NotFoundException,
                ConnectionException, ParserException
        {
            // The isFree flag is passed along with the billing data, which has no card details
            // when the package is free.
            return NFLAccountManager.createSubscription(mSubscriptionBilling, mPurchasePackageInfo.isFree());
        }

        @Override
        protected void onError(TaskError error, boolean refreshing)
        {
            mProgressDialog.dismiss();
            // With a null result, showDialog falls back to the generic failure message.
            showDialog(false, null);
        }

        @Override
        protected void onPostExecute(SubscriptionConfirm result, boolean refreshing)
        {
            mProgressDialog.dismiss();

            boolean success = result.isSuccess();
            if (success)
            {
                // new account subscribed
                String sku = result.getSku();
                // On success the current account records the package's team and the returned SKU.
                // A blank SKU is stored as "UNKNOWN".
                BaseAccount account = CustomData.getCurrentInstance().getAccount();
                account.setTeam(mPurchasePackageInfo.getTeamAbbr());
                account.setSubscription(StringUtil.isAllBlankSpace(sku) ? "UNKNOWN" : sku);

                SubscriptionParams param = new SubscriptionParams();
                param.type = 4;
                param.products = mPurchasePackageInfo.getProducts();
                param.orderID = result.getOrderId();

                getAnalyticsTracker().trackSubscription(param);
            }

            showDialog(success, result);
        }

        private void showDialog(final boolean success, final SubscriptionConfirm result)
        {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder
                    .setTitle(success ? R.string.ACCOUNT_SUB_DLG_TITLE_SUCCESS
                            : R.string.ACCOUNT_SUB_DLG_TITLE_FAILED);

            if (success)
            {
                alertBuilder.setMessage(getSuccessInfo(result));
            }
            else
            {
                // A failed result can supply its own message resource id. -1, or a null result,
                // means the generic failure text is used.
                int textRes = result != null ? result.getText() : -1;
                if (textRes == -1)
                {
                    textRes = R.string.ACCOUNT_SUB_DLG_MSG_FAILED;
                }

                alertBuilder.setMessage(textRes);
            }

            // The OK button and cancelling the dialog (for example with Back) act the same way.
            // Only a success tells the host, while a failure just closes the dialog and leaves the
            // form filled in for another try.
            alertBuilder.setNegativeButton(R.string.ACCOUNT_SUB_DLG_BUTTON_OK,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            if (success && mEventsListener != null)
                            {
                                mEventsListener.onSubscribeSuccess();
                            }
                        }

                    });

            alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    if (success && mEventsListener != null)
                    {
                        mEventsListener.onSubscribeSuccess();
                    }
                }
            });

            alertBuilder.show();
        }

        private String getSuccessInfo(SubscriptionConfirm result)
        {
            return getString(R.string.ACCOUNT_SUB_DLG_MSG_SUBSCRIBED_SUCCESS);
        }
    }
}
