/*
 * Shows seasons as swipeable gallery screens, each a scrolling vertical list of week labels, and
 * reports a tapped week to a listener as one flat index counted across all seasons. The class acts
 * as the adapter of a ThreeCardsGallery that it builds itself: the gallery asks for a screen
 * count, creates ScrollViews and refreshes each one with a season's weeks. initialize(Seasons,
 * EventsListener) must run before setIndex, because setIndex uses the seasons and the gallery.
 * setIndex maps a flat index back to a season and week, moves the gallery there and redraws so
 * that week is highlighted. Subclasses pick the item layout and backgrounds.
 */
package com.garlavo.android.nfl.shaw.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlavo.android.nfl.library.bean.Seasons;
import com.garlavo.android.nfl.library.widget.ThreeCardsGallery;
import com.garlavo.android.nfl.shaw.R;

import java.util.ArrayList;

public abstract class WeekChooserView_Shaw_Base extends LinearLayout implements View.OnClickListener, ThreeCardsGallery.NormalGalleryAdapter<ScrollView> {

	/**
	 * Holds every screen the gallery has created, so onScreenChanged can scroll all of them back
	 * to the top.
	 */
	private ArrayList<ScrollView> mScreens;
	private LayoutInflater mLayoutInflater;
	private ThreeCardsGallery mGallery;

	private Seasons.Season[] mSeasons;
	/**
	 * The week view last highlighted by refreshView; onClick resets its background before it
	 * highlights the tapped view.
	 */
	private View mLastChecked;
	/**
	 * Week and season of the highlighted entry, set by computeIndex; both are -1 when the flat
	 * index falls outside every season.
	 */
	private int mWeekIndex;
	private int mSeasonIndex;
	private EventsListener mEventListener;

	public WeekChooserView_Shaw_Base(Context context) {
		super(context);
		initialize(context);
	}

	public WeekChooserView_Shaw_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	abstract protected int getWeekLayout();

    abstract protected int getWeekBackgroundDrawbale(boolean selected);

	@Override
	public void onClick(View v) {

		switch (v.getId())
		{
			case R.id.item_week_chooser_screen_week:
				if (mLastChecked != null)
				{
					setChosen(mLastChecked, false);
				}

				setChosen(v, true);

				if (mEventListener != null)
				{
					// The tag is {seasonPosition, weekIndex}, as set in refreshView.
					int[] tag = (int[]) v.getTag();
					int tag_week = tag[1];
					int tag_season = tag[0];

					// translate the (season, week) pair into a flat index over all weeks
					int calIndex = 0;
					for (int i = 0; i < mSeasons.length; i++) {
						Seasons.Season.Week[] weeks = mSeasons[i].getWeek();
						for (int j = 0; j < weeks.length; j++) {

							if (i == tag_season && j == tag_week)
							{
								mEventListener.onWeekChosen(calIndex);

								return;
							}

							calIndex++;
						}
					}
				}
				break;
		}
	}

	@Override
	public int getCount() {
		// The gallery gets one screen per season.
		return mSeasons.length;
	}

	@Override
	public int getInitialPosition() {
		return 0;
	}

	@Override
	public ScrollView createView(Context context) {

		ScrollView scrollView = new ScrollView(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		scrollView.addView(layout);
		mScreens.add(scrollView);

		return scrollView;
	}

	@Override
	public void refreshView(long id, ScrollView screen, int position) {

		// Child 0 is the vertical LinearLayout that createView added, so this cast depends on
		// createView building the screen.
		LinearLayout layout = (LinearLayout) screen.getChildAt(0);
		layout.removeAllViews();

        Seasons.Season.Week[] weeks = mSeasons[position].getWeek();
        int res = getWeekLayout();

        for (int i = 0; i < weeks.length; i++) {
            Seasons.Season.Week week = weeks[i];

            TextView textView = (TextView) mLayoutInflater.inflate(res, layout, false);
            textView.setTag(new int[]{position, i});
            textView.setOnClickListener(this);

            textView.setText(week.getLabel());

            if (position == mSeasonIndex && i == mWeekIndex)
            {
                mLastChecked = textView;
                setChosen(textView, true);
            }
            else
            {
                setChosen(textView, false);
            }

            layout.addView(textView);
        }
	}

	@Override
	public void destoryView(ScrollView view) {
		// Clears the whole list, not just the view passed in.
		mScreens.clear();
	}

	@Override
	public void onScreenChanged(long id, ScrollView screen, int position) {

		for ( ScrollView scrollView: mScreens )
		{
			scrollView.scrollTo(0, 0);
		}
	}

	public void initialize(Seasons seasons, EventsListener eventListener)
	{
		mSeasons = seasons.getSeason();
		mEventListener = eventListener;
		resetGallery();
	}

	public void setIndex(int index)
	{
		computeIndex(index);

		// Cleared so that the refresh below records the newly matching week view.
		mLastChecked = null;
		// When computeIndex gave -1, the gallery goes to the first season and no week matches for
		// highlighting.
		mGallery.translate(Math.max(mSeasonIndex, 0));
		mGallery.refreshImmediately();
	}

	private void initialize(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mScreens = new ArrayList<ScrollView>();
	}

	private void resetGallery() {
		if (mGallery != null)
		{
			mGallery.destory();
			removeView(mGallery);
		}

		// This object is the new gallery's adapter, so the gallery pulls its screens through
		// getCount, createView and refreshView.
		mGallery = new ThreeCardsGallery(getContext(), this, new DecelerateInterpolator());
		mGallery.setLimitScrolling(true);
		addView(mGallery);

		System.gc();
	}

	private void computeIndex(int index)
	{
		// Example: with seasons of 3 and 4 weeks, index 5 gives season 1, week 2, since indices 0
		// to 2 fall in season 0 and indices 3 to 6 fall in season 1.
		int calIndex = 0;
		for (int i = 0; i < mSeasons.length; i++) {
			Seasons.Season.Week[] weeks = mSeasons[i].getWeek();
			for (int j = 0; j < weeks.length; j++) {

				if (calIndex == index)
				{
					mWeekIndex = j;
					mSeasonIndex = i;
					return;
				}

				calIndex++;
			}
		}

		mWeekIndex = mSeasonIndex = -1;
	}

	private void setChosen(View view, boolean chosen)
	{
		view.setBackgroundResource(getWeekBackgroundDrawbale(chosen));
	}

	public interface EventsListener {
		public void onWeekChosen(int index);
	}
}
