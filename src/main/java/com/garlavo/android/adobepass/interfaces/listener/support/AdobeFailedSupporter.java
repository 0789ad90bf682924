/*
 * Failure callback shared by the init, logout and provider listeners; postFailure calls it on the
 * main thread with the exception's message.
 */
package com.garlavo.android.adobepass.interfaces.listener.support;

public interface AdobeFailedSupporter {

    void onFailed(AdobeError error);

    /** Why an Adobe Pass request failed. */
    class AdobeError {

        /**
         * May be null when the exception had no message.
         */
        private final String mDescription;

        public AdobeError(String description) {
            mDescription = description;
        }

        public String getDescription() {
            return mDescription;
        }

        @Override
        public String toString() {
            return "AdobeError: " + mDescription;
        }
    }
}
