// Stand-in for Firebase Analytics (not the real SDK, which is not served here): records logged
// events in `events` ("name" plus the bundle) so tests can read them back; clear() empties it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static final List<String> events = new CopyOnWriteArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Events are only kept and logged, unlike Firebase, which uploads them.
     */
    public void logEvent(String name, Bundle params) {
        String event = name + " " + params;
        events.add(event);
        Log.d(TAG, event);
    }

    public static void clear() {
        events.clear();
    }
}
