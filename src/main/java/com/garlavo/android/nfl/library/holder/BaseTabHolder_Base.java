/*
 * Gives a game tab a lazily built view and a simple lifecycle. show stores the fragment, task
 * contexts, season and game, inflates the layout once into the given container, and builds the
 * subclass content once inside its scroll view. hide only changes visibility. destroy drops
 * references and content, so the next show rebuilds the content but reuses the inflated container.
 * Subclasses switch between loading, error and content with the protected show methods, and read
 * refresh intervals taken from configuration on the first show.
 */
package com.garlavo.android.nfl.library.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

abstract class BaseTabHolder_Base
{
    /**
     * Fallback live refresh interval in milliseconds: 60 * 1000 = 60,000, one minute.
     */
    private static final long DEFAULT_LIVE_REFRESH_FREQUENCY = 60 * 1000;
    /**
     * Fallback non-live interval: 60 * 5 * 1000 = 300,000 ms, five minutes.
     */
    private static final long DEFAULT_NORMAL_REFRESH_FREQUENCY = 60l * 5 * 1000;
    /**
     * Set by destroy and cleared by show; hide does nothing while it is set.
     */
    private boolean mDestroyed;
    private NFLFragment mFragment;
    private TaskContext mTaskContext;
    private ImageTaskContext mImageContext;
    private String mSeason;
    private Game mGame;
    private ViewGroup mContainer;
    private View mContent;
    private View mLoading;
    private TextView mError;
    private ScrollView mScroll;
    private long mLiveRefreshFrequency;
    private long mNormalRefreshFrequency;

    public BaseTabHolder_Base()
    {
    }

    public void show(NFLFragment fragment, TaskContext taskContext, ImageTaskContext imageContext, ViewGroup container, String season, Game game)
    {
        mDestroyed = false;

        // Both intervals are read from configuration while either one is zero or negative. Once
        // both are positive, later shows skip the lookups.
        if (mLiveRefreshFrequency <= 0 || mNormalRefreshFrequency <= 0)
        {
            mLiveRefreshFrequency = ParseUtil.parseLong(ConfigManager.getValue("liveDuration", true), DEFAULT_LIVE_REFRESH_FREQUENCY);
            mNormalRefreshFrequency = ParseUtil.parseLong(ConfigManager.getValue("condensedDuration", true), DEFAULT_NORMAL_REFRESH_FREQUENCY);
        }

        mFragment = fragment;
        mTaskContext = taskContext;
        mImageContext = imageContext;
        mSeason = season;
        mGame = game;

        if (mContainer == null)
        {
            // The layout is inflated with attachToRoot false and added by hand. destroy keeps
            // mContainer, so a destroyed holder reuses the same inflated views on its next show.
            mContainer = (ViewGroup) fragment.getInflater().inflate(getLayout(), container, false);
            mLoading = mContainer.findViewById(R.id.loading);
            mError = (TextView) mContainer.findViewById(R.id.error);
            mScroll = (ScrollView) mContainer.findViewById(R.id.scroll);
            container.addView(mContainer);
        }

        if (mContent == null)
        {
            // This runs again after destroy, because destroy nulls mContent. If generateContent
            // returns a view that already has a parent, it is not added to the scroll view a
            // second time.
            mContent = generateContent(fragment, fragment.getInflater(), mScroll);
            if(mContent.getParent() == null)
                mScroll.addView(mContent);
        }

        mContainer.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        // Before the first show, or after destroy, there is nothing to hide.
        if (mDestroyed || mContainer == null)
            return;
        mContainer.setVisibility(View.GONE);
    }

    public void destroy()
    {
        // The container and the loading, error and scroll views are kept for reuse by show; only
        // the scroll view's children are removed.
        mDestroyed = true;
        if (mContainer != null)
            mContainer.setVisibility(View.GONE);
        mFragment = null;
        mTaskContext = null;
        mImageContext = null;
        mSeason = null;
        mGame = null;
        mContent = null;
        if (mScroll != null)
            mScroll.removeAllViews();
    }

    public boolean isDestroyed()
    {
        return mDestroyed;
    }

    public ViewGroup getContainer()
    {
        return mContainer;
    }

    public ScrollView getScroll()
    {
        return mScroll;
    }

    public TaskContext getTaskContext()
    {
        return mTaskContext;
    }

    public ImageTaskContext getImageContext()
    {
        return mImageContext;
    }

    public NFLFragment getFragment()
    {
        return mFragment;
    }

    public String getSeason()
    {
        return mSeason;
    }

    public Game getGame()
    {
        return mGame;
    }

    /**
     * Connection errors skip both config lookups and use the localized connection-error string.
     * Other errors try messageId, then noDataMessage, and fall back to that string only when both
     * are missing; mFragment is read only in that fallback case.
     */
    public String getErrorString(TaskError error, String messageId)
    {
        String message = null;
        if (error != TaskError.CONNECTION_ERROR)
        {
            message = ConfigManager.getValue(messageId);
            if (message == null)
                message = ConfigManager.getValue("noDataMessage");
        }

        if (message == null)
            message = mFragment.getString(R.string.CONNECTION_ERROR);

        return message;
    }

    protected void showError(TaskError error, String messageId)
    {
        showError(getErrorString(error, messageId));
    }

    /**
     * Each of the three state methods shows exactly one of content, loading and error. They use
     * views set up in show, and mContent is null after destroy until the next show.
     */
    protected void showError(String message)
    {
        mContent.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mError.setVisibility(View.VISIBLE);
        mError.setText(message);
    }

    protected void showLoading()
    {
        mContent.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mError.setVisibility(View.GONE);
    }

    protected void showContent()
    {
        mContent.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mError.setVisibility(View.GONE);
    }

    /**
     * Both intervals are in milliseconds and stay zero until the first show loads them.
     */
    protected long getRefreshFrequency(boolean isLive)
    {
        return isLive ? mLiveRefreshFrequency : mNormalRefreshFrequency;
    }

    protected long getLiveRefreshFrequency()
    {
        return mLiveRefreshFrequency;
    }

    protected long getNormalRefreshFrequency()
    {
        return mNormalRefreshFrequency;
    }

    /**
     * Called only while mContent is null, that is on the first show and on the first show after
     * destroy. container is the scroll view.
     */
    protected abstract View generateContent(NFLFragment fragment, LayoutInflater inflater, ViewGroup container);

    /*
     * Event type used for game tracking, e.g.
     *  GameParams params = new GameParams();
     *  params.type = getEventType();
     *  fragment.getAnalyticsTracker().trackGame(params);
     */
    public abstract String getEventType();

    public abstract int getTabType();

    /**
     * The layout must hold the loading, error and scroll ids that show looks up after inflating
     * it.
     */
    abstract int getLayout();

}
