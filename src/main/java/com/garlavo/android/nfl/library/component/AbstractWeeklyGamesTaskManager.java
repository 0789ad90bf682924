/*
 * Loads one week's games and, in parallel, that week's per-game extras through two tasks that
 * share this manager's fields, merging the extras into the games and reporting one combined result
 * to the subclass. A caller sets the week with reset, then calls refresh to start both tasks, and
 * destroy to stop them; the tasks read the week parameters straight from these fields, so reset
 * must come before refresh. Two flags, mGamesSuccess and mGamesExtraSuccess, hold back the first
 * onPostExecute until both requests have ended, in either order, while later games results are
 * passed on at once.
 */
package com.garlavo.android.nfl.library.component;

import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.WeeklyGamesExtras;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.parser.WeeklyGamesParser;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

public abstract class AbstractWeeklyGamesTaskManager
{
    /**
     * Fallback passed to ParseUtil.parseLong for both config keys read in refresh.
     */
    private static final long DEFAULT_REFRESH_FREQUENCY = 60000;

    private WeeklyGamesTask mWeeklyGamesTask;
    private WeeklyGamesExtrasTask mGamesExtrasTask;
    private WeeklyGames mWeeklyGames;
    /**
     * Set after the first games result has been handled; on later games results it lets the
     * subclass be notified immediately.
     */
    private boolean mGamesSuccess;

    private String mCurrentSeason;
    private boolean mIsCurrentSeason;
    private String mWeekType;
    private String mWeekValue;
    private String[] mPeriodTexts;

    private long mID;
    private int mIndex;
    private boolean mIsCurrentWeek;
    private WeeklyGamesExtras.GameExtras[] mGameExtras;
    /**
     * Set once the extras request has ended, by result or by error, so a games result arriving
     * afterwards is reported straight away.
     */
    private boolean mGamesExtraSuccess;

    public AbstractWeeklyGamesTaskManager(TaskContext context)
    {
        mWeeklyGamesTask = new WeeklyGamesTask(context);
        mGamesExtrasTask = new WeeklyGamesExtrasTask(context);
    }

    /**
     * Points the manager at a new week and clears both completion flags and any cached games and
     * extras, so the next pair of results goes through the wait-for-both step again. The tasks
     * themselves are left as they are.
     */
    public void reset(int index, long ID, boolean isCurrentSeason, String currentSeason, boolean isCurrentWeek, String weekType, String weekValue, String[] periodTexts)
    {
        mID = ID;
        mIndex = index;
        mIsCurrentWeek = isCurrentWeek;
        mIsCurrentSeason = isCurrentSeason;
        mCurrentSeason = currentSeason;
        mWeekType = weekType;
        mWeekValue = weekValue;
        mPeriodTexts = periodTexts;
        mGamesExtraSuccess = false;
        mGamesSuccess = false;
        // the week before's games and extras are not this week's
        mWeeklyGames = null;
        mGameExtras = null;
    }

    /**
     * Destroys and then refreshes the games task with the refreshFrequency config value and the
     * extras task with refreshGamesFrequency, each falling back to DEFAULT_REFRESH_FREQUENCY.
     */
    public void refresh()
    {
        if (mWeeklyGamesTask != null)
            mWeeklyGamesTask.destroy();
        mWeeklyGamesTask.refresh(ParseUtil.parseLong(ConfigManager.getValue("refreshFrequency"), DEFAULT_REFRESH_FREQUENCY), true);
        if (mGamesExtrasTask != null)
            mGamesExtrasTask.destroy();
        mGamesExtrasTask.refresh(ParseUtil.parseLong(ConfigManager.getValue("refreshGamesFrequency"), DEFAULT_REFRESH_FREQUENCY), true);
    }

    /**
     * Stops both tasks and clears the week parameters and completion flags, so reset is needed
     * before the next refresh.
     */
    public void destroy()
    {
        mWeeklyGamesTask.destroy();
        mGamesExtrasTask.destroy();

        mCurrentSeason = null;
        mPeriodTexts = null;
        mWeekType = null;
        mWeekValue = null;
        mIsCurrentSeason = false;
        mGamesSuccess = false;
        mGamesExtraSuccess = false;
    }

    public int getIndex()
    {
        return mIndex;
    }

    public long getID()
    {
        return mID;
    }

    public boolean isCurrentWeek()
    {
        return mIsCurrentWeek;
    }

    /**
     * Receives the games with any extras merged in; isRefresh is passed through from whichever
     * task delivered them.
     */
    public abstract void onPostExecute(WeeklyGames result, boolean isRefresh);

    /**
     * Receives only failures of the games request; extras failures are absorbed and lead to the
     * games being reported without extras.
     */
    public abstract void onError(TaskError error, boolean isRefresh);

    private class WeeklyGamesTask extends Task<WeeklyGames>
    {
        private boolean mGeo;

        public WeeklyGamesTask(TaskContext context)
        {
            super(context);
        }

