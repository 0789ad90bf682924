package com.garlavo.android.nfl.library.bean.messaging;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

/**
 * <p>This class represents a entity which related to push message.</p>
 */
public class AppMessages implements CommonParser.IXMLObject, Serializable {

    /**
     * Kept fixed so that instances serialized earlier still deserialize. Changing it makes stored
     * copies unreadable.
     */
    private static final long serialVersionUID = -2355877044070956183L;

    /**
     * Represents the push message details.
     * Remote data item path is: XPath  AppMessages/AppMessage/.
     */
    @AutoFill (path = "AppMessages", key = "AppMessage")
    private AppMessage[] appMessage;

    /**
     * Represents a time stamp of push messages.
     */
    private long stamp;

    /**
     * Gets a time stamp of push messages.
     *
     * @return A time stamp of push messages.
     */
    public long getStamp() {

        return stamp;
    }

    /**
     * Sets a time stamp of push messages.
     *
     * @param stamp A time stamp of push messages.
     */
    public void setStamp(final long stamp) {

        this.stamp = stamp;
    }

    /**
     * Gets an array of the push message details.
     *
     * @return An array of the push message details.
     */
    public AppMessage[] getAppMessage() {

        // Returns the stored array itself, so changes made by callers show up here. It is null
        // until filled or set.
        return appMessage;
    }

    /**
     * Sets an array of the push message details.
     *
     * @param appMessage An array of the push message details.
     */
    public void setAppMessage(final AppMessage[] appMessage) {

        // Keeps the caller's array reference rather than a copy.
        this.appMessage = appMessage;
    }
}
