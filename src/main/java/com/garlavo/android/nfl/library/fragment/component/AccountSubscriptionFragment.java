/*
 * Collects a billing address and, for paid packages, credit card details for a subscription
 * purchase, checks them and sends them in a background task. The dropdown adapters wired in
 * initComponents write each selection straight into mSubscriptionBilling. On submit, validate
 * copies the text fields into that same object and stops at the first bad field. SubscriptionTask
 * then sends the object; on success it updates the current account and tells the hosting activity
 * through EventsListener. onCreate depends on mPurchasePackageInfo having been set by
 * readParameters, and initVariable must run before initComponents because it builds the views
 * holder and option arrays.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.analytic.param.SubscriptionParams;
import com.garlavo.android.nfl.library.bean.Countries.Country;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.account.SubscriptionBilling;
import com.garlavo.android.nfl.library.bean.account.SubscriptionBilling.Card;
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

/**
 * The hosting activity must implement EventsListener, and the submit button is this fragment's
 * only click target.
 */
public class AccountSubscriptionFragment extends NFLFragment implements View.OnClickListener {

    /**
     * Number of expiry years offered, starting at the current year; if the current year is Y, the
     * list runs from Y to Y+14.
     */
    private static final int YEARS_COUNT = 15;
    /**
     * Set in onAttach from the activity and null-checked before it is called on success.
     */
    private EventsListener mEventsListener;

    private FieldsHolder mFieldsHolder;

    /**
     * The signed-in account from CustomData; its team and subscription are overwritten after a
     * successful purchase.
     */
    private BaseAccount mAccount;

    /**
     * Arrays that back the country, expiry year, expiry month and card type dropdowns, all filled
     * in initVariable.
     */
    private Country[] mCountries;
    private Year[] mYears;
    private Integer[] mMonths;
    private Card[] mCards;

    /**
     * Shared billing record, filled partly by dropdown callbacks and partly by validate; an expiry
     * year or month of -1 means nothing chosen yet.
     */
    private SubscriptionBilling mSubscriptionBilling;