        @Override
        protected boolean onPreExecute(boolean isRefresh)
        {
            // Reads NFLAccountManager.useGeo() before the request runs, so doInBackground uses the
            // value captured at this point.
            mGeo = NFLAccountManager.useGeo();
            return true;
        }

        @Override
        protected WeeklyGames doInBackground() throws NotFoundException, ConnectionException, ParserException
        {
            // Builds the request from the fields set by reset; mCurrentSeason is passed in two
            // argument positions.
            return WeeklyGamesParser.parseWeeklyGames(mCurrentSeason, mWeekType, mWeekValue, mPeriodTexts, mCurrentSeason, mIsCurrentSeason, mGeo);
        }

        @Override
        protected void onError(TaskError error, boolean isRefresh)
        {
            // Clearing the cached games and the flag makes the next games result behave like a
            // first one: it notifies only if the extras request has already ended.
            mGamesSuccess = false;
            mWeeklyGames = null;
            AbstractWeeklyGamesTaskManager.this.onError(error, isRefresh);
        }

        @Override
        protected void onPostExecute(WeeklyGames result, boolean isRefresh)
        {
            // Games first: both flags are false, nothing is reported, mGamesSuccess becomes true
            // and the extras task reports the merged games when it ends. Extras first: they are
            // merged here and mGamesExtraSuccess is true, so the merged games are reported now.
            // mGamesSuccess is set after the check so a first result on its own never notifies.
            mWeeklyGames = result;
            if (mGameExtras != null)
                WeeklyGamesParser.mergeWeeklyGameWithExtras(mWeeklyGames, mGameExtras);
            if (mGamesSuccess || mGamesExtraSuccess) // Notify once the extras request has finished, or on later refreshes.
                AbstractWeeklyGamesTaskManager.this.onPostExecute(mWeeklyGames, isRefresh);
            mGamesSuccess = true;
        }

        @Override
        protected boolean refreshable(WeeklyGames result, TaskError error)
        {
            // Returns true when there is no result, the result has no games, or any game's getS()
            // differs from Game.S_FINAL; it is false only when every game equals Game.S_FINAL.
            boolean refreshable = true;
            if (result != null)
            {
                Game[] games = result.getGames();
                if (games != null && games.length != 0)
                {
                    refreshable = false;
                    for (Game game : games)
                    {
                        if (game.getS() != Game.S_FINAL)
                        {
                            refreshable = true;
                            break;
                        }
                    }
                }
            }
            return refreshable;
        }
    }

    /**
     * Fetches the extras for the same week; its result is kept in mGameExtras so a games result
     * arriving later can be merged with it.
     */
    private class WeeklyGamesExtrasTask extends Task<WeeklyGamesExtras.GameExtras[]>
    {
        private boolean mGeo;

        public WeeklyGamesExtrasTask(TaskContext context)
        {
            super(context);
        }

        @Override
        protected boolean onPreExecute(boolean isRefresh)
        {
            mGeo = NFLAccountManager.useGeo();
            return true;
        }

        @Override
        protected WeeklyGamesExtras.GameExtras[] doInBackground() throws NotFoundException, ConnectionException, ParserException
        {
            return WeeklyGamesParser.parseWeeklyGamesExtra(mCurrentSeason, mWeekType, mWeekValue, mPeriodTexts, mCurrentSeason, mIsCurrentSeason, mGeo);
        }

        @Override
        protected void onError(TaskError error, boolean isRefresh)
        {
            // Only the first extras failure has an effect: it marks the extras as ended and
            // reports the games without extras if they are already cached. Later failures report
            // nothing and leave earlier extras and games as they were.
            if (!mGamesExtraSuccess)
            {
                mGamesExtraSuccess = true;
                if (mWeeklyGames != null)
                    AbstractWeeklyGamesTaskManager.this.onPostExecute(mWeeklyGames, isRefresh);
            }
        }

        @Override
        protected void onPostExecute(WeeklyGamesExtras.GameExtras[] result, boolean isRefresh)
        {
            // Stores the extras even when no games are cached yet, so
            // WeeklyGamesTask.onPostExecute can merge them later; with games present they are
            // merged and reported at once.
            mGamesExtraSuccess = true;
            mGameExtras = result;
            if (mWeeklyGames != null)
            {
                WeeklyGamesParser.mergeWeeklyGameWithExtras(mWeeklyGames, result);
                AbstractWeeklyGamesTaskManager.this.onPostExecute(mWeeklyGames, isRefresh);
            }
        }

        @Override
        protected boolean refreshable(WeeklyGamesExtras.GameExtras[] result, TaskError error)
        {
            // Judges from the cached games rather than its own result, applying the same
            // final-state test as the games task; with no cached games it stays true.
            boolean refreshable = true;
            if (mWeeklyGames != null)
            {
                Game[] games = mWeeklyGames.getGames();
                if (games != null && games.length != 0)
                {
                    refreshable = false;
                    for (Game game : games)
                    {
                        if (game.getS() != Game.S_FINAL)
                        {
                            refreshable = true;
                            break;
                        }
                    }
                }
            }
            return refreshable;
        }
    }
}
