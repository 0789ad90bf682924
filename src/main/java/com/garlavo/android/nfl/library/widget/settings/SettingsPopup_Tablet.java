/*
 * Hosts the tablet settings view in a fixed-width, focusable popup hung just below an anchor. It
 * sits between the view and the activity for closed-caption requests: the view calls this popup,
 * which dismisses itself and then forwards the request to the activity. Adobe Pass name and logo
 * updates and score resets pass through to the view, and the view's dismiss requests close the
 * popup. Each show logs a settings event and refreshes the view first.
 */
package com.garlavo.android.nfl.library.widget.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garlavo.android.nfl.library.analytic.AnalyticsActivity;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
import com.garlavo.android.nfl.library.widget.settings.SettingsView_Tablet.EventsListener;
import com.garlavo.android.nfl.library.widget.settings.SettingsView_Tablet.OnRequestClosedCaption;
import com.garlavo.android.nfl.shaw.R;

/**
 * Built only in code from an activity, so the constructor that layout inflation uses is not
 * provided.
 */
@SuppressLint("ViewConstructor")
public class SettingsPopup_Tablet extends PopupWindow implements EventsListener, OnRequestClosedCaption {

    private final SettingsView_Tablet mSettingsView;
    /**
     * The activity, which receives a closed-caption request only after this popup has dismissed
     * itself.
     */
    private final OnRequestClosedCaption mOnClosedCaptionRequest;
    private final AnalyticsTracker mAnalyticsTracker;

    /**
     * Screen metrics read once at construction and used for placement in show.
     */
    private final DisplayMetrics mDisplayMetrics;

    /**
     * Reused by every show to receive the anchor's screen coordinates.
     */
    private final int[] mLocation = new int[2];

    public SettingsPopup_Tablet(FragmentActivity activity) {
        super(activity);

        // Both casts throw ClassCastException if the activity does not implement the expected
        // type.
        final AnalyticsTracker tracker = ((AnalyticsActivity) activity).getAnalyticsTracker();

        mOnClosedCaptionRequest = (OnRequestClosedCaption) activity;
        mSettingsView = createSettingsView(activity, tracker);

        mAnalyticsTracker = tracker;

        mDisplayMetrics = activity.getResources().getDisplayMetrics();

        setContentView(mSettingsView);
        setFocusable(true);

        final Resources resources = activity.getResources();
        // Fixed width from a resource, unlike the phone popup, which sizes from the screen.
        setWidth(resources.getDimensionPixelSize(R.dimen.nl_settings_popup_w_tablet));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(resources.getDrawable(R.drawable.nl_comp_settings_popup_background_tablet));
    }

    @Override
    public void onRequestDismissSettings() {
        dismiss();
    }

    @Override
    public void onRequestClosedCaptionSettings() {
        // Dismisses before forwarding, so the popup is gone when the activity handles the
        // closed-caption request.
        dismiss();
        mOnClosedCaptionRequest.onRequestClosedCaptionSettings();
    }

    public void show(View anchor) {
        mAnalyticsTracker.trackSettings(new SettingsParams(2));

        mSettingsView.reset();

        anchor.getLocationOnScreen(mLocation);
        // With RIGHT|TOP gravity, x is measured in from the screen's right edge. This puts the
        // popup's right edge at the anchor's left plus 1.2 anchor widths and its top at the
        // anchor's bottom. For a 1280 px screen and an anchor at x 1000 that is 100 px wide, x is
        // 160 and the right edge lands at 1120.
        showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, mDisplayMetrics.widthPixels - mLocation[0] - (int) (anchor.getWidth() * 1.2), mLocation[1] + anchor.getHeight());
    }

    public void hide() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void resetScores() {
        mSettingsView.resetScores();
    }

    public void setAdobePassName(String adobePassName) {
        // Forwards the name to the view, which handles the change.
        mSettingsView.notifyAdobeNameChanged(adobePassName);
    }

    public void setAdobePassImage(Bitmap adobePassImage) {
        mSettingsView.notifyAdobeLogoChanged(adobePassImage);
    }

    private SettingsView_Tablet createSettingsView(Context context, AnalyticsTracker analyticsTracker) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final SettingsView_Tablet settingsView = (SettingsView_Tablet) inflater.inflate(R.layout.nl_comp_settings_tablet, null);
        settingsView.initialize(analyticsTracker);
        settingsView.setEventsListener(this);
        // The listener is this popup rather than the activity, so the popup can dismiss itself
        // before forwarding.
        settingsView.setOnRequestClosedCaptionListener(this);
        return settingsView;
    }
}
