/*
 * Logo lookup by logo type; NLMvpd lower-cases the type's name into the logo file name.
 */
package com.garlavo.android.adobepass.interfaces;

public interface NLMvpdSupporter {

    enum NLMvpdLogoType {
        LIGHT_BG
    }

    String getLogoUrl(NLMvpdLogoType type);
}
