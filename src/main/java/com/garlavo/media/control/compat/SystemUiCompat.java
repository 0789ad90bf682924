/*
 * Shows or hides the status and navigation bars and relays system UI visibility changes, doing
 * nothing below level 19. The Activity and Window overloads reduce their argument to the window's
 * decor view through null-tolerant helpers. A null Activity or Window therefore becomes a null
 * view, which the level-19 implementation ignores. The static block picks the implementation once:
 * level 19 and above get the immersive version, and every lower level gets the no-op base.
 */
package com.garlavo.media.control.compat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

public class SystemUiCompat {

    public interface OnSystemUiVisibilityChangeListenerCompat {
        void onSystemUiVisibilityChange(int visibility);
    }

    private SystemUiCompat() {
    }

    /**
     * Returns true only for the level-19 implementation, so show, hide and listener calls take
     * effect only when this is true.
     */
    public static boolean isSystemUiSupported() {
        return IMPL.isSystemUiSupported();
    }

    public static void showSystemUi(Activity activity) {
        showSystemUi(getWindow(activity));
    }

    public static void showSystemUi(Window window) {
        showSystemUi(getDecorView(window));
    }

    public static void showSystemUi(View view) {
        IMPL.showSystemUi(view);
    }

    public static void hideSystemUi(Activity activity) {
        hideSystemUi(getWindow(activity));
    }

    public static void hideSystemUi(Window window) {
        hideSystemUi(getDecorView(window));
    }

    public static void hideSystemUi(View view) {
        IMPL.hideSystemUi(view);
    }

    public static void setOnSystemUiVisibilityChangeListener(Activity activity, OnSystemUiVisibilityChangeListenerCompat listener) {
        setOnSystemUiVisibilityChangeListener(getDecorView(activity), listener);
    }

    public static void setOnSystemUiVisibilityChangeListener(Window window, OnSystemUiVisibilityChangeListenerCompat listener) {
        setOnSystemUiVisibilityChangeListener(getDecorView(window), listener);
    }

    public static void setOnSystemUiVisibilityChangeListener(View view, OnSystemUiVisibilityChangeListenerCompat listener) {
        IMPL.setOnSystemUiVisibilityChangeListener(view, listener);
    }

    private static Window getWindow(Activity activity) {
        // A null Activity yields a null Window here instead of throwing, and getDecorView then
        // yields a null view.
        return activity != null ? activity.getWindow() : null;
    }

    private static View getDecorView(Activity activity) {
        return getDecorView(getWindow(activity));
    }

    private static View getDecorView(Window window) {
        return window != null ? window.getDecorView() : null;
    }

    interface SystemUiCompatImpl {
        boolean isSystemUiSupported();

        boolean hasPermanentMenuKey(Context context);

        void showSystemUi(View view);

        void hideSystemUi(View view);

        void setOnSystemUiVisibilityChangeListener(View view, OnSystemUiVisibilityChangeListenerCompat listener);
    }

    static SystemUiCompatImpl IMPL;

    static {
        // Levels 14 to 18 also get the no-op base; the ICS class is used only as the parent of the
        // KitKat one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IMPL = new KKSystemUiCompatImpl();
        } else {
            IMPL = new BaseSystemUiCompatImpl();
        }
    }

    @TargetApi(19)
    static class KKSystemUiCompatImpl extends ICSSystemUiCompatImpl {
        @Override
        public boolean isSystemUiSupported() {
            return true;
        }

        @Override
        public void showSystemUi(View view) {
            if (view != null) {
                // Zero clears every flag that hideSystemUi set, bringing back both bars and normal
                // layout.
                view.setSystemUiVisibility(0);
            }
        }

        @Override
        public void hideSystemUi(View view) {
            if (view != null) {
                // setSystemUiVisibility replaces the previous flags rather than adding to them.
                // The two LAYOUT flags lay content out as if the bars were absent, so it does not
                // shift when they reappear. IMMERSIVE_STICKY lets a swipe show the bars briefly
                // without clearing these flags.
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }

        @Override
        public void setOnSystemUiVisibilityChangeListener(View view, final OnSystemUiVisibilityChangeListenerCompat listener) {
            if (view != null) {
                // Each call replaces any earlier platform listener on the view. A null compat
                // listener still installs a wrapper that drops events. The visibility value is
                // passed through unchanged.
                view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (listener != null) {
                            listener.onSystemUiVisibilityChange(visibility);
                        }
                    }
                });
            }
        }
    }

    @TargetApi(14)
    static class ICSSystemUiCompatImpl extends BaseSystemUiCompatImpl {
        @Override
        public boolean hasPermanentMenuKey(Context context) {
            // Asks the ViewConfiguration for the given context whether the device has a hardware
            // menu key.
            return ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * Reports no support and ignores every call, so callers need no SDK check of their own before
     * calling the public methods.
     */
    static class BaseSystemUiCompatImpl implements SystemUiCompatImpl {
        @Override
        public boolean isSystemUiSupported() {
            return false;
        }

        @Override
        public boolean hasPermanentMenuKey(Context context) {
            return false;
        }

        @Override
        public void showSystemUi(View view) {

        }

        @Override
        public void hideSystemUi(View view) {

        }

        @Override
        public void setOnSystemUiVisibilityChangeListener(View view, OnSystemUiVisibilityChangeListenerCompat listener) {

        }
    }
}
