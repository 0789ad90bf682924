/*
 * Parsed holder that fills an "env" boolean and an "mvpds" array through annotations;
 * getUseAdobePassStage returns the inverse of the env flag, so a false env means stage is used.
 */
package com.garlavo.android.nfl.library.bean.account;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class AdobePassConfig implements CommonParser.IXMLObject {

    @AutoFill(path = "env")
    private boolean android;

    @AutoFill(path = "mvpds")
    private NLMvpd[] mvpd;

    public boolean getUseAdobePassStage() {
        return !android;
    }

    public NLMvpd[] getMvpd() {
        return mvpd;
    }
}
