/*
 * Holds the closed-caption style settings in one process-wide instance backed by a private
 * SharedPreferences file. getInstance builds it once; the inner Manager reads each stored value
 * and falls back to resource defaults that are loaded once into Default. The setters change only
 * the in-memory CC, and save writes those changes to storage. reset wipes storage and reloads the
 * defaults. CC also carries the size bounds used to map a size to one of four levels, and it can
 * be built independently from current storage through CC.getInstance.
 */
package com.garlavo.android.nfl.library.ui.cc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;

import com.garlavo.android.nfl.shaw.R;

import java.io.Serializable;

public class Configuraion {

    private static Configuraion sConfiguraion;

    /**
     * Lazy singleton: only the context from the first call is used to open preferences and read
     * defaults, and later contexts are ignored.
     */
    public static Configuraion getInstance(Context context) {
        if (sConfiguraion == null) {
            sConfiguraion = new Configuraion(context);
        }
        return sConfiguraion;
    }

    private final Manager mManager;
    private final CC mCC;

    private Configuraion(Context context) {
        mManager = new Manager(context);
        mCC = CC.newInstance(mManager);
    }

    /**
     * Persists the six editable fields. The min/max size and max opacity are not written because
     * they always come from resources.
     */
    public void save() {
        mManager.save(mCC.size, mCC.color, mCC.background, mCC.opacity, mCC.typeface, mCC.edgeStyle);
    }

    public void setSize(float size) {
        this.mCC.size = size;
    }

    public void setColor(int color) {
        this.mCC.color = color;
    }

    public void setBackground(int background) {
        this.mCC.background = background;
    }

    public void setOpacity(int opacity) {
        this.mCC.opacity = opacity;
    }

    public void setTypeface(String typeface) {
        this.mCC.typeface = typeface;
    }

    public void setEdgeStyle(int edgeStyle) {
        this.mCC.edgeStyle = edgeStyle;
    }

    /**
     * Clearing first makes every Manager getter return its resource default, so the CC goes back
     * to factory values both in memory and on disk. The final min/max size fields are not touched.
     */
    public void reset() {
        this.mManager.clear();
        this.mCC.typeface = this.mManager.getTypeface();
        this.mCC.size = this.mManager.getSize();
        this.mCC.color = this.mManager.getColor();
        this.mCC.background = this.mManager.getBackground();
        this.mCC.opacity = this.mManager.getOpacity();
        this.mCC.edgeStyle = this.mManager.getEdgeStyle();
    }

    /**
     * Returns the live object, so later setter calls and reset are visible to anyone holding it.
     */
    public CC getCC() {
        return mCC;
    }

    /**
     * sDefault is static, so resource defaults are read from the first Manager's context and
     * shared by all later Managers, including those made by CC.getInstance.
     */
    private static class Manager {

        private final SharedPreferences mSharedPreferences;
        private static Default sDefault;

        private Manager(Context context) {
            mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            if (sDefault == null) sDefault = new Default(context);
        }

        public void clear() {
            mSharedPreferences.edit().clear().commit();
        }

        public void save(float size, int color, int background, int opacity, String typeface, int edgeStyle) {

            // The same editor is reused and each put is committed right away, so save performs six
            // synchronous commits instead of one.
            SharedPreferences.Editor editor = mSharedPreferences.edit();

            editor.putFloat(KEY_SIZE, size).commit();
            editor.putInt(KEY_COLOR, color).commit();
            editor.putInt(KEY_BACKGROUND, background).commit();
            editor.putInt(KEY_OPACITY, opacity).commit();
            editor.putString(KEY_FONT_TYPE, typeface).commit();
            editor.putInt(KEY_EDGE, edgeStyle).commit();
        }

        /**
         * Size is stored as a float, while its resource default is an int that is widened here.
         */
        public final float getSize() {
            return mSharedPreferences.getFloat(KEY_SIZE, sDefault.size);
        }

        public final int getColor() {
            return mSharedPreferences.getInt(KEY_COLOR, sDefault.color);
        }

        public final int getBackground() {
            return mSharedPreferences.getInt(KEY_BACKGROUND, sDefault.background);
        }

        public final int getOpacity() {
            return mSharedPreferences.getInt(KEY_OPACITY, sDefault.opacity);
        }

        public final String getTypeface() {
            return mSharedPreferences.getString(KEY_FONT_TYPE, sDefault.font);
        }

        /**
         * These bounds come only from resources and have no stored key, so reset and save never
         * change them.
         */
        public final int getMinSize() {
            return sDefault.minSize;
        }

        public final int getMaxSize() {
            return sDefault.maxSize;
        }

        public final int getMaxOpacity() {
            return sDefault.maxOpacity;
        }

        public final int getEdgeStyle() {
            return mSharedPreferences.getInt(KEY_EDGE, sDefault.edgeStyle);
        }

