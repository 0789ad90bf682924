/*
 * Tablet preview panel in which a countdown timer drives both a remaining-time label and a
 * PreviewClockView_Tablet whose wedge fills as the preview runs out. startCountdown records the
 * total preview length and replaces any running timer. Each 100 ms tick turns elapsed time into a
 * clock fraction and rewrites the label with the time plus a cached remaining text. When the timer
 * ends, the clock fills, the label shows the ended text, and the account leaves preview mode
 * through endPreview and a broadcast asking for the account page. The subscribe button does the
 * same while the panel is marked showing, then hides the panel; the content width follows
 * orientation.
 */
package com.garlavo.android.nfl.library.widget.preview;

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
import com.garlavo.android.nfl.library.component.AdvanceCountDownTimer;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;

import java.util.Formatter;
import java.util.Locale;

public class PreviewPanelView_Tablet extends FrameLayout implements View.OnClickListener {

    private static final int COUNT_DOWN_INTERVAL = 100; // milliseconds

    private final class Countdown extends AdvanceCountDownTimer {

        public Countdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Every new countdown starts the clock from empty, because this constructor runs
            // inside startCountdown before start.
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
                // Without a positive total, the timer's own percent is used. Otherwise the
                // fraction is elapsed time over total: with a total of 600,000 ms and 150,000 ms
                // left it is 0.75, which the clock turns into 270 degrees.
                if (mTotalTime <= 0) {
                    mPreviewClock.setPercent(percent / 100F);
                } else {
                    mPreviewClock.setPercent(((float) mTotalTime - millisUntilFinished) / mTotalTime);
                }
                // The label becomes the formatted time, a space and the cached remaining text.
                mTimeRemaining.setText(stringForTime(millisUntilFinished));
                mTimeRemaining.append(" ");
                mTimeRemaining.append(mRemainingText);
            } else {
                onFinish();
            }
        }

    }
    /**
     * True only from the start of the show animation until hide; it gates subscribe clicks.
     */
    private boolean mShowing;
    /**
     * Full preview length in ms, used for the clock fraction. A value of zero or less makes ticks
     * fall back to the timer's percent.
     */
    private long mTotalTime;
	private FormatterHolder mFormatterHolder;

    private TextView mTimeRemaining;

    private String mRemainingText;

    private PreviewClockView_Tablet mPreviewClock;

    private View mContent;

    private Button mSubscribeButton;
    private Animation mShowAnimation;
    private Countdown mCountdown;


    public PreviewPanelView_Tablet(Context context) {
        super(context);
        initialize(context);
    }

    public PreviewPanelView_Tablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PreviewPanelView_Tablet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onOrientationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        // The account is updated only while the panel is showing, but any click hides it.
        if (mShowing) {
            onSubscribe();
        }
        hide();
    }

    public void show() {
        if (mShowAnimation == null) {
            mShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.nl_comp_preview_panel_show_tablet);
            mShowAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // The panel is marked showing when the animation starts.
                    mShowing = true;
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        }
        // Made visible before the animation starts so the view is drawn and the animation can run;
        // the listener repeats this once the animation begins.
        setVisibility(VISIBLE);
        startAnimation(mShowAnimation);
    }

    public void hide() {
        mShowing = false;
        setVisibility(GONE);
    }

    /**
     * Returns true only for the first countdown on this view. Later calls cancel the old timer,
     * start a new one and return false.
     */
    public boolean startCountdown(long durationTime, long totalTime) {
        boolean isNew;
        mTotalTime = totalTime;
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
        // Zeroing the total makes any later tick use the timer's own percent.
        mTotalTime = 0;
        if (mCountdown != null) {
            mCountdown.cancel();
        }
        performFinish();
    }

    private void initialize(Context context) {
        // Inflated without attaching and then added, so mContent carries layout params from the
        // layout root that onOrientationChanged can resize.
        mContent = LayoutInflater.from(context).inflate(R.layout.nl_comp_preview_panel_content_tablet, this, false);
        addView(mContent);
        mSubscribeButton = (Button) findViewById(R.id.subscribe_button);
        mTimeRemaining = (TextView) findViewById(R.id.time_remaining);
        mPreviewClock = (PreviewClockView_Tablet) findViewById(R.id.preview_clock);
        mSubscribeButton.setOnClickListener(this);
        Resources res = context.getResources();
        mRemainingText = res.getString(R.string.PREVIEW_REMAINING);
        
        // Applies the layout for the starting orientation; later changes arrive through
        // onConfigurationChanged.
        onOrientationChanged(res.getConfiguration());
    }
    
    private void onOrientationChanged(Configuration config){

        boolean land = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        Resources res = getResources();
        int textVisibily = View.VISIBLE;
        int dimen;
        // Landscape always shows the time text, while portrait shows it only if the boolean
        // resource allows.
        if(land){
            textVisibily = View.VISIBLE;
            dimen = R.dimen.nl_main_preview_panel_land_w_tablet; 
        } else {
            dimen = R.dimen.nl_main_preview_panel_port_w_tablet;
            if(res.getBoolean(R.bool.nl_main_preview_is_show_text_port_tablet)){
                textVisibily = View.VISIBLE;
            } else {
                textVisibily = View.GONE;
            }
        }
        int w = res.getDimensionPixelSize(dimen);
        // A width of zero or less leaves the layout width alone. An unchanged width skips
        // setLayoutParams and the layout request it triggers.
        if(w > 0){
            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            if(w != lp.width){
                lp.width = w;
                mContent.setLayoutParams(lp);
            }
        }
        
        mTimeRemaining.setVisibility(textVisibily);
    }

    private void onSubscribe() {
        updateAccount();
    }

    private void onPreviewEnded() {
        updateAccount();
    }

    private void updateAccount() {
        CustomData.getCurrentInstance().getAccount().endPreview();

        Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
        getContext().sendBroadcast(intent);
    }

    private void performFinish() {
    	// Snaps the clock to full and replaces the countdown text; the text's visibility stays as
    	// orientation set it.
    	mPreviewClock.finish();
        mTimeRemaining.setText(R.string.PREVIEW_ENDED);
    }

    private String stringForTime(long timeMs) {
        if (mFormatterHolder == null) {
            mFormatterHolder = new FormatterHolder();
        }
        // Only whole seconds count. For example, 3,725,000 ms gives "1:02:05" and 59,999 ms gives
        // "00:59".
        final long totalSeconds = timeMs / 1000;
        final int seconds = (int) (totalSeconds % 60);
        final int minutes = (int) (totalSeconds / 60 % 60);
        final int hours = (int) (totalSeconds / 3600);
        return hours > 0 ? mFormatterHolder.format("%d:%02d:%02d", hours, minutes, seconds) : mFormatterHolder
                .format("%02d:%02d", minutes, seconds);
    }

    /**
     * Reuses one builder across ticks. It is cleared before each format because the Formatter
     * appends to it.
     */
    private static class FormatterHolder {

        public final StringBuilder stringBuilder;

        public final Formatter formatter;

        public FormatterHolder() {
            stringBuilder = new StringBuilder();
            formatter = new Formatter(stringBuilder, Locale.getDefault());
        }

        public String format(String format, Object... args) {
            stringBuilder.setLength(0);
            return formatter.format(format, args).toString();
        }
    }


}
