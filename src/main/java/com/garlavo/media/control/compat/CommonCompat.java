package com.garlavo.media.control.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

/**
 * The View compatible in API level 1 to API level 17.
 */
@SuppressLint("InlinedApi")
public class CommonCompat {
    /**
     * Not final and not compile-time constants: the static block below assigns them, so they
     * cannot be used as switch case labels.
     */
    public static int LAYER_TYPE_NONE;
    public static int LAYER_TYPE_SOFTWARE;
    public static int LAYER_TYPE_HARDWARE;

    private CommonCompat() {

    }

    /**
     * Returns the View's specified layer type.
     *
     * @param view the compat view
     * @return Either LAYER_TYPE_NONE, LAYER_TYPE_SOFTWARE or LAYER_TYPE_HARDWARE.
     */
    public static int getLayerType(View view) {
        return IMPL.getLayerType(view);
    }

    /**
     * Sets the paint used to render the layer.
     *
     * @param view  the compat view
     * @param paint The paint used to compose the layer.
     */
    public static void setLayerPaint(View view, Paint paint) {
        IMPL.setLayerPaint(view, paint);
    }

    /**
     * Specifies the type of layer backing the compat View.
     *
     * @param view  the compat view
     * @param layerType The type of layer to use with this compat
     *                  One of {@link #LAYER_TYPE_NONE}, {@link #LAYER_TYPE_SOFTWARE} or
     *                  {@link #LAYER_TYPE_HARDWARE}.
     * @param paint     The paint used to compose the layer. This argument is optional
     *                  and can be null. It is ignored when the layer type is
     *                  {@link #LAYER_TYPE_NONE}
     */
    public static void setLayerType(View view, int layerType, Paint paint) {
        IMPL.setLayerType(view, layerType, paint);
    }

    interface CommonCompatImpl {
        int getLayerType(View view);

        void setLayerPaint(View view, Paint paint);

        void setLayerType(View view, int layerType, Paint paint);
    }

    /**
     * Chosen once at class load from the running SDK level. Every public method delegates here.
     */
    static CommonCompatImpl IMPL;

    static {
        // Checks run from newest to oldest API. Testing HONEYCOMB first would also match API 17+
        // devices and skip the JBMR1 implementation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            IMPL = new JBMR1ViewCompatImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            IMPL = new HCCommonCompatImpl();
        } else {
            IMPL = new BaseCommonCompatImpl();
        }
    }

    static {
        // Below API 11 the View layer constants do not exist, so fixed values stand in for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            LAYER_TYPE_NONE = View.LAYER_TYPE_NONE;
            LAYER_TYPE_SOFTWARE = View.LAYER_TYPE_SOFTWARE;
            LAYER_TYPE_HARDWARE = View.LAYER_TYPE_HARDWARE;
        } else {
            LAYER_TYPE_NONE = 0;
            LAYER_TYPE_SOFTWARE = 1;
            LAYER_TYPE_HARDWARE = 2;
        }
    }

    /**
     * API 17 and up has View.setLayerPaint. Layer type handling is inherited.
     */
    @TargetApi(17)
    static class JBMR1ViewCompatImpl extends HCCommonCompatImpl {
        @Override
        public void setLayerPaint(View view, Paint paint) {
            view.setLayerPaint(paint);
        }
    }

    @TargetApi(11)
    static class HCCommonCompatImpl implements CommonCompatImpl {
        @Override
        public int getLayerType(View view) {
            return view.getLayerType();
        }

        @Override
        public void setLayerPaint(View view, Paint paint) {
            // Before API 17 there is no setLayerPaint, so the current layer type is re-applied
            // with the new paint. The view is then invalidated so the layer redraws with it.
            setLayerType(view, getLayerType(view), paint);
            view.invalidate();
        }

        @Override
        public void setLayerType(View view, int layerType, Paint paint) {
            view.setLayerType(layerType, paint);
        }
    }

    /**
     * Pre-Honeycomb views have no layers: the type always reads as NONE and both setters do
     * nothing.
     */
    static class BaseCommonCompatImpl implements CommonCompatImpl {
        @Override
        public int getLayerType(View view) {
            return LAYER_TYPE_NONE;
        }

        @Override
        public void setLayerPaint(View view, Paint paint) {

        }

        @Override
        public void setLayerType(View view, int layerType, Paint paint) {

        }
    }
}
