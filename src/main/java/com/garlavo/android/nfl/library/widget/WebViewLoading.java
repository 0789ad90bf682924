/*
 * Wraps two views found in an activity: one panel that is shown or hidden, and a progress bar
 * driven by the values a caller passes in.
 */
package com.garlavo.android.nfl.library.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The loading panel of a web page screen: shown while a page loads, with its progress bar
 * (0 to 100) following the page's progress.
 */
public class WebViewLoading {

    private final View mLoadingView;
    private final ProgressBar mProgressBar;

    public WebViewLoading(Activity activity, int loadingViewId, int progressViewId) {
        // Both views are looked up once here, so the activity's content view must be set before
        // construction; a missing progress id makes setMax throw a NullPointerException.
        mLoadingView = activity.findViewById(loadingViewId);
        mProgressBar = (ProgressBar) activity.findViewById(progressViewId);
        mProgressBar.setMax(100);
    }

    public void setLoadingProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void setLoadingViewVisibilie(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden panel frees its space.
        mLoadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
