// Stand-in for the GameAnalytics SDK (not the real SDK): records ad events and design events in
// thread-safe lists (callers send from background threads) so tests can read them; clear() empties both.
package com.gameanalytics.sdk;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GameAnalytics {
    public record AdEvent(GAAdAction action, GAAdType adType, String sdkName, String placement, GAAdError error) {
    }

    public static final List<AdEvent> adEvents = new CopyOnWriteArrayList<>();
    public static final List<String> designEvents = new CopyOnWriteArrayList<>();

    private GameAnalytics() {
    }

    public static void addAdEvent(GAAdAction action, GAAdType adType, String sdkName, String placement, GAAdError error) {
        AdEvent event = new AdEvent(action, adType, sdkName, placement, error);
        // The event is only recorded and logged; unlike the real SDK, nothing is sent to
        // GameAnalytics servers.
        adEvents.add(event);
        Log.d("GameAnalytics", event.toString());
    }

    public static void addDesignEvent(String eventId) {
        designEvents.add(eventId);
        Log.d("GameAnalytics", "design event " + eventId);
    }

    public static void clear() {
        adEvents.clear();
        designEvents.clear();
    }
}
