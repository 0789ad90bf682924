/*
 * Shows a greeting for the current user and lists the account's packages as purchase entries, then
 * passes the chosen package to the host activity in a Bundle. onCreate reads the shared account
 * and its package list. initComponent then builds one row for each non-team package and gathers
 * the team packages into a single dropdown section, whose purchase button follows the selected
 * item. Each purchase button holds its package as the view tag, so onClick only reads the tag and
 * calls purchase, which builds a PurchasePackagesInfo and sends it through onSubscribe.
 * checkSubscribeResult lets the host report the outcome, and only a success is passed on as
 * onSubscribeCompleted.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.NFLTeamsManager.NFLTeam;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.account.NFLPackages;
import com.garlavo.android.nfl.library.bean.account.NFLPackages.NFLPackage;
import com.garlavo.android.nfl.library.bean.account.NFLPackages.NFLPackage.Price;
import com.garlavo.android.nfl.library.bean.purchase.PurchasePackagesInfo;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.widget.Dropdown;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class AccountPackagesFragment extends NFLFragment implements View.OnClickListener
{
    /**
     * Callbacks the host activity must implement; onAttach throws a ClassCastException for any
     * other activity.
     */
    public interface EventsListener
    {
        void onSubscribe(Bundle bundle);

        void onSubscribeCompleted();
    }

    /**
     * Set from the host in onAttach; each callback is skipped while it is null.
     */
    private EventsListener mEventsListener;

    private BaseAccount mAccount;
    /**
     * Taken from the account in onCreate; initComponent walks it by index, so it must not be null.
     */
    private ArrayList<NFLPackages.NFLPackage> mPackages;

    private LayoutInflater mLayoutInflater;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            mEventsListener = (EventsListener) activity;
        }
        catch (ClassCastException e)
        {
            // The failed cast is rethrown through newClassCastException with the activity and the
            // interface it was expected to implement.
            throw newClassCastException(activity, EventsListener.class);
        }
    }

    @Override
    protected int getLayout()
    {
        return R.layout.nl_page_account_packages;
    }

    @Override
    protected void onCreate()
    {
        // Reads the shared account instance; a null account would fail on the next line.
        mAccount = CustomData.getCurrentInstance().getAccount();
        mPackages = mAccount.getPackagesList();

        mLayoutInflater = getInflater();

        // Runs last because initComponent reads mAccount, mPackages and mLayoutInflater.
        initComponent();
    }

    @Override
    public void onClick(View v)
    {
        Object tag = v.getTag();

        // Only views tagged with a package start a purchase; the team button has no such tag until
        // a dropdown item is selected, so a click before that does nothing.
        if (tag instanceof NFLPackage)
        {
            purchase((NFLPackage) tag);
        }
    }

    private void initComponent()
    {
        String userName = mAccount.getUserName();

        TextView userNameView = (TextView) findViewById(R.id.account_UserName);
        // Replaces the literal "$username" placeholder; a null user name becomes an empty string
        // rather than the text "null".
        userNameView.setText(getString(R.string.ACCOUNT_WELCOME_USERNAME).replace("$username", userName != null ? userName : ""));

        ViewGroup container = (ViewGroup) findViewById(R.id.account_PackagesContainer);
        // One buffer serves every row; computeSubscriptionName clears it before each use.
        StringBuffer sb = new StringBuffer();
        // Keeps the last inflated row so its separator can be hidden after the loop.
        View view = null;

        Resources res = getResources();
        String appName = res.getString(R.string.APP_NAME);
        String titleFormat = res.getString(R.string.PURCHASE_SUBSCRIPTION_TITLE);
        String buyFormat = res.getString(R.string.PURCHASE_SUBSCRIPTION_BUTTON_BUY);
        String teamFormat = res.getString(R.string.PURCHASE_SUBSCRIPTION_TEAM_TITLE);

        // Created only on the first team package, so it stays null when there are none, and that
        // null decides whether the team section is shown.
        ArrayList<NFLPackage> team_packages = null;

        int i = 0;
        int iLen = mPackages.size();
        NFLPackage nflPackage;
        while (i < iLen)
        {
            nflPackage = mPackages.get(i);
            // Team packages get no row of their own; they are collected for the dropdown instead.
            if(BaseAccount.isTeamPackage(nflPackage))
            {
                if(team_packages == null) team_packages = new ArrayList<>();

                team_packages.add(nflPackage);
            }
            else
            {
                String sku = nflPackage.getSku();

                // Inflated with attachToRoot false, so the row is added to the container
                // explicitly at the end of this branch.
                view = mLayoutInflater.inflate(R.layout.nl_comp_account_purchase, container, false);

                // For example, sku "season_pass" gives "Season Pass", which fills both the title
                // and the buy button formats.
                String subscriptionName = computeSubscriptionName(sku, sb);

                ((TextView) view.findViewById(R.id.title)).setText(String.format(titleFormat, appName, subscriptionName));
                ((TextView) view.findViewById(R.id.content)).setText(nflPackage.getName());

                TextView buyView = (TextView) view.findViewById(R.id.purchase);
                buyView.setText(String.format(buyFormat, subscriptionName));
                // The price goes after the formatted buy text, e.g. "Buy Season Pass" becomes "Buy
                // Season Pass $9.99".
                appendPrice(buyView, nflPackage);
                // onClick reads this tag to learn which package was chosen.
                buyView.setTag(nflPackage);
                buyView.setOnClickListener(this);

                container.addView(view);
            }

            i++;

        }

        // With no team packages nothing follows the last standard row, so its separator is hidden;
        // view is still null only when the package list was empty.
        if(team_packages == null)
        {
            if (view != null) view.findViewById(R.id.separator).setVisibility(View.GONE);

            return;
        }

        // The team section is shown only when at least one team package exists.
        View teams = findViewById(R.id.account_TeamsContainer);
        teams.setVisibility(View.VISIBLE);

        ((TextView) teams.findViewById(R.id.title)).setText(String.format(teamFormat, appName));

        TextView purchase = (TextView) teams.findViewById(R.id.purchase);
        purchase.setText(R.string.PURCHASE_SUBSCRIPTION_BUY_TEAM);
        // The button starts without a tag; TeamsDropdownAdapter.onItemSelected later sets its tag,
        // text and price.
        purchase.setOnClickListener(this);

        Dropdown dropdown = (Dropdown) teams.findViewById(R.id.account_TeamsDropdown);
        dropdown.setAdapter(new TeamsDropdownAdapter(team_packages, purchase));
    }

    /**
     * Builds the purchase request for one package and hands it to the host through onSubscribe.
     */
    private void purchase(NFLPackage nflPackage)
    {
        Bundle bundle = new Bundle();
        PurchasePackagesInfo packagesInfo = new PurchasePackagesInfo();
        bundle.putSerializable(Extras.key(K.PACKAGEINFO.PACKAGES_INFO), packagesInfo);

        packagesInfo.setId(nflPackage.getId());
        String packageName = nflPackage.getName();
        // The display name is set only for a non-blank package name; with a price it becomes the
        // PURCHASE_SUBSCRIPTION_NAME format of name and price, otherwise it stays the plain name.
        if (!StringUtil.isAllBlankSpace(packageName))
        {
            String sPrice = computePrice(nflPackage);
            if (!StringUtil.isAllBlankSpace(sPrice))
            {
                packageName = String.format(getString(R.string.PURCHASE_SUBSCRIPTION_NAME), packageName, sPrice);
            }
            packagesInfo.setPackageName(packageName);
        }
        if(BaseAccount.isTeamPackage(nflPackage))
        {
            Collection<NFLTeam> teams = NFLTeamsManager.getInstance().getAllNFLTeams();

            NFLTeam team;

            // A team is matched by "city name" against the team list, ignoring case; e.g. city "
            // Green Bay " and name "Packers" become "Green Bay Packers". With no match, no
            // abbreviation is set.
            String city = nflPackage.getTeamCity().trim();
            String name = nflPackage.getTeamName().trim();

            String finalName = city + " " + name;
            // The loop ends at the first matching team or when the teams run out.
            for(Iterator<NFLTeam> itr = teams.iterator(); ;)
            {
                if(!itr.hasNext()) break;
                team = itr.next();
                if (team.name.equalsIgnoreCase(finalName))
                {
                    packagesInfo.setTeamAbbr(team.abbr);
                    break;
                }
            }
        }
        else if(BaseAccount.isFreePackage(nflPackage))
        {
            packagesInfo.setIsFree(true);
        }
        Price price = nflPackage.getPrice();
        // Products is the name alone, or "name;amount" when a price exists, e.g. "Season
        // Pass;9.99"; unlike computePrice, this does not test the amount for blanks.
        String products = nflPackage.getName();
        if (price != null)
        {
            products = products + ";" + price.getAmount();
        }
        packagesInfo.setProducts(products);

        if (mEventsListener != null)
        {
            mEventsListener.onSubscribe(bundle);
        }
    }

    /**
     * Title-cases a sku: whitespace and underscores split words, and each word gets an upper-case
     * first letter and lower-case rest. Leading separators add nothing, and a run of separators
     * adds one space, so "PREMIUM__tv" gives "Premium Tv" and "_gold_" gives "Gold " with a
     * trailing space. A null sku gives "".
     */
    private String computeSubscriptionName(String sku, StringBuffer sb)
    {
        String subscriptionName;
        if (sku == null)
        {
            subscriptionName = "";
        } else
        {
            // The buffer is shared across calls, so old content is cleared first.
            sb.setLength(0);
            boolean isFirst = true;
            for (char c : sku.toCharArray())
            {
                if (Character.isWhitespace(c) || c == '_')
                {
                    if (!isFirst)
                    {
                        sb.append(' ');
                    }
                    // Setting this flag makes the next letter start a new word and stops further
                    // separators from adding spaces.
                    isFirst = true;
                } else
                {
                    sb.append(isFirst ? Character.toUpperCase(c) : Character.toLowerCase(c));
                    isFirst = false;
                }
            }
            subscriptionName = sb.toString();
        }
        return subscriptionName;
    }

    /**
     * Returns null when there is no price or the amount is blank. The symbol is decoded as HTML
     * and put before the amount, e.g. "&#36;" and "9.99" give "$9.99".
     */
    private static String computePrice(NFLPackage nflPackage)
    {
        Price price = nflPackage.getPrice();
        if (price != null)
        {
            String amount = price.getAmount();
            if (!StringUtil.isAllBlankSpace(amount))
            {
                String symbol = price.getCurrencySymbol();
                if (!StringUtil.isAllBlankSpace(symbol)) amount =  Html.fromHtml(symbol) + amount;

                return amount;
            }
        }
        return null;
    }

    /**
     * Appends a space and the price to the text the view already holds, so callers set the base
     * text first; a null price leaves the text unchanged.
     */
    private static void appendPrice(TextView view, NFLPackage nflPackage)
    {
        String sPrice = computePrice(nflPackage);
        if (sPrice != null)
        {
            view.append(" ");
            view.append(sPrice);
        }
    }

    /**
     * Called by the host with the purchase outcome; a failure is dropped here and only a success
     * reaches onSubscribeCompleted.
     */
    public void checkSubscribeResult(boolean success)
    {
        if (success)
        {
            if (mEventsListener != null)
            {
                mEventsListener.onSubscribeCompleted();
            }
        }
    }

    /**
     * Dropdown of team packages, labelled "city name", that keeps the team section's purchase
     * button in step with the selection.
     */
    private static class TeamsDropdownAdapter extends Dropdown.DropdownAdapter<NFLPackage>
    {
        /**
         * The same purchase button that initComponent created for the team section.
         */
        private final TextView mPurchase;

        public TeamsDropdownAdapter(ArrayList<NFLPackage> teamPackages, TextView purchase)
        {
            super(toArray(teamPackages));

            mPurchase = purchase;
        }

        @Override
        protected void onItemSelected(NFLPackage item)
        {
            // The text is reset before the price is appended, or each selection would add another
            // price; a null item leaves the tag null, so onClick ignores the disabled button.
            mPurchase.setTag(item);
            mPurchase.setText(R.string.PURCHASE_SUBSCRIPTION_BUY_TEAM);

            if(item != null)
            {
                mPurchase.setEnabled(true);
                appendPrice(mPurchase, item);
            }
            else mPurchase.setEnabled(false);
        }

        @Override
        protected String getText(NFLPackage object)
        {
            // Uses the same "city name" form that purchase compares against team names.
            String city = object.getTeamCity().trim();
            String name = object.getTeamName().trim();

            return city + " " + name;
        }

        /**
         * Copies the list into an array in the same order for the superclass constructor.
         */
        private static NFLPackage[] toArray(ArrayList<NFLPackage> packages)
        {
            NFLPackage[] objects  = new NFLPackage[packages.size()];
            int index = 0;
            for(NFLPackage object : packages)
            {
                objects[index++] = object;
            }

            return objects;
        }
    }
}
