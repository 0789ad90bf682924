/*
 * Wraps either the platform MediaPlayer or a SoftwarePlayer behind one API and reports events to
 * listeners, always passing the owning NeuPlayer as the source. createPlayer picks the backend,
 * and every later call forwards to whichever backend field is non-null; with neither set, the
 * calls do nothing and the getters return defaults. Native events arrive through MediaPlayer
 * callbacks that prepareAsync registers. Software events arrive as numeric notify codes posted to
 * a Handler and translated in dispatchMessage. The shared flags mIsPrepared and mIsPaused gate the
 * size, duration, live and playing queries and choose between start and resume. The expected order
 * is createPlayer, setDisplay and setDataSource, prepareAsync, then start after the prepared
 * event.
 */
package com.garlavo.media.core;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

public class UniformPlayer {
    static String TAG = "UniformPlayer";
    private NeuPlayer mNeuPlayer = null;
    private DataType.PlayerType mPlayerType = DataType.PlayerType.Auto;
    /**
     * Set only by the software pause path and cleared by start, stop and release. It decides
     * whether start() calls start or resume on the SoftwarePlayer.
     */
    private boolean mIsPaused = false;
    /**
     * Set by either backend's prepared event and cleared by stop, release and a software prepare
     * failure. While it is false, the size, duration, live and playing getters return their
     * defaults.
     */
    private boolean mIsPrepared = false;
    private MediaPlayer mNativePlayer = null;
    private SoftwarePlayer mSoftwarePlayer = null;
    //播放提示信息hanlder
    private MyHandler mHandler = new MyHandler();
    //播放监听器定义
    private NeuPlayer.OnPreparedListener mPreparedListener = null;
    /**
     * Listener fields are read when each event fires, so they may be set before or after
     * prepareAsync, and a null listener simply drops the event.
     */
    private NeuPlayer.OnCompletionListener mCompletionListener = null;
    private NeuPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = null;
    private NeuPlayer.OnErrorListener mErrorListener = null;
    private NeuPlayer.OnBufferingUpdateListener mBufferingUpdateListener = null;
    private NeuPlayer.OnSeekCompletedListener mSeekCompletedListener = null;

    public UniformPlayer(NeuPlayer neuPlayer) {
        mNeuPlayer = neuPlayer;
    }

    /**
     * Returns the created backend, or null for any other type such as Auto, in which case every
     * other method is a no-op. Only the software backend gets its notify listener here; native
     * callbacks are wired in prepareAsync.
     */
    public Object createPlayer(DataType.PlayerType type) {
        mPlayerType = type;
        Object objPlayer = null;
        if (mPlayerType == DataType.PlayerType.Native) {
            mNativePlayer = new MediaPlayer();
            objPlayer = mNativePlayer;
        } else if (mPlayerType == DataType.PlayerType.Software) {
            mSoftwarePlayer = new SoftwarePlayer();
            mSoftwarePlayer.setOnNotifyListener(mPlayerNotify);
            objPlayer = mSoftwarePlayer;
        }
        return objPlayer;
    }

    //设置播放器模式:proxy or no proxy
    public void setProxyMode(boolean proxy) {
        if (mSoftwarePlayer != null) {
            mSoftwarePlayer.setProxyMode(proxy);
        }
    }

