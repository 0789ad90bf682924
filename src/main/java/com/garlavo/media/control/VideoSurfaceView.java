/*
 * Sizes the video surface by handing measurement to a VideoMeasure shared with VideoView and the
 * caption drawer, so the surface and the captions get the same dimensions.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface the video is drawn on, sized through the VideoMeasure it shares with VideoView.
 */
public class VideoSurfaceView extends SurfaceView
{
    private VideoView.VideoMeasure mVideoMeasure;

    private boolean mSupportScrolling;

    public VideoSurfaceView(Context context)
    {
        super(context);
    }

    void setVideoMeasure(VideoView.VideoMeasure videoMeasure)
    {
        mVideoMeasure = videoMeasure;
    }

    /**
     * Marks a surface inside a scrolling parent.
     */
    void setSupportScrolling(boolean supportScrolling)
    {
        mSupportScrolling = supportScrolling;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // setVideoMeasure must be called before the first measure pass, or this throws.
        mVideoMeasure.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mVideoMeasure.getMeasuredWidth(), mVideoMeasure.getMeasuredHeight());
    }
}
