/*
 * Sends a subscription confirmation request built from billing details and returns the parsed
 * SubscriptionConfirm. Address, city, zip, country and product are always sent. Card fields are
 * sent only for non-single-product purchases, and optional fields only when they are present. The
 * current account's country can add an auto renewal flag before the list is attached to a network
 * request task and parsed.
 */
package com.garlavo.android.nfl.library.parser;

import com.garlavo.android.nfl.library.bean.Countries;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.account.SubscriptionBilling;
import com.garlavo.android.nfl.library.bean.account.SubscriptionConfirm;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.StringUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SubscriptionConfirmParser {
    /**
     * subscriptionBilling and its country must be non-null, because getCountry().getId() is called
     * on every path.
     */
    public static SubscriptionConfirm parse(String feedUrl, SubscriptionBilling subscriptionBilling, boolean isSingleProduct) throws ConnectionException, ParserException, NotFoundException {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("productid", subscriptionBilling.getProductId()));
        nameValuePairs.add(new BasicNameValuePair("billing_address1", subscriptionBilling.getAddress1()));
        nameValuePairs.add(new BasicNameValuePair("billing_city", subscriptionBilling.getCity()));
        nameValuePairs.add(new BasicNameValuePair("billing_zip", subscriptionBilling.getZip()));
        nameValuePairs.add(new BasicNameValuePair("billing_country", subscriptionBilling.getCountry().getId()));

        // Card holder, number and expiry are sent only when isSingleProduct is false, and the
        // expiry values are turned into strings with String.valueOf.
        if (!isSingleProduct) {
            nameValuePairs.add(new BasicNameValuePair("cardholder", subscriptionBilling.getCardHolder()));
            nameValuePairs.add(new BasicNameValuePair("cardnumber", subscriptionBilling.getCardNumber()));
            nameValuePairs.add(new BasicNameValuePair("cardexpmonth", String.valueOf(subscriptionBilling.getCardExpMonth())));
            nameValuePairs.add(new BasicNameValuePair("cardexpyear", String.valueOf(subscriptionBilling.getCardExpYear())));
        }

        Countries.Country.State tempState = subscriptionBilling.getState();
        if (tempState != null) {
            nameValuePairs.add(new BasicNameValuePair("billing_state", tempState.getId()));
        }

        String tempValue = subscriptionBilling.getAddress2();
        if (!StringUtil.isAllBlankSpace(tempValue)) {
            nameValuePairs.add(new BasicNameValuePair("billing_address2", tempValue));
        }

        // The opt-out flag is only ever sent as true; when the user does not opt out, no
        // optoutnews parameter is sent at all.
        if (subscriptionBilling.isOptOutNews()) {
            nameValuePairs.add(new BasicNameValuePair("optoutnews", "true"));
        }

        BaseAccount user = CustomData.getCurrentInstance().getAccount();
        // The country comparison ignores case, so ca and Ca also match, and a missing account
        // skips the flag.
        if (user != null && "CA".equalsIgnoreCase(user.getCountry())) {
            // Auto renewal is turned off for accounts in Canada
            nameValuePairs.add(new BasicNameValuePair("autorenew", "false"));
        }

        HttpDataTask task = HttpDataTask.obtain(feedUrl);
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        task.parameters = nameValuePairs;
        return CommonParser.parse(task, new SubscriptionConfirm());
    }
}
