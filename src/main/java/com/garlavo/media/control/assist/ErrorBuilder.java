/*
 * Keeps one error message; each set replaces the last, and getMessage returns null until set is
 * called.
 */
package com.garlavo.media.control.assist;

/**
 * Holds the message of an error found before the player runs, such as a missing data source.
 */
public class ErrorBuilder
{
    private String mMessage;

    public void set(String message)
    {
        mMessage = message;
    }

    public CharSequence getMessage()
    {
        return mMessage;
    }
}
