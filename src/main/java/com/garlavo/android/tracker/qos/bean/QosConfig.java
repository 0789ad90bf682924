/*
 * Holds the settings of QoS reporting as fixed values, filled in through the nested Builder. The
 * Builder takes the package name from the Context it is built with and every other value from its
 * setters. Fields that are never set stay null, the update interval stays 0 and debug stays false.
 * build() copies the Builder's fields into a new QosConfig, so later setter calls on the same
 * Builder leave configs already built unchanged.
 */
package com.garlavo.android.tracker.qos.bean;

import android.content.Context;

/**
 * Where and how often QoS reports go: the server, the site, product and app type sent with each
 * report, and the period of the player updates in milliseconds (0: no periodic updates).
 */
public class QosConfig {

    private final String mServerUrl;
    private final String mSiteID;
    private final String mAppType;
    private final String mProductID;
    private final String mPackageName;
    private final long mUpdateInterval;
    private final boolean mDebug;

    /**
     * Reads every field straight from the builder and checks none of them, so a value left unset
     * shows up only where it is used.
     */
    private QosConfig(Builder builder) {
        mServerUrl = builder.mServerUrl;
        mSiteID = builder.mSiteID;
        mAppType = builder.mAppType;
        mProductID = builder.mProductID;
        mPackageName = builder.mPackageName;
        mUpdateInterval = builder.mUpdateInterval;
        mDebug = builder.mDebug;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public String getSiteID() {
        return mSiteID;
    }

    public String getAppType() {
        return mAppType;
    }

    public String getProductID() {
        return mProductID;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public long getUpdateInterval() {
        return mUpdateInterval;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public static class Builder {
        private final String mPackageName;
        private String mServerUrl;
        private String mSiteID;
        private String mAppType;
        private String mProductID;
        private long mUpdateInterval;
        private boolean mDebug;

        /**
         * Only the package name is taken from the context; the context itself is not kept.
         */
        public Builder(Context context) {
            mPackageName = context.getPackageName();
        }

        public Builder setServerUrl(String serverUrl) {
            mServerUrl = serverUrl;
            return this;
        }

        public Builder setSiteID(String siteID) {
            mSiteID = siteID;
            return this;
        }

        public Builder setAppType(String appType) {
            mAppType = appType;
            return this;
        }

        public Builder setProductID(String productID) {
            mProductID = productID;
            return this;
        }

        /** Milliseconds as text; anything that isn't a number means no periodic updates. */
        public Builder setUpdateInterval(String updateInterval) {
            try {
                // For example "30000" gives 30000 and "-5" gives -5, since the sign is accepted;
                // null, "" and "30s" all throw NumberFormatException and give 0.
                mUpdateInterval = Long.parseLong(updateInterval);
            } catch (NumberFormatException e) {
                mUpdateInterval = 0;
            }
            return this;
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public QosConfig build() {
            return new QosConfig(this);
        }
    }
}
