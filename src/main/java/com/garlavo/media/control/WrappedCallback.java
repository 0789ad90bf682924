/*
 * Implements every MediaControl.Callback event by passing it unchanged to an optional target
 * callback, and drops it silently when none is set. Subclasses override single events to act on
 * them. An override keeps the event flowing to the target only if it calls super, which lets a
 * subclass see an event first or hide it.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

import java.util.List;

/**
 * Passes every player event on to the callback set, when there is one. VideoView extends it to act
 * on the events it needs first.
 */
public class WrappedCallback implements MediaControl.Callback
{
    /**
     * Null until setCallback is called; events that arrive before that are lost, not queued.
     */
    private MediaControl.Callback mCallback;

    /**
     * Passing null turns forwarding off; a new callback replaces the old one without notice to
     * either.
     */
    public void setCallback(MediaControl.Callback callback)
    {
        mCallback = callback;
    }

    @Override
    public void onDecoderChanged(int decoder)
    {
        // Every handler follows this pattern: a null check, then the same arguments passed through
        // unchanged.
        if (mCallback != null)
        {
            mCallback.onDecoderChanged(decoder);
        }
    }

    @Override
    public void onOpen(MediaRequest request)
    {
        if (mCallback != null)
        {
            mCallback.onOpen(request);
        }
    }

    @Override
    public void onPreparing(MediaRequest request)
    {
        if (mCallback != null)
        {
            mCallback.onPreparing(request);
        }
    }

    @Override
    public void onResume(boolean user)
    {
        if (mCallback != null)
        {
            mCallback.onResume(user);
        }
    }

    @Override
    public void onPause(boolean user)
    {
        if (mCallback != null)
        {
            mCallback.onPause(user);
        }
    }

    @Override
    public void onSeek(long position)
    {
        if (mCallback != null)
        {
            mCallback.onSeek(position);
        }
    }

    @Override
    public void onSeekLive()
    {
        if (mCallback != null)
        {
            mCallback.onSeekLive();
        }
    }

    @Override
    public void onSeekCompleted()
    {
        if (mCallback != null)
        {
            mCallback.onSeekCompleted();
        }
    }

    @Override
    public void onSeekRangeChanged(DataType.SeekRange seekRange)
    {
        if (mCallback != null)
        {
            mCallback.onSeekRangeChanged(seekRange);
        }
    }

    @Override
    public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int currentBitrate)
    {
        // The list is passed as the same reference, not copied, so the target sees exactly the
        // list the player sent.
        if (mCallback != null)
        {
            mCallback.onBitrateLoaded(bitrates, currentBitrate);
        }
    }

    @Override
    public void onBitrateChanged(int bitrate)
    {
        if (mCallback != null)
        {
            mCallback.onBitrateChanged(bitrate);
        }
    }

    @Override
    public void onBitrateSwitched(DataType.IdBitrate bitrate)
    {
        if (mCallback != null)
        {
            mCallback.onBitrateSwitched(bitrate);
        }
    }

    @Override
    public void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int currentStreamIndex)
    {
        if (mCallback != null)
        {
            mCallback.onAudioStreamLoaded(streams, currentStreamIndex);
        }
    }

    @Override
    public void onAudioStreamSwitched(DataType.IdLanguage stream)
    {
        if (mCallback != null)
        {
            mCallback.onAudioStreamSwitched(stream);
        }
    }

    @Override
    public void onClosedCaptionDetected(int channel)
    {
        if (mCallback != null)
        {
            mCallback.onClosedCaptionDetected(channel);
        }
    }

    @Override
    public void onClosedCaptionSwitched(int channel)
    {
        if (mCallback != null)
        {
            mCallback.onClosedCaptionSwitched(channel);
        }
    }

    @Override
    public void onDeubgModeChanged(boolean on)
    {
        if (mCallback != null)
        {
            mCallback.onDeubgModeChanged(on);
        }
    }

    @Override
    public void onBufferStateChanged(boolean buffering, long elapseMs)
    {
        // AudioService.Events overrides this without calling super and passes only the buffering
        // flag on to its receivers.
        if (mCallback != null)
        {
            mCallback.onBufferStateChanged(buffering, elapseMs);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height)
    {
        if (mCallback != null)
        {
            mCallback.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onAdvertisementStart(MediaAdvertisement advertisement)
    {
        if (mCallback != null)
        {
            mCallback.onAdvertisementStart(advertisement);
        }
    }

    @Override
    public void onAdvertisementPrepared(MediaAdvertisement advertisement)
    {
        if (mCallback != null)
        {
            mCallback.onAdvertisementPrepared(advertisement);
        }
    }

    @Override
    public void onAdvertisementStop(MediaAdvertisement advertisement)
    {
        if (mCallback != null)
        {
            mCallback.onAdvertisementStop(advertisement);
        }
    }

    /**
     * The opening flag is forwarded untouched; WrappedCallback keeps no state between events, so
     * reset and release need no cleanup here.
     */
    @Override
    public void onReset(boolean opening)
    {
        if (mCallback != null)
        {
            mCallback.onReset(opening);
        }
    }

    @Override
    public void onRelease(boolean opening)
    {
        if (mCallback != null)
        {
            mCallback.onRelease(opening);
        }
    }
}
