/*
 * Applies a saved closed-caption style to a video controller and applies single caption attributes
 * to plain TextViews. resetClosedCaption takes a Configuraion.CC and sets its typeface, colors
 * with opacity, edge style and a text ratio on the controller's caption configurator, then commits
 * them together. The text ratio comes from the style's size level multiplied by an optional
 * configured factor. The updateTxt* helpers each change one attribute of a TextView and work
 * independently of the controller.
 */
package com.garlavo.android.nfl.library.ui.cc;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.VideoClosedCaptionDrawer;
import com.garlavo.media.control.impl.CommonVideoController;

public class ClosedCaptionUtil {

	/**
	 * Per-level text ratios, multiplied by the configured base ratio; for example, LEVEL_LARGE
	 * with a ClosedCaptionRatio of "2" gives 1.05 × 2 = 2.1.
	 */
	private static final float TEXT_RATIO_EXTRA_LARGE	= 1.2f	;	
	private static final float TEXT_RATIO_LARGE 		= 1.05f	;
	private static final float TEXT_RATIO_MEDIUM 		= 0.9f	;
	private static final float TEXT_RATIO_SMALL			= 0.75f	;
	
	private static final float CC_RATIO_DEFAULT 		= 1f	;
	
	/**
	 * Does nothing if either argument is null; otherwise every setting is staged on the
	 * configurator and applied by the single commit at the end.
	 */
	public static void resetClosedCaption(CommonVideoController commonVideoController, Configuraion.CC cc){
		if(commonVideoController != null && cc != null){
			VideoClosedCaptionDrawer.CCConfigurator ccConfigurator = commonVideoController.getClosedCaptionConfigurator();
			
			ccConfigurator.setTextTypeface(ClosedCaptionFontManager.getInatance().getTypefaceByName(cc.typeface));
			// The one opacity value becomes the alpha of both text and background, and argb keeps
			// only the RGB channels of each stored color, so both layers always share the same
			// transparency.
			ccConfigurator.setTextColor(Configuraion.CC.argb(cc.opacity, cc.color));
			ccConfigurator.setBackgroundColor(Configuraion.CC.argb(cc.opacity, cc.background));
			ccConfigurator.setTextSizeMode(2);
			ccConfigurator.setTextEdge(cc.edgeStyle);
			
			ccConfigurator.setRollup(true);
			
			int level = cc.getLevel();
			// Optional configured multiplier applied to every text size level
			float baseRatio = CC_RATIO_DEFAULT;
			// An empty or missing value keeps the multiplier at 1; a non-numeric value makes
			// Float.valueOf throw NumberFormatException, which this method does not catch.
			String imageRatio = ConfigManager.getValue("ClosedCaptionRatio");
			if(imageRatio != null && imageRatio.length() != 0){
				baseRatio = Float.valueOf(imageRatio);
			}
			// getLevel returns 0 only when size matches no range, for example NaN; in that case
			// the default branch leaves whatever text ratio the configurator already had.
			switch (level) {
				case Configuraion.CC.LEVEL_SMALL:
					ccConfigurator.setTextRatio(TEXT_RATIO_SMALL * baseRatio);
					break;
				case Configuraion.CC.LEVEL_NORMAL:
					ccConfigurator.setTextRatio(TEXT_RATIO_MEDIUM * baseRatio);
					break;
				case Configuraion.CC.LEVEL_LARGE:
					ccConfigurator.setTextRatio(TEXT_RATIO_LARGE * baseRatio);
					break;
				case Configuraion.CC.LEVEL_X_LARGE:
					ccConfigurator.setTextRatio(TEXT_RATIO_EXTRA_LARGE * baseRatio);
					break;
				default:
					break;
			}
			ccConfigurator.commit();
		}
	}

    /**
     * Size is in density-independent pixels, so the system font-scale setting does not change it,
     * unlike SP units.
     */
    public static void updateTxtSize(TextView txtView, float size) {
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public static void updateTxtColor(TextView txtView, int color){
        txtView.setTextColor(color);
    }

    public static void updateTxtBackground(TextView txtView, int color){
        txtView.setBackgroundColor(color);
    }

    /**
     * A null typeface leaves the view's current typeface in place instead of resetting it.
     */
    public static void updateTxtTypeface(TextView txtView, Typeface typeface) {
        if (typeface != null) {
            txtView.setTypeface(typeface);
        }
    }

    /**
     * Codes 0–4 select none, drop shadow, outline, depressed and raised. Each case also clears the
     * other mechanism (shadow layer or paint mask filter), so switching styles never stacks the
     * previous effect. Unknown codes leave the view unchanged.
     */
    public static void updateTxtEdgeStyle(TextView txtView, int edgeStyle) {
        switch (edgeStyle) {
            case 0:
                VideoClosedCaptionDrawer.ShadowLayer.set(txtView, null);
                txtView.getPaint().setMaskFilter(null);
                break;

            case 1:
                VideoClosedCaptionDrawer.ShadowLayer.set(txtView, VideoClosedCaptionDrawer.DROP_SHADOW);
                txtView.getPaint().setMaskFilter(null);
                break;

            case 2:
                VideoClosedCaptionDrawer.ShadowLayer.set(txtView, VideoClosedCaptionDrawer.OUTLINE_SHADOW);
                txtView.getPaint().setMaskFilter(null);
                break;

            case 3:
                VideoClosedCaptionDrawer.ShadowLayer.set(txtView, null);
                txtView.getPaint().setMaskFilter(VideoClosedCaptionDrawer.DEPRESSED_FILTER);
                break;

            case 4:
                VideoClosedCaptionDrawer.ShadowLayer.set(txtView, null);
                txtView.getPaint().setMaskFilter(VideoClosedCaptionDrawer.RAISED_FILTER);
                break;

            default:
                break;
        }
    }

}
