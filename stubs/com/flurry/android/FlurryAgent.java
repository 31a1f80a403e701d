// Stand-in for the Flurry analytics SDK (not the real SDK): records logged events in `events` and
// tracks whether a session is open, so tests can read them back; clear() resets both.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static final List<String> events = new CopyOnWriteArrayList<>();
    private static volatile String apiKey;
    private static volatile boolean sessionOpen;

    private FlurryAgent() {
    }

    public static void init(Context context, String key) {
        apiKey = key;
        Log.d(TAG, "init " + key);
    }

    public static void onStartSession(Context context, String key) {
        apiKey = key;
        sessionOpen = true;
        Log.d(TAG, "session started");
    }

    public static void logEvent(String eventId) {
        // Events are only kept in memory and logged; unlike the real SDK, nothing is uploaded.
        events.add(eventId);
        Log.d(TAG, "event " + eventId + (sessionOpen ? "" : " (no open session)") + " key " + apiKey);
    }

    public static void onEndSession(Context context) {
        sessionOpen = false;
        Log.d(TAG, "session ended");
    }

    public static boolean isSessionOpen() {
        return sessionOpen;
    }

    public static void clear() {
        events.clear();
        sessionOpen = false;
    }
}
