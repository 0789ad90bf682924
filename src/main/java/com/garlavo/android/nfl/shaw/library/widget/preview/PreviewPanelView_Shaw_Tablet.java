/*
 * Tablet version of the preview panel, which runs the same countdown and ends the account preview
 * the same way. It also drives a PreviewClockView_Tablet progress clock, sizes its content per
 * orientation, and slides in with an animation. startCountdown records the total time and starts a
 * Countdown; the Countdown constructor resets the clock. Each tick sets the clock fraction and
 * writes "time + remaining text". onConfigurationChanged and initialize both go through
 * onOrientationChanged to set the content width and the visibility of the remaining-time text.
 * mShowing is set when the show animation starts and cleared by hide, and a click calls
 * onSubscribe only while it is set.
 */
package com.garlavo.android.nfl.shaw.library.widget.preview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.component.AdvanceCountDownTimer;
import com.garlavo.android.nfl.library.widget.preview.PreviewClockView_Tablet;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;

import java.util.Formatter;
import java.util.Locale;

public class PreviewPanelView_Shaw_Tablet extends FrameLayout implements View.OnClickListener {

    private static final int COUNT_DOWN_INTERVAL = 100;

    /**
     * Inflated root of the panel content; its layout width is changed in onOrientationChanged.
     */
    private View mContent;
    private Button mSubscribeButton;
    private PreviewClockView_Tablet mPreviewClock;
    private TextView mTimeRemaining;

    private Countdown mCountdown;
    private String mRemainingText;
    private FormatterHolder mFormatterHolder;
    /**
     * Total preview length used for the clock fraction; zero or less makes ticks use the timer's
     * own percent instead.
     */
    private long mTotalTime;

    private Animation mShowAnimation;
    /**
     * True from the start of the show animation until hide; it gates whether a click ends the
     * preview.
     */
    private boolean mShowing;

    public PreviewPanelView_Shaw_Tablet(Context context) {
        super(context);
        initialize(context);
    }

    public PreviewPanelView_Shaw_Tablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PreviewPanelView_Shaw_Tablet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        onOrientationChanged(newConfig);
    }

    @Override
    public void onClick(View view) {
        // The click ends the preview only in the shown state, but the panel hides in every case.
        if (mShowing) {
            onSubscribe();
        }

        hide();
    }

    public void show() {
        // The animation and its listener are built once, on the first show, and reused afterwards.
        if (mShowAnimation == null) {
            mShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.nl_comp_preview_panel_show_tablet);
            mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Shown state is set only when the animation starts, so clicks before then
                    // do not subscribe.
                    mShowing = true;
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        // The view is made visible before the animation starts so the animation has something to
        // draw.
        setVisibility(VISIBLE);
        startAnimation(mShowAnimation);
    }

    public void hide() {
        mShowing = false;
        setVisibility(GONE);
    }

    public boolean startCountdown(long durationTime, long totalTime) {
        // Stored before the timer is created so that the first tick already uses this total.
        mTotalTime = totalTime;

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
     * Cancels the timer and puts the clock and label into the ended state without the account
     * broadcast that a natural finish sends.
     */
    public void stopCountdown() {
        mTotalTime = 0;

        if (mCountdown != null) {
            mCountdown.cancel();
        }

        performFinish();
    }

    private void initialize(Context context) {
        // The content is inflated without attaching and then added, so mContent is the layout root
        // itself and its layout params can be resized later.
        mContent = LayoutInflater.from(context).inflate(
                R.layout.shaw_nl_comp_preview_panel_content_tablet, this, false);
        addView(mContent);

        mSubscribeButton = (Button) findViewById(R.id.subscribe_button);
        mTimeRemaining = (TextView) findViewById(R.id.time_remaining);
        mPreviewClock = (PreviewClockView_Tablet) findViewById(R.id.preview_clock);

        mSubscribeButton.setOnClickListener(this);

        Resources resources = context.getResources();
        mRemainingText = resources.getString(R.string.PREVIEW_REMAINING);
        // Applies the current orientation once at construction; later changes arrive through
        // onConfigurationChanged.
        onOrientationChanged(resources.getConfiguration());
    }

    private void onOrientationChanged(Configuration config) {
        int width;
        int visibility;

        final boolean isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        Resources resources = getResources();
        // Landscape always shows the remaining-time text; portrait shows it only when the boolean
        // resource is true.
        if (isLand) {
            width = R.dimen.nl_main_preview_panel_land_w_tablet;
            visibility = View.VISIBLE;
        } else {
            width = R.dimen.nl_main_preview_panel_port_w_tablet;
            if (resources.getBoolean(R.bool.nl_main_preview_is_show_text_port_tablet)) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
        }

        // Until this line width holds a dimension resource id, and here it becomes a pixel size. A
        // non-positive size keeps the inflated width, and layout params are set again only when
        // the width actually changes.
        width = resources.getDimensionPixelSize(width);
        if (width > 0) {
            ViewGroup.LayoutParams params = mContent.getLayoutParams();
            if (width != params.width) {
                params.width = width;
                mContent.setLayoutParams(params);
            }
        }

        mTimeRemaining.setVisibility(visibility);
    }

    private void onSubscribe() {
        updateAccount();
    }

    private void onPreviewEnded() {
        updateAccount();
    }

    private void updateAccount() {
        BaseAccount account = CustomData.getCurrentInstance().getAccount();
        account.endPreview();

        Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
        getContext().sendBroadcast(intent);
    }

    /**
     * The clock is switched to its finished state and the remaining-time label is reused for the
     * ended text.
     */
    private void performFinish() {
        mPreviewClock.finish();

        mTimeRemaining.setText(R.string.PREVIEW_ENDED);
    }

    /**
     * Same formatting as the phone panel, for example 125,000 ms gives "02:05" and 3,725,000 ms
     * gives "1:02:05".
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

    private static class FormatterHolder {
        public final Formatter formatter;
        public final StringBuilder stringBuilder;

        public FormatterHolder() {
            stringBuilder = new StringBuilder();
            formatter = new Formatter(stringBuilder, Locale.getDefault());
        }

        public String format(String format, Object... args) {
            // Clears output left from the previous call, because Formatter appends to this
            // builder.
            stringBuilder.setLength(0);
            return formatter.format(format, args).toString();
        }
    }

    private class Countdown extends AdvanceCountDownTimer {

        public Countdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            // Resetting here means every startCountdown, including a replacement, restarts the
            // clock from empty before the new timer runs.
            mPreviewClock.reset();
        }

        @Override
        public void onFinish() {
            performFinish();

            onPreviewEnded();
        }

        @Override
        public void onTick(long millisUntilFinished, int percent) {
            if (percent < 100) {
                // Example: with mTotalTime 60,000 and 45,000 ms left, the fraction is (60,000 −
                // 45,000) / 60,000 = 0.25. Without a total, a percent of 42 gives 0.42.
                if (mTotalTime <= 0) {
                    mPreviewClock.setPercent((float) percent / 100);
                } else {
                    mPreviewClock.setPercent(((float) mTotalTime - millisUntilFinished) / (float) mTotalTime);
                }

                // The label is rebuilt on each tick as the formatted time, a space, and the cached
                // remaining text, for example "02:05 " followed by that string.
                mTimeRemaining.setText(stringForTime(millisUntilFinished));
                mTimeRemaining.append(" ");
                mTimeRemaining.append(mRemainingText);
            } else {
                // A 100 percent tick finishes through onFinish, which sets the clock and label to
                // the ended state and broadcasts.
                onFinish();
            }
        }
    }
}
