/*
 * Makes a target view fill its window and puts everything back afterwards. Entering full screen
 * first hides the system bars or sets the window's full-screen flag, and may switch the requested
 * orientation. It then climbs from the target through its parents until it reaches the root. On
 * that climb it stretches each view to MATCH_PARENT, zeroes margins (and padding above the
 * target), sets every sibling to GONE and notifies views that implement FullScreenObserver. Each
 * change is recorded in a FullscreenToken, whose presence is the full-screen state; quitting
 * replays that record backwards and discards it. The host should forward focus and screen-on
 * events so the bars are hidden again while full screen.
 */
package com.garlavo.media.control.assist;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import com.garlavo.media.control.compat.SystemUiCompat;
import com.garlavo.media.control.compat.SystemUiCompat.OnSystemUiVisibilityChangeListenerCompat;

import java.util.LinkedList;

public final class FullScreenManager {

    /**
     * Any view on the climb, target or ancestor, that implements this gets true on entry and false
     * on exit.
     */
    public interface FullScreenObserver {
        public void onFullScreenChanged(boolean fullscreen);
    }

    /**
     * Orientation requested while full screen; SCREEN_ORIENTATION_UNSPECIFIED means the
     * orientation is left alone.
     */
    private int mFullScreenOrientation;
    /**
     * True only when it was asked for and SystemUiCompat reports support.
     */
    private boolean mUpdateSystemUi;
    private final View mTarget;
    /**
     * The climb stops at a view whose parent is this one; when null, it runs until a parent is not
     * a ViewGroup.
     */
    private final View mRoot;
    /**
     * May be null, in which case updateScreen skips all window and orientation work.
     */
    private final Activity mActivity;

    /**
     * Non-null exactly while full screen; it holds everything needed to undo the changes.
     */
    private FullscreenToken mFullscreenToken;
    /**
     * Cached so that enabling the mode again reuses the same listener instance.
     */
    private OnSystemUiVisibilityChangeListenerCompat mOnSystemUiVisibilityChangeListener;

    private FullScreenManager(Builder v) {
        mFullScreenOrientation = v.fullScreenOrientation;
        mTarget = v.target;
        mRoot = v.root;
        mActivity = v.activity;
        setUpdateSystemUi(v.updateSystemUi);
    }

