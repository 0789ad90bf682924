/*
 * Holds the state shared by the phone and tablet game lists: the display context, the image
 * context, and the games array together with the season and week it belongs to. It supplies
 * BaseAdapter's count, item and id methods over that array, and subclasses provide only getView,
 * which reads mGames.
 */
package com.garlavo.android.nfl.library.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garlavo.android.nfl.library.adapter.bean.GamesContext;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.common.connection.image.ImageTaskContext;

abstract class GamesAdapter_Base extends BaseAdapter {

    protected final GamesContext mGamesContext;
    protected final ImageTaskContext mImageTaskContext;

    /**
     * -1 marks that no games are set; setGames restores it when given null.
     */
    protected int mWeek = -1;
    protected String mSeason;
    protected Game[] mGames;

    public GamesAdapter_Base(GamesContext mGamesContext, ImageTaskContext mImageTaskContext) {
        this.mGamesContext = mGamesContext;
        this.mImageTaskContext = mImageTaskContext;
    }

    /**
     * The three fields always change together. A null array resets week to -1 and season to null,
     * and any season and week passed with it are dropped.
     */
    public void setGames(Game[] mGames, String season, int week) {
        if (mGames != null) {
            this.mWeek = week;
            this.mGames = mGames;
            this.mSeason = season;
        } else {
            this.mWeek = -1;
            this.mGames = null;
            this.mSeason = null;
        }
    }

    public int getWeek() {
        return mWeek;
    }

    public String getSeason() {
        return mSeason;
    }

    public Game[] getGames() {
        return mGames;
    }

    @Override
    public int getCount() {
        return (mGames != null ? mGames.length : 0);
    }

    @Override
    public Game getItem(int position) {
        // There is no null check here; callers stay below getCount, which is 0 when no array is
        // set.
        return mGames[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same id can name a different game after setGames.
        return position;
    }

    @Override
    public abstract View getView(int position, View view, ViewGroup parent);
}
