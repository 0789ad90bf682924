/*
 * Base fragment that inflates a subclass-chosen layout, then runs the readParameters and onCreate
 * hooks in that order, and gives subclasses lookups on the inflated view. Broadcast receivers
 * registered through it are remembered and unregistered from the activity in onDestroy. It also
 * merges the host activity's intent extras into the fragment arguments, and lazily caches the
 * activity's analytics tracker and a layout inflater. Key, back and closed-caption hooks default
 * to doing nothing and returning false.
 */
package com.garlavo.android.nfl.library.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.library.analytic.AnalyticsActivity;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.ui.cc.Configuraion;
import com.garlavo.framework.fragment.BaseFragment;

import java.util.LinkedList;
import java.util.List;

public abstract class NFLFragment extends BaseFragment {
    private View mContentView;
    private LayoutInflater mInflater;
    private AnalyticsTracker mAnalyticsTracker;
    private List<BroadcastReceiver> mReceivers;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The view is stored before readParameters and onCreate run, so both hooks can already use
        // findViewById and getContentView.
        mContentView = inflater.inflate(getLayout(), container, false);
        readParameters();
        onCreate();
        return mContentView;
    }

    @Override
    public void onDestroy() {
        // Unregister all registered broadcast receivers.
        if (mReceivers != null) {
            // Receivers were registered on the activity, so they are unregistered from it;
            // clearing the list afterwards stops a second onDestroy from unregistering them again,
            // which Android rejects with IllegalArgumentException.
            final Activity activity = getActivity();
            for (final BroadcastReceiver receiver : mReceivers) {
                activity.unregisterReceiver(receiver);
            }
            mReceivers = null;
        }

        super.onDestroy();
    }

    protected void readParameters() {
    }

    protected abstract int getLayout();

    protected abstract void onCreate();

    public void onClosedCaptionChanged(final Configuraion.CC cc) {
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Extras are copied over any existing arguments, so an extra replaces an argument with the
     * same key; nothing changes when the activity, its intent or its extras are null or empty.
     */
    public final void setArgumentsByActivity(final Activity activity) {
        if (activity != null) {
            final Intent intent = activity.getIntent();
            if (intent != null) {
                final Bundle extras = intent.getExtras();
                if (extras != null && !extras.isEmpty()) {
                    Bundle arguments = getArguments();
                    if (arguments == null) {
                        arguments = new Bundle();
                    }
                    arguments.putAll(extras);
                    setArguments(arguments);
                }
            }
        }
    }

    protected final View getContentView() {
        return mContentView;
    }

    /**
     * The host activity must be an AnalyticsActivity or the cast fails; the tracker is fetched
     * once and cached.
     */
    public final AnalyticsTracker getAnalyticsTracker() {
        if (mAnalyticsTracker == null) {
            mAnalyticsTracker = ((AnalyticsActivity) getActivity()).getAnalyticsTracker();
        }

        return mAnalyticsTracker;
    }

    /**
     * Returns null while the fragment has no activity, and since null is not cached, a later call
     * tries again.
     */
    public final LayoutInflater getInflater() {
        if (mInflater == null) {
            final Context context = getActivity();
            if (context != null) {
                mInflater = LayoutInflater.from(context);
            }
        }

        return mInflater;
    }

    /**
     * Returns null before onCreateView has stored the content view.
     */
    protected final View findViewById(final int resId) {
        return mContentView != null ? mContentView.findViewById(resId) : null;
    }

    /**
     * A null receiver is ignored; every other one is recorded so onDestroy can unregister it.
     */
    protected final void registerReceiver(final BroadcastReceiver receiver,
            final IntentFilter filter) {
        if (receiver != null) {
            if (mReceivers == null) {
                mReceivers = new LinkedList<BroadcastReceiver>();
            }

            mReceivers.add(receiver);
            getActivity().registerReceiver(receiver, filter);
        }
    }

    /**
     * Only builds the exception for the caller to throw, with a message such as "MainActivity must
     * implement Listener" built from the two class names.
     */
    public static final ClassCastException newClassCastException(final Activity activity,
            final Class<?> clazz) {
        return new ClassCastException(activity.getClass().getName() + " must implement "
                + clazz.getName());
    }
}
