package com.tealium.mobile.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tealium tag-manager SDK (not served by the registries): keeps the account it was
 * set up with and records every call it is sent, in {@link #SENT}, instead of sending tag hits.
 */
public class TealiumTagger {

    /** Every call sent to any tagger, oldest first: the call's name and its variables. */
    public static final List<Map<String, String>> SENT = new ArrayList<Map<String, String>>();

    private final Map<String, String> mStaticVariables = new HashMap<String, String>();
    private boolean mActive = true;

    public TealiumTagger(Activity activity, String account, String profile, String environment, Map<String, String> staticVariables) {
        if (staticVariables != null) {
            mStaticVariables.putAll(staticVariables);
        }
        mStaticVariables.put("account", account);
        mStaticVariables.put("profile", profile);
        mStaticVariables.put("environment", environment);
    }

    public void onPause() {
        mActive = false;
    }

    public void onResume() {
        mActive = true;
    }

    public void onDestroy() {
        mActive = false;
    }

    /** Records the call with the static variables under the call's own ones. */
    public void trackItemClicked(String name, Map<String, String> variables) {
        Map<String, String> call = new HashMap<String, String>(mStaticVariables);
        if (variables != null) {
            call.putAll(variables);
        }
        call.put("name", name);
        call.put("active", String.valueOf(mActive));
        synchronized (SENT) {
            SENT.add(call);
        }
    }
}
