/*
 * Shows a preview panel with a countdown label and a subscribe button. startCountdown creates a
 * timer that ticks every 100 ms, and each tick rewrites the remaining time. When the timer
 * finishes, or a tick reports 100 percent, the label switches to the ended text and the account
 * leaves preview mode. Leaving preview mode means calling endPreview on the current account and
 * broadcasting an intent that asks for the account page. A click on the subscribe button does the
 * same while the panel is visible.
 */
package com.garlavo.android.nfl.library.widget.preview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.component.AdvanceCountDownTimer;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;

import java.util.Formatter;
import java.util.Locale;

public class PreviewPanelView extends FrameLayout implements View.OnClickListener {

    private static final int COUNT_DOWN_INTERVAL = 100; // milliseconds

    private final class Countdown extends AdvanceCountDownTimer {

        public Countdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            performFinish();
            onPreviewEnded();
        }

        @Override
        public void onTick(long millisUntilFinished, int percent) {
            // A tick reporting 100 percent is handled as the finish, which shows the ended text
            // and updates the account.
            if (percent < 100) {
                mTimeRemaining.setText(stringForTime(millisUntilFinished));
            } else {
                onFinish();
            }
        }

    }

    private TextView mTimePreview;

    private TextView mTimeRemaining;

    private Button mSubscribeButton;

    private Countdown mCountdown;

    private FormatterHolder mFormatterHolder;

    public PreviewPanelView(Context context) {
        super(context);
        initialize(context);
    }

    public PreviewPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PreviewPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the panel is invisible or gone.
        if (getVisibility() == VISIBLE) {
            onSubscribe();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Returns true only for the first countdown on this view. Later calls cancel the running
     * timer, start a fresh one for durationTime and return false.
     */
    public boolean startCountdown(long durationTime, long totalTime) {
        boolean isNew;
        // Restores the running-state label and time text, which performFinish replaces and hides.
        mTimePreview.setText(R.string.PREVIEW_REMAINING);
        mTimeRemaining.setVisibility(VISIBLE);

        if (mCountdown == null) {
            mCountdown = new Countdown(durationTime, COUNT_DOWN_INTERVAL);
            mCountdown.start();
            isNew = true;
        } else {
            mCountdown.cancel();
            mCountdown = new Countdown(durationTime, COUNT_DOWN_INTERVAL);
            mCountdown.start();
            isNew = false;
        }
        return isNew;
    }

    public void stopCountdown() {
        if (mCountdown != null) {
            mCountdown.cancel();
        }
        // Ends in the finished display even if no countdown ever started, but without updating the
        // account.
        performFinish();
    }

    private void initialize(Context context) {
        inflate(context, R.layout.nl_comp_preview_panel_content, this);
        mTimePreview = (TextView) findViewById(R.id.previewTime);
        mTimeRemaining = (TextView) findViewById(R.id.previewRemainingTime);
        mSubscribeButton = (Button) findViewById(R.id.previewSubscribleBtn);
        mSubscribeButton.setOnClickListener(this);
    }

    private void onSubscribe() {
        updateAccount();
    }

    private void onPreviewEnded() {
        updateAccount();
    }

    /**
     * Shared by the subscribe click and the countdown end. The account's preview is ended, then a
     * broadcast with the show-account-page extra set to true is sent through the context.
     */
    private void updateAccount() {
        BaseAccount act = CustomData.getCurrentInstance().getAccount();
        act.endPreview();

        Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
        getContext().sendBroadcast(intent);
    }

    private void performFinish() {
        mTimeRemaining.setVisibility(GONE);
        mTimePreview.setText(R.string.PREVIEW_ENDED);
    }

    /**
     * Milliseconds are truncated to whole seconds. For example, 3,725,000 ms gives 1 hour, 2
     * minutes and 5 seconds, formatted as "1:02:05", while 65,999 ms gives "01:05" with no hour
     * part.
     */
    private String stringForTime(long timeMs) {
        if (mFormatterHolder == null) {
            mFormatterHolder = new FormatterHolder();
        }
        final long totalSeconds = timeMs / 1000;
        final int seconds = (int) (totalSeconds % 60);
        final int minutes = (int) (totalSeconds / 60 % 60);
        final int hours = (int) (totalSeconds / 3600);
        return hours > 0 ? mFormatterHolder.format("%d:%02d:%02d", hours, minutes, seconds) : mFormatterHolder
                .format("%02d:%02d", minutes, seconds);
    }

    /**
     * A Formatter in the default locale writes into one reused StringBuilder, so each 100 ms tick
     * needs no new formatter objects.
     */
    private static class FormatterHolder {

        public final StringBuilder stringBuilder;

        public final Formatter formatter;

        public FormatterHolder() {
            stringBuilder = new StringBuilder();
            formatter = new Formatter(stringBuilder, Locale.getDefault());
        }

        public String format(String format, Object... args) {
            // The builder is cleared first because the Formatter appends to it; without this, each
            // result would include all earlier output.
            stringBuilder.setLength(0);
            return formatter.format(format, args).toString();
        }
    }

}
