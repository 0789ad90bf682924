/*
 * Wraps the phone settings view in a focusable popup window. The constructor needs an activity
 * that is both an AnalyticsActivity and an OnRequestClosedCaption. It inflates a SettingsView and
 * registers itself as that view's events listener, so the view can dismiss it. Each show logs a
 * settings event, resets the view, sizes the popup from the screen and drops it below the anchor.
 */
package com.garlavo.android.nfl.library.widget.settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.garlavo.android.nfl.library.analytic.AnalyticsActivity;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
import com.garlavo.android.nfl.library.widget.settings.SettingsView.EventsListener;
import com.garlavo.android.nfl.library.widget.settings.SettingsView.OnRequestClosedCaption;
import com.garlavo.android.nfl.shaw.R;

public class SettingsPopup extends PopupWindow implements EventsListener {

    private final SettingsView mSettingsView;

    private final OnRequestClosedCaption mOnRequestClosedCaption;

    private final AnalyticsTracker mAnalyticsTracker;

    public SettingsPopup(Activity activity) {
        super(activity);

        // Both casts throw ClassCastException if the activity does not implement the expected
        // type.
        final AnalyticsTracker tracker = ((AnalyticsActivity) activity).getAnalyticsTracker();

        // Assigned before createSettingsView, which passes this field on to the view.
        mOnRequestClosedCaption = (OnRequestClosedCaption) activity;
        mSettingsView = createSettingsView(activity, tracker);

        mAnalyticsTracker = tracker;

        setContentView(mSettingsView);
        setFocusable(true);
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.nl_comp_settings_popup_background));
    }

    @Override
    public void onRequestDismissSettings() {
        dismiss();
    }

    public void show(View anchor) {
        // Logs the opening with settings parameter 2 before the view is refreshed.
        mAnalyticsTracker.trackSettings(new SettingsParams(2));

        mSettingsView.reset();

        final Resources resources = anchor.getResources();

        final DisplayMetrics dm = resources.getDisplayMetrics();
        // Using the shorter side keeps the width the same in portrait and landscape; a 1080x1920
        // screen with a 16 px margin gives 1048 px.
        final int displayWidth = Math.min(dm.widthPixels, dm.heightPixels);
        setWidth(displayWidth - resources.getDimensionPixelSize(R.dimen.nl_settings_popup_margin) * 2);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // The x offset equals the side margin, so a popup from an anchor at the screen's left edge
        // has equal gaps on both sides in portrait.
        final int xoff = resources.getDimensionPixelSize(R.dimen.nl_settings_popup_margin);
        final int yoff = resources.getDimensionPixelSize(R.dimen.nl_settings_popup_offset_y);
        showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * Dismisses only when the popup is showing, so it can be called at any time.
     */
    public void hide() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void resetScores() {
        mSettingsView.resetScores();
    }

    private SettingsView createSettingsView(Context context, AnalyticsTracker tracker) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the popup itself becomes its container.
        final SettingsView settingsView = (SettingsView) inflater.inflate(R.layout.nl_comp_settings, null);
        settingsView.initialize(tracker);
        settingsView.setEventsListener(this);
        settingsView.setOnRequestClosedCaptionListener(mOnRequestClosedCaption);
        return settingsView;
    }
}
