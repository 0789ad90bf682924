/*
 * Shows a confirmation page after subscribing. It greets the current account's user by name and
 * shows a text with clickable links. Tapping the launch-app view hands control back to the host
 * activity through EventsListener.onConfirmed, and a host that does not implement EventsListener
 * fails in onAttach.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.shaw.R;

public class AccountSubscriptionResultFragment extends NFLFragment implements View.OnClickListener
{
    public static interface EventsListener
    {
        void onConfirmed();
    }

    private EventsListener mEventsListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mEventsListener = (EventsListener) activity;
        }
        catch (ClassCastException cce)
        {
            throw newClassCastException(activity, EventsListener.class);
        }
    }

    @Override
    protected int getLayout()
    {
        return R.layout.nl_page_account_subscription_result;
    }

    @Override
    protected void onCreate()
    {
        initComponent();
    }

    @Override
    public void onClick(View v)
    {
        if (mEventsListener != null)
        {
            mEventsListener.onConfirmed();
        }
    }

    private void initComponent()
    {
        String username = CustomData.getCurrentInstance().getAccount().getUserName();

        TextView view = (TextView) findViewById(R.id.account_UserName);
        String welcomeText = getString(R.string.ACCOUNT_WELCOME_USERNAME);
        // Substitutes the user name for the "$username" token in the greeting. A null name becomes
        // an empty string.
        view.setText(welcomeText.replace("$username", username != null ? username : ""));

        TextView linkText = (TextView) findViewById(R.id.account_LinkText);
        // LinkMovementMethod is what makes the links in the HTML text respond to taps.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        linkText.setLinksClickable(true);
        linkText.setLinkTextColor(getResources()
                .getColor(R.color.nl_account_popup_launch_app_text_link));
        linkText.setText(Html.fromHtml(getString(R.string.ACCOUNT_POPUP_LAUNCH_APP_TEXT_LINK)));

        findViewById(R.id.account_LaunchApp).setOnClickListener(this);
    }
}
