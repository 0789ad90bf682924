/*
 * Keeps one audio-only MediaPlayerManager in static fields for the whole process and passes its
 * prepared, buffering, error and completion events on to every registered AudioReceiver.
 * startService builds the player once, wires one Events object as its callback and as three of its
 * listeners, then starts the service. onStartCommand answers sticky or not from the flag
 * startService stored. onDestroy releases the player and clears it, so the next startService
 * builds a fresh one. The receivers and the player are static, so they outlive any one service
 * instance.
 */
package com.garlavo.media.control;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the one audio-only player of the process and passes its events on to the registered
 * receivers. The player is released when the service stops.
 */
public class AudioService extends Service
{
    /**
     * Kept in registration order; registerAudioReceiver skips null and duplicates, so each
     * receiver gets each event once.
     */
    private static final List<AudioReceiver> sReceivers = new ArrayList<AudioReceiver>();

    /**
     * Null before the first startService and again after onDestroy, and getGlobalPlayer() returns
     * null in both cases.
     */
    private static MediaPlayerManager sGlobalPlayer;

    /**
     * Written by startService before the service starts, so onStartCommand reads the flag of the
     * latest call.
     */
    private static boolean sStickyService;

    /**
     * Creates the global player and starts the service; sticky asks the system to restart the
     * service after it has been killed.
     */
    public static void startService(Context context, boolean sticky)
    {
        sStickyService = sticky;
        // Builds the player before the service starts, so getGlobalPlayer() is non-null as soon as
        // startService returns.
        getGlobalPlayer(context);
        context.startService(new Intent(context, AudioService.class));
    }

    public static void stopService(Context context)
    {
        context.stopService(new Intent(context, AudioService.class));
    }

    /**
     * The global player, created by startService.
     */
    public static MediaControl getGlobalPlayer()
    {
        return sGlobalPlayer;
    }

    /**
     * Synchronized lazy creation: concurrent first calls still build only one player, and later
     * calls return the one already built.
     */
    private static synchronized MediaControl getGlobalPlayer(Context context)
    {
        if (sGlobalPlayer == null)
        {
            final MediaPlayerManager player = MediaPlayerManager.newAudioInstance(context);
            final Events events = new Events();
            player.setCallback(events);
            player.setOnPreparedListener(events);
            player.setOnErrorListener(events);
            player.setOnCompletionListener(events);
            sGlobalPlayer = player;
        }
        return sGlobalPlayer;
    }

    public static void registerAudioReceiver(AudioReceiver receiver)
    {
        if (receiver != null && !sReceivers.contains(receiver))
        {
            sReceivers.add(receiver);
        }
    }

    public static void unregisterAudioReceiver(AudioReceiver receiver)
    {
        sReceivers.remove(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // For example, startService(context, true) makes this return START_STICKY, and
        // startService(context, false) makes it return START_NOT_STICKY.
        return sStickyService ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // After this, callers that kept the old reference still point at a released player, and
        // the next startService builds and wires a new one.
        if (sGlobalPlayer != null)
        {
            sGlobalPlayer.releaseMedia();
            sGlobalPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public static abstract class AudioReceiver
    {
        protected abstract void onPrepared();

        protected abstract void onBuffer(boolean active);

        protected abstract void onError(CharSequence errorReason);

        protected abstract void onCompleted();
    }

    private static class Events extends WrappedCallback implements MediaControl.OnPreparedListener,
            MediaControl.OnErrorListener, MediaControl.OnCompletionListener
    {
        @Override
        public void onBufferStateChanged(boolean buffering, long elapseMs)
        {
            // Iterates over a copy, so a receiver can unregister itself or others inside the
            // callback without a ConcurrentModificationException; the other three handlers do the
            // same. The elapsed time is dropped and only the buffering flag is passed on.
            for (AudioReceiver receiver : new ArrayList<AudioReceiver>(sReceivers))
            {
                receiver.onBuffer(buffering);
            }
        }

        @Override
        public void onPrepared()
        {
            for (AudioReceiver receiver : new ArrayList<AudioReceiver>(sReceivers))
            {
                receiver.onPrepared();
            }
        }

        @Override
        public void onError(CharSequence errorMessage)
        {
            for (AudioReceiver receiver : new ArrayList<AudioReceiver>(sReceivers))
            {
                receiver.onError(errorMessage);
            }
        }

        @Override
        public void onCompletion()
        {
            for (AudioReceiver receiver : new ArrayList<AudioReceiver>(sReceivers))
            {
                receiver.onCompleted();
            }
        }
    }
}
