/*
 * Shows an NFL games schedule on a tablet next to a panel that either plays the selected game's
 * video or counts down to an upcoming game. onCreate registers broadcast receivers for scores,
 * account, free-game and favorite-team events, builds the views, and then pushes the season list,
 * the account, any free game from the arguments and the stored weekly schedule into them. Choosing
 * a game in the schedule arrives through onGameSelected or onLiveVideoLoaded; these record an
 * analytics event only when the game changes, remember the week and game, and let selecteGame pick
 * the countdown or the video panel. Week index and weekly games are shared through the CustomData
 * singleton. The countdown view's start, resume, pause and stop follow the fragment's own
 * lifecycle.
 */
package com.garlavo.android.nfl.shaw.library.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.GameParams;
import com.garlavo.android.nfl.library.analytic.param.GameSelectedParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.fragment.NFLRotatableFragment_Tablet;
import com.garlavo.android.nfl.library.util.GameStatusUtil;
import com.garlavo.android.nfl.library.util.PlayoffUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.widget.game.CountdownGameView_Shaw_Tablet;
import com.garlavo.android.nfl.shaw.library.widget.game.GamesView_Shaw_Tablet;
import com.garlavo.android.nfl.shaw.library.widget.game.VideoGameView_Shaw_Tablet;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskContext;

/**
 * The fragment registers itself as the events listener of both the games view and the countdown
 * view, so their callbacks land in the methods below.
 */
public class GamesFragment_Shaw_Tablet extends NFLRotatableFragment_Tablet implements GamesView_Shaw_Tablet.EventsListener, CountdownGameView_Shaw_Tablet.EventsListener {

    /**
     * Read once from CustomData in onCreate. It is handed to both views on account changes, and
     * its VIP flag decides whether an upcoming game may get a countdown.
     */
    private BaseAccount mAccount;

    private GamesView_Shaw_Tablet mGamesView;
    private VideoGameView_Shaw_Tablet mVideoGameView;
    private CountdownGameView_Shaw_Tablet mCountdownGameView;
    private String mGameSeason;
    private  String mGameId;
    /**
     * Week of the last selected game. It starts as "0" and is copied into the analytics page
     * params.
     */
    private String mWeek;
    /**
     * Last selected game. trackGame compares the next selection against it to avoid sending a
     * duplicate selection event.
     */
    private Game mGame;

