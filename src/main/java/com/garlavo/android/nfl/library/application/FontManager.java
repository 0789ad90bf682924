/*
 * Loads a fixed set of bundled font files from the app's assets once and serves the resulting
 * typefaces. createInstance must run before getInstance, which throws otherwise; later
 * createInstance calls keep the first instance. The constructor builds every typeface eagerly into
 * a map keyed by file name without its extension. Each getter looks up one fixed key and returns
 * null if that key is absent.
 */
package com.garlavo.android.nfl.library.application;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {

    private static FontManager sFontManager;
    private final HashMap<String, Typeface> mFonts;


    public static void createInstance(Context context) {

        if (sFontManager == null) {
            sFontManager = new FontManager(context);
        }
    }

    public static FontManager getInstance() {

        if (sFontManager == null) {
            // Throwing here means a missing createInstance call surfaces at the first lookup
            // instead of as a null instance.
            throw new NullPointerException("please call createInstance() first.");
        }

        return sFontManager;
    }


    private static final String[] FONTS = new String[]{
            "EndzoneSans-Medium.otf",

            "EndzoneSans-Bold.otf",

            "EndzoneSans-Light.otf",

            "EndzoneSansCond-Medium.otf",

            "HelveticaNeue.otf",

            "Arial.ttf",
            "Arialbd.ttf",
    };

    private FontManager(Context context) {
        AssetManager assetManager = context.getAssets();

        // The map is sized to the font count. A name ending in neither .otf nor .ttf is skipped,
        // so a mistyped extension drops that font without an error.
        mFonts = new HashMap<String, Typeface>(FONTS.length);

        for (String font : FONTS) {

            String fontName = null;
            if (font.endsWith(".otf")) {
                // replace removes every occurrence of the extension. For example, Arialbd.ttf
                // becomes key Arialbd, which is the key getArialBold looks up.
                fontName = font.replace(".otf", "");
            } else if (font.endsWith(".ttf")) {
                fontName = font.replace(".ttf", "");
            }

            if (fontName != null) {
                mFonts.put(fontName, Typeface.createFromAsset(assetManager, font));
            }
        }
    }

    public Typeface getDefault() {

        return mFonts.get("EndzoneSans-Medium");
    }

    public Typeface getEnTypefaceLight() {

        return mFonts.get("EndzoneSans-Light");
    }

    public Typeface getEndzoneSansBold() {

        return mFonts.get("EndzoneSans-Bold");
    }

    public Typeface getEndzoneSansCondMedium() {

        return mFonts.get("EndzoneSansCond-Medium");

    }

    public Typeface getHelveticaNeue() {
        return mFonts.get("HelveticaNeue");
    }
    
    public Typeface getArial() {
        return mFonts.get("Arial");
    }
    
    public Typeface getArialBold() {
        return mFonts.get("Arialbd");
    }
}
