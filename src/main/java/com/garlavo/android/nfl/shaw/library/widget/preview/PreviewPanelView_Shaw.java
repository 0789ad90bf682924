/*
 * Runs a countdown of the remaining preview time and shows it as text in an inflated layout. When
 * the preview ends, or the user taps Subscribe while the panel is visible, it ends the current
 * account's preview and broadcasts a request to show the account page. startCountdown replaces any
 * running Countdown timer, which ticks every 100 ms. Each tick formats the remaining milliseconds
 * through stringForTime and a reused FormatterHolder. When the timer finishes, performFinish swaps
 * the label to the ended text and then updateAccount sends the broadcast; stopCountdown shows the
 * ended label without sending it.
 */
package com.garlavo.android.nfl.shaw.library.widget.preview;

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

public class PreviewPanelView_Shaw extends FrameLayout implements View.OnClickListener {

    /**
     * Tick period in milliseconds for every Countdown, so the remaining-time text is refreshed
     * about ten times a second.
     */
    private static final int COUNT_DOWN_INTERVAL = 100;

    private TextView mTimePreview;
    private TextView mTimeRemaining;
    private Button mSubscribeButton;

    private Countdown mCountdown;
    private FormatterHolder mFormatterHolder;

    public PreviewPanelView_Shaw(Context context) {
        super(context);
        initialize(context);
    }

    public PreviewPanelView_Shaw(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PreviewPanelView_Shaw(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    public void onClick(View view) {
        // Clicks on a hidden or gone panel are ignored, so they never end the preview.
        if (getVisibility() == View.VISIBLE) {
            onSubscribe();
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Returns true when no timer has been created yet and false when an earlier one is replaced;
     * the old timer is cancelled first so two timers cannot both write the label and both fire
     * onFinish.
     */
    public boolean startCountdown(long durationTime, long totalTime) {
        mTimePreview.setText(R.string.PREVIEW_REMAINING);
        mTimeRemaining.setVisibility(View.VISIBLE);

        if (mCountdown == null) {
            mCountdown = new Countdown(durationTime, COUNT_DOWN_INTERVAL);
            mCountdown.start();
            return true;
        } else {
            mCountdown.cancel();
            mCountdown = new Countdown(durationTime, COUNT_DOWN_INTERVAL);
            mCountdown.start();
            return false;
        }
    }

    /**
     * Unlike a natural finish, stopping only shows the ended label and never calls updateAccount,
     * so no broadcast is sent.
     */
    public void stopCountdown() {
        if (mCountdown != null) {
            mCountdown.cancel();
        }

        performFinish();
    }

    private void initialize(Context context) {
        inflate(context, R.layout.shaw_nl_comp_preview_panel_content, this);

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
     * Ends the preview on the shared current account first, then broadcasts the account action
     * with the show-account-page extra set to true.
     */
    private void updateAccount() {
        BaseAccount account = CustomData.getCurrentInstance().getAccount();
        account.endPreview();

        Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
        getContext().sendBroadcast(intent);
    }

    private void performFinish() {
        mTimeRemaining.setVisibility(View.GONE);
        mTimePreview.setText(R.string.PREVIEW_ENDED);
    }

    /**
     * Example: 3,725,000 ms gives seconds 3725 % 60 = 5, minutes 62 % 60 = 2 and hours 1, so
     * "1:02:05"; 65,000 ms has zero hours and gives "01:05".
     */
    private String stringForTime(long millsec) {
        if (mFormatterHolder == null) {
            mFormatterHolder = new FormatterHolder();
        }

        int seconds = (int) ((millsec / 1000) % 60);
        int minutes = (int) ((millsec / 1000 / 60) % 60);
        int hours = (int) (millsec / 1000 / 3600);
        return hours > 0 ? mFormatterHolder.format("%d:%02d:%02d", hours, minutes, seconds) :
                mFormatterHolder.format("%02d:%02d", minutes, seconds);
    }

    /**
     * One StringBuilder and Formatter pair is kept per view and reused for every tick instead of
     * being rebuilt each time.
     */
    private static class FormatterHolder {
        public final Formatter formatter;
        public final StringBuilder stringBuilder;

        public FormatterHolder() {
            stringBuilder = new StringBuilder();
            formatter = new Formatter(stringBuilder, Locale.getDefault());
        }

        public String format(String format, Object... args) {
            // Formatter appends to its builder, so clearing it first keeps earlier results from
            // piling up in the returned string.
            stringBuilder.setLength(0);
            return formatter.format(format, args).toString();
        }
    }

    private class Countdown extends AdvanceCountDownTimer {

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
            // When a tick reports 100 percent, it finishes directly through onFinish instead of
            // showing a zero time.
            if (percent < 100) {
                mTimeRemaining.setText(stringForTime(millisUntilFinished));
            } else {
                onFinish();
            }
        }
    }

}
