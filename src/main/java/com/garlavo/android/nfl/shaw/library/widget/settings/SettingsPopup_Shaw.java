/*
 * Wraps the settings layout in a focusable popup window and passes the layout's help and sign-out
 * requests on to an outer listener. The constructor inflates the settings view, gives it the
 * activity's analytics tracker and registers the popup as the view's listener, so dismiss requests
 * from the view close the popup directly. show() records a settings analytics event and resets the
 * view to its main page. It then sizes the popup from the shorter screen side and drops it below
 * an anchor.
 */
package com.garlavo.android.nfl.shaw.library.widget.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garlavo.android.nfl.library.analytic.AnalyticsActivity;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
import com.garlavo.android.nfl.shaw.R;

/**
 * {@link PopupWindow} containing the settings view.
 *
 */
@SuppressLint("ViewConstructor")
public class SettingsPopup_Shaw extends PopupWindow implements SettingsView_Shaw.EventsListener {

	private final SettingsView_Shaw mSettingsView;
	private final AnalyticsTracker mAnalyticsTracker;
	private final EventsListener mEventsListener;
	
	/**
	 * Constructor.
	 *
	 * @param context
	 *            - activity to obtain the analytics tracker, resources and
	 *            layout inflater.
	 * @param eventsListener
	 *            - listener for settings view UI events.
	 */
	public SettingsPopup_Shaw(Activity context, EventsListener eventsListener) {
		super(context);
		// The activity passed in must also be an AnalyticsActivity, otherwise this cast throws a
		// ClassCastException before any field is set.
		AnalyticsActivity analyticsContext = (AnalyticsActivity) context;
		AnalyticsTracker tracker = analyticsContext.getAnalyticsTracker();
		SettingsView_Shaw settingsView = createSettingsView(context, tracker);

		mSettingsView = settingsView;
		mAnalyticsTracker = tracker;
		mEventsListener = eventsListener;
		
		setContentView(settingsView);
		setFocusable(true);

		Resources resources = context.getResources();
		Drawable background = resources.getDrawable(R.drawable.nl_comp_settings_popup_background);
		setBackgroundDrawable(background);
	}

	@Override
	public void onRequestDismissSettings() {
		// The view asks for dismissal from its title, done, link, help and sign-out actions, and
		// all of these close this popup.
		dismiss();
	}

	@Override
	public void onRequestShowHelp() {
		// With a null listener, help requests from the view are dropped after the popup has
		// already been dismissed.
		if (mEventsListener != null) {
			mEventsListener.onRequestShowHelp();
		}
	}

	@Override
	public void onSignout() {
		// In the view, sign-out is forwarded here before the dismiss request, so the listener runs
		// while the popup is still showing.
		if (mEventsListener != null) {
			mEventsListener.onSignout();
		}
	}

	/**
	 * Shows this popup.
	 *
	 * @param anchor
	 *            - anchor to display this popup below of.
	 */
	public void show(View anchor) {
		mAnalyticsTracker.trackSettings(new SettingsParams(2));
		// The same view instance is reused between shows, so it is returned to the main page and
		// the scores checkbox is synced again from the stored setting.
		mSettingsView.reset();

		Resources resources = anchor.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Using the shorter side keeps the same width in portrait and landscape, e.g. 1080x1920
		// pixels with a 16 px margin gives 1080 - 32 = 1048 px.
		int width = Math.min(metrics.widthPixels, metrics.heightPixels);
		int margin = resources.getDimensionPixelSize(R.dimen.nl_settings_popup_margin);
		setWidth(width - margin * 2);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		int marginX = resources.getDimensionPixelSize(R.dimen.nl_settings_popup_margin);
		int marginY = resources.getDimensionPixelSize(R.dimen.nl_settings_popup_offset_y);
		// The margin is reused as the horizontal offset, so an anchor at the left screen edge in
		// portrait leaves equal margins on both sides.
		showAsDropDown(anchor, marginX, marginY);
	}

	/**
	 * Hides this popup.
	 */
	public void hide() {
		if (isShowing()) {
			dismiss();
		}
	}

	/**
	 * Requests the settings view to reset the scores toggle button state.
	 */
	public void resetScores() {
		// Syncs the checkbox with the stored setting without writing the setting back or
		// broadcasting.
		mSettingsView.resetScores();
	}

	private SettingsView_Shaw createSettingsView(Context context, AnalyticsTracker tracker) {
		// The layout root must be SettingsView_Shaw. Inflation runs its onFinishInflate, which
		// wires the child views and resets them before initialize() is called.
		SettingsView_Shaw view = (SettingsView_Shaw) LayoutInflater.from(context).inflate(R.layout.shaw_nl_comp_settings, null);
		// initialize() loads the account and fills the version and device-ID rows, and the account
		// click handler relies on it having run.
		view.initialize(tracker);
		view.setEventsListener(this);
		return view;
	}
	
	/**
	 * Listener that captures events on {@link SettingsView_Shaw}.
	 *
	 */
	public static interface EventsListener {

		/**
		 * Called after the view has already asked for dismissal.
		 */
		void onRequestShowHelp();
		
		void onSignout();
	}
}
