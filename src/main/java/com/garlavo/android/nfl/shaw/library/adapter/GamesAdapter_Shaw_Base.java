/*
 * Holds the games array with its season and week for list adapters and answers the BaseAdapter
 * count, item and id queries, leaving row building to subclasses.
 */
package com.garlavo.android.nfl.shaw.library.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garlavo.android.nfl.library.adapter.bean.GamesContext;
import com.garlavo.android.nfl.library.bean.game.Game;

/**
 * Adapter that provides the Games views based on the {@code GamesContext} given.
 *
 */
abstract class GamesAdapter_Shaw_Base extends BaseAdapter {

    protected final GamesContext mGamesContext;
    /**
     * -1 marks that no games are set; setGames with null restores it.
     */
    protected int mWeek = -1;
    protected String mSeason;
    protected Game[] mGames;

    public GamesAdapter_Shaw_Base(final GamesContext gamesContext) {
        this.mGamesContext = gamesContext;
    }

    /**
     * A null array clears week, games and season together; the adapter is not notified here, so
     * callers must refresh the list themselves.
     */
    public void setGames(final Game[] games, final String season, final int week) {
        if (games != null) {
            this.mWeek = week;
            this.mGames = games;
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
        // An empty list when no games are set, so getView and getItem are not reached.
        return mGames != null ? mGames.length : 0;
    }

    @Override
    public Game getItem(final int position) {
        // No null or range check; valid only for positions below getCount.
        return mGames[position];
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids are not stable when the array changes.
        return position;
    }

    //=====================================
    //
    //		abstract method
    //
    //=====================================

    public abstract View getView(int position, View convertView, ViewGroup parent);
}
