/*
 * Binds games to tablet list rows with the same status, blocking and score rules as the phone
 * adapter. It differs in a few ways: it uses separate background and foreground views, and the
 * foreground marks the context's selected game when selection is on. City names are not
 * upper-cased here, and redzone styling also requires scores to be shown. Every value is computed
 * into locals first and then applied, so reused rows are fully reset.
 */
package com.garlavo.android.nfl.library.adapter;

import android.content.res.ColorStateList;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.adapter.bean.GamesContext;
import com.garlavo.android.nfl.library.bean.WeeklyGamesExtras;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.GameTeam;
import com.garlavo.android.nfl.library.util.NFLTeamImageUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.connection.image.ImageTaskContext;

public class GamesAdapter_Tablet extends GamesAdapter_Base {

    public GamesAdapter_Tablet(GamesContext gamesContext, ImageTaskContext imageTaskContext) {
        super(gamesContext, imageTaskContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ListComponentsHolder holder;
        if (convertView == null) {
            view = mGamesContext.layoutInflater.inflate(R.layout.nl_item_games_screen_game_tablet, parent, false);
            holder = new ListComponentsHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ListComponentsHolder) convertView.getTag();
        }

        Game game = mGames[position];
        GameTeam awayTeam = game.getAwayTeam();
        GameTeam homeTeam = game.getHomeTeam();

        NFLTeamsManager.NFLTeam awayNFLTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(awayTeam.getId());
        NFLTeamsManager.NFLTeam homeNFLTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(homeTeam.getId());

        final WeeklyGamesExtras.GameExtras gameExtras = game.getGameExtras();
        final boolean isFreeGame = gameExtras != null && gameExtras.isFGOW();

        int backgroundRes = R.drawable.nl_item_games_screen_game_background_normal_tablet;
        // The foreground is a separate layer from the background, so the selection highlight
        // combines with the normal, blocked or redzone background.
        int foregroundRes = R.drawable.nl_item_games_screen_game_background_state_tablet;
        int awayTeamImgRes = awayNFLTeam.res_Schedule_L;
        int homeTeamImgRes = homeNFLTeam.res_Schedule_R;

        int blockoutVisibility = View.GONE;
        int scoresVisibility = View.VISIBLE;
        int awayHalfSackVisibility = View.INVISIBLE;
        int homeHalfSackVisibility = View.INVISIBLE;

        String awayScores = null;
        String homeScores = null;

        ColorStateList awayTxtColorState = mGamesContext.colorStateList_Normal;
        ColorStateList homeTxtColorState = mGamesContext.colorStateList_Normal;

        // The selected foreground is used only when the context is selectable and Game.isSame
        // matches its game with this row's game.
        if(mGamesContext.selectable && Game.isSame(mGamesContext.game, game)){
            foregroundRes = R.drawable.nl_item_games_screen_game_background_sel_tablet;
        }

// status: 0-pre game / 1-in progress / 2-game over
        if (game.getS() != Game.S_UPCOMING) {
            // Scores appear for any started or finished game only when showScores is set; if it is
            // not, the score views are GONE and stay empty.
            if (mGamesContext.showScores) {
                scoresVisibility = View.VISIBLE;
                awayScores = String.valueOf(awayTeam.getP());
                homeScores = String.valueOf(homeTeam.getP());

                // A final game colors only the strictly higher side as the winner; for example
                // away 10 and home 13 colors the home side, and a tie colors neither.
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
                    // During a game that is not final, a side with getB() == 1 shows its
                    // possession image; the others stay INVISIBLE so the row layout keeps its
                    // shape.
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
            // An upcoming game that is not pregame uses the _D image variants for both teams.
            if (!game.isPregame()) {
                awayTeamImgRes = awayNFLTeam.res_Schedule_L_D;
                homeTeamImgRes = homeNFLTeam.res_Schedule_R_D;
            }
        }

        boolean isBlocked;
        // A blackout in both the context and the game blocks the row on its own; otherwise the
        // game's isBlocked result for the VIP flag decides.
        if(mGamesContext.isGbBlackout && game.isGbBlackout()){
            isBlocked = true;
        }else{
            isBlocked = game.isBlocked(mGamesContext.isVip);
        }
        String redzoneText = null;

        // A blocked row takes the blocked background, the _D images and the blockout indicator,
        // and skips redzone text entirely.
        if (isBlocked) {
            backgroundRes = R.drawable.nl_item_games_screen_game_background_blocked_tablet;
            awayTeamImgRes = awayNFLTeam.res_Schedule_L_D;
            homeTeamImgRes = homeNFLTeam.res_Schedule_R_D;

            blockoutVisibility = View.VISIBLE;
        } else {
            redzoneText = game.getRedzoneText();
        }

        CharSequence cs;
        // Redzone styling needs scores to be shown as well; for example, a game with redzone text
        // while showScores is false keeps the normal background and period text.
        if (redzoneText != null && mGamesContext.showScores) {
            backgroundRes = R.drawable.nl_item_games_screen_game_background_redzone_tablet;
            cs = Html.fromHtml(String.format(mGamesContext.redzoneFormat, redzoneText));
        } else {
            cs = game.getPeriodText();
        }

        // The background goes on a child view instead of the row root, because this holder keeps
        // no root reference.
        holder.background.setBackgroundResource(backgroundRes);

        holder.awayTeamTxt.setText(awayNFLTeam.city);
        holder.homeTeamTxt.setText(homeNFLTeam.city);

        holder.gamePeriodTxt.setText(cs);

        holder.foreground.setBackgroundResource(foregroundRes);

        NFLTeamImageUtil.setTeamImage(mImageTaskContext, awayNFLTeam, holder.awayTeamImg, awayTeamImgRes);
        NFLTeamImageUtil.setTeamImage(mImageTaskContext, homeNFLTeam, holder.homeTeamImg, homeTeamImgRes);

        holder.blockoutIndicator.setVisibility(blockoutVisibility);
        holder.awayScoreTxt.setVisibility(scoresVisibility);
        holder.homeScoreTxt.setVisibility(scoresVisibility);

        holder.awayPossessionImg.setVisibility(awayHalfSackVisibility);
        holder.homePossessionImg.setVisibility(homeHalfSackVisibility);

        holder.awayScoreTxt.setText(awayScores);
        holder.homeScoreTxt.setText(homeScores);

        holder.awayTeamTxt.setTextColor(awayTxtColorState);
        holder.awayScoreTxt.setTextColor(awayTxtColorState);
        holder.homeTeamTxt.setTextColor(homeTxtColorState);
        holder.homeScoreTxt.setTextColor(homeTxtColorState);

        // The enabled overlay covers every game that is not free while the context is watching a
        // free game.
        if (mGamesContext.isWatchingFreeGame && !isFreeGame) {
            holder.enabled.setVisibility(View.VISIBLE);
        } else {
            holder.enabled.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Caches the tablet row's children once per inflation; the image fields are typed as ImageView
     * to match this layout.
     */
    private static class ListComponentsHolder {

        public final View enabled;

        public final View background;
        public final View foreground;

        public final View blockoutIndicator;

        public final ImageView awayPossessionImg;
        public final ImageView homePossessionImg;

        public final ImageView awayTeamImg;
        public final ImageView homeTeamImg;

        public final TextView awayTeamTxt;
        public final TextView homeTeamTxt;

        public final TextView awayScoreTxt;
        public final TextView homeScoreTxt;
        public final TextView gamePeriodTxt;

        public ListComponentsHolder(View view) {
            this.enabled = view.findViewById(R.id.enabled);

            this.background = view.findViewById(R.id.background);
            this.foreground = view.findViewById(R.id.foreground);

            this.blockoutIndicator = view.findViewById(R.id.blockoutIndicator);

            this.awayPossessionImg = (ImageView) view.findViewById(R.id.awayPossessionImg);
            this.homePossessionImg = (ImageView) view.findViewById(R.id.homePossessionImg);

            this.awayTeamImg = (ImageView) view.findViewById(R.id.awayTeamImg);
            this.homeTeamImg = (ImageView) view.findViewById(R.id.homeTeamImg);

            this.awayTeamTxt = (TextView) view.findViewById(R.id.awayTeamTxt);
            this.homeTeamTxt = (TextView) view.findViewById(R.id.homeTeamTxt);

            this.awayScoreTxt = (TextView) view.findViewById(R.id.awayScoreTxt);
            this.homeScoreTxt = (TextView) view.findViewById(R.id.homeScoreTxt);
            this.gamePeriodTxt = (TextView) view.findViewById(R.id.gamePeriodTxt);
        }
    }
}
