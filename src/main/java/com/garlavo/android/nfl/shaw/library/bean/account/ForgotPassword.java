/*
 * Carries only the result code of a forgot-password reply; AccountForgotFragment_Shaw checks it
 * for "failedemail".
 */
package com.garlavo.android.nfl.shaw.library.bean.account;

import com.garlavo.common.parser.CommonParser;

public class ForgotPassword implements CommonParser.IXMLObject {
    private String code;

    public String getCode() {
        return code;
    }
}
