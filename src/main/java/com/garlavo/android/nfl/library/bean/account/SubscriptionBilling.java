/*
 * Mutable form state for buying one product: the address, the country and state taken from the
 * parsed Countries, the card kind and its details, and two preference flags. Each Card subclass
 * checks a number's prefix and length with one regex after removing spaces and dashes. Nothing in
 * this class applies the public zip patterns.
 */
package com.garlavo.android.nfl.library.bean.account;

import android.content.res.Resources;

import com.garlavo.android.nfl.library.bean.Countries;
import com.garlavo.android.nfl.shaw.R;

import java.util.regex.Pattern;

/**
 * The billing form of a purchase, which SubscriptionConfirmParser posts.
 */
public class SubscriptionBilling {

    /** 12345 or 12345-6789. */
    public static final Pattern ZIP_PATTERN_US = Pattern.compile("\\d{5}(-\\d{4})?");

    /** A1A 1A1, the space optional. */
    public static final Pattern ZIP_PATTERN_CA = Pattern.compile("[A-Za-z]\\d[A-Za-z] ?\\d[A-Za-z]\\d");

    /**
     * Fixed at construction; every other field has a setter.
     */
    private final String productId;

    private String address1;

    private String address2;

    private String city;

    private String zip;

    /**
     * The Countries object itself; its id and name are read from it.
     */
    private Countries.Country country;

    private Countries.Country.State state;

    private Card card;

    private String cardHolder;

    private String cardNumber;

    /** 1 to 12; -1 unset. */
    private int cardExpMonth;

    /** -1 unset. */
    private int cardExpYear;

    private boolean optOutNews;

    private boolean autoRenew;

    public SubscriptionBilling(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public Countries.Country getCountry() {
        return country;
    }

    public void setCountry(Countries.Country country) {
        this.country = country;
    }

    public Countries.Country.State getState() {
        return state;
    }

    public void setState(Countries.Country.State state) {
        this.state = state;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public int getCardExpMonth() {
        return cardExpMonth;
    }

    public void setCardExpMonth(int cardExpMonth) {
        this.cardExpMonth = cardExpMonth;
    }

    public int getCardExpYear() {
        return cardExpYear;
    }

    public void setCardExpYear(int cardExpYear) {
        this.cardExpYear = cardExpYear;
    }

    public boolean isOptOutNews() {
        return optOutNews;
    }

    public void setOptOutNews(boolean optOutNews) {
        this.optOutNews = optOutNews;
    }

    public void setAutoRenew(boolean autoRenew) {
        this.autoRenew = autoRenew;
    }

    /**
     * A card kind: its shown name, and the numbers it accepts.
     */
    public abstract static class Card {

        public String name;

        private final Pattern mNumber;

        /**
         * Package-private, so only the card kinds nested here can extend Card.
         */
        Card(Resources res, int nameRes, String numberPattern) {
            name = res.getString(nameRes);
            mNumber = Pattern.compile(numberPattern);
        }

        /**
         * Whether the number, spaces and dashes left out, has this kind's prefix and length.
         */
        public boolean validate(String cardNumber) {
            // Example: "4111 1111 1111 1111" becomes 16 digits starting with 4 and passes as Visa.
            // A null number fails, and other characters such as dots are kept and fail the match.
            return cardNumber != null && mNumber.matcher(cardNumber.replaceAll("[ -]", "")).matches();
        }

        public static class VisaCard extends Card {

            public VisaCard(Resources res) {
                // A 4 plus 12 or 15 more digits: 13 or 16 digits in all.
                super(res, R.string.ACCOUNT_SUB_CARD_TYPE_VISA, "4\\d{12}(\\d{3})?");
            }
        }

        public static class MasterCard extends Card {

            public MasterCard(Resources res) {
                // 16 digits starting with 51 to 55 or with 22 to 27.
                super(res, R.string.ACCOUNT_SUB_CARD_TYPE_MASTERCARD, "(5[1-5]\\d{2}|2[2-7]\\d{2})\\d{12}");
            }
        }

        public static class AmericanExpressCard extends Card {

            public AmericanExpressCard(Resources res) {
                // 15 digits starting with 34 or 37.
                super(res, R.string.ACCOUNT_SUB_CARD_TYPE_AMERICAN_EXPRESS, "3[47]\\d{13}");
            }
        }

        public static class DiscoverCard extends Card {

            public DiscoverCard(Resources res) {
                // 16 digits starting with 6011 or 65.
                super(res, R.string.ACCOUNT_SUB_CARD_TYPE_DISCOVER, "6(011|5\\d{2})\\d{12}");
            }
        }
    }
}
