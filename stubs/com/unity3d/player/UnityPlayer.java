// Stand-in for the Unity engine's player (not the real engine): the game itself (its C# scripts) is
// not rebuilt here, so UnitySendMessage records each message in `messages` as
// "gameObject.method(message)" and logs it; clear() empties the list.
package com.unity3d.player;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UnityPlayer {
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    private UnityPlayer() {
    }

    /**
     * Only recorded and logged; Unity would call the method on that game object.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String entry = gameObject + "." + methodName + "(" + message + ")";
        messages.add(entry);
        Log.d("UnityPlayer", "UnitySendMessage " + entry);
    }

    public static void clear() {
        messages.clear();
    }
}
