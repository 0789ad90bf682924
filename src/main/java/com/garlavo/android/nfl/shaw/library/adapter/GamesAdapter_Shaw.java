/*
 * Binds each Game of the inherited array to a phone list row, choosing logos, score text, winner
 * colouring, possession markers and a blackout overlay from the game's status and the shared
 * GamesContext. getView first decides every value in local variables from defaults, then the
 * status switch, then the blackout check, and finally writes them all to the row's cached views.
 * Rows are recycled through ListComponentsHolder stored as the view tag. It reads mGames directly,
 * so setGames must have supplied a non-null array before the list asks for rows.
 */
package com.garlavo.android.nfl.shaw.library.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.adapter.bean.GamesContext;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.GameTeam;
import com.garlavo.android.nfl.shaw.R;

/**
 * Adapter that provides the Games views based on the {@code GamesContext} given.
 *
 */
public class GamesAdapter_Shaw extends GamesAdapter_Shaw_Base {

    public GamesAdapter_Shaw(final GamesContext gamesContext) {
        super(gamesContext);
    }

    /**
     * Reuses convertView when given, so every view in the holder must be written on each call or
     * it would keep the previous game's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListComponentsHolder holder;
        // Inflated against the parent for layout params but not attached; the list attaches it.
        if (convertView == null) {
            convertView = mGamesContext.layoutInflater.inflate(R.layout.nl_item_games_screen_game, parent, false);
            holder = new ListComponentsHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ListComponentsHolder) convertView.getTag();
        }

        final Game game = mGames[position];
        final GameTeam awayTeam = game.getAwayTeam();
        final GameTeam homeTeam = game.getHomeTeam();

        // Team lookup uses the game team's id as the abbreviation; logos and city names come from
        // the returned team.
        final NFLTeamsManager.NFLTeam awayNFLTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(awayTeam.getId());
        final NFLTeamsManager.NFLTeam homeNFLTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(homeTeam.getId());

        // Defaults describe a plain row: normal background, full logos, no blackout marker, no
        // possession markers, empty scores in the normal colour.
        int background = R.drawable.nl_item_games_screen_game_background_normal;
        int awayTeamImg = awayNFLTeam.res_Schedule_L;
        int homeTeamImg = homeNFLTeam.res_Schedule_R;
        int blockoutIndicatorVisibility = View.GONE;
        int scoreTxtVisibility = View.VISIBLE;
        int awayPossessionImgVisibility = View.INVISIBLE;
        int homePossessionImgVisibility = View.INVISIBLE;
        String awayScoreTxt = null;
        String homeScoreTxt = null;
        ColorStateList awayTeamColor = mGamesContext.colorStateList_Normal;
        ColorStateList homeTeamColor = mGamesContext.colorStateList_Normal;

        // status 0: not started, 2: final
        switch (game.getS()) {
            // Status 0 is a game not started; logos are switched to the dimmed variants unless the
            // game reports pregame.
            case 0:
                if (!game.isPregame()) {
                    awayTeamImg = awayNFLTeam.res_Schedule_L_D;
                    homeTeamImg = homeNFLTeam.res_Schedule_R_D;
                }
                break;
            // Any status other than 0 shows scores, subject to the showScores setting.
            default:

                if (mGamesContext.showScores) {
                    scoreTxtVisibility = View.VISIBLE;
                    awayScoreTxt = String.valueOf(awayTeam.getP());
                    homeScoreTxt = String.valueOf(homeTeam.getP());

                    final int awayScore;
                    final int homwScore;
                    switch (game.getS()) {
                        // Status 2 is final: the higher score gets the winner colour on both its
                        // name and score, e.g. away 24 and home 17 colours only the away side; a
                        // tie leaves both normal.
                        case 2:
                            awayScore = awayTeam.getP();
                            homwScore = homeTeam.getP();
                            if (awayScore != homwScore) {
                                if (awayScore > homwScore) {
                                    awayTeamColor = mGamesContext.colorStateList_Winner;
                                } else {
                                    homeTeamColor = mGamesContext.colorStateList_Winner;
                                }
                            }
                            break;
                        // Any other non-zero status counts as in progress; a team whose getB() is
                        // 1 shows its possession marker.
                        default:
                            if (awayTeam.getB() == 1) {
                                awayPossessionImgVisibility = View.VISIBLE;
                            }
                            if (homeTeam.getB() == 1) {
                                homePossessionImgVisibility = View.VISIBLE;
                            }
                            break;
                    }
                } else {
                    // With scores turned off, score views are removed from layout rather than just
                    // left blank.
                    scoreTxtVisibility = View.GONE;
                }
                break;
        }


        // Applied after the status switch so a blacked-out game always gets the blocked background
        // and dimmed logos, whatever its status; blackout needs both the context flag and the
        // game's own flag.
        if (mGamesContext.isGbBlackout) {
            if (game.isGbBlackout()) {
                background = R.drawable.nl_item_games_screen_game_background_blocked_tablet;
                awayTeamImg = awayNFLTeam.res_Schedule_L_D;
                homeTeamImg = homeNFLTeam.res_Schedule_R_D;
                blockoutIndicatorVisibility = View.VISIBLE;
            }
        }

        final CharSequence gamePeriodTxt = game.getPeriodText();

        // Written unconditionally so a recycled row drops the previous game's background, markers
        // and colours.
        holder.view.setBackgroundResource(background);
        // The phone row shows city names in upper case.
        holder.awayTeamTxt.setText(awayNFLTeam.city.toUpperCase());
        holder.homeTeamTxt.setText(homeNFLTeam.city.toUpperCase());
        holder.gamePeriodTxt.setText(gamePeriodTxt);

        holder.awayTeamImg.setBackgroundResource(awayTeamImg);
        holder.homeTeamImg.setBackgroundResource(homeTeamImg);
        holder.blockoutIndicator.setVisibility(blockoutIndicatorVisibility);
        holder.awayScoreTxt.setVisibility(scoreTxtVisibility);
        holder.homeScoreTxt.setVisibility(scoreTxtVisibility);
        holder.awayPossessionImg.setVisibility(awayPossessionImgVisibility);
        holder.homePossessionImg.setVisibility(homePossessionImgVisibility);
        // Null score text clears any score left from a recycled row, as for games not started.
        holder.awayScoreTxt.setText(awayScoreTxt);
        holder.homeScoreTxt.setText(homeScoreTxt);
        holder.awayTeamTxt.setTextColor(awayTeamColor);
        holder.awayScoreTxt.setTextColor(awayTeamColor);
        holder.homeTeamTxt.setTextColor(homeTeamColor);
        holder.homeScoreTxt.setTextColor(homeTeamColor);

        return convertView;
    }

    /**
     * Caches child lookups once per inflated row so getView avoids findViewById on every bind.
     */
    private static class ListComponentsHolder {
        public final View view;