        /**
         * Resource-backed defaults used by every Manager getter when a key is absent.
         */
        private class Default {

            private final String font;
            private final int size;
            private final int minSize;
            private final int maxSize;
            private final int color;
            private final int background;
            private final int opacity;
            private final int maxOpacity;
            private final int edgeStyle;

            private Default(Context context) {
                Resources resources = context.getResources();
                font = resources.getString(R.string.cc_default_font);

                size = resources.getInteger(R.integer.cc_default_txt_size);

                minSize = resources.getInteger(R.integer.cc_size_small);
                maxSize = resources.getInteger(R.integer.cc_size_x_large);

                color = resources.getInteger(R.color.cc_default_txt_color);
                background = resources.getInteger(R.color.cc_default_txt_backgroud);

                opacity = resources.getInteger(R.integer.cc_default_opacity);
                maxOpacity = resources.getInteger(R.integer.cc_opacity_max);

                edgeStyle = resources.getInteger(R.integer.cc_default_txt_edge_style);
            }

        }

        private static final String KEY_SIZE = "cc_size";

        private static final String KEY_COLOR = "cc_color";
        private static final String KEY_BACKGROUND = "cc_background";

        private static final String KEY_OPACITY = "cc_opacity";

        private static final String KEY_FONT_TYPE = "cc_font_typeface";

        private static final String KEY_EDGE = "cc_edge";

    }

    /**
     * Snapshot of one caption style. Its mutable fields hold the editable values, and its final
     * fields hold the fixed size bounds used by getLevel.
     */
    public static class CC implements Serializable {

        public static final int LEVEL_SMALL = 1;
        public static final int LEVEL_NORMAL = 2;
        public static final int LEVEL_LARGE = 3;
        public static final int LEVEL_X_LARGE = 4;

        public String typeface;

        public float size;
        public final float minSize;
        public final float maxSize;

        public int color;
        public int background;
        public int opacity;

        public int edgeStyle;

        public int maxOpacity;

        /**
         * Builds a fresh CC from what is currently stored, separate from the singleton's CC, so
         * unsaved setter changes on the singleton are not seen here, and later edits to either one
         * do not affect the other.
         */
        public static CC getInstance(Context context) {
            Manager manager = new Manager(context);
            return new CC(manager.getTypeface(), manager.getSize(), manager.getColor(), manager.getBackground(), manager.getOpacity(), manager.getMinSize(), manager.getMaxSize(), manager.getMaxOpacity(), manager.getEdgeStyle());
        }

        private static CC newInstance(Manager manager) {
            return new CC(manager.getTypeface(), manager.getSize(), manager.getColor(), manager.getBackground(), manager.getOpacity(), manager.getMinSize(), manager.getMaxSize(), manager.getMaxOpacity(), manager.getEdgeStyle());
        }

        /**
         * The int bounds are stored as floats, so the quarter calculations in getLevel use float
         * division and are not truncated.
         */
        private CC(String typeface, float size, int color, int background, int opacity, int minSize, int maxSize, int maxOpacity, int edgeStyle) {
            this.typeface = typeface;
            this.size = size;
            this.color = color;
            this.background = background;
            this.opacity = opacity;
            this.minSize = minSize;
            this.maxSize = maxSize;
            this.maxOpacity = maxOpacity;
            this.edgeStyle = edgeStyle;
        }

        /**
         * Replaces the alpha and keeps red, green and blue; for example, argb(128, 0xFFFF0000)
         * yields 0x80FF0000.
         */
        public static int argb(int alpha, int color) {
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }

        public int getColor() {
            return argb(opacity, color);
        }

        public int getBackground() {
            return argb(opacity, background);
        }

        /**
         * Splits [minSize, maxSize] into quarters. With min 10 and max 30, a quarter is 5: sizes
         * below 15 are small, 15 up to 20 normal, 20 up to 25 large, and 25 and above extra large.
         * Sizes outside the bounds fall into the first or last level. Only NaN fails every
         * comparison and gives 0.
         */
        public int getLevel() {
            int progress;
            if (size < minSize + (maxSize - minSize) / 4) {
                progress = LEVEL_SMALL;
            } else if (size >= minSize + (maxSize - minSize) / 4 && size < minSize + (maxSize - minSize) / 2) {
                progress = LEVEL_NORMAL;
            } else if (size >= minSize + (maxSize - minSize) / 2 && size < minSize + ((maxSize - minSize) / 4) * 3) {
                progress = LEVEL_LARGE;
            } else if (size >= minSize + ((maxSize - minSize) / 4) * 3) {
                progress = LEVEL_X_LARGE;
            } else {
                progress = 0;
            }
            return progress;
        }

        private static final long serialVersionUID = -8210594714065983847L;

    }

    public static final String KEY = "arguments";

    private static final String SP_NAME = "ClosedCaptionConfiguraion";

}
