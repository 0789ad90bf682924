/*
 * Reports two build-time feature switches: a config-driven flag that is read once and cached, and
 * the Adobe Pass setting delegated to its configuration class.
 */
package com.garlavo.android.nfl.library.util;

import com.garlavo.android.nfl.library.adobepass.NFLAdobePassConfigration;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class VersionUtil {

    private static Boolean sShaw;

    private VersionUtil() {

    }

    public static synchronized boolean isShaw() {
        // The value is parsed on the first call only; synchronized makes concurrent first callers
        // share that single read.
        if (sShaw == null) {
            sShaw = ParseUtil.parseBoolean(ConfigManager.getValue("isUsingShaw"));
        }
        return sShaw;
    }

    public static synchronized boolean isAdobepass() {
        return NFLAdobePassConfigration.isUsingAdobepass();
    }
}
