/*
 * Mobile sign-in screen: it supplies the mobile layout and requires the host activity to implement
 * the mobile EventsListener, which adds no callbacks to the base ones.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.app.Activity;

import com.garlavo.android.nfl.shaw.R;

public class AccountSignInFragment extends AccountSignInFragment_Base
{
    @Override
    public void onAttach(Activity activity)
    {
        // The check runs before super.onAttach, so a wrong host fails before the base stores its
        // listener.
        if (!(activity instanceof EventsListener))
        {
            throw newClassCastException(activity, EventsListener.class);
        }

        super.onAttach(activity);
    }

    @Override
    protected int getLayout()
    {
        return R.layout.nl_page_account_sign_in;
    }

    public interface EventsListener extends EventsListener_Base
    {
        // no events in mobile version.
    }
}
