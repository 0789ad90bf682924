/*
 * Fetches an XML account configuration and fills an AccountConfig from it by reflection. If the
 * root holds an olist entry for the given did, the document at that entry's URL is used instead.
 * When the filled config names an MVPD list URL, a second document is fetched and only its mvpd
 * value and stage flag are copied into the result.
 */
package com.garlavo.android.nfl.library.parser;

import com.garlavo.android.nfl.library.bean.account.AccountConfig;
import com.garlavo.android.nfl.library.bean.account.AdobePassConfig;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.XMLAutoFill;

import org.w3c.dom.Element;

public class AccountConfigParser {

    public static AccountConfig parse(String url, String did) throws ConnectionException, ParserException,
            NotFoundException {
        Element element = DOMParser.parseFromUrl(url).getDocumentElement();
        String nextUrl = AdvanceConfigParser.parseOlistUrl(element, did);
        AccountConfig config;
        if (nextUrl != null) {
            // The nested call passes a null did, so parseOlistUrl returns null for the redirected
            // document and at most one redirect is followed.
            config = parse(nextUrl, null);
        } else {
            config = new AccountConfig();
            XMLAutoFill.fill(config, element);
            String mvpdListUrl = config.getLocMVPDList();
            if (mvpdListUrl != null) {
                // This is a second network fetch made only after the reflective fill, because the
                // URL is read from the config that fill just populated.
                AdobePassConfig adobePassConfig = CommonParser.parse(mvpdListUrl, new AdobePassConfig());
                config.setMvpd(adobePassConfig.getMvpd());
                config.setUseAdobePassStage(adobePassConfig.getUseAdobePassStage());
            }
        }
        return config;
    }
}
