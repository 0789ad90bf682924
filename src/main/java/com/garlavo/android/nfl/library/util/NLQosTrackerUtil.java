/*
 * Creates the QoS tracker configuration from values read through ConfigManager, normalizing the
 * reporting period before it is set.
 */
package com.garlavo.android.nfl.library.util;

import android.content.Context;

import com.garlavo.android.tracker.qos.bean.QosConfig;
import com.garlavo.framework.application.config.ConfigManager;

public class NLQosTrackerUtil {

    public static QosConfig createConfig(Context context) {
        QosConfig.Builder builder = new QosConfig.Builder(context);
        builder.setServerUrl(ConfigManager.getValue("qosServer"));
        builder.setSiteID(ConfigManager.getValue("qosSiteID"));
        builder.setAppType(ConfigManager.getValue("appType"));
        builder.setProductID(ConfigManager.getValue("qosProductID"));
        builder.setUpdateInterval(getPeriodValue());
        // Boolean.valueOf is true only for "true" in any case, so a missing or different value
        // turns debug off.
        builder.setDebug(Boolean.valueOf(ConfigManager.getValue("logging")));
        return builder.build();
    }

    private static String getPeriodValue() {
        String period = ConfigManager.getValue("qosPeriodTime");
        String report = "0";
        try {
            int value = Integer.valueOf(period);
            // Values under 1000 are scaled up by 1000, so "30" becomes "30000" while "5000" stays
            // as it is. A null or non-numeric value leaves the result at "0".
            if (value < 1000) {
                value = value * 1000;
            }
            report = String.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return report;
    }

}
