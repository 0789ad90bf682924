/*
 * Shows one decimal digit as a split-flap card made of four child ImageViews (number_top,
 * number_bottom, overlay_top and background_bottom), and drives groups of these views from a
 * countdown. A countdown timer subclass splits the remaining milliseconds into days, hours,
 * minutes and seconds, then calls setNumber on each digit view every second. setNumber either
 * paints the digit at once or, when the view already shows a digit and has been laid out, flips
 * from the old digit to the new one. The flip chains two ClockAnimation rotations: the old top
 * half folds down, then the new bottom half folds into place. The timer repaints only while
 * resumed and reports completion to an OnCompletedListener.
 */
package com.garlavo.android.nfl.library.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.component.AbstractAnimationListener;

public class ClockNumberView extends RelativeLayout
{
    /**
     * mLayouted becomes true after the first onLayout, and mInitialized after the flip animations
     * are built. mAnimationStarted covers the span from posting a flip until the bottom half
     * finishes turning, and it keeps a second flip from starting during that time.
     */
    private boolean mLayouted, mInitialized, mAnimationStarted;

    /**
     * Digit currently shown, or -1 before the first setNumber, which makes that first call paint
     * without a flip.
     */
    private int mCurrNumber;

    /**
     * Looked up lazily by id on the first setNumber, so the inflated children must include these
     * four ids by then.
     */
    private ImageView mNumber_Top, mNumber_Bottom, mOverlay_Top, mBackground_Bottom;

    private ClockAnimation mAnimation_Top, mAnimation_Bottom;

    /**
     * Length in milliseconds of each half of the flip, so a full flip takes about 500 ms.
     */
    private static final long DURATION = 250;

    /**
     * Indexed by digit: entry n is the top-half image of digit n, so both arrays must stay ten
     * long and in 0 to 9 order.
     */
    private static final int[] NUMBER_RES_TOP = { R.drawable.nl_comp_clock_number_0_top, R.drawable.nl_comp_clock_number_1_top, R.drawable.nl_comp_clock_number_2_top, R.drawable.nl_comp_clock_number_3_top, R.drawable.nl_comp_clock_number_4_top, R.drawable.nl_comp_clock_number_5_top, R.drawable.nl_comp_clock_number_6_top, R.drawable.nl_comp_clock_number_7_top, R.drawable.nl_comp_clock_number_8_top, R.drawable.nl_comp_clock_number_9_top };

    private static final int[] NUMBER_RES_BOTTOM = { R.drawable.nl_comp_clock_number_0_bottom, R.drawable.nl_comp_clock_number_1_bottom, R.drawable.nl_comp_clock_number_2_bottom, R.drawable.nl_comp_clock_number_3_bottom, R.drawable.nl_comp_clock_number_4_bottom, R.drawable.nl_comp_clock_number_5_bottom, R.drawable.nl_comp_clock_number_6_bottom, R.drawable.nl_comp_clock_number_7_bottom, R.drawable.nl_comp_clock_number_8_bottom, R.drawable.nl_comp_clock_number_9_bottom, };

    public static class ClockCountDownTimer_Tablet extends ClockCountDownTimer_Base
    {
        private ClockNumberView mCNV_D_L, mCNV_D_M, mCNV_D_R;

        private ClockNumberView mCNV_H_L, mCNV_H_R;

        private ClockNumberView mCNV_M_L, mCNV_M_R;

        private ClockNumberView mCNV_S_L, mCNV_S_R;

        public ClockCountDownTimer_Tablet(long endTime)
        {
            super(endTime);
        }

        @Override
        protected void setTime(long millisUntilFinished)
        {
            // Example: 90061000 ms gives allSeconds 90061, allMinutes 1501 and allHours 25, which
            // yields 1 day, 1 hour, 1 minute and 1 second.
            long allSeconds = millisUntilFinished / 1000;
            long allMinutes = allSeconds / 60;
            long allHours = allMinutes / 60;

            int days = (int) (allHours / 24);
            int hours = (int) (allHours % 24);
            int minutes = (int) (allMinutes % 60);
            int seconds = (int) (allSeconds % 60);

            // Days use three views here, so counts up to 999 show in full.
            setNumber(mCNV_D_L, mCNV_D_M, mCNV_D_R, days);

            setNumber(mCNV_H_L, mCNV_H_R, hours);

            setNumber(mCNV_M_L, mCNV_M_R, minutes);

            setNumber(mCNV_S_L, mCNV_S_R, seconds);
        }

        public void setDays(ClockNumberView left, ClockNumberView middle, ClockNumberView right)
        {
            mCNV_D_L = left;
            mCNV_D_M = middle;
            mCNV_D_R = right;
        }

