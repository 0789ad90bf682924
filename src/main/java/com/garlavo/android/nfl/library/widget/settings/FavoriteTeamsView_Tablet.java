/*
 * Presents favorite teams as two lists: the chosen ones in the set's order, each with a remove
 * icon, and every other regular team in alphabetical order with an add icon. Tapping a row moves
 * its team between the lists. The tap edits the shared abbreviation set, saves it, rebuilds both
 * lists with reset and broadcasts the favorites action. Once initialize has supplied an analytics
 * tracker, each change is also reported. Up to five favorites are allowed, counted by reset in
 * mCount.
 */
package com.garlavo.android.nfl.library.widget.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.NFLTeamsManager.NFLTeam;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.TreeSet;

/**
 * Serves as the click listener for all rows and as the comparator for mAllTeams.
 */
public class FavoriteTeamsView_Tablet extends ScrollView implements OnClickListener,
        Comparator<NFLTeam> {

    private NFLTeamsManager mNFLTeamsManager;
    private LayoutInflater mLayoutInflater;

    private TreeSet<NFLTeamsManager.NFLTeam> mAllTeams;
    private LinkedHashSet<String> mFavoriteTeams;

    /**
     * Header above the favorites list, hidden while there are no favorites.
     */
    private View mFavoriteTeamsTitle;
    private LinearLayout mFavoriteTeamsList;
    private LinearLayout mAddFavoriteTeamsList;

    /**
     * Null until initialize is called; while it is null, clicks are not reported.
     */
    private AnalyticsTracker mAnalyticsTracker;

    private static final Collator COLLATOR = Collator.getInstance();

    /**
     * Number of regular favorite teams shown. Each reset recomputes it, and an add tap checks it
     * against the limit of five.
     */
    private int mCount;

    public FavoriteTeamsView_Tablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFavoriteTeamsTitle = findViewById(R.id.favorite_teams_title);
        mFavoriteTeamsList = (LinearLayout) findViewById(R.id.favorite_teams);
        mAddFavoriteTeamsList = (LinearLayout) findViewById(R.id.add_favorite_teams);

        Context context = getContext();
        mLayoutInflater = LayoutInflater.from(context);
        mNFLTeamsManager = NFLTeamsManager.getInstance();
        mAllTeams = new TreeSet<NFLTeamsManager.NFLTeam>(this);
        mFavoriteTeams = SettingsUtil.getFavoriteTeams(getContext());

        mAllTeams.addAll(mNFLTeamsManager.getAllNFLTeams());
        // reset needs the views, the team list and the favorites assigned above.
        reset();
        context.sendBroadcast(new Intent(Extras.key(K.FAVORITE_TEAMS_RECEIVER.ACTION)));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE)
            scrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        // add tags every row with its team, so each view reaching here carries one.
        NFLTeam nflTeam = (NFLTeam) v.getTag();
        String ss = "";
        // The list that holds the row decides the action: a row in the favorites list is removed,
        // and any other row is added.
        if (v.getParent() == mFavoriteTeamsList) {
            mFavoriteTeams.remove(nflTeam.abbr);
        } else if (mCount >= 5) {
            // At most five favorite teams are allowed
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.ALERT_DIALOG_TITLE_ALERT);
            // Stops before saving, so while five favorites are shown an add tap only shows the
            // alert.
            builder.setMessage(String.format(getResources().getString(R.string.SETTINGS_FAVORITE_TEAM_ERROR), String.valueOf(5)));
            builder.setNegativeButton(R.string.ALERT_DIALOG_BUTTON_OK, null);
            builder.show();
            return;
        } else {
            mFavoriteTeams.add(nflTeam.abbr);
        }

        SettingsUtil.setFavoriteTeams(getContext(), mFavoriteTeams);
        // Rebuilds both lists so the tapped team moves across and mCount matches the new set.
        reset();
        getContext().sendBroadcast(new Intent(Extras.key(K.FAVORITE_TEAMS_RECEIVER.ACTION)));
        if (mAnalyticsTracker != null) {
            SettingsParams settingsParam = new SettingsParams(3);
            // Reports "favorite team:" plus the tapped abbreviation in lower case, so ABC gives
            // "favorite team:abc". If the set became empty, the value is an empty string.
            ss = mFavoriteTeams != null && !mFavoriteTeams.isEmpty() ? ("favorite team:" + nflTeam.abbr) : ss;
            settingsParam.favoriteTeam = ss.toLowerCase();
            mAnalyticsTracker.trackSettings(settingsParam);
        }
    }

    @Override
    public int compare(NFLTeam lhs, NFLTeam rhs) {
        // Same collation order as the phone view; names that compare as 0 collapse into one entry
        // in the TreeSet.
        final CollationKey collationKey1 = COLLATOR.getCollationKey(lhs.name);
        final CollationKey collationKey2 = COLLATOR.getCollationKey(rhs.name);
        return collationKey1.compareTo(collationKey2);
    }

    /**
     * Must be called for analytics to be sent. It may come after inflation, since the tracker is
     * read only on clicks.
     */
    public void initialize(AnalyticsTracker analyticsTracker) {
        mAnalyticsTracker = analyticsTracker;
    }

    /**
     * Clears and refills both lists: favorites follow the set's iteration order, and the rest
     * follow mAllTeams.
     */
    private void reset() {
        mFavoriteTeamsList.removeAllViews();

        mCount = 0;

        if (mFavoriteTeams.isEmpty()) {
            mFavoriteTeamsTitle.setVisibility(View.GONE);
        } else {
            mFavoriteTeamsTitle.setVisibility(View.VISIBLE);

            for (String abbr : mFavoriteTeams) {
                // Looks up each saved abbreviation; teams without isNormal are neither shown nor
                // counted.
                NFLTeam nflTeam = mNFLTeamsManager.getNFLTeamByAbbr(abbr);

                if (!nflTeam.isNormal) {
                    continue;
                }
                mCount++;
                add(mFavoriteTeamsList, nflTeam, false);
            }
        }

        mAddFavoriteTeamsList.removeAllViews();

        for (NFLTeam nflTeam : mAllTeams) {
            // Skips irregular teams and current favorites, so each regular team appears in exactly
            // one list.
            if (!nflTeam.isNormal || mFavoriteTeams.contains(nflTeam.abbr)) {
                continue;
            }
            add(mAddFavoriteTeamsList, nflTeam, true);
        }
    }

    /**
     * Builds one row with the team as its tag, this view as its listener, and an add or remove
     * icon chosen by isAdd.
     */
    private void add(LinearLayout parent, NFLTeam nflTeam, boolean isAdd) {
        final View view = mLayoutInflater.inflate(R.layout.nl_item_settings_favorite_teams_row_tablet, parent, false);
        final View icon = view.findViewById(R.id.icon);
        final TextView text = (TextView) view.findViewById(R.id.text);

        view.setTag(nflTeam);
        view.setOnClickListener(this);

        icon.setBackgroundResource(isAdd ? R.drawable.nl_item_settings_favorite_teams_add_tablet : R.drawable.nl_item_settings_favorite_teams_remove_tablet);

        text.setText(nflTeam.name);

        parent.addView(view);
    }
}
