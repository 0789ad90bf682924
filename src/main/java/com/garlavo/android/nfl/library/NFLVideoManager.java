/*
 * Coordinates video playback for a screen around a CommonVideoController. loadVideoUrl runs a
 * background VideoTask that fills a StreamResult from a StreamRequest, and the outcome comes back
 * through onLoadingVideoComplete, which on failure releases the player and shows a blackout or
 * unavailable message. A broadcast receiver reacts to block-state changes by releasing playback.
 * initialize must supply the controller before any method that forwards to it, and
 * registerReceiver and unRegisterReceiver should be paired on the same context.
 */
package com.garlavo.android.nfl.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.impl.CommonVideoController;

public abstract class NFLVideoManager {

    public static final int TASK_TYPE_NETWORK = 1;
    public static final int TASK_TYPE_REDZONE = 2;
    public static final int TASK_TYPE_GAME_VIDEO = 3;
    public static final int TASK_TYPE_GAME_VIDEO_COACH = 4;

    private final BaseAccount mAccount;
    private GeoBlockReceiver mBlockReceiver;
    private CommonVideoController mVideoController;
    /**
     * Task currently loading; loadVideoUrl destroys the previous one before starting a new one.
     */
    private VideoTask mVideoTask;

    public NFLVideoManager(BaseAccount account) {
        this.mAccount = account;
    }

    public void destroyTask() {
        if (mVideoTask != null) {
            mVideoTask.destroy();
        }
    }

    public void initialize(CommonVideoController controller) {
        this.mVideoController = controller;
    }

    /**
     * The base version releases playback for any change, blocked or not, and shows a fixed message
     * through NFLMessageUtil.
     */
    protected void onBlockChanged(boolean isBlocked) {
        releaseVideo();
        NFLMessageUtil.showNFLMessage(mVideoController.getContext(), 7);
    }

    /**
     * Only the latest receiver is remembered, so unRegisterReceiver should undo each registration
     * before registering again.
     */
    public void registerReceiver(Context context) {
        if (context != null) {
            mBlockReceiver = new GeoBlockReceiver();
            context.registerReceiver(mBlockReceiver,
                    new IntentFilter(Extras.key(K.BLOCK.ACTION)));
        }
    }

    public void unRegisterReceiver(Context context) {
        if (mBlockReceiver != null && context != null) {
            context.unregisterReceiver(mBlockReceiver);
            mBlockReceiver = null;
        }
    }

    public void onActivityDestroy(Context context) {
        if (mVideoTask != null) {
            mVideoTask.destroy();
        }
    }

    public void openVideo(MediaRequest mediaRequest) {
        mVideoController.openMedia(mediaRequest);
    }

    public void loadVideoUrl(TaskContext taskContext, StreamRequest request) {
        destroyTask();
        mVideoTask = new VideoTask(taskContext, request);
        mVideoTask.execute();
    }

    protected void onLoadingVideo() {
        toggleLoading(true);
    }

    /**
     * On success nothing happens here. On failure the geo blackout flag selects the blackout
     * message, otherwise the generic unavailable one, and releaseVideo(int) resolves it.
     */
    protected void onLoadingVideoComplete(StreamRequest request, StreamResult streamResult, boolean success) {
        if (!success) {
            int msgID = streamResult.isGeoBlackout ? R.string.VIDEO_GEO_BLACKOUT : R.string.VIDEO_URL_UNAVAILABLE;
            releaseVideo(msgID);
        }
    }

    /**
     * Only shows the loading state; false is ignored.
     */
    public void toggleLoading(boolean isLoading) {
        if (isLoading) {
            mVideoController.showLoading();
        }
    }

    public boolean isFullScreen() {
        return mVideoController.isFullScreen();
    }

    public boolean isLiveStream() {
        return mVideoController.isLive();
    }

    public void seekTo(int msec) {
        mVideoController.seekTo(msec);
    }

    public void setBigPlayEnabled(boolean isEnabled) {
    }

    public void setErrorMessage(String errorMsg) {
        mVideoController.showMessage(errorMsg);
    }

    public void setTopBarTabsEnabled(boolean isEnabled) {
    }

    public void setFullScreen(boolean isFull) {
        mVideoController.setFullScreen(isFull);
    }

    /**
     * Returns 0 while the controller has no video view, as getDuration does.
     */
    public long getCurrentPosition() {
        final VideoView videoView = mVideoController.getVideoView();
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    public long getDuration() {
        final VideoView videoView = mVideoController.getVideoView();
        return videoView != null ? videoView.getDuration() : 0;
    }

    public CommonVideoController getController() {
        return mVideoController;
    }

    public VideoView getVideoView() {
        return mVideoController.getVideoView();
    }


    public String getUserID() {
        if (mAccount != null) {
            return mAccount.getUserName();
        }

        return null;
    }

    public BaseAccount getAccount() {
        return mAccount;
    }

    public void releaseVideo() {
        mVideoController.releaseMedia();
    }

    public void releaseVideo(String message) {
        mVideoController.releaseMedia();
        mVideoController.showMessage(message);
    }

    /**
     * Positive ids are string resources resolved through the controller's context; zero or
     * negative ids only release the media without a message.
     */
    public void releaseVideo(int messageID) {
        if (messageID > 0) {
            releaseVideo(mVideoController.getContext().getString(messageID));
        } else {
            releaseVideo();
        }
    }


    private class GeoBlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Extras.key(K.BLOCK.ACTION))) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    onBlockChanged(bundle.getBoolean(Extras.key(K.BLOCK.BLOCK)));
                }
            }
        }
    }

    private class VideoTask extends Task<StreamResult> {
        private final StreamRequest mRequest;
        /**
         * One result object per task, filled in place by loadResult and shared by the success and
         * error paths.
         */
        private final StreamResult mResult = new StreamResult();

        public VideoTask(TaskContext taskContext, StreamRequest request) {
            super(taskContext);
            mRequest = request;
        }

        @Override
        protected boolean onPreExecute(boolean isFirstTime) {
            onLoadingVideo();
            return true;
        }

        @Override
        protected StreamResult doInBackground() throws NotFoundException, ConnectionException,
                ParserException {
            StreamResult result = mResult;
            mRequest.loadResult(result);

            // A load that leaves no stream URL becomes a NotFoundException instead of a result.
            if (result.streamUrl == null) {
                throw new NotFoundException("No stream.");
            }

            return result;
        }

        @Override
        protected void onError(TaskError error, boolean isRefresh) {
            // Stores the error on the shared result so an overriding onLoadingVideoComplete can
            // inspect it, then reports failure.
            mResult.taskError = error;
            onLoadingVideoComplete(mRequest, mResult, false);
        }


        @Override
        protected void onPostExecute(StreamResult result, boolean isRefresh) {
            // Passes mResult, the same object doInBackground returned, and reports success.
            onLoadingVideoComplete(mRequest, mResult, true);
        }
    }
}
