/*
 * Keeps a fixed list of five caption fonts, each pairing a name with a built-in Typeface, and a
 * map from each name to its position in the list. A single instance is created on the first
 * getInatance call, and lookups by name go through the map to an index into the list.
 */
package com.garlavo.android.nfl.library.ui.cc;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;

public class ClosedCaptionFontManager {
    private static ClosedCaptionFontManager sClosedCaptionFontManager;
    private final static int TYPEFACE_COUNT = 5;
    private final ArrayList<CCFont> mFontList = new ArrayList<>(TYPEFACE_COUNT);
    private final HashMap<String, Integer> mFontIndexMap = new HashMap<>(TYPEFACE_COUNT);

    private ClosedCaptionFontManager() {
        // Each name is mapped to the list size before its font is added, which equals the index
        // the font lands at: DEFAULT is 0, through MONOSPACE at 4.
        mFontIndexMap.put("DEFAULT", mFontList.size());
        mFontList.add(new CCFont("DEFAULT", Typeface.DEFAULT));

        mFontIndexMap.put("DEFAULT_BOLD", mFontList.size());
        mFontList.add(new CCFont("DEFAULT_BOLD", Typeface.DEFAULT_BOLD));

        mFontIndexMap.put("SANS_SERIF", mFontList.size());
        mFontList.add(new CCFont("SANS_SERIF", Typeface.SANS_SERIF));

        mFontIndexMap.put("SERIF", mFontList.size());
        mFontList.add(new CCFont("SERIF", Typeface.SERIF));

        mFontIndexMap.put("MONOSPACE", mFontList.size());
        mFontList.add(new CCFont("MONOSPACE", Typeface.MONOSPACE));
    }

    public static ClosedCaptionFontManager getInatance(){
        if (sClosedCaptionFontManager == null) {
            sClosedCaptionFontManager = new ClosedCaptionFontManager();
        }

        return sClosedCaptionFontManager;
    }

    /**
     * Returns the internal list itself, so a caller's changes affect every user of the instance.
     */
    public ArrayList<CCFont> getTypeface() {
        return mFontList;
    }

    public Typeface getTypefaceByName(String name) {
        int position = getTypefaceIndex(name);
        return position >= 0 ? mFontList.get(position).typeface : null;
    }

    /**
     * Names match case-sensitively; an unknown or null name gives -1, which getTypefaceByName
     * turns into null.
     */
    public int getTypefaceIndex(String name) {
        Integer position = mFontIndexMap.get(name);
        return position != null ? position : -1;
    }

    public static class CCFont {
        public final String name;
        public final Typeface typeface;

        private CCFont(String n, Typeface tf) {
            name = n;
            typeface = tf;
        }
    }
}