    /**
     * When enabled, installs a listener that hides the bars again whenever they reappear during
     * full screen; when disabled, passes null to clear the listener. Switching this during full
     * screen does not confuse the exit, because the token remembers which route was taken on
     * entry.
     */
    public void setUpdateSystemUi(boolean updateSystemUi){
        updateSystemUi = updateSystemUi && SystemUiCompat.isSystemUiSupported();
        mUpdateSystemUi = updateSystemUi;
        OnSystemUiVisibilityChangeListenerCompat listener = null;
        if(updateSystemUi){
            listener = mOnSystemUiVisibilityChangeListener;
            if(listener == null){
                listener = new OnSystemUiVisibilityChangeListenerCompat() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Only reacts when every visibility flag is cleared, meaning the bars are
                        // fully back.
                        if(visibility == View.SYSTEM_UI_FLAG_VISIBLE){
                            requestHideSystemUi();
                        }
                    }
                };
                mOnSystemUiVisibilityChangeListener = listener;
            }
        }
        SystemUiCompat.setOnSystemUiVisibilityChangeListener(mTarget, listener);
    }

    public void setFullScreenOrientation(int requestedOrientation) {
        mFullScreenOrientation = requestedOrientation;
    }

    /**
     * The caller must forward this so the bars are hidden again after the screen turns on during
     * full screen.
     */
    public void onScreenStateChanged(boolean screenOn) {
        if (screenOn) {
            requestHideSystemUi();
        }
    }

    /**
     * Same as onScreenStateChanged, but for regaining window focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            requestHideSystemUi();
        }
    }

    public boolean isFullScreen(){
        return mFullscreenToken != null;
    }

    /**
     * Does nothing when the state already matches, so repeated calls never stack tokens or save
     * the altered layout as the original.
     */
    public void setFullScreen(boolean value){
        if(value != isFullScreen()){
            if(value){
                openFullScreen();
            }else{
                quitFullScreen();
            }
        }
    }

    /**
     * Hides the bars only in system-UI mode and only while a token exists.
     */
    private void requestHideSystemUi() {
        if (mUpdateSystemUi && isFullScreen()) {
            SystemUiCompat.hideSystemUi(mTarget);
        }
    }

    /**
     * The token must exist before updateScreen, which writes into it. The target itself keeps its
     * padding because processPadding is false for it.
     */
    private void openFullScreen() {
        if (mFullscreenToken != null) {
            mFullscreenToken.destroy();
        } else {
            mFullscreenToken = new FullscreenToken();
        }
        updateScreen(true);
        openFullScreen(mTarget, false);
    }

    /**
     * Order of exit: window and orientation first, then observers get false, then sizes, margins
     * and padding, and finally sibling visibility.
     */
    private void quitFullScreen() {
        FullscreenToken token = mFullscreenToken;
        if (token != null) {
            updateScreen(false);
            if (token.observerTokens != null) {
                for (FullScreenObserverToken fullscreenableToken : token.observerTokens) {
                    fullscreenableToken.observer.onFullScreenChanged(false);
                }
            }
            if (token.layoutTokens != null) {
                for (LayoutToken layoutToken : token.layoutTokens) {
                    // Padding is written back for every recorded view; a LayoutToken built without
                    // processPadding captured the current padding, so this call leaves it
                    // unchanged.
                    layoutToken.view.setPadding(layoutToken.leftPadding,
                            layoutToken.topPadding,
                            layoutToken.rightPadding,
                            layoutToken.bottomPadding);
                    ViewGroup.LayoutParams layoutParams = layoutToken.view.getLayoutParams();
                    if (layoutParams != null) {
                        // Width and height are written back even when only margins changed; the
                        // token's MATCH_PARENT defaults equal what processSize leaves in place.
                        layoutParams.width = layoutToken.width;
                        layoutParams.height = layoutToken.height;
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutParams;
                            // Margins default to 0 in the token, which matches the case where
                            // processMargin found all four already zero.
                            mlp.topMargin = layoutToken.topMargin;
                            mlp.leftMargin = layoutToken.leftMargin;
                            mlp.rightMargin = layoutToken.rightMargin;
                            mlp.bottomMargin = layoutToken.bottomMargin;
                        }
                    }
                }
            }
            if (token.visibleTokens != null) {
                // Siblings that were GONE before entry were never recorded, so they stay GONE.
                for (View view : token.visibleTokens) {
                    view.setVisibility(View.VISIBLE);
                }
            }
            if (token.invisibleTokens != null) {
                for (View view : token.invisibleTokens) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
            // Dropping the token makes isFullScreen false again.
            token.destroy();
            mFullscreenToken = null;
        }
    }

    /**
     * Recursive climb. Example: target T sits in FrameLayout F, F in LinearLayout L, and L's
     * parent is the root. T is processed, F's other children become GONE, then F is processed with
     * padding, L's other children become GONE, and L is processed. L's parent is the root, so
     * L.requestLayout() is called and the climb ends; the root's other children are untouched.
     */
    private void openFullScreen(View view, boolean processPadding) {
        if (view != null) {
            FullscreenToken token = mFullscreenToken;
            // Widening to Object lets the interface check run on any view.
            final Object me = view;
            if (me instanceof FullScreenObserver) {
                FullScreenObserverToken fullScreenObserverToken = new FullScreenObserverToken((FullScreenObserver) me);
                // Notified immediately and recorded, so the matching false arrives on exit.
                fullScreenObserverToken.observer.onFullScreenChanged(true);
                if (token.observerTokens == null) {
                    token.observerTokens = new LinkedList<FullScreenObserverToken>();
                }
                token.observerTokens.add(fullScreenObserverToken);
            }
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                // Each process step creates a LayoutToken only if it changes something, so views
                // needing no change are not recorded.
                LayoutToken layoutToken = processSize(view, layoutParams, null);
                layoutToken = processMargin(view, layoutParams, layoutToken);
                if (processPadding) {
                    layoutToken = processPadding(view, layoutToken);
                }
                if (layoutToken != null) {
                    if (token.layoutTokens == null) {
                        token.layoutTokens = new LinkedList<LayoutToken>();
                    }
                    token.layoutTokens.add(layoutToken);
                }
            }
            ViewParent parent = view.getParent();
            // A parent that is not a ViewGroup, such as the top of the hierarchy, also ends the
            // climb.
            if (parent != mRoot && parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = viewGroup.getChildAt(i);
                    if (v != view) {
                        switch (v.getVisibility()) {
                            case View.VISIBLE:
                                // Both VISIBLE and INVISIBLE siblings become GONE so they give up
                                // their space; they are kept in separate lists so exit restores
                                // the exact previous state.
                                v.setVisibility(View.GONE);
                                if (token.visibleTokens == null) {
                                    token.visibleTokens = new LinkedList<View>();
                                }
                                token.visibleTokens.add(v);
                                break;

                            case View.INVISIBLE:
                                v.setVisibility(View.GONE);
                                if (token.invisibleTokens == null) {
                                    token.invisibleTokens = new LinkedList<View>();
                                }
                                token.invisibleTokens.add(v);
                                break;

                            case View.GONE:
                            default:
                                //no impl
                        }
                    }
                }
                openFullScreen(viewGroup, true);
            } else {
                // One layout request at the top of the climb applies all the changed parameters
                // below it.
                view.requestLayout();
            }
        }
    }

    /**
     * Entry picks one route: hiding the system UI or setting FLAG_FULLSCREEN. It notes which one
     * in the token. Exit undoes whichever route the token records, not the current
     * mUpdateSystemUi. Both branches expect mFullscreenToken to be non-null.
     */
    private void updateScreen(boolean fullScreen) {
        Activity activity = mActivity;
        if (activity != null) {
            if (fullScreen) {
                if (mUpdateSystemUi) {
                    mFullscreenToken.updateSystemUiToken = true;
                    SystemUiCompat.hideSystemUi(mTarget);
                } else {
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams p = window.getAttributes();
                    p.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    window.setAttributes(p);
                }
                int screenOrientation = mFullScreenOrientation;
                if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    final int currOrientation = activity.getRequestedOrientation();
                    // Saved even when it already matches, so a value is always there to restore.
                    mFullscreenToken.screenOrientationToken = Integer.valueOf(currOrientation);
                    if (currOrientation != screenOrientation) {
                        activity.setRequestedOrientation(screenOrientation);
                    }
                }
            } else {
                if (mFullscreenToken.updateSystemUiToken) {
                    SystemUiCompat.showSystemUi(mTarget);
                } else {
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams p = window.getAttributes();
                    p.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    window.setAttributes(p);
                }

                // Null when entry left orientation alone because it was UNSPECIFIED; then nothing
                // is restored.
                Integer screenOrientation = mFullscreenToken.screenOrientationToken;
                if (screenOrientation != null) {
                    // Skips the call when the activity already requests the saved orientation.
                    if (screenOrientation.intValue() != activity.getRequestedOrientation()) {
                        activity.setRequestedOrientation(screenOrientation);
                    }
                }
            }
        }
    }

    /**
     * Example: width 200 and height MATCH_PARENT gives a token with width 200 and height
     * MATCH_PARENT, and both are then set to MATCH_PARENT. When both are already MATCH_PARENT, the
     * incoming token is returned untouched, possibly null.
     */
    private LayoutToken processSize(final View view, ViewGroup.LayoutParams lp, LayoutToken layoutToken) {
        int layoutWidth = lp.width;
        int layoutHeight = lp.height;
        if (layoutWidth != ViewGroup.LayoutParams.MATCH_PARENT || layoutHeight != ViewGroup.LayoutParams.MATCH_PARENT) {
            if (layoutToken == null) {
                layoutToken = new LayoutToken(view);
            }
            layoutToken.width = layoutWidth;
            layoutToken.height = layoutHeight;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return layoutToken;
    }

    /**
     * Acts only on MarginLayoutParams with at least one nonzero margin; it then saves all four
     * margins and zeroes them.
     */
    private static LayoutToken processMargin(final View view, ViewGroup.LayoutParams lp, LayoutToken layoutToken) {
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            if (mlp.topMargin != 0 || mlp.leftMargin != 0 || mlp.rightMargin != 0 || mlp.bottomMargin != 0) {
                if (layoutToken == null) {
                    layoutToken = new LayoutToken(view);
                }
                layoutToken.topMargin = mlp.topMargin;
                layoutToken.leftMargin = mlp.leftMargin;
                layoutToken.rightMargin = mlp.rightMargin;
                layoutToken.bottomMargin = mlp.bottomMargin;
                mlp.topMargin = 0;
                mlp.leftMargin = 0;
                mlp.rightMargin = 0;
                mlp.bottomMargin = 0;
            }
        }
        return layoutToken;
    }

    /**
     * Used only for ancestors; saves and zeroes padding when any side is nonzero.
     */
    private static LayoutToken processPadding(final View view, LayoutToken layoutToken) {
        final int tP = view.getPaddingTop();
        final int lP = view.getPaddingLeft();
        final int rP = view.getPaddingRight();
        final int bP = view.getPaddingBottom();
        if ((tP != 0 || lP != 0 || rP != 0 || bP != 0)) {
            if (layoutToken == null) {
                layoutToken = new LayoutToken(view);
            }
            layoutToken.topPadding = tP;
            layoutToken.leftPadding = lP;
            layoutToken.rightPadding = rP;
            layoutToken.bottomPadding = bP;
            view.setPadding(0, 0, 0, 0);
        }
        return layoutToken;
    }

    private final static class FullscreenToken {

        /**
         * True if entry hid the system UI, false if it set the window flag.
         */
        private boolean updateSystemUiToken;

        private Integer screenOrientationToken;

        /**
         * Each list stays null until the first entry is added to it.
         */
        private LinkedList<LayoutToken> layoutTokens;

        private LinkedList<View> visibleTokens;

        private LinkedList<View> invisibleTokens;

        private LinkedList<FullScreenObserverToken> observerTokens;

        private FullscreenToken() {
            super();
        }

        /**
         * Clears the recorded changes; updateSystemUiToken is not reset here.
         */
        private void destroy() {
            screenOrientationToken = null;
            layoutTokens = null;
            visibleTokens = null;
            invisibleTokens = null;
            observerTokens = null;
        }

    }

    private static class FullScreenObserverToken {
        public final FullScreenObserver observer;

        public FullScreenObserverToken(FullScreenObserver observer) {
            this.observer = observer;
        }
    }

    /**
     * The defaults stand for "no change", so restoring fields that were never set is harmless.
     */
    private static class LayoutToken {

        public final View view;

        public int width;

        public int height;

        public int topMargin;

        public int leftMargin;

        public int rightMargin;

        public int bottomMargin;

        public int topPadding;

        public int leftPadding;

        public int rightPadding;

        public int bottomPadding;

        public LayoutToken(View view) {
            this.view = view;
            // MATCH_PARENT is also the value processSize leaves in place, so restoring it is a
            // no-op for a view whose size was not recorded.
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Padding starts as the view's own, so a view whose padding is left alone keeps it.
            topPadding = view.getPaddingTop();
            leftPadding = view.getPaddingLeft();
            rightPadding = view.getPaddingRight();
            bottomPadding = view.getPaddingBottom();
        }

    }

    /**
     * The target must be set for the manager to act; the activity is taken from the target's
     * context when it is not given.
     */
    public static final class Builder{

        /**
         * The default leaves orientation alone.
         */
        int fullScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        boolean updateSystemUi;
        Activity activity;
        View target;
        View root;

        public Builder setUpdateSystemUi(boolean updateSystemUi){
            this.updateSystemUi = updateSystemUi;
            return this;
        }

        public Builder setFullScreenOrientation(int fullScreenOrientation) {
            this.fullScreenOrientation = fullScreenOrientation;
            return this;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setRoot(View root) {
            this.root = root;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * The constructor installs or clears the system UI listener on the target straight away.
         */
        public FullScreenManager build(){
            fill();
            return new FullScreenManager(this);
        }

        private final void fill(){
            if(activity == null){
                activity = getHostActivity(target);
            }
        }

        private static Activity getHostActivity(View v){
            if(v != null){
                final Context context = v.getContext();
                // Only a context that is itself an Activity counts; anything else yields null, and
                // window and orientation changes are then skipped.
                return context instanceof Activity ? (Activity)context : null;
            }
            return null;
        }

    }

}