        public final View awayTeamImg;
        public final View homeTeamImg;
        public final View awayPossessionImg;
        public final View homePossessionImg;
        public final View blockoutIndicator;
        public final TextView awayTeamTxt;
        public final TextView homeTeamTxt;
        public final TextView awayScoreTxt;
        public final TextView homeScoreTxt;
        public final TextView gamePeriodTxt;

        public ListComponentsHolder(final View parent) {
            this.view = parent;
            this.awayTeamImg = parent.findViewById(R.id.awayTeamImg);
            this.homeTeamImg = parent.findViewById(R.id.homeTeamImg);
            this.awayPossessionImg = parent.findViewById(R.id.awayPossessionImg);
            this.homePossessionImg = parent.findViewById(R.id.homePossessionImg);
            this.blockoutIndicator = parent.findViewById(R.id.blockoutIndicator);
            this.awayTeamTxt = (TextView) parent.findViewById(R.id.awayTeamTxt);
            this.homeTeamTxt = (TextView) parent.findViewById(R.id.homeTeamTxt);
            this.awayScoreTxt = (TextView) parent.findViewById(R.id.awayScoreTxt);
            this.homeScoreTxt = (TextView) parent.findViewById(R.id.homeScoreTxt);
            this.gamePeriodTxt = (TextView) parent.findViewById(R.id.gamePeriodTxt);
        }
    }
}
