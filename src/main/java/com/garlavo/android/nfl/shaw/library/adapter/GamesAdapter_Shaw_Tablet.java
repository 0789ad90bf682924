/*
 * Binds each Game to a tablet list row, like the phone adapter but with layered background and
 * foreground drawables, image views for logos and a highlight for the selected game. getView
 * settles every value in locals from defaults, the selection check, the status switch and the
 * blackout check, then writes them all to the cached views of a recycled row. It depends on mGames
 * and the shared GamesContext from the base class, so setGames must have supplied a non-null array
 * first.
 */
package com.garlavo.android.nfl.shaw.library.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
public class GamesAdapter_Shaw_Tablet extends GamesAdapter_Shaw_Base {

    public GamesAdapter_Shaw_Tablet(final GamesContext gamesContext) {
        super(gamesContext);
    }


    /**
     * Recycled rows keep their previous state, so every view in the holder is written on each
     * call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ListComponentsHolder holder;
        if (convertView == null) {
            convertView = mGamesContext.layoutInflater.inflate(R.layout.nl_item_games_screen_game_tablet, parent, false);
            holder = new ListComponentsHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ListComponentsHolder) convertView.getTag();
        }

        final Game game = mGames[position];
        final GameTeam awayTeam = game.getAwayTeam();
        final GameTeam homeTeam = game.getHomeTeam();

        final NFLTeamsManager.NFLTeam awayNFLTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(awayTeam.getId());
        final NFLTeamsManager.NFLTeam homeNFLTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(homeTeam.getId());

        // The background carries the normal or blocked look, while the separate foreground carries
        // the selection state.
        int background = R.drawable.nl_item_games_screen_game_background_normal_tablet;
        int foreground = R.drawable.nl_item_games_screen_game_background_state_tablet;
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

        // Only when the context allows selection and its game matches this one per Game.isSame
        // does the row get the selected foreground.
        if (mGamesContext.selectable && Game.isSame(mGamesContext.game, game)) {
            foreground = R.drawable.nl_item_games_screen_game_background_sel_tablet;
        }

        // status 0: not started, 2: final
        switch (game.getS()) {
            // Status 0 is a game not started; its logos are dimmed unless the game reports
            // pregame.
            case 0:
                if (!game.isPregame()) {
                    awayTeamImg = awayNFLTeam.res_Schedule_L_D;
                    homeTeamImg = homeNFLTeam.res_Schedule_R_D;
                }
                break;
            // Any non-zero status shows scores when showScores is set.
            default:

                if (mGamesContext.showScores) {
                    scoreTxtVisibility = View.VISIBLE;
                    awayScoreTxt = String.valueOf(awayTeam.getP());
                    homeScoreTxt = String.valueOf(homeTeam.getP());

                    final int awayScore;
                    final int homwScore;
                    switch (game.getS()) {
                        // Status 2 is final: the higher score colours that side's name and score
                        // as winner, e.g. away 17 and home 24 colours only the home side; equal
                        // scores stay normal.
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
                        // Other statuses count as in progress; a team whose getB() is 1 shows its
                        // possession image.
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
                    // Hidden scores use GONE so they take no space in the row.
                    scoreTxtVisibility = View.GONE;
                }
                break;
        }


        // Runs after the status switch so a blacked-out game always shows the blocked background
        // and dimmed logos; it needs both the context flag and the game's flag.
        if (mGamesContext.isGbBlackout) {
            if (game.isGbBlackout()) {
                background = R.drawable.nl_item_games_screen_game_background_blocked_tablet;
                awayTeamImg = awayNFLTeam.res_Schedule_L_D;
                homeTeamImg = homeNFLTeam.res_Schedule_R_D;
                blockoutIndicatorVisibility = View.VISIBLE;
            }
        }

        final CharSequence gamePeriodTxt = game.getPeriodText();

        // Unconditional writes reset whatever a recycled row showed for its previous game.
        holder.background.setBackgroundResource(background);
        // City names are shown as given, without the upper-casing used by GamesAdapter_Shaw.
        holder.awayTeamTxt.setText(awayNFLTeam.city);
        holder.homeTeamTxt.setText(homeNFLTeam.city);
        holder.gamePeriodTxt.setText(gamePeriodTxt);

        // Set on every bind so a recycled row that was selected loses its highlight.
        holder.foreground.setBackgroundResource(foreground);
        // Logos go in as image content here, whereas the phone row sets them as view backgrounds.
        holder.awayTeamImg.setImageResource(awayTeamImg);
        holder.homeTeamImg.setImageResource(homeTeamImg);
        holder.blockoutIndicator.setVisibility(blockoutIndicatorVisibility);
        holder.awayScoreTxt.setVisibility(scoreTxtVisibility);
        holder.homeScoreTxt.setVisibility(scoreTxtVisibility);
        holder.awayPossessionImg.setVisibility(awayPossessionImgVisibility);
        holder.homePossessionImg.setVisibility(homePossessionImgVisibility);
        // Null text clears scores from a recycled row for games not started or with scores hidden.
        holder.awayScoreTxt.setText(awayScoreTxt);
        holder.homeScoreTxt.setText(homeScoreTxt);
        holder.awayTeamTxt.setTextColor(awayTeamColor);
        holder.awayScoreTxt.setTextColor(awayTeamColor);
        holder.homeTeamTxt.setTextColor(homeTeamColor);
        holder.homeScoreTxt.setTextColor(homeTeamColor);

        return convertView;
    }

    /**
     * Caches the tablet row's child views once per inflation, including the separate background
     * and foreground layers.
     */
    private static class ListComponentsHolder {
        public final View background;
        public final View foreground;

        public final ImageView awayTeamImg;
        public final ImageView homeTeamImg;
        public final View blockoutIndicator;
        public final ImageView awayPossessionImg;
        public final ImageView homePossessionImg;
        public final TextView awayTeamTxt;
        public final TextView homeTeamTxt;
        public final TextView awayScoreTxt;
        public final TextView homeScoreTxt;
        public final TextView gamePeriodTxt;

        public ListComponentsHolder(final View parent) {
            this.background = parent.findViewById(R.id.background);
            this.foreground = parent.findViewById(R.id.foreground);

            this.blockoutIndicator = parent.findViewById(R.id.blockoutIndicator);
            this.awayPossessionImg = (ImageView) parent.findViewById(R.id.awayPossessionImg);
            this.homePossessionImg = (ImageView) parent.findViewById(R.id.homePossessionImg);
            this.awayTeamImg = (ImageView) parent.findViewById(R.id.awayTeamImg);
            this.homeTeamImg = (ImageView) parent.findViewById(R.id.homeTeamImg);

            this.awayTeamTxt = (TextView) parent.findViewById(R.id.awayTeamTxt);
            this.homeTeamTxt = (TextView) parent.findViewById(R.id.homeTeamTxt);
            this.awayScoreTxt = (TextView) parent.findViewById(R.id.awayScoreTxt);
            this.homeScoreTxt = (TextView) parent.findViewById(R.id.homeScoreTxt);
            this.gamePeriodTxt = (TextView) parent.findViewById(R.id.gamePeriodTxt);
        }
    }
}
