/*
 * Holds one process-wide, serializable session object in a static field that anyone can read and
 * only this package can set.
 */
package com.garlavo.framework.application;

import java.io.Serializable;

/**
 * The data of the current session that start-up builds (account, seasons, location…), one for the
 * process: {@link BaseApplication#notifyCustomDataCreated} makes it current, and a restored
 * process gets it back.
 */
public abstract class BaseCustomData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Volatile, so a value set on the start-up thread is seen by readers on other threads.
     */
    private static volatile BaseCustomData sCurrentInstance;

    protected BaseCustomData() {
    }

    /** The current session's data, or null before start-up has built it. */
    public static BaseCustomData getCurrentInstance() {
        return sCurrentInstance;
    }

    /**
     * Package-private, so of the classes shown only BaseApplication sets it.
     */
    static void setCurrentInstance(BaseCustomData customData) {
        sCurrentInstance = customData;
    }
}