    /**
     * The package being bought; its free flag decides whether card fields are shown, checked and
     * sent.
     */
    private PurchasePackagesInfo mPurchasePackageInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mEventsListener = (EventsListener) activity;
        } catch (ClassCastException e) {
            throw newClassCastException(activity, EventsListener.class);
        }

    }

    @Override
    protected int getLayout() {
        return R.layout.nl_page_account_subscription;
    }

    @Override
    protected void readParameters() {
        super.readParameters();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPurchasePackageInfo = (PurchasePackagesInfo) bundle.getSerializable(Extras.key(K.PACKAGEINFO.PACKAGES_INFO));
        } else {
            mPurchasePackageInfo = new PurchasePackagesInfo();
        }
    }

    @Override
    public void onCreate() {
        mAccount = CustomData.getCurrentInstance().getAccount();
        initVariable();
        initComponents();
        // analytics
        SubscriptionParams params = new SubscriptionParams();
        params.type = 5;
        params.products = mPurchasePackageInfo.getProducts();
        params.orderID = null;
        getAnalyticsTracker().trackSubscription(params);
    }


    @Override
    public void onClick(View view) {
        if (validate()) {
            new SubscriptionTask().execute();
        }
    }

    /**
     * Starts the expiry fields at -1 so validate's "<= 0" checks catch an untouched dropdown, and
     * builds the dropdown option arrays in display order.
     */
    private void initVariable() {
        mSubscriptionBilling = new SubscriptionBilling(mPurchasePackageInfo.getPackageId());
        mSubscriptionBilling.setCardExpYear(-1);
        mSubscriptionBilling.setCardExpMonth(-1);

        mFieldsHolder = new FieldsHolder();

        Resources res = getResources();
        // The order of this array is the order of the card type dropdown.
        mCards = new Card[4];
        mCards[0] = new Card.VisaCard(res);
        mCards[1] = new Card.MasterCard(res);
        mCards[2] = new Card.AmericanExpressCard(res);
        mCards[3] = new Card.DiscoverCard(res);

        mYears = new Year[YEARS_COUNT];
        Calendar calendar = DateUtil.getCurrCalendar();
        int year = calendar.get(Calendar.YEAR);
        int length = mYears.length;
        for (int i = 0; i < length; i++) {
            // Year values count up from the current calendar year; only the first entry gets the
            // current zero-based Calendar.MONTH as its second argument.
            mYears[i] = new Year(year + i, i == 0 ? calendar.get(Calendar.MONTH) : 0);
        }

        // Months are held zero-based (0 to 11); the month adapter adds 1 both for display and for
        // the stored value.
        mMonths = new Integer[12];
        for (int i = 0, size = mMonths.length; i < size; i++) {
            mMonths[i] = i;
        }

        mCountries = CustomData.getCurrentInstance().getCountriesList();
    }

    private void initComponents() {
        String name = mAccount.getUserName();
        // The welcome string carries a literal "$username" placeholder that is swapped for the
        // account's user name.
        name = getString(R.string.ACCOUNT_WELCOME_USERNAME).replace("$username", name);
        TextView textView = (TextView) findViewById(R.id.account_UserName);
        textView.setText(name);

        // The package name line is shown only when the name is not blank.
        if (!StringUtil.isBlankSpace(mPurchasePackageInfo.getPackageName())) {
            textView = (TextView) findViewById(R.id.account_PackageName);
            textView.setVisibility(View.VISIBLE);
            textView.setText(mPurchasePackageInfo.getPackageName());
        }

        // Choosing a country always clears the stored state, so a state picked for another country
        // is never kept.
        mFieldsHolder.country.setAdapter(new Dropdown.DropdownAdapter<Country>(mCountries) {
            @Override
            protected void onItemSelected(Country item) {
                mSubscriptionBilling.setCountry(item);
                mSubscriptionBilling.setState(null);

                Country.State[] states = null;
                if (item != null) {
                    states = item.getStates();
                }
                // The state dropdown appears only when the country has a states array; otherwise
                // it is hidden and its adapter removed. An empty array still shows it, but
                // validate requires a state only when at least one exists.
                if (states != null) {
                    mFieldsHolder.state.setVisibility(View.VISIBLE);
                    mFieldsHolder.state.setAdapter(new Dropdown.DropdownAdapter<Country.State>(states) {
                        @Override
                        protected void onItemSelected(Country.State item) {
                            mSubscriptionBilling.setState(item);
                        }

                        @Override
                        public String getText(Country.State item) {
                            return item.getName();
                        }
                    });
                } else {
                    mFieldsHolder.state.setVisibility(View.GONE);
                    mFieldsHolder.state.setAdapter(null);
                }
            }

            @Override
            protected String getText(Country item) {
                return item.getName();
            }
        });
        mFieldsHolder.cardExpYear.setAdapter(new Dropdown.DropdownAdapter<Year>(mYears) {
            @Override
            protected void onItemSelected(Year item) {
                // Resetting to -1 first means a null selection leaves the year unset instead of
                // keeping the previous choice.
                mSubscriptionBilling.setCardExpYear(-1);
                if (item != null) {
                    mSubscriptionBilling.setCardExpYear(item.year);
                }
            }

            @Override
            public String getText(Year item) {
                return String.valueOf(item.year);
            }
        });

        mFieldsHolder.cardExpMonth.setAdapter(new Dropdown.DropdownAdapter<Integer>(mMonths) {
            @Override
            protected void onItemSelected(Integer item) {
                // Converts the zero-based entry to a calendar month, e.g. entry 0 is shown as "1"
                // and stored as 1; null stores -1.
                mSubscriptionBilling.setCardExpMonth(item != null ? item + 1 : -1);
            }

            @Override
            protected String getText(Integer item) {
                return String.valueOf(item + 1);
            }
        });

        mFieldsHolder.cardType.setAdapter(new Dropdown.DropdownAdapter<Card>(mCards) {
            @Override
            public void onItemSelected(Card item) {
                // The chosen card is later used by validate to check the card number format.
                mSubscriptionBilling.setCard(item);
            }

            @Override
            public String getText(Card item) {
                return item.name;
            }
        });

        // Limits the card number to digits; the two false arguments allow no sign and no decimal
        // point.
        makeNumeric(mFieldsHolder.cardNumber);

        findViewById(R.id.submit).setOnClickListener(this);

        // Free packages hide all card fields, matching validate, which skips the card checks when
        // isFree is true.
        int visibility = View.VISIBLE;
        if (mPurchasePackageInfo.isFree()) {
            visibility = View.GONE;
        }
        mFieldsHolder.cardType.setVisibility(visibility);
        mFieldsHolder.cardHolder.setVisibility(visibility);
        mFieldsHolder.cardNumber.setVisibility(visibility);
        mFieldsHolder.cardExpMonth.setVisibility(visibility);
        mFieldsHolder.cardExpYear.setVisibility(visibility);
    }


    /**
     * Clears every field's error first so no message from an earlier attempt remains, then checks
     * fields in form order and stops at the first failure. Values are copied into
     * mSubscriptionBilling as each check runs, so after a failure the fields checked before it are
     * already stored.
     */
    private boolean validate() {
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

        if (mSubscriptionBilling.getCountry() == null) {
            error(mFieldsHolder.country, R.string.ACCOUNT_SUB_ERROR_COUNTRY);
            return false;
        }

        String str;

        {
            // getText returns null for empty or blank input, so a field holding only spaces counts
            // as missing.
            str = getText(mFieldsHolder.address1);
            mSubscriptionBilling.setAddress1(str);
            if (str == null) {
                error(mFieldsHolder.address1, R.string.ACCOUNT_SUB_ERROR_ADDRESS_1);
                return false;
            }
        }

        {
            str = getText(mFieldsHolder.address2);
            mSubscriptionBilling.setAddress2(str);
        }

        {
            str = getText(mFieldsHolder.city);
            mSubscriptionBilling.setCity(str);
            if (str == null) {
                error(mFieldsHolder.city, R.string.ACCOUNT_SUB_ERROR_CITY);
                return false;
            }
        }

        {
            // A state is required only when the chosen country has at least one state to pick.
            Country countrySelected = mSubscriptionBilling.getCountry();
            if (mSubscriptionBilling.getState() == null && countrySelected != null) {
                Country.State[] countryStates = countrySelected.getStates();
                if (countryStates != null && countryStates.length > 0) {
                    error(mFieldsHolder.state, R.string.ACCOUNT_SUB_ERROR_STATE);
                    return false;
                }
            }
        }

        {
            str = getText(mFieldsHolder.zip);
            mSubscriptionBilling.setZip(str);
            if (str == null) {
                error(mFieldsHolder.zip, R.string.ACCOUNT_SUB_ERROR_ZIP);
                return false;
            } else {
                // The country is non-null here because the first check returned early without one.
                // Only US and CA have a zip pattern; any other country accepts any non-blank zip.
                String sCountryId = mSubscriptionBilling.getCountry().getId();
                Pattern pattern = null;
                if ("US".equals(sCountryId))
                    pattern = SubscriptionBilling.ZIP_PATTERN_US;
                else if ("CA".equals(sCountryId))
                    pattern = SubscriptionBilling.ZIP_PATTERN_CA;

                if (pattern != null && !pattern.matcher(str).matches()) {
                    error(mFieldsHolder.zip, R.string.ACCOUNT_SUB_ERROR_ZIP_INVALID);
                    return false;
                }
            }
        }

        // Card type, holder, number and expiry are checked only for paid packages.
        if (!mPurchasePackageInfo.isFree()) {
            {
                if (mSubscriptionBilling.getCard() == null) {
                    error(mFieldsHolder.cardType, R.string.ACCOUNT_SUB_ERROR_CARDTYPE);
                    return false;
                }
            }

            {
                str = getText(mFieldsHolder.cardHolder);
                mSubscriptionBilling.setCardHolder(str);
                if (str == null) {
                    error(mFieldsHolder.cardHolder, R.string.ACCOUNT_SUB_ERROR_CARD_HOLDER);
                    return false;
                }
            }

            {
                str = getText(mFieldsHolder.cardNumber);
                mSubscriptionBilling.setCardNumber(str);
                if (str == null) {
                    error(mFieldsHolder.cardNumber, R.string.ACCOUNT_SUB_ERROR_CARD_NUMBER);
                    return false;
                } else {
                    Card card = mSubscriptionBilling.getCard();
                    // A number the chosen card type rejects is cleared from the billing record so
                    // it is not kept after the error.
                    if (card == null || !card.validate(str)) {
                        mSubscriptionBilling.setCardNumber(null);
                        error(mFieldsHolder.cardNumber, R.string.ACCOUNT_SUB_ERROR_CARD_NUMBER_INVALID);
                        return false;
                    }
                }
            }

            {
                // "<= 0" also catches the -1 left by initVariable or by a null selection.
                if (mSubscriptionBilling.getCardExpMonth() <= 0) {
                    error(mFieldsHolder.cardExpMonth, R.string.ACCOUNT_SUB_ERROR_MONTH);
                    return false;
                }
            }

            {
                if (mSubscriptionBilling.getCardExpYear() <= 0) {
                    error(mFieldsHolder.cardExpYear, R.string.ACCOUNT_SUB_ERROR_YEAR);
                    return false;
                }
            }

            {
                // Both months are 1-based here, because "MM" yields 01 to 12 and the stored month
                // is entry+1. For example, in the current year with current month 5, a chosen
                // month 3 is rejected; earlier years cannot be chosen because the year list starts
                // at the current year.
                Date currDate = new Date();
                int nCurrentYear = Integer.parseInt(DateUtil.format(currDate, "yyyy"));
                int nCurrentMonth = Integer.parseInt(DateUtil.format(currDate, "MM"));

                if (mSubscriptionBilling.getCardExpYear() == nCurrentYear
                        && mSubscriptionBilling.getCardExpMonth() < nCurrentMonth) {
                    error(mFieldsHolder.cardExpMonth, R.string.ACCOUNT_SUB_ERROR_DATE_INVALID);
                    return false;
                }
            }
        }

        {
            // The checkbox values are copied only once every other check has passed.
            mSubscriptionBilling.setOptOutNews(mFieldsHolder.optOutNews.isChecked());
            mSubscriptionBilling.setAutoRenew(mFieldsHolder.autoRenew.isChecked());
        }

        return true;
    }


    /**
     * Resolves the string resource and delegates to the String overload.
     */
    private void error(EditText et, int errorId) {
        error(et, getString(errorId));
    }

    private void error(EditText et, String error) {
        // Focus is requested before the error is set, so the message shows on the field the user
        // is moved to.
        et.requestFocus();
        et.setError(error);
    }

    /**
     * Returns the field text unchanged, including surrounding spaces, or null when it is absent or
     * blank.
     */
    private String getText(EditText editText) {
        Editable tableEditable = editText.getText();
        if (tableEditable != null) {
            String str = tableEditable.toString();
            if (!StringUtil.isBlankSpace(str)) {
                return str;
            }
        }
        return null;
    }

    private void makeNumeric(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setKeyListener(new DigitsKeyListener(false, false));
    }


    /**
     * Implemented by the hosting activity and called once after each successful subscription
     * response.
     */
    public interface EventsListener {

        public void onSubscribeSuccess();
    }

    /**
     * Looks up every form view once. It must be built after the layout exists, which holds here
     * because initVariable creates it from onCreate.
     */
    private class FieldsHolder {
        public final Dropdown country;
        public final EditText address1;
        public final EditText address2;
        public final EditText city;
        public final Dropdown state;
        public final EditText zip;

        public final Dropdown cardType;
        public final EditText cardHolder;
        public final EditText cardNumber;
        public final Dropdown cardExpMonth;
        public final Dropdown cardExpYear;
        public final CheckBox optOutNews;
        public final CheckBox autoRenew;

        public FieldsHolder() {
            country = (Dropdown) findViewById(R.id.country);
            address1 = (EditText) findViewById(R.id.address1);
            address2 = (EditText) findViewById(R.id.address2);
            city = (EditText) findViewById(R.id.city);
            state = (Dropdown) findViewById(R.id.state);
            zip = (EditText) findViewById(R.id.zip);

            cardType = (Dropdown) findViewById(R.id.cardType);
            cardHolder = (EditText) findViewById(R.id.cardHolder);
            cardNumber = (EditText) findViewById(R.id.cardNumber);
            cardExpMonth = (Dropdown) findViewById(R.id.cardExpMonth);
            cardExpYear = (Dropdown) findViewById(R.id.cardExpYear);

            optOutNews = (CheckBox) findViewById(R.id.optOutNews);
            autoRenew = (CheckBox) findViewById(R.id.autoRenew);
        }
    }

    /**
     * Shows a modal progress dialog, sends the billing record and then reports the outcome. Both
     * onError and onPostExecute dismiss the dialog before doing anything else.
     */
    private class SubscriptionTask extends BaseFragment.BaseTask<SubscriptionConfirm> {
        private ProgressDialog mProgressDialog;

        @Override
        protected boolean onPreExecute(boolean cancelable) {
            // The two false flags make the dialog indeterminate and not cancelable, so the user
            // cannot back out while the request runs.
            mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.ACCOUNT_SUB_CREATING_SUBSCRIPTION), false, false, null);
            return true;
        }

        @Override
        protected SubscriptionConfirm doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // Sends the billing record filled by validate together with the free flag.
            return NFLAccountManager.createSubscription(mSubscriptionBilling, mPurchasePackageInfo.isFree());
        }

        @Override
        protected void onError(TaskError error, boolean connection) {
            // A task error has no SubscriptionConfirm, so passing null makes the dialog fall back
            // to the generic failure message.
            mProgressDialog.dismiss();
            showErrorDialog(null);
        }

        @Override
        protected void onPostExecute(SubscriptionConfirm result, boolean connection) {
            mProgressDialog.dismiss();
            boolean success = result.isSuccess();
            if (success) {
                String sku = result.getSku();
                mAccount.setTeam(mPurchasePackageInfo.getTeamAbbr());
                mAccount.setSubscription(StringUtil.isBlankSpace(sku) ? "UNKNOWN" : sku);
                SubscriptionParams params = new SubscriptionParams();
                params.type = 4;
                params.products = mPurchasePackageInfo.getProducts();
                params.orderID = result.getOrderId();
                getAnalyticsTracker().trackSubscription(params);
            }
            if (success) {
                if (mEventsListener != null) {
                    mEventsListener.onSubscribeSuccess();
                }
            } else {
                showErrorDialog(result);
            }

        }

        /**
         * Uses a fixed failure title and an OK button with no listener, so pressing it only closes
         * the dialog.
         */
        private void showErrorDialog(SubscriptionConfirm result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            int title = R.string.ACCOUNT_SUB_DLG_TITLE_FAILED;
            builder.setTitle(title);
            // -1 means the result carries no message resource
            int message = result != null ? result.getText() : -1;
            if (message == -1) {
                message = R.string.ACCOUNT_SUB_DLG_MSG_FAILED;
            }
            builder.setMessage(message);
            builder.setNegativeButton(R.string.ACCOUNT_SUB_DLG_BUTTON_OK, null);
            builder.show();
        }
    }

    /**
     * Dropdown item for the expiry year list, displayed as its plain year number.
     */
    private static class Year {

        public final int year;


        public Year(int year, int month) {
            this.year = year;
        }
    }
}
