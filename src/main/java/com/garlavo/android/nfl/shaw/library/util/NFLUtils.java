/*
 * Two static UI helpers: one turns text into a Spanned in which a named phrase becomes an
 * underlined link, and the other hides the soft keyboard for a view's window.
 */
package com.garlavo.android.nfl.shaw.library.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class NFLUtils {

    /**
     * 抽取{@link #hideInputKeyBoard(Context, View)}内隐藏键盘的逻辑。
     */
    private static void doHideInputKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Every occurrence of linkName in srcText is wrapped in an underlined anchor, and the result
     * is parsed as HTML. For example, srcText "Read the terms" with linkName "terms" becomes Read
     * the <u><a href=...>terms</a></u>. A null srcText returns null, and a null or absent linkName
     * still runs the text through Html.fromHtml.
     */
    public static Spanned addLinkToText(String srcText, String linkName, String linkUrl) {
        String processedText = null;

        if (srcText == null) {
            return null;
        } else {
            if (linkName != null) {
                if (srcText.contains(linkName)) {
                    String newLinkName = "<u><a href=\"" + linkUrl + "\">" + linkName + "</a></u>";
                    processedText = srcText.replace(linkName, newLinkName);
                } else {
                    processedText = srcText;
                }
            } else {
                processedText = srcText;
            }

            return Html.fromHtml(processedText);
        }
    }


    /**
     * 隐藏键盘
     */
    public static void hideInputKeyBoard(Context context, View view) {
        // A null context or view returns at once, and any exception raised while hiding the
        // keyboard is swallowed rather than passed on.
        if (context == null || view == null) {
            return;
        }

        try {
            doHideInputKeyBoard(context, view);
        } catch (Exception e) {
        }
    }
}
