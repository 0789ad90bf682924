/*
 * Binds each Game in the inherited mGames array to a phone list row and reuses row views through a
 * holder kept in the view tag. getView looks up both teams in NFLTeamsManager by id. It then works
 * out every display value into locals: background, team images, visibilities, score strings and
 * text colors. All of them are applied at the end, so a reused row never keeps values from the
 * game it showed before. Game status drives scores, winner colors and possession marks, blocking
 * overrides images and background, and an unblocked game with redzone text gets the redzone
 * background and HTML period text.
 */
package com.garlavo.android.nfl.library.adapter;

import android.content.res.ColorStateList;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.adapter.bean.GamesContext;
import com.garlavo.android.nfl.library.bean.WeeklyGamesExtras;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.GameTeam;
import com.garlavo.android.nfl.library.util.NFLTeamImageUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.connection.image.ImageTaskContext;

import java.util.Locale;

public class GamesAdapter extends GamesAdapter_Base {

    public GamesAdapter(GamesContext mGamesContext, ImageTaskContext mImageTaskContext) {
        super(mGamesContext, mImageTaskContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ListComponentsHolder holder_;
        // A row is inflated only when there is no view to reuse; the holder is stored in the tag
        // so reused rows skip the findViewById lookups.
        if (convertView == null) {
            view = mGamesContext.layoutInflater.inflate(R.layout.nl_item_games_screen_game, parent, false);
            holder_ = new ListComponentsHolder(view);
            view.setTag(holder_);
        } else {
            view = convertView;
            holder_ = (ListComponentsHolder) convertView.getTag();
        }

        // The position indexes mGames directly; the list asks only for positions below getCount,
        // which is 0 while mGames is null.
        Game game = mGames[position];
        GameTeam awayTeam = game.getAwayTeam();
        GameTeam homeTeam = game.getHomeTeam();

        NFLTeamsManager.NFLTeam awayNFLTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(awayTeam.getId());
        NFLTeamsManager.NFLTeam homeNFLTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(homeTeam.getId());

        final WeeklyGamesExtras.GameExtras gameExtras = game.getGameExtras();
        // A game with no extras counts as not free, which affects the enabled overlay below.
        final boolean isFreeGame = gameExtras != null && gameExtras.isFGOW();

        // These defaults describe a plain row; each branch below only overrides the values it
        // needs, and the rest are still applied.
        int backgroundRes = R.drawable.nl_item_games_screen_game_background_normal;
        int awayTeamImgRes = awayNFLTeam.res_Schedule_L;
        int homeTeamImgRes = homeNFLTeam.res_Schedule_R;
        int blockoutVisibility = View.GONE;
        int scoresVisibility = View.VISIBLE;
        int awayHalfSackVisibility = View.INVISIBLE;
        int homeHalfSackVisibility = View.INVISIBLE;
        // Null score strings clear the score TextViews when scores are hidden or the game has not
        // started.
        String awayScores = null;
        String homeScores = null;

        ColorStateList awayTxtColorState = mGamesContext.colorStateList_Normal;
        ColorStateList homeTxtColorState = mGamesContext.colorStateList_Normal;

// status: 0-pre game / 1-in progress / 2-game over
        if (game.getS() != Game.S_UPCOMING) {
            // Any status other than S_UPCOMING shows getP() values, but only when the context
            // allows scores; otherwise both score views are GONE.
            if (mGamesContext.showScores) {
                scoresVisibility = View.VISIBLE;
                awayScores = String.valueOf(awayTeam.getP());
                homeScores = String.valueOf(homeTeam.getP());

                // Only a strictly higher score wins; for example away 24 and home 17 gives the
                // away name and score colorStateList_Winner, while a tie leaves both sides normal.
                if (game.getS() == Game.S_FINAL) {
                    final int awayScore = awayTeam.getP();
                    final int homwScore = homeTeam.getP();
                    if (awayScore != homwScore) {
                        if (awayScore > homwScore) {
                            awayTxtColorState = mGamesContext.colorStateList_Winner;
                        } else {
                            homeTxtColorState = mGamesContext.colorStateList_Winner;
                        }
                    }
                } else {
                    // For a started game that is not final, getB() == 1 shows that side's
                    // possession image; otherwise it stays INVISIBLE, which keeps its layout
                    // space.
                    if (awayTeam.getB() == 1) {
                        awayHalfSackVisibility = View.VISIBLE;
                    }

                    if (homeTeam.getB() == 1) {
                        homeHalfSackVisibility = View.VISIBLE;
                    }
                }
            } else {
                scoresVisibility = View.GONE;
            }
        } else {
            // An upcoming game that is not pregame switches both teams to the _D image variants.
            if (!game.isPregame()) {
                awayTeamImgRes = awayNFLTeam.res_Schedule_L_D;
                homeTeamImgRes = homeNFLTeam.res_Schedule_R_D;
            }
        }

        boolean isBlocked;
        // When the context and the game both report isGbBlackout, the row is blocked whatever the
        // VIP state; otherwise the game decides from isVip.
        if(mGamesContext.isGbBlackout && game.isGbBlackout()){
            isBlocked = true;
        }else{
            isBlocked = game.isBlocked(mGamesContext.isVip);
        }
        String redzoneText = null;

        // Blocking always forces the _D images over the status choice and shows the blockout
        // indicator. Redzone text is read only for unblocked games, so a blocked row never gets
        // the redzone background.
        if (isBlocked) {
            backgroundRes = R.drawable.nl_item_games_screen_game_background_blocked;
            awayTeamImgRes = awayNFLTeam.res_Schedule_L_D;
            homeTeamImgRes = homeNFLTeam.res_Schedule_R_D;

            blockoutVisibility = View.VISIBLE;
        } else {
            redzoneText = game.getRedzoneText();
        }

        CharSequence cs;
        // redzoneFormat receives the redzone text through String.format and the result is parsed
        // as HTML. Unlike the tablet adapter, this check does not depend on showScores.
        if (redzoneText != null) {
            backgroundRes = R.drawable.nl_item_games_screen_game_background_redzone;
            cs = Html.fromHtml(String.format(mGamesContext.redzoneFormat, redzoneText));
        } else {
            cs = game.getPeriodText();
        }

        holder_.view.setBackgroundResource(backgroundRes);

        // Upper-casing with Locale.US keeps city names the same on every device locale.
        holder_.awayTeamTxt.setText(awayNFLTeam.city.toUpperCase(Locale.US));
        holder_.homeTeamTxt.setText(homeNFLTeam.city.toUpperCase(Locale.US));

        holder_.gamePeriodTxt.setText(cs);

        NFLTeamImageUtil.setTeamImage(mImageTaskContext, awayNFLTeam, holder_.awayTeamImg, awayTeamImgRes);
        NFLTeamImageUtil.setTeamImage(mImageTaskContext, homeNFLTeam, holder_.homeTeamImg, homeTeamImgRes);

        holder_.blockoutIndicator.setVisibility(blockoutVisibility);
        holder_.awayScoreTxt.setVisibility(scoresVisibility);
        holder_.homeScoreTxt.setVisibility(scoresVisibility);

        holder_.awayPossessionImg.setVisibility(awayHalfSackVisibility);
        holder_.homePossessionImg.setVisibility(homeHalfSackVisibility);

        holder_.awayScoreTxt.setText(awayScores);
        holder_.homeScoreTxt.setText(homeScores);

        holder_.awayTeamTxt.setTextColor(awayTxtColorState);
        holder_.awayScoreTxt.setTextColor(awayTxtColorState);
        holder_.homeTeamTxt.setTextColor(homeTxtColorState);
        holder_.homeScoreTxt.setTextColor(homeTxtColorState);

        // The enabled view is shown over every game except free ones while the context is watching
        // a free game.
        if (mGamesContext.isWatchingFreeGame && !isFreeGame) {
            holder_.enabled.setVisibility(View.VISIBLE);
        } else {
            holder_.enabled.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Caches the child views of one inflated row; built once per inflation and reused for every
     * later bind.
     */
    private static class ListComponentsHolder {

        /**
         * The row root, kept so getView can set the background on the whole row.
         */
        public final View view;

        public final View enabled;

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

        public ListComponentsHolder(View view) {
            this.view = view;

            this.enabled = view.findViewById(R.id.enabled);
            this.awayTeamImg = view.findViewById(R.id.awayTeamImg);
            this.homeTeamImg = view.findViewById(R.id.homeTeamImg);

            this.awayPossessionImg = view.findViewById(R.id.awayPossessionImg);
            this.homePossessionImg = view.findViewById(R.id.homePossessionImg);

            this.blockoutIndicator = view.findViewById(R.id.blockoutIndicator);

            this.awayTeamTxt = (TextView) view.findViewById(R.id.awayTeamTxt);
            this.homeTeamTxt = (TextView) view.findViewById(R.id.homeTeamTxt);

            this.awayScoreTxt = (TextView) view.findViewById(R.id.awayScoreTxt);
            this.homeScoreTxt = (TextView) view.findViewById(R.id.homeScoreTxt);
            this.gamePeriodTxt = (TextView) view.findViewById(R.id.gamePeriodTxt);
        }
    }
}
