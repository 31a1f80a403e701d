// Stand-in for the Oblatec audio ad SDK's entry point (not the real SDK): initialization reads the
// device's network state and answers the listener on the main looper; pause/resume reach showing ads.
package io.oblatec.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.oblatec.sdk.common.LogLevel;
import io.oblatec.sdk.common.SdkInitializationListener;
import io.oblatec.sdk.consent.ConsentType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OblatecSDK {
    private static final String TAG = "OblatecSDK";
    private static final int ERROR_NO_APP_KEY = 1;
    private static final int ERROR_NO_NETWORK = 2;

    private static volatile LogLevel logLevel;
    private static volatile SdkInitializationListener initListener;
    private static volatile boolean initialized;
    private static volatile ConsentType regulationType;
    private static volatile boolean childDirected;
    /** Units whose ad is currently showing; they follow the host's pause and resume. */
    private static final List<AdUnit> showingUnits = new CopyOnWriteArrayList<>();

    private OblatecSDK() {
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void setOnInitializationListener(SdkInitializationListener listener) {
        initListener = listener;
    }

    /** Checks the app key and the active network now, and answers the listener on the main looper. */
    public static void initialize(Context context, String appKey) {
        boolean hasKey = appKey != null && !appKey.isEmpty();
        boolean online = hasKey && isOnline(context);
        initialized = online;
        log("initialize key=" + appKey + " online=" + online);
        new Handler(Looper.getMainLooper()).post(() -> {
            SdkInitializationListener listener = initListener;
            if (listener == null) {
                return;
            }
            if (online) {
                listener.onInitializationSucceed();
            } else if (!hasKey) {
                listener.onInitializationFailed(ERROR_NO_APP_KEY, "App key is missing");
            } else {
                listener.onInitializationFailed(ERROR_NO_NETWORK, "No active network connection");
            }
        });
    }

    public static void forceRegulationType(ConsentType type) {
        regulationType = type;
        log("regulation type " + type);
    }

    public static void setIsChildDirected(boolean isChildDirected) {
        childDirected = isChildDirected;
        log("child directed " + isChildDirected);
    }

    public static void onResume() {
        for (AdUnit unit : showingUnits) {
            unit.resumeAd();
        }
    }

    public static void onPause() {
        for (AdUnit unit : showingUnits) {
            unit.pauseAd();
        }
    }

    static boolean isInitialized() {
        return initialized;
    }

    static void adStarted(AdUnit unit) {
        showingUnits.add(unit);
    }

    static void adEnded(AdUnit unit) {
        showingUnits.remove(unit);
    }

    static void log(String msg) {
        if (logLevel == LogLevel.Debug) {
            Log.d(TAG, msg);
        }
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }
}
