/*
 * Shows every regular team as a checkable row in alphabetical order and lets the user pick up to
 * five favorites. After inflation it loads the saved favorite abbreviations and the full team
 * list, builds the rows, and broadcasts the favorites action. Each row tap toggles that team's
 * abbreviation in the set, saves the whole set through SettingsUtil and broadcasts again. The set
 * in mFavoriteTeams is the one working copy: clicks edit it and reset reads it.
 */
package com.garlavo.android.nfl.library.widget.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.NFLTeamsManager.NFLTeam;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.TreeSet;

/**
 * Acts as the click listener for every row and as the comparator that orders mAllTeams.
 */
public class FavoriteTeamsView extends ScrollView implements OnClickListener,
        Comparator<NFLTeam> {

    private NFLTeamsManager mNFLTeamsManager;

    private LayoutInflater mLayoutInflater;

    /**
     * Sorted by compare, so if two teams' names collate as equal, only the first one added is
     * kept.
     */
    private TreeSet<NFLTeamsManager.NFLTeam> mAllTeams;

    /**
     * Abbreviations of the favorite teams, edited in place on each click and written back whole.
     */
    private LinkedHashSet<String> mFavoriteTeams;

    private LinearLayout mFavoriteTeamsList;

    /**
     * Uses the default locale's collation rules, so names sort in language order rather than by
     * raw character codes.
     */
    private static final Collator COLLATOR = Collator.getInstance();

    public FavoriteTeamsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The row container must be found before reset runs, because reset fills it.
        mFavoriteTeamsList = (LinearLayout) findViewById(R.id.favorite_teams);

        Context context = getContext();
        mLayoutInflater = LayoutInflater.from(context);
        mNFLTeamsManager = NFLTeamsManager.getInstance();
        mAllTeams = new TreeSet<NFLTeamsManager.NFLTeam>(this);
        // The favorites and the team list must both be loaded before reset, which reads both.
        mFavoriteTeams = SettingsUtil.getFavoriteTeams(getContext());

        mAllTeams.addAll(mNFLTeamsManager.getAllNFLTeams());
        reset();
        // Announces the current favorites once the view is built, before any change by the user.
        context.sendBroadcast(new Intent(Extras.key(K.FAVORITE_TEAMS_RECEIVER.ACTION)));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Scrolls back to the top whenever this view or an ancestor becomes visible, so the list
        // opens at its first team.
        if (visibility == VISIBLE)
            scrollTo(0, 0);
    }

    @Override
    public int compare(NFLTeam lhs, NFLTeam rhs) {
        // Compares the collation keys of the two team names; equal names give 0.
        final CollationKey collationKey1 = COLLATOR.getCollationKey(lhs.name);
        final CollationKey collationKey2 = COLLATOR.getCollationKey(rhs.name);
        return collationKey1.compareTo(collationKey2);
    }

    @Override
    public void onClick(View v) {
        // As set in reset, each row's tag is its CheckBox and the CheckBox's tag is the team;
        // views tagged any other way are ignored.
        final Object tag = v.getTag();
        if (tag instanceof CheckBox) {
            final CheckBox cb = (CheckBox) tag;
            if (cb.getTag() instanceof NFLTeam) {
                final NFLTeam team = (NFLTeam) cb.getTag();
                // The row takes the click, not the box, so the box is flipped here by hand to
                // match the set.
                if (cb.isChecked()) {
                    mFavoriteTeams.remove(team.abbr);
                    cb.setChecked(false);
                } else if (mFavoriteTeams.size() >= 5) {
                    // At most five favorite teams are allowed
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.ALERT_DIALOG_TITLE_ALERT);
                    // The message template receives the limit as text. Returning here leaves the
                    // set, the saved settings and the broadcast untouched, so a sixth pick while
                    // five are saved changes nothing.
                    builder.setMessage(String.format(getResources().getString(R.string.SETTINGS_FAVORITE_TEAM_ERROR), String.valueOf(5)));
                    builder.setNegativeButton(R.string.ALERT_DIALOG_BUTTON_OK, null);
                    builder.show();
                    return;
                } else {
                    mFavoriteTeams.add(team.abbr);
                    cb.setChecked(true);
                }
                // Reached after either a removal or an addition; the whole set is saved, then
                // listeners are told.
                SettingsUtil.setFavoriteTeams(getContext(), mFavoriteTeams);

                getContext().sendBroadcast(new Intent(Extras.key(K.FAVORITE_TEAMS_RECEIVER.ACTION)));
            }
        }
    }

    /**
     * Rebuilds the list from scratch: one row for each team with isNormal set, in mAllTeams order,
     * checked when its abbreviation is a favorite.
     */
    private void reset() {
        mFavoriteTeamsList.removeAllViews();

        View itemView = null;
        for (final NFLTeam team : mAllTeams) {
            if (!team.isNormal) {
                continue;
            }
            // Inflating with the parent but without attaching gives the row the container's layout
            // params; the row is added explicitly below.
            itemView = mLayoutInflater.inflate(R.layout.nl_item_settings_favorite_teams_row, mFavoriteTeamsList, false);
            ((TextView) itemView.findViewById(R.id.text)).setText(team.name);

            final CheckBox cb = ((CheckBox) itemView.findViewById(R.id.box));
            if (mFavoriteTeams.contains(team.abbr)) {
                cb.setChecked(true);
            }
            cb.setTag(team);
            itemView.setTag(cb);
            itemView.setOnClickListener(this);
            mFavoriteTeamsList.addView(itemView);
        }

        // Hides the divider on the last row only; if there are no regular teams, itemView stays
        // null and nothing is hidden.
        if (itemView != null) {
            itemView.findViewById(R.id.settings_row_line).setVisibility(View.GONE);
        }
    }

}