    /**
     * Set only when the hosting activity implements the interface and cleared in onDetach, so the
     * fragment never keeps a reference to a detached activity.
     */
    private OnPopupDismissedListener mOnPopupDismissedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof OnPopupDismissedListener){
            mOnPopupDismissedListener = (OnPopupDismissedListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mOnPopupDismissedListener = null;
    }

    @Override
    protected int getLayout() {
        return R.layout.shaw_nl_page_games_tablet;
    }

    @Override
    public void onPopupDismissed() {
        // Null when the activity does not implement the interface; the dismissal is then dropped
        // silently.
        if(mOnPopupDismissedListener != null){
            mOnPopupDismissedListener.onPopupDismissed();
        }
    }

    @Override
    protected void onCreate() {
        // Set before the page is tracked, so the first page event carries week "0". No game is
        // selected yet, so the team fields stay unset.
        mWeek = String.valueOf(0);
        this.getAnalyticsTracker().trackGamePage(this.getAnalyticsGameParams());
        // Score updates go to both the schedule and the video panel; each is null-checked before
        // use.
        this.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mGamesView != null) {
                    mGamesView.onScoreChanged();
                }
                if (mVideoGameView != null) {
                    mVideoGameView.onScoreChanged();
                }
            }
        }, new IntentFilter(Extras.key(K.SCORES_RECEIVER.ACTION)));
        this.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Defaults to false when the broadcast carries no extras, so the account change is
                // applied without showing the video.
                boolean playVideo = false;
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    playVideo = extras.getBoolean(Extras.key(K.ACCOUNT_RECEIVER.PLAY_VIDEO));
                }
                onAccountChanged(playVideo);
            }
        }, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        this.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (mVideoGameView != null) {
                        mVideoGameView.onFreeGameChanged();
                    }
                } catch (Exception e) {
                }
            }
        }, new IntentFilter(Extras.key(K.FREEGAME.ACTION_NOTIFICATION)));
        this.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mGamesView != null) {
                    mGamesView.onFavoriteTeamsChanged();
                }
            }
        }, new IntentFilter(Extras.key(K.FAVORITE_TEAMS_RECEIVER.ACTION)));
        this.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mGamesView != null) {
                    if (intent != null) {
                        // Passing true, unlike the false used with the fragment arguments in
                        // onCreate, lets the games view open the video view for the announced free
                        // game.
                        setFreeGame(intent.getExtras(), true);
                    }
                }
            }
        }, new IntentFilter(Extras.key(K.FREEGAME.ACTION_SHOW_FREEGAME_VIEW)));

        // Read before the views are built, because onAccountChanged below passes this value to
        // them.
        this.mAccount = CustomData.getCurrentInstance().getAccount();

        // initComponent must run first: resetState, onAccountChanged and setFreeGame all use
        // mGamesView, and resetState does so without a null check.
        this.initComponent();
        this.resetState();

        this.onAccountChanged(false);

        // The fragment arguments may name a season, week and game to preselect; the video view is
        // not forced open here.
        this.setFreeGame(this.getArguments(), false);

        CustomData cd = CustomData.getCurrentInstance();
        // Calls the private variant directly, so the superclass handler is not run and the stored
        // schedule plus the red-zone flag go straight to the video panel.
        this.innerSetFullScreenScheduleChanged(cd.getWeeklyGames(), cd.hasRedZoneLive());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The countdown view is started and resumed after the superclass handlers, and paused and
        // stopped before them.
        this.mCountdownGameView.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mCountdownGameView.resume();
        PlayoffUtil.promptPlayoff(this.getActivity());
    }

    @Override
    public void onPause() {
        this.mCountdownGameView.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        this.mCountdownGameView.stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Both panels are null-checked here because onDestroy may run when onCreate never built
        // them.
        if (this.mVideoGameView != null) {
            this.mVideoGameView.destoryViews();
        }
        if (this.mCountdownGameView != null) {
            this.mCountdownGameView.destory();
        }
        super.onDestroy();
    }

    @Override
    protected void onOrientationChanged(boolean isHorizontal) {
        super.onOrientationChanged(isHorizontal);
        this.mGamesView.onOrientationChanged(isHorizontal);
        this.mVideoGameView.onOrientationChanged(isHorizontal);
    }

    @Override
    public boolean onBackPressed() {
        // Whether the back press is handled is decided entirely by the video panel.
        return this.mVideoGameView.onBackPressed();
    }

    // EventsListener:

    @Override
    public void onScreenChanged(int index) {
        // Stores the visible week page index in CustomData so other screens share it.
        CustomData.getCurrentInstance().setCurrWeekIndex(index);
    }

    @Override
    public void onGameSelected(Game game, String week, String season, boolean isPopup) {
        // When the selection came from a popup, the popup is closed before the panel switches.
        if (isPopup) {
            this.hidePopup();
        }

        // Must run before mGame is overwritten, because trackGame compares the new game with the
        // previous one.
        this.trackGame(game, this.mGame, week);

        this.mWeek = week;
        this.mGame = game;

        // false lets selecteGame show a countdown for an upcoming game instead of the video.
        this.selecteGame(game, week, season, false);
    }

    @Override
    public void onLiveVideoLoaded(Game game, String week, String season) {
        this.trackGame(game, this.mGame, week);
        this.mWeek = week;
        this.mGame = game;

        // true skips the upcoming-game check, so the video panel is always shown for a loaded live
        // video.
        this.selecteGame(game, week, season, true);
    }

    @Override
    public void onCurrentWeekGameChanges(WeeklyGames weeklyGames, boolean isCurrWeekChanged) {
        // Only the current week's games update the stored schedule and the full screen view.
        if (isCurrWeekChanged) {
            CustomData.getCurrentInstance().setWeeklyGames(weeklyGames);
            this.mVideoGameView.setCurrentWeeklyGames(weeklyGames, null);
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen, Object gamesInfo) {
        // A null gamesInfo or one of another type skips the selection, but the fullscreen flag is
        // still applied. A valid one is treated as a popup selection, so the popup is hidden.
        if (gamesInfo != null && gamesInfo instanceof GamesInfo_Shaw) {
            GamesInfo_Shaw game = (GamesInfo_Shaw) gamesInfo;
            if (this.mGamesView != null) {
                this.mGamesView.setGamesInfo(game);
            }
            this.onGameSelected(game.game, game.week, game.season, true);
        }
        if (this.mVideoGameView != null) {
            this.mVideoGameView.setFullscreen(fullScreen);
        }
    }

    @Override
    public void setFullScreenScheduleChanged(WeeklyGames neededRefreshedWeeklyGames, Boolean hasLive) {
        // The refreshed weekly games go only to the superclass; the video panel receives null
        // games and just the live flag.
        super.setFullScreenScheduleChanged(neededRefreshedWeeklyGames, hasLive);
        if (this.mVideoGameView != null) {
            this.mVideoGameView.setCurrentWeeklyGames(null, hasLive);
        }
    }

    /**
     * Builds the analytics params for the games page. The week is always set. Team cities are
     * filled only when a game is selected and both team lookups succeed; any exception leaves them
     * unset.
     */
    public GameParams getAnalyticsGameParams() {
        GameParams params = new GameParams();
        params.week = this.mWeek;
        if (this.mGame != null) {
            if (this.mGame.getAwayTeam() != null && this.mGame.getAwayTeam() != null) {
                NFLTeamsManager manager = NFLTeamsManager.getInstance();
                try {
                    // Team ids are looked up as abbreviations in NFLTeamsManager, and their city
                    // name is stored.
                    params.awayTeam = manager.getNFLTeamByAbbr(this.mGame.getAwayTeam().getId()).city;
                    params.homeTeam = manager.getNFLTeamByAbbr(this.mGame.getHomeTeam().getId()).city;
                } catch (Exception e) {
                }
            }
        }
        return params;
    }

    public String getGameSeason() {
        return mGameSeason;
    }

    public String getGameId() {
        return mGameId;
    }

    // Private methods:

    private void initComponent() {
        // The same task context and tracker are shared by the games view and the countdown view.
        final TaskContext taskContext = this.getTaskContext();
        final AnalyticsTracker tracker = this.getAnalyticsTracker();

        // The games view is inflated without a parent and later handed with the container to the
        // inherited initialize, while the video and countdown views already exist in the page
        // layout.
        this.mGamesView = (GamesView_Shaw_Tablet) this.getInflater().inflate(R.layout.shaw_nl_comp_games_view_tablet, null);
        this.mGamesView.initialize(taskContext, tracker);
        // Gives the games view the popup_fixer view from the page layout.
        this.mGamesView.setPopupFixer(findViewById(R.id.popup_fixer));
        this.mGamesView.setEventsListener(this);

        this.mVideoGameView = (VideoGameView_Shaw_Tablet) this.findViewById(R.id.comp_games_video_game);
        this.mVideoGameView.initialize(this);

        this.mCountdownGameView = (CountdownGameView_Shaw_Tablet) this.findViewById(R.id.comp_games_countdown_game);
        this.mCountdownGameView.initialize(taskContext, tracker);
        this.mCountdownGameView.setEventsListener(this);

        this.initialize(this.mGamesView, (ViewGroup) this.findViewById(R.id.container));
    }

    /**
     * Forwards both the refreshed games and the live flag to the video panel, unlike the public
     * override above.
     */
    private void innerSetFullScreenScheduleChanged(WeeklyGames neededRefreshedWeeklyGames, Boolean hasLive) {
        if (this.mVideoGameView != null) {
            this.mVideoGameView.setCurrentWeeklyGames(neededRefreshedWeeklyGames, hasLive);
        }
    }

    /**
     * Pushes the stored account and the needShow flag to the video panel first, then to the
     * schedule.
     */
    private void onAccountChanged(boolean needShow) {
        if (this.mVideoGameView != null) {
            this.mVideoGameView.onAccountChanged(this.mAccount, needShow);
        }
        if (this.mGamesView != null) {
            this.mGamesView.onAccountChanged(this.mAccount, needShow);
        }
    }

    private void resetState() {
        CustomData customData = CustomData.getCurrentInstance();
        // Loads the season list and the current season index from CustomData into the schedule.
        this.mGamesView.setSeasons(customData.getSeasons(), -1, customData.getCurrSeasonIndex());
    }

    private void setFreeGame(Bundle extras, boolean showVideoView) {
        if (extras != null) {
            // A missing key yields a null string, which is passed to the games view unchanged.
            String gameseason = extras.getString(Extras.key(K.GAMES.SEASON));
            String gameweek = extras.getString(Extras.key(K.GAMES.WEEK));
            String gameGameID = extras.getString(Extras.key(K.GAMES.GAME_ID));

            this.mGamesView.setFreeGame(gameseason, gameweek, gameGameID, showVideoView);
        }
    }

    private void trackGame(Game newGame, Game oldGame, String week) {
        // Sends nothing when the same game is selected again. Example: selecting game A, then A
        // again, then B gives two events.
        if (!Game.isSame(newGame, oldGame)) {
            GameSelectedParams selectedParams = new GameSelectedParams();
            selectedParams.gameType = 0;
            selectedParams.week = week;

            NFLTeamsManager manager = NFLTeamsManager.getInstance();
            // newGame must be non-null with both teams set, because these calls dereference it.
            selectedParams.awayTeam = manager.getNFLTeamByAbbr(newGame.getAwayTeam().getId());
            selectedParams.homeTeam = manager.getNFLTeamByAbbr(newGame.getHomeTeam().getId());
            this.getAnalyticsTracker().trackGameSelected(selectedParams);
        }
    }

    private void selecteGame(Game game, String week, String season, boolean show) {
        if (!show) {
            // Example: an upcoming game starting in ten minutes that isSupportUpcoming accepts for
            // this account gets a countdown. If its start time has already passed, or it is not
            // supported, the video panel is shown instead.
            boolean isScheduled = game.getS() == Game.S_UPCOMING;
            // Stays -1 only when the game is not scheduled, and the countdown is never shown in
            // that case.
            long gameStartTime = -1;
            if (isScheduled) {
                gameStartTime = game.getTime();
                if (gameStartTime < System.currentTimeMillis()) {
                    isScheduled = false;
                }
            }
            if (isScheduled) {
                isScheduled = GameStatusUtil.isSupportUpcoming(game, this.mAccount.isVIP());
            }
            if (isScheduled) {
                // Only one panel stays active, so the other one is destroyed before the chosen one
                // is shown.
                this.mVideoGameView.destory();
                this.mCountdownGameView.show(game, week, season, gameStartTime);
                return;
            }
        }
        this.mCountdownGameView.destory();
        this.mVideoGameView.show(game, week, season);
    }

    // Types:

    public interface OnPopupDismissedListener {
        /**
         * Called through this fragment's onPopupDismissed, which forwards the games view's
         * dismissal to the activity.
         */
        void onPopupDismissed();
    }

    /**
     * Carries the selection passed as an untyped Object to setFullScreen; its three fields are
     * forwarded to onGameSelected.
     */
    public static class GamesInfo_Shaw {
        public String season;
        public String week;
        public Game game;
    }
}
