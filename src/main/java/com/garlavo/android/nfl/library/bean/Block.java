/*
 * A CommonParser IXMLObject bean; available keeps Java's default of false until it is set.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.common.parser.CommonParser;

/**
 * Whether video is available now, from the app-availability feed ("available"); false when the
 * feed does not say.
 */
public class Block implements CommonParser.IXMLObject {

    private boolean available;

    public boolean isAvailable() {
        return available;
    }
}
