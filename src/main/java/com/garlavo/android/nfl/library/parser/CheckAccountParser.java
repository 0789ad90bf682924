/*
 * Fetches an account check XML document, bypassing the cache, and reduces it to a status: 0 ok, 1
 * no access, 2 blocked, 3 no product access.
 */
package com.garlavo.android.nfl.library.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckAccountParser {

    // 0: ok, 1: no access, 2: blocked, 3: no product access
    public static int parse(String url) throws ConnectionException, ParserException, NotFoundException {
        // Stays 0 when there is neither a noAccess element nor a recognised code.
        int result = 0;
        HttpDataTask task = HttpDataTask.obtain(url);
        // The network is always read, so a cached response never decides access.
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        String xml = HttpDataService.getRemoteData(task);
        Document document = DOMParser.parseFromXml(xml);
        Element root = document.getDocumentElement();
        // A noAccess element anywhere in the document takes priority over any code.
        NodeList list = root.getElementsByTagName("noAccess");
        if (list != null && list.getLength() > 0) {
            result = 1;
        } else {
            list = root.getElementsByTagName("code");
            if (list != null && list.getLength() > 0) {
                // Only the first code element's first child text is checked, case-insensitively.
                // For example, "BLOCKED" gives 2, and any other value leaves 0.
                Node node = list.item(0);
                if (node instanceof Element) {
                    node = node.getFirstChild();
                    if (node != null) {
                        String code = node.getNodeValue();
                        if ("blocked".equalsIgnoreCase(code)) {
                            result = 2;
                        } else if ("noproductaccess".equalsIgnoreCase(code)) {
                            result = 3;
                        }
                    }
                }
            }
        }
        return result;
    }
}
