/*
 * Requires its host activity to implement EventsListener and throws the exception built by
 * newClassCastException otherwise, before the base attach runs.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.app.Activity;

public class MainFragment extends MainFragment_Base {
    @Override
    public void onAttach(Activity activity) {
        if (!(activity instanceof EventsListener)) {
            throw newClassCastException(activity, EventsListener.class);
        }
        super.onAttach(activity);
    }

    public interface EventsListener extends MainFragment_Base.EventsListener_Base {

    }
}