        public void setHours(ClockNumberView left, ClockNumberView right)
        {
            mCNV_H_L = left;
            mCNV_H_R = right;
        }

        public void setMinutes(ClockNumberView left, ClockNumberView right)
        {
            mCNV_M_L = left;
            mCNV_M_R = right;
        }

        public void setSeconds(ClockNumberView left, ClockNumberView right)
        {
            mCNV_S_L = left;
            mCNV_S_R = right;
        }

        /**
         * Writes the tens digit to left and the units digit to right, so 7 shows as 0 and 7.
         * Nothing happens unless both views were set.
         */
        private static void setNumber(ClockNumberView left, ClockNumberView right, int number)
        {
            if (left != null && right != null)
            {
                left.setNumber(number / 10 % 10);
                right.setNumber(number % 10);
            }
        }

        /**
         * Example: 123 days gives 1, 2 and 3 with left visible. 45 gives a hundreds digit of 0, so
         * left becomes GONE while middle and right show 4 and 5. Counts of 1000 or more wrap,
         * because the hundreds digit is taken modulo 10.
         */
        private static void setNumber(ClockNumberView left, ClockNumberView middle, ClockNumberView right, int number)
        {
            if (left != null && middle != null && right != null)
            {
                int hundred = number / 100 % 10;

                if (hundred > 0)
                {
                    left.setVisibility(VISIBLE);

                    left.setNumber(hundred);
                }
                else
                {
                    left.setVisibility(GONE);
                }

                middle.setNumber(number / 10 % 10);

                right.setNumber(number % 10);
            }
        }
    }

    /**
     * Two-digit variant. A day count above 99 shows only its last two digits, so 123 shows 2 and
     * 3.
     */
    public static class ClockCountDownTimer extends ClockCountDownTimer_Base
    {
        private ClockNumberView mCNV_D_L, mCNV_D_R;

        private ClockNumberView mCNV_H_L, mCNV_H_R;

        private ClockNumberView mCNV_M_L, mCNV_M_R;

        private ClockNumberView mCNV_S_L, mCNV_S_R;

        public ClockCountDownTimer(long endTime)
        {
            super(endTime);
        }

        @Override
        protected void setTime(long millisUntilFinished)
        {
            long allSeconds = millisUntilFinished / 1000;
            long allMinutes = allSeconds / 60;
            long allHours = allMinutes / 60;

            int days = (int) (allHours / 24);
            int hours = (int) (allHours % 24);
            int minutes = (int) (allMinutes % 60);
            int seconds = (int) (allSeconds % 60);

            setNumber(mCNV_D_L, mCNV_D_R, days);

            setNumber(mCNV_H_L, mCNV_H_R, hours);

            setNumber(mCNV_M_L, mCNV_M_R, minutes);

            setNumber(mCNV_S_L, mCNV_S_R, seconds);
        }

        public void setDays(ClockNumberView left, ClockNumberView right)
        {
            mCNV_D_L = left;
            mCNV_D_R = right;
        }

        public void setHours(ClockNumberView left, ClockNumberView right)
        {
            mCNV_H_L = left;
            mCNV_H_R = right;
        }

        public void setMinutes(ClockNumberView left, ClockNumberView right)
        {
            mCNV_M_L = left;
            mCNV_M_R = right;
        }

        public void setSeconds(ClockNumberView left, ClockNumberView right)
        {
            mCNV_S_L = left;
            mCNV_S_R = right;
        }

        private static void setNumber(ClockNumberView left, ClockNumberView right, int number)
        {
            if (left != null && right != null)
            {
                left.setNumber(number / 10 % 10);

                right.setNumber(number % 10);
            }
        }
    }

    /**
     * Base countdown that ticks every 1000 ms toward an absolute wall-clock end time and routes
     * each tick to setTime. The caller must still call start(), because the constructor only fixes
     * the duration.
     */
    private abstract static class ClockCountDownTimer_Base extends CountDownTimer
    {
        private OnCompletedListener mOnCompletedListener;
        private long mDelay;

        /**
         * While false, ticks are dropped and a finish is parked in STATE_FINISHED until
         * setResumed(true).
         */
        private boolean mResumed;

        private int mState;

        /**
         * STATE_START while counting, STATE_FINISHED when the timer ended while paused, and
         * STATE_COMPLETED once zero has been shown and the listener notified.
         */
        protected static final int STATE_START = 0, STATE_FINISHED = 1, STATE_COMPLETED = 2;

        public ClockCountDownTimer_Base(long endTime)
        {
            // The duration is measured at construction, so any delay before start() moves the
            // actual end past endTime by the same amount. An endTime already past gives a zero or
            // negative duration.
            super((endTime - System.currentTimeMillis()), 1000);
            mResumed = true;
            mState = STATE_START;
            // -1 means the listener is called synchronously; see notifyOnCompletedListener.
            mDelay = -1;
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            trySetTime(millisUntilFinished);
        }