    public void setOnPreparedListener(NeuPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(NeuPlayer.OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(NeuPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(NeuPlayer.OnVideoSizeChangedListener listener) {
        mVideoSizeChangedListener = listener;
    }

    public void setOnSeekCompletedListener(NeuPlayer.OnSeekCompletedListener listener) {
        mSeekCompletedListener = listener;
    }

    public void setOnErrorListener(NeuPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (mNativePlayer != null) {
            mNativePlayer.setDisplay(surfaceHolder);
        } else if (mSoftwarePlayer != null) {
            if (surfaceHolder != null) {
                // The format is applied to the holder before its surface is handed to the software
                // player. A null holder skips this step and passes a null surface, which detaches
                // output.
                int disppixformat = JniInterface.getDisplayPixelFormat();
                int pixformat = disppixformat;
                NLog.log(1, "defaultdisplay:" + disppixformat);
                if (disppixformat != 1 && disppixformat != 2)
                    pixformat = 4;//PixelFormat.RGB_565
                surfaceHolder.setFormat(pixformat);
            }
            mSoftwarePlayer.setVideoSurface(surfaceHolder != null ? surfaceHolder.getSurface() : null);
        }
    }

    public void setDataSource(String path) {
        if (mNativePlayer != null) {
            try {
                // Failures are logged and swallowed: the caller is not told, and the error
                // listener is not called.
                mNativePlayer.setDataSource(path);
            } catch (Exception e) {
                NLog.exception(e);
                e.printStackTrace();
            }
        } else if (mSoftwarePlayer != null) {
            mSoftwarePlayer.setDataSource(path, 0);
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mNativePlayer != null) {
            mNativePlayer.setScreenOnWhilePlaying(screenOn);
        } else if (mSoftwarePlayer != null) {
        }
    }

    public void prepareAsync() {
        if (mNativePlayer != null) {
            try {
                // Native callbacks are registered here rather than in createPlayer, so each
                // prepareAsync call replaces them. Each callback forwards to the current listener
                // field with mNeuPlayer as the source.
                mNativePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Only this callback and software notify code 2 set mIsPrepared, which
                        // unlocks the size, duration and playing queries.
                        mIsPrepared = true;
                        if (mPreparedListener != null)
                            mPreparedListener.onPrepared(mNeuPlayer);
                    }
                });
                mNativePlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        if (mBufferingUpdateListener != null)
                            mBufferingUpdateListener.onBufferingUpdate(mNeuPlayer, percent);
                    }
                });
                mNativePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        NLog.log(1, "EOS.");
                        // stop() runs before the completion listener, so when the listener sees
                        // the event the player is already stopped, its display detached and
                        // mIsPrepared false. Replaying needs a new prepare.
                        stop();
                        if (mCompletionListener != null)
                            mCompletionListener.onCompletion(mNeuPlayer);
                    }
                });
                mNativePlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        if (mVideoSizeChangedListener != null)
                            mVideoSizeChangedListener.onVideoSizeChanged(mNeuPlayer, width, height);
                    }
                });
                mNativePlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        if (mSeekCompletedListener != null)
                            mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
                    }
                });
                mNativePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (mErrorListener != null)
                            mErrorListener.onError(mNeuPlayer, what, extra, "");
                        // Returning false tells MediaPlayer the error was not handled, so
                        // MediaPlayer then calls the completion callback above. That callback
                        // stops the player and also notifies mCompletionListener.
                        return false;
                    }
                });
                mNativePlayer.prepareAsync();
            } catch (Exception e) {
                // A synchronous failure is reported through the same error listener, with
                // MEDIA_ERROR_UNKNOWN and the exception text as the message.
                NLog.exception(e);
                e.printStackTrace();
                if (mErrorListener != null)
                    mErrorListener.onError(mNeuPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, String.valueOf(e));
            }
        } else if (mSoftwarePlayer != null) {
            // The software prepare result arrives later as notify code 2 or 3 through mHandler.
            mSoftwarePlayer.prepareAsync();
        }
    }

    public long getCurrentPosition() {
        if (mNativePlayer != null) {
            return mNativePlayer.getCurrentPosition();
        } else if (mSoftwarePlayer != null) {
            return mSoftwarePlayer.getCurrentPosition();
        }
        // -1 means no backend exists; unlike the other getters, this one does not check
        // mIsPrepared.
        return -1;
    }

    public int getVideoHeight() {
        int height = 0;
        if (mIsPrepared) {
            if (mNativePlayer != null) {
                height = mNativePlayer.getVideoHeight();
            } else if (mSoftwarePlayer != null) {
                height = mSoftwarePlayer.getVideoHeight();
            }
        }
        return height;
    }

    public int getVideoWidth() {
        int width = 0;
        if (mIsPrepared) {
            if (mNativePlayer != null) {
                width = mNativePlayer.getVideoWidth();
            } else if (mSoftwarePlayer != null) {
                width = mSoftwarePlayer.getVideoWidth();
            }
        }
        return width;
    }

    public boolean isLive() {
        boolean live = false;
        if (mIsPrepared) {
            if (mNativePlayer != null) {
                // A native duration of -1 is treated as a live source.
                live = (mNativePlayer.getDuration() == -1);
            } else if (mSoftwarePlayer != null) {
                live = mSoftwarePlayer.isLiveSource();
            }
        }
        return live;
    }

    public void start() {
        if (mNativePlayer != null) {
            mNativePlayer.start();
        } else if (mSoftwarePlayer != null) {
            // A software pause is undone with resume rather than start. The flag is cleared so
            // that the next start after a stop begins fresh. The native backend handles both cases
            // through start.
            if (!mIsPaused) {
                mSoftwarePlayer.start();
            } else {
                mSoftwarePlayer.resume();
                mIsPaused = false;
            }
        }
    }

    public void stop() {
        if (mNativePlayer != null) {
            // The display is detached after stopping, so setDisplay is needed again before
            // replaying. Both flags are reset for either backend.
            mNativePlayer.stop();
            mNativePlayer.setDisplay(null);
        } else if (mSoftwarePlayer != null) {
            mSoftwarePlayer.stop();
            mSoftwarePlayer.setVideoSurface(null);
        }
        mIsPrepared = false;
        mIsPaused = false;
    }

    public void pause() {
        if (mNativePlayer != null) {
            mNativePlayer.pause();
        } else if (mSoftwarePlayer != null) {
            // Only the software path records the pause, because only it needs resume on the next
            // start().
            mSoftwarePlayer.pause();
            mIsPaused = true;
        }
    }

    public boolean isPlaying() {
        boolean playing = false;
        if (mIsPrepared) {
            if (mNativePlayer != null) {
                playing = mNativePlayer.isPlaying();
            } else if (mSoftwarePlayer != null) {
                // play state 1 means playing
                playing = (mSoftwarePlayer.getPlayState() == 1);
            }
        }
        return playing;
    }

    public void release() {
        if (mNativePlayer != null) {
            // Both backends are released and nulled, leaving the wrapper inert until createPlayer
            // is called again.
            mNativePlayer.release();
            mNativePlayer = null;
        }
        if (mSoftwarePlayer != null) {
            mSoftwarePlayer.finalize();
            mSoftwarePlayer = null;
        }
        mIsPrepared = false;
        mIsPaused = false;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mNativePlayer != null) {
            mNativePlayer.setVolume(leftVolume, rightVolume);
        } else if (mSoftwarePlayer != null) {
            mSoftwarePlayer.setStereoVolume(leftVolume, rightVolume);
        }
    }

    public void seekTo(long msec) {
        if (mNativePlayer != null) {
            mNativePlayer.seekTo((int) msec);
        }
        if (mSoftwarePlayer != null) {
            mSoftwarePlayer.seekTo(msec);
        }
    }

    public int getDuration() {
        int duration = 0;
        if (mIsPrepared) {
            if (mNativePlayer != null) {
                duration = mNativePlayer.getDuration();
            } else if (mSoftwarePlayer != null) {
                // Software duration is the width of the current seek range, e.g. a range from 5000
                // to 65000 gives 60000. A live source gives -1, which matches the native test in
                // isLive.
                ISoftwarePlayer.seekInfo seekinfo = mSoftwarePlayer.updateSeekRange();
                duration = mSoftwarePlayer.isLiveSource() ? -1 : (int) (seekinfo.mSeekRangeEnd - seekinfo.mSeekRangeStart);
            }
        }
        return duration;
    }

    public int getDropFrameCount() {
        int dropedsample = 0;
        if (mSoftwarePlayer != null) {
            ISoftwarePlayer.playInfo info = mSoftwarePlayer.getPlayInformation();
            dropedsample = info.dropedsample;
        }
        return dropedsample;
    }

    /**
     * SoftwarePlayer calls this with a notify code and two parameters. Posting through mHandler
     * moves handling to the thread whose Looper the handler was bound to when this wrapper was
     * built, so listeners run there.
     */
    private ISoftwarePlayer.PlayerNotifyIF mPlayerNotify = new ISoftwarePlayer.PlayerNotifyIF() {
        public void OnNotify(int notifycode, int params1, int params2) {
            Message msg = mHandler.obtainMessage(notifycode, params1, params2);
            mHandler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        /**
         * Calls super first; the switch then maps each notify code to a listener call and ignores
         * unlisted codes.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 2: // prepare succeeded
                    mIsPrepared = true;
                    if (mPreparedListener != null)
                        mPreparedListener.onPrepared(mNeuPlayer);
                    break;
                case 3: // prepare failed
                    mIsPrepared = false;
                    // The two notify parameters become the error's what and extra values.
                    if (mErrorListener != null)
                        mErrorListener.onError(mNeuPlayer, msg.arg1, msg.arg2, "Prepare failed");
                    break;
                case 9: // decoder error
                    if (mErrorListener != null) {
                        mErrorListener.onError(mNeuPlayer, msg.arg1, msg.arg2, "");
                    }
                    break;
                // Unlike the native path, software end of stream does not call stop(), so
                // mIsPrepared stays true after completion.
                case 8: // end of stream
                    if (mCompletionListener != null)
                        mCompletionListener.onCompletion(mNeuPlayer);
                    break;
                case 14: // seek succeeded
                    if (mSeekCompletedListener != null)
                        mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
                    break;
                case 10: // video resolution
                    if (mVideoSizeChangedListener != null) {
                        int width = msg.arg1, height = msg.arg2;
                        mVideoSizeChangedListener.onVideoSizeChanged(mNeuPlayer, width, height);
                    }
                    break;
            }
        }
    }
}
