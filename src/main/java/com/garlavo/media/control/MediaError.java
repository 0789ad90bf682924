/*
 * Carries the last player error as plain public fields and turns it into text, using the stored
 * message when there is one and otherwise a fixed description chosen by extra.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

/**
 * The last error reported by the player: what (DataType.ERROR_WHAT_* or the platform player's
 * code), extra (DataType.ERROR_EXTRA_* or the platform player's code) and its message.
 */
public class MediaError
{
    public int what;

    public int extra;

    public String message;

    /**
     * Appends the error text to the buffer and returns the buffer.
     */
    public CharSequence append(StringBuffer buffer)
    {
        // A null or empty message falls back to describe(). For example, with no message and extra
        // equal to ERROR_EXTRA_OPEN_FAILED, the buffer gets "Open failed." followed by the what
        // and extra numbers in parentheses.
        buffer.append(message != null && message.length() > 0 ? message : describe());
        buffer.append(" (");
        buffer.append(what);
        buffer.append(", ");
        buffer.append(extra);
        buffer.append(")");
        return buffer;
    }

    private String describe()
    {
        // Only extra selects the text; what is not used here, and any unlisted extra gives the
        // unknown-error text.
        switch (extra)
        {
            case DataType.ERROR_EXTRA_OPEN_FAILED:
                return "Open failed.";
            case DataType.ERROR_EXTRA_DOWNLOAD_FAILED:
                return "Download failed.";
            case DataType.ERROR_EXTRA_TSWRITE_FAILED:
                return "TS create/write failed.";
            case DataType.ERROR_EXTRA_M3U8_FAILED:
                return "M3U8 update timeout.";
            case DataType.ERROR_EXTRA_FATALERROR:
                return "Fatal error.";
            default:
                return "Unknown media error.";
        }
    }
}
