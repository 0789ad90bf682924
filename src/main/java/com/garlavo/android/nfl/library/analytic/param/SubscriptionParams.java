package com.garlavo.android.nfl.library.analytic.param;

public class SubscriptionParams {


    public static final int TYPE_OPEN = 1;
    public static final int TYPE_LOGIN = 2;
    public static final int TYPE_SUBSCRIPTION = 3;
    public static final int TYPE_PURCHASE = 4;
    public static final int TYPE_ADDITION = 5;
    public static final int TYPE_LOGIN_CLICK = 6;
    public static final int TYPE_SUBSCRIPTION_CLICK = 7;
    public static final int TYPE_LOGIN_SUCCESS = 8;
    public static final int TYPE_LOGIN_FAILED = 9;

    /**
     * Defaults to 0, which matches none of the TYPE codes (1 to 9). orderID, products and mvpdID
     * stay null unless assigned.
     */
    public int type;
    public String orderID; // orderID  string  Order identifier (subscription only)
    public String products; // products  Products and quantities  string Only for subscriptions and Orders
    public String mvpdID;


}
