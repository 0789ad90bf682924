/*
 * Tablet sign-in screen that places the web sign-in inside a container. A tap on the container
 * reports onSignInCanceled to the host, and the container is hidden once login starts the
 * subscription check. initComponents sets mContainer before super.initComponents loads the page,
 * so the container exists before the page can call login and trigger setContainerVisibility.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.app.Activity;
import android.view.View;

import com.garlavo.android.nfl.shaw.R;

public class AccountSignInFragment_Tablet extends AccountSignInFragment_Base
{
    public interface EventsListener extends EventsListener_Base
    {
        void onSignInCanceled();
    }

    private EventsListener mEventsListener;

    private View mContainer;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // The host must also implement this tablet interface, which extends the base interface
            // already checked in super.onAttach.
            mEventsListener = (EventsListener) activity;
        }
        catch (ClassCastException e)
        {
            throw newClassCastException(activity, EventsListener.class);
        }
    }

    @Override
    protected int getLayout()
    {
        return R.layout.nl_page_account_sign_in_tablet;
    }

    @Override
    protected void initComponents()
    {
        mContainer = findViewById(R.id.container);
        mContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mEventsListener != null)
                {
                    mEventsListener.onSignInCanceled();
                }
            }
        });

        super.initComponents();
    }

    @Override
    protected void setContainerVisibility(int visibility)
    {
        mContainer.setVisibility(visibility);
    }
}
