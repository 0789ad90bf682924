package com.adobe.adobepass.accessenabler.models;

import java.io.Serializable;

/**
 * Stand-in for the Adobe Pass library's TV provider (MVPD) as the service lists it.
 */
public class Mvpd implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mId;
    private final String mDisplayName;

    public Mvpd(String id, String displayName) {
        mId = id;
        mDisplayName = displayName;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
