/*
 * Runs the tablet games page, which pairs a list of games with either a countdown view or a video
 * view for the chosen game. onCreate registers broadcast receivers for scores, account, free-game,
 * favorite-team and show-free-game events. It then builds the three views and fills them with the
 * account, any free game in the arguments, and the stored weekly games. Selections from the list,
 * live video loads and fullscreen requests all end in selecteGame, which destroys one of the
 * countdown or video views and shows the other. Lifecycle callbacks forward start, resume, pause,
 * stop and destroy to the views, so onCreate must have built them before onStart.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.GameParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.fragment.NFLRotatableFragment_Tablet;
import com.garlavo.android.nfl.library.ui.cc.Configuraion;
import com.garlavo.android.nfl.library.util.GameStatusUtil;
import com.garlavo.android.nfl.library.util.PlayoffUtil;
import com.garlavo.android.nfl.library.widget.game.CountdownGameView_Tablet;
import com.garlavo.android.nfl.library.widget.game.GamesView_Tablet;
import com.garlavo.android.nfl.library.widget.game.VideoGameView_Tablet;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskContext;

public class GamesFragment_Tablet extends NFLRotatableFragment_Tablet implements GamesView_Tablet.EventsListener,
    CountdownGameView_Tablet.EventsListener, VideoGameView_Tablet.EventsListener {
    /**
     * Set only when the host activity implements EventsListener; otherwise onPageChanged does
     * nothing.
     */
    private EventsListener mEventsListener;
    private GamesView_Tablet mGamesView;
    private CountdownGameView_Tablet mCountdownGameView;
    private VideoGameView_Tablet mVideoGameView;

    /**
     * mGame and mWeek hold the last selection and feed getAnalyticsGameParams.
     */
    private Game mGame;
    private String mWeek;
    private String mGameId;
    private String mGameSeason;

    /**
     * Read once in onCreate; the account receiver passes this same reference on rather than
     * reloading it.
     */
    private BaseAccount mAccount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof EventsListener) {
            mEventsListener = (EventsListener) activity;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.nl_page_games_tablet;
    }

    @Override
    protected void onCreate() {
        // Gives the page-view analytics call just below a week value; mGame is still null there,
        // so the params carry only the week.
        mWeek = "0";
        getAnalyticsTracker().trackGamePage(getAnalyticsGameParams());

        // Add scores receiver: to update the game scores.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The null checks cover views that are only assigned by initComponent, which runs
                // after these receivers are registered.
                if (mGamesView != null) mGamesView.onScoreChanged();
                if (mVideoGameView != null) mVideoGameView.onScoreChanged();
            }
        }, new IntentFilter(Extras.key(K.SCORES_RECEIVER.ACTION)));

        // Add account receiver
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without extras is treated as isRedzone false.
                Bundle extra = intent.getExtras();
                boolean isRedzone = false;
                if (extra != null) {
                    isRedzone = extra.getBoolean(Extras.key(K.ACCOUNT_RECEIVER.PLAY_VIDEO));
                }
                onAccountChanged(isRedzone);
            }
        }, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));

        // Add free game changed receiver
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any exception from the video view is swallowed, so a free-game notification
                // cannot propagate an error out of the receiver.
                try {
                    if (mVideoGameView != null) {
                        mVideoGameView.onFreeGameChanged();
                    }
                } catch (Exception e) {
                    // Nothing
                }
            }
        }, new IntentFilter(Extras.key(K.FREEGAME.ACTION_NOTIFICATION)));

        // Add favorite teams receiver
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mGamesView != null) {
                    mGamesView.onFavoriteTeamsChanged();
                }
            }
        }, new IntentFilter(Extras.key(K.FAVORITE_TEAMS_RECEIVER.ACTION)));

        // Add show free game receiver
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mGamesView != null && intent != null) {
                    // Passes isShowFreeGame true, unlike the call in onCreate that reads the
                    // fragment arguments with false.
                    setFreeGame(intent.getExtras(), true);
                }
            }
        }, new IntentFilter(Extras.key(K.FREEGAME.ACTION_SHOW_FREEGAME_VIEW)));

        // Captured before any selection, because selecteGame calls isVIP on it for upcoming games.
        mAccount = CustomData.getCurrentInstance().getAccount();

        // The views must exist before resetState, onAccountChanged and setFreeGame push data into
        // them.
        initComponent();
        resetState();

        onAccountChanged(false);
        setFreeGame(getArguments(), false);
        CustomData cd = CustomData.getCurrentInstance();
        // Uses the private helper, so the superclass hook is not run and the weekly games are
        // passed along with the redzone flag.
        innerSetFullScreenScheduleChanged(cd.getWeeklyGames(), cd.hasRedZoneLive());
    }

    @Override
    public void onStart() {
        super.onStart();
        mCountdownGameView.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        mVideoGameView.resume();
        mCountdownGameView.resume();

        PlayoffUtil.promptPlayoff(getActivity());
    }

    @Override
    public void onPause() {
        // The views pause before super.onPause, the reverse of onResume, where super runs first.
        mVideoGameView.pause();
        mCountdownGameView.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mCountdownGameView.stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Null checks allow destruction even if onCreate never built the views.
        if (mVideoGameView != null) {
            mVideoGameView.destoryViews();
        }
        if (mCountdownGameView != null) {
            mCountdownGameView.destory();
        }
        super.onDestroy();
    }

    @Override
    protected void onOrientationChanged(boolean isHorizontal) {
        super.onOrientationChanged(isHorizontal);
        mGamesView.onOrientationChanged(isHorizontal);
        mVideoGameView.onOrientationChanged(isHorizontal);
    }

    @Override
    public boolean onBackPressed() {
        // The video view alone decides whether the back press is consumed.
        return mVideoGameView.onBackPressed();
    }

    @Override
    public void onScreenChanged(int week) {
        // Stores the shown week index as the shared current week in CustomData.
        CustomData.getCurrentInstance().setCurrWeekIndex(week);
    }

    @Override
    public void onGameSelected(Game game, String week, String season, boolean hide) {
        // hide is true when the selection comes from setFullScreen, so the popup is closed before
        // switching games.
        if (hide) {
            hidePopup();
        }
        mWeek = week;
        mGame = game;
        // isLiveVideo false lets selecteGame choose between the countdown and video views.
        selecteGame(game, week, season, false);
    }

    @Override
    public void onLiveVideoLoaded(Game game, String week, String season) {
        mWeek = week;
        mGame = game;
        // With isLiveVideo true, selecteGame skips the upcoming check and always shows the video
        // view.
        selecteGame(game, week, season, true);
    }

    @Override
    public void onCurrentWeekGameChanges(WeeklyGames weeklyGames, boolean isCurrentWeek) {
        // Only the current week's games are stored globally and sent to the video view; other
        // weeks are ignored here.
        if (isCurrentWeek) {
            CustomData.getCurrentInstance().setWeeklyGames(weeklyGames);
            mVideoGameView.setCurrentWeeklyGames(weeklyGames, null);
        }
    }

    @Override
    public void onPageChanged(int page) {
        if (mEventsListener != null) {
            mEventsListener.onPageChanged(page, null);
        }
    }

    @Override
    public void onGameSelectedByScheduleBar(Game game, String week, String season) {
        // Only the games view is updated; no countdown or video view switch happens in this
        // method.
        mGamesView.resetSelectedGame(game, week, season);
    }

    @Override
    public void setFullScreen(boolean fullScreen, Object object) {
        // Only a GamesInfo payload selects a game; the fullscreen flag is applied afterwards in
        // either case.
        if (object != null && object instanceof GamesInfo) {
            GamesInfo gameInfo = (GamesInfo) object;
            if (mGamesView != null) mGamesView.setGamesInfo(gameInfo);
            onGameSelected(gameInfo.game, gameInfo.week, gameInfo.season, true);
        }
        if (mVideoGameView != null) {
            mVideoGameView.setFullscreen(fullScreen);
        }
    }

    @Override
    public void setFullScreenScheduleChanged(WeeklyGames weeklyGames, Boolean hasRedzoneLive) {
        super.setFullScreenScheduleChanged(weeklyGames, hasRedzoneLive);
        // Passes null weekly games with the redzone flag, whereas
        // innerSetFullScreenScheduleChanged passes both.
        if (mVideoGameView != null) mVideoGameView.setCurrentWeeklyGames(null, hasRedzoneLive);
    }

    @Override
    public void onClosedCaptionChanged(Configuraion.CC cc) {
        super.onClosedCaptionChanged(cc);
        if (mVideoGameView != null) {
            mVideoGameView.onClosedCaptionChanged(cc);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void refreshImmediately() {
        mGamesView.refreshImmediately();
    }

    /**
     * Always sets the week. Team cities are added only when a game with teams is selected, and a
     * failed team lookup leaves them unset while keeping the week.
     */
    public GameParams getAnalyticsGameParams() {
        GameParams params = new GameParams();
        params.week = mWeek;
        if (mGame == null || mGame.getAwayTeam() == null || mGame.getAwayTeam() == null) return params;
        NFLTeamsManager manager = NFLTeamsManager.getInstance();
        try {
            params.awayTeam = manager.getNFLTeamByAbbr(mGame.getAwayTeam().getId()).city;
            params.homeTeam = manager.getNFLTeamByAbbr(mGame.getHomeTeam().getId()).city;
        } catch (Exception e) {
            // Nothing
        }
        return params;
    }

    public String getGameSeason() {
        return mGameSeason;
    }

    public String getGameId() {
        return mGameId;
    }

    private void initComponent() {
        TaskContext task = getTaskContext();
        AnalyticsTracker tracker = getAnalyticsTracker();

        // The games view is inflated with no parent and handed to the inherited initialize with
        // the container; the video and countdown views come from this fragment's layout.
        mGamesView = (GamesView_Tablet) getInflater().inflate(R.layout.nl_comp_games_view_tablet, null);
        mGamesView.initialize(task, getImageTaskContext(), tracker);
        mGamesView.setPopupFixer(findViewById(R.id.popup_fixer));
        mGamesView.setEventsListener(this);

        mVideoGameView = (VideoGameView_Tablet) findViewById(R.id.comp_games_video_game);
        mVideoGameView.initialize(this);
        mVideoGameView.setEventsListener(this);

        mCountdownGameView = (CountdownGameView_Tablet) findViewById(R.id.comp_games_countdown_game);
        mCountdownGameView.initialize(task, getImageTaskContext(), tracker);
        mCountdownGameView.setEventsListener(this);

        initialize(mGamesView, (ViewGroup) findViewById(R.id.container));
    }

    private void innerSetFullScreenScheduleChanged(WeeklyGames weeklyGames, Boolean hasRedzoneLive) {
        if (mVideoGameView != null) {
            mVideoGameView.setCurrentWeeklyGames(weeklyGames, hasRedzoneLive);
        }
    }

    private void onAccountChanged(boolean isRedzone) {
        if (mVideoGameView != null) mVideoGameView.onAccountChanged(mAccount, isRedzone);
        if (mGamesView != null) mGamesView.onAccountChanged(mAccount, isRedzone);
    }

    private void resetState() {
        CustomData data = CustomData.getCurrentInstance();
        mGamesView.setSeasons(data.getSeasons(), -1, data.getCurrSeasonIndex());
    }

    private void setFreeGame(Bundle bundle, boolean isShowFreeGame) {
        // A null bundle, such as when the fragment has no arguments, sets no free game.
        if (bundle == null) return;

        String season = bundle.getString(Extras.key(K.GAMES.SEASON));
        String week = bundle.getString(Extras.key(K.GAMES.WEEK));
        String gameId = bundle.getString(Extras.key(K.GAMES.GAME_ID));
        mGamesView.setFreeGame(season, week, gameId, isShowFreeGame);
    }

    /**
     * Shows the countdown only for a game that is still upcoming. For example, an S_UPCOMING game
     * starting one hour from now, with isSupportUpcoming true, goes to the countdown with its
     * start time; the same game whose time has passed goes to the video view. gameTime stays -1
     * unless the status check passes.
     */
    private void selecteGame(Game game, String week, String season, boolean isLiveVideo) {
        boolean upComing = false;
        long gameTime = -1;
        if (!isLiveVideo) {
            // Status 0 means the game hasn't started yet
            upComing = game.getS() == Game.S_UPCOMING;
            if (upComing) {
                gameTime = game.getTime();
                // An upcoming status with a start time already in the past falls back to the video
                // view.
                if (gameTime < System.currentTimeMillis()) {
                    upComing = false;
                }
            }
            if (upComing) {
                // The final decision depends on the game and on whether the account is VIP.
                upComing = GameStatusUtil.isSupportUpcoming(game, mAccount.isVIP());
            }
        }

        if (upComing) {
            // The other view is destroyed before this one is shown, so only one of the two is
            // active.
            mVideoGameView.destory();
            mCountdownGameView.show(game, week, season, gameTime);
        } else {
            mCountdownGameView.destory();
            mVideoGameView.show(game, week, season);
        }
    }

    /**
     * Payload that setFullScreen accepts to select a game while switching fullscreen.
     */
    public static class GamesInfo {
        public Game game;
        public String week;
        public String season;
    }

    /**
     * Callback for the host activity; this fragment always passes a null object with the page.
     */
    public interface EventsListener {
        void onPageChanged(int page, Object obj);
    }

}
