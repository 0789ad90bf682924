/*
 * Holds the reply to a subscription request as read by CommonParser. The product type, order
 * total, order id and sku come from the "data" path through their AutoFill annotations, while the
 * status code field carries no annotation. Callers test the code with isSuccess and, on failure,
 * turn it into a message string resource with getText. The public CODE_ constants name the codes
 * the class compares against.
 */
package com.garlavo.android.nfl.library.bean.account;

import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.util.HashMap;

public class SubscriptionConfirm implements CommonParser.IXMLObject {

    public static final String CODE_SUBSCRIBED_SUCCESS = "subscribedsuccess";
    public static final String CODE_FAILED_CARD_REQUIRED = "failedcardrequired";
    public static final String CODE_FAILED_PRODUCT_REQUIRED = "failedproductrequired";
    public static final String CODE_FAILED_HAS_SUBSCRIPTION = "failedhassubscription";
    public static final String CODE_FAILED_FAILED_IP = "failedip";
    public static final String CODE_FAILED_ORDER = "failedorder";
    public static final String CODE_FAILED_PAYMENT = "failedpayment";
    public static final String CODE_FAILED_BILLING_ADDRESS_STATE = "failedbillingaddressstate";
    public static final String CODE_CARD_INVALID = "cardinvalid";
    public static final String CODE_CARD_EXPIRED = "cardexpired";
    public static final String CODE_ALREADY_EXISTS = "alreadyexists";

    /**
     * Built once in the static block and only read afterwards. The success code and alreadyexists
     * have no entry, so getText gives -1 for them.
     */
    private static final HashMap<String, Integer> ERROR_MAP = new HashMap<String, Integer>();

    static {
        ERROR_MAP.put(CODE_FAILED_BILLING_ADDRESS_STATE, R.string.ACCOUNT_SUB_DLG_MSG_FAILED_BILLING_ADDRESS_STATE);
        ERROR_MAP.put(CODE_CARD_INVALID, R.string.ACCOUNT_SUB_DLG_MSG_CARD_INVALID);
        ERROR_MAP.put(CODE_CARD_EXPIRED, R.string.ACCOUNT_SUB_DLG_MSG_CARD_EXPIRED);
        ERROR_MAP.put(CODE_FAILED_PAYMENT, R.string.ACCOUNT_SUB_DLG_MSG_FAILED_PAYMENT);
        ERROR_MAP.put(CODE_FAILED_ORDER, R.string.ACCOUNT_SUB_DLG_MSG_FAILED_ORDER);
        ERROR_MAP.put(CODE_FAILED_HAS_SUBSCRIPTION, R.string.ACCOUNT_SUB_DLG_MSG_FAILED_HAS_SUBSCRIPTION);
        ERROR_MAP.put(CODE_FAILED_CARD_REQUIRED, R.string.ACCOUNT_SUB_DLG_MSG_FAILED_CARD_REQUIRED);
        ERROR_MAP.put(CODE_FAILED_PRODUCT_REQUIRED, R.string.ACCOUNT_SUB_DLG_MSG_FAILED_PRODUCT_REQUIRED);
        ERROR_MAP.put(CODE_FAILED_FAILED_IP, R.string.ACCOUNT_SUB_DLG_MSG_FAILED_FAILED_IP);
    }

    @AutoFill(path = "data")
    private String productType;

    /**
     * Compared against the CODE_ constants by both isSuccess and getText, each in its own way.
     */
    private String code;

    @AutoFill(key = "ordertotal", path = "data")
    private String orderTotal;

    @AutoFill(key = "orderid", path = "data")
    private String orderId;

    @AutoFill(path = "data")
    private String sku;

    /**
     * Case-insensitive, so "SubscribedSuccess" also counts. A null code yields false, since
     * equalsIgnoreCase returns false for null.
     */
    public boolean isSuccess() {
        return CODE_SUBSCRIBED_SUCCESS.equalsIgnoreCase(code);
    }

    /**
     * Unlike isSuccess, the HashMap lookup is case-sensitive, so "CardExpired" finds no entry. Any
     * code without an entry, null included, gives -1, which callers must check before using the
     * value as a resource id.
     */
    public int getText() {
        final Integer id = ERROR_MAP.get(code);
        return id != null ? id : -1;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