        @Override
        public void onFinish()
        {
            // A final setTime(0) makes the display end at zero whatever the last tick showed. If
            // paused, completion waits for setResumed(true).
            mState = STATE_FINISHED;

            if (mResumed)
            {
                mState = STATE_COMPLETED;

                trySetTime(0);

                notifyOnCompletedListener();
            }
        }

        /**
         * Replaces any earlier listener. Set it before the timer finishes, because a finish with
         * no listener notifies nobody and is not repeated.
         */
        public final void setOnCompletedListener(OnCompletedListener onCompletedListener, long delay)
        {
            mDelay = delay;
            mOnCompletedListener = onCompletedListener;
        }

        /**
         * Resuming only matters when the timer already finished while paused; it then completes
         * once. Resuming mid-count does not repaint at once, so the display catches up on the next
         * tick, up to a second later.
         */
        public final void setResumed(boolean resumed)
        {
            if (mResumed != resumed)
            {
                mResumed = resumed;

                if (mResumed && mState == STATE_FINISHED)
                {
                    mState = STATE_COMPLETED;

                    trySetTime(0);

                    notifyOnCompletedListener();
                }
            }
        }

        private void notifyOnCompletedListener()
        {
            if (mOnCompletedListener != null)
            {
                // A negative delay calls the listener at once. Zero or more posts the call after
                // at least 600 ms, so 0 becomes 600 and 1000 stays 1000.
                if (mDelay < 0)
                {
                    mOnCompletedListener.onCompleted();
                }
                else
                {
                    // new Handler() binds to the looper of the thread running this code, so that
                    // thread must have one.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mOnCompletedListener.onCompleted();
                        }
                    }, Math.max(mDelay, 600L));
                }
            }
        }

        private void trySetTime(long millisUntilFinished)
        {
            if (mResumed)
            {
                setTime(millisUntilFinished);
            }
        }

        /**
         * Receives the remaining milliseconds, or 0 on completion, and is called only while
         * resumed.
         */
        protected abstract void setTime(long millisUntilFinished);
    }

    public static interface OnCompletedListener
    {
        void onCompleted();
    }

    public ClockNumberView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mLayouted = false;

        mInitialized = false;

        mAnimationStarted = false;

        mCurrNumber = -1;
    }

    /**
     * Accepts 0 to 9 only and ignores a repeat of the digit already shown.
     */
    public void setNumber(int number)
    {
        if (number < 0 || number > 9)
        {
            throw new IllegalArgumentException("Number must be 0 to 9.");
        }

        if (mCurrNumber != number)
        {
            if (mNumber_Top == null)
            {
                mNumber_Top = (ImageView) findViewById(R.id.number_top);
            }

            if (mNumber_Bottom == null)
            {
                mNumber_Bottom = (ImageView) findViewById(R.id.number_bottom);
            }

            if (mOverlay_Top == null)
            {
                mOverlay_Top = (ImageView) findViewById(R.id.overlay_top);
            }

            if (mBackground_Bottom == null)
            {
                mBackground_Bottom = (ImageView) findViewById(R.id.background_bottom);
            }

            // Flips only when an old digit exists, layout has run so child sizes are known, and no
            // flip is pending or running. The work is posted to the view's message queue.
            if (mCurrNumber >= 0 && mLayouted && !mAnimationStarted)
            {
                mAnimationStarted = true;

                final int lastNumber = mCurrNumber;

                // Both digits are captured in finals because mCurrNumber can change before the
                // runnable runs.
                final int currNumber = mCurrNumber = number;

                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The animations are built once, lazily, because their pivots depend on
                        // the measured child sizes.
                        if (!mInitialized)
                        {
                            initialize();
                        }

                        showAnimation(lastNumber, currNumber);
                    }
                });
            }
            else
            {
                // Static path, used for the first digit, before layout, or when a new digit
                // arrives while a flip is underway. In that last case the flip is cancelled and
                // the view snaps to the new digit.
                mCurrNumber = number;

                if (mAnimationStarted)
                {
                    mOverlay_Top.clearAnimation();

                    mNumber_Bottom.clearAnimation();

                    mAnimationStarted = false;
                }

                // Resting state: both halves of the new digit are visible. The overlay and
                // background are hidden but preloaded with the same digit.
                mNumber_Top.setVisibility(VISIBLE);

                mNumber_Bottom.setVisibility(VISIBLE);

                mOverlay_Top.setVisibility(INVISIBLE);

                mBackground_Bottom.setVisibility(INVISIBLE);

                mNumber_Top.setImageResource(NUMBER_RES_TOP[mCurrNumber]);

                mNumber_Bottom.setImageResource(NUMBER_RES_BOTTOM[mCurrNumber]);

                mOverlay_Top.setImageResource(NUMBER_RES_TOP[mCurrNumber]);

                mBackground_Bottom.setImageResource(NUMBER_RES_BOTTOM[mCurrNumber]);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // From here on, setNumber may flip, because child sizes are available.
        mLayouted = true;
    }

    /**
     * Builds the two chained rotations. offset is half the vertical space the two halves leave
     * free. For example, a height of 100 with halves of 48 each gives an offset of 2, which puts
     * the top pivot at y 50 and the bottom pivot at y -2, each in its own half's coordinates.
     */
    private void initialize()
    {
        mInitialized = true;

        int nWT = mNumber_Top.getWidth();

        int nHT = mNumber_Top.getHeight();

        int nWB = mNumber_Bottom.getWidth();

        int nHB = mNumber_Bottom.getHeight();

        float offset = ((float) (getHeight() - nHT - nHB) / 2);

        mAnimation_Top = new ClockAnimation(0, -90, nWT / 2.0f, nHT + offset);

        mAnimation_Top.setDuration(DURATION);

        mAnimation_Top.setInterpolator(new AccelerateInterpolator());

        // Chains the second half. Once the old top has turned edge-on, it is hidden and the new
        // bottom half starts turning from 90 degrees down to flat.
        mAnimation_Top.setAnimationListener(new AbstractAnimationListener()
        {

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mOverlay_Top.setVisibility(INVISIBLE);

                mNumber_Bottom.setVisibility(VISIBLE);

                mNumber_Bottom.startAnimation(mAnimation_Bottom);
            }
        });

        mAnimation_Bottom = new ClockAnimation(90, 0, nWB / 2.0f, 0 - offset);

        mAnimation_Bottom.setDuration(DURATION);

        mAnimation_Bottom.setInterpolator(new AccelerateInterpolator());

        mAnimation_Bottom.setAnimationListener(new AbstractAnimationListener()
        {

            // Ends the flip so the next setNumber can start another, and hides the old bottom half
            // that is now covered.
            @Override
            public void onAnimationEnd(Animation animation)
            {
                mAnimationStarted = false;

                mBackground_Bottom.setVisibility(INVISIBLE);
            }
        });
    }

    /**
     * The new top lies under the overlay, which shows the old top. The old bottom shows as the
     * background while the new bottom waits hidden. Only the top overlay starts turning here.
     */
    private void showAnimation(int lastNumber, int currNumber)
    {
        mNumber_Top.setVisibility(VISIBLE);

        mNumber_Bottom.setVisibility(INVISIBLE);

        mOverlay_Top.setVisibility(VISIBLE);

        mBackground_Bottom.setVisibility(VISIBLE);

        mNumber_Top.setImageResource(NUMBER_RES_TOP[currNumber]);

        mNumber_Bottom.setImageResource(NUMBER_RES_BOTTOM[currNumber]);

        mOverlay_Top.setImageResource(NUMBER_RES_TOP[lastNumber]);

        mBackground_Bottom.setImageResource(NUMBER_RES_BOTTOM[lastNumber]);

        mOverlay_Top.setVisibility(VISIBLE);

        mOverlay_Top.startAnimation(mAnimation_Top);
    }

    /**
     * Tilts a view about the horizontal line through (centerX, centerY) with a 3D camera,
     * interpolating linearly between two angles. For example, 0 to -90 at interpolatedTime 0.5
     * gives -45.
     */
    private static class ClockAnimation extends Animation
    {
        private final float mFromDegrees;
        private final float mToDegrees;
        private final float mCenterX;
        private final float mCenterY;
        private Camera mCamera;

        public ClockAnimation(float fromDegrees, float toDegrees, float centerX, float centerY)
        {
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mCenterX = centerX;
            mCenterY = centerY;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight)
        {
            super.initialize(width, height, parentWidth, parentHeight);
            // The Camera is created here because the framework calls initialize before any
            // applyTransformation.
            mCamera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            final float fromDegrees = mFromDegrees;
            float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

            final Matrix matrix = t.getMatrix();

            // save and restore keep each frame's rotation from building up in the camera.
            mCamera.save();
            mCamera.rotateX(degrees);
            mCamera.getMatrix(matrix);
            mCamera.restore();

            // Moving the pivot to the origin before the camera matrix and back after it makes the
            // turn happen about (centerX, centerY) rather than the top-left corner.
            matrix.preTranslate(-mCenterX, -mCenterY);

            matrix.postTranslate(mCenterX, mCenterY);
        }
    }
}
