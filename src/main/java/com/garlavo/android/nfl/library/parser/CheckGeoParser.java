/*
 * Asks a configured geo-check feed whether a game may be watched from the current location. The
 * answer is true unless a non-VIP user gets a response other than "0".
 */
package com.garlavo.android.nfl.library.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class CheckGeoParser {

    private static final boolean CHECK_GEO = true;

    private CheckGeoParser() {
    }

    public static boolean checkLocation(String gameId, boolean vipUser) throws ConnectionException,
            NotFoundException {
        if (!CHECK_GEO) {
            return true;
        }
        boolean result = true;
        // VIP users skip the request and are always allowed.
        if (!vipUser) {
            // The feed URL comes from configuration with gameId substituted in. If no URL is
            // configured, the result stays true.
            String url = ConfigManager.getValue("checkGeoFeedUrl", null,
                    new String[][] { { "gameId", gameId } });
            if (!StringUtil.isBlankSpace(url)) {
                String content = HttpDataService.getRemoteData(url);
                if (content != null) {
                    content = content.trim();
                }
                // The response is trimmed first, so "0\n" gives true and "1" gives false. A null
                // response also gives false.
                result = "0".equalsIgnoreCase(content);
            }
        }
        return result;
    }
}
