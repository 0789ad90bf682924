/*
 * Carries only the result code of a sign-out reply, filled by the common parser.
 */
package com.garlavo.android.nfl.shaw.library.bean.account;

import com.garlavo.common.parser.CommonParser;

public class AccountSignout implements CommonParser.IXMLObject {
    private String code;

    public String getCode() {
        return code;
    }
}
