/*
 * Tablet variant of the web sign-in that adds a tappable container around the page. Tapping the
 * container cancels sign-in through the host's EventsListener, and the base class hides the
 * container once login is reported.
 */
package com.garlavo.android.nfl.shaw.library.fragment;

import android.app.Activity;
import android.view.View;

import com.garlavo.android.nfl.shaw.R;

public class AccountSignInFragment_Shaw_Tablet extends AccountSignInFragment_Shaw_Base {

    private EventsListener mEventsListener;
    private View mContainer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must also implement the tablet listener; super.onAttach has already
            // required the base one.
            mEventsListener = (EventsListener) activity;
        } catch (ClassCastException e) {
            throw newClassCastException(activity, EventsListener.class);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.nl_page_account_sign_in_tablet;
    }

    @Override
    protected void initComponents() {
        // Set before super.initComponents so the container exists when the base later calls
        // setContainerVisibility.
        mContainer = findViewById(R.id.container);
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEventsListener != null) mEventsListener.onSignInCanceled();
            }
        });

        super.initComponents();
    }

    @Override
    protected void setContainerVisibility(int visibility) {
        mContainer.setVisibility(visibility);
    }

    public interface EventsListener extends EventsListener_Base {
        void onSignInCanceled();
    }
}
