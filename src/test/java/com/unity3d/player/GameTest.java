/*
 * Base class for the game tests. JUnit runs this @Before ahead of each subclass's own, so
 * singletons, live-data flags, counters and recording test doubles are cleared first. startGame
 * drives the activity through its full lifecycle and idles five seconds. The helpers then read
 * back messages sent to the game, switch the network and drain background reports.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.TestStore;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.singular.sdk.Singular;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ads.AdManager;
import ads.applovinmax.AppLovinAdManager;
import ads.oblatec.OblatecAdsManager;
import notification.NotificationUtils;
import selling.SellingManager;

/**
 * Starts the game as Android does and gives the tests what they read back. Robolectric keeps
 * static fields from one test to the next, so each test begins by resetting the program's.
 */
public abstract class GameTest {

    protected Application app;

    @Before
    public void resetStaticState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing these keeps any manager or notification state from an earlier test out of this
        // one.
        setStatic(AppLovinAdManager.class, "singleton", null);
        setStatic(SellingManager.class, "singleton", null);
        setStatic(NotificationUtils.class, "notifManager", null);
        setStatic(com.dorleLia.tallking.game.NotifReceiver.class, "badgeCount", 0);
        OblatecAdsManager.singleton = null;
        // Fresh LiveData objects carry no observers left by an earlier test's activity, and no
        // last value.
        AppLovinAdManager.connectionFlag = new MutableLiveData<>();
        UnityPlayerActivity.connectionFlag = new MutableLiveData<>();
        App.onResumeFlag = false;
        App.pokusaj_prikaza = 0;
        AdManager.lasttime = 0;
        AdManager.onResumeInterstitial = false;
        UnityPlayer.clear();
        GameAnalytics.clear();
        Singular.clear();
        FirebaseAnalytics.clear();
        TestStore.reset();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on that exact class. A renamed field throws
        // here and fails every test at setup.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Launches the game and lets every ad load. */
    protected UnityPlayerActivity startGame() {
        return startGame(null).get();
    }

    protected ActivityController<UnityPlayerActivity> startGame(Intent intent) {
        ActivityController<UnityPlayerActivity> game = launch(intent);
        // Launching alone leaves the ads' load answers queued; these five seconds are what let
        // them run.
        idle(Duration.ofSeconds(5));
        return game;
    }

    /** Launches the game; the ads' answers still wait on the main looper. */
    protected static ActivityController<UnityPlayerActivity> launch(Intent intent) {
        return Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
    }

    protected static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Switches every network of the device on or off; broadcast tells the registered receivers. */
    protected void setOnline(boolean online, boolean broadcast) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detailed = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, true, state);
        // A null active network is what reads as offline; the mobile entry stays registered,
        // marked disconnected. Wi-Fi is always disconnected, so being online rests on mobile
        // alone.
        shadowOf(cm).setActiveNetworkInfo(online ? mobile : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        if (broadcast) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The broadcast only queues the receivers' callbacks on the main looper; idling runs
            // them.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the reports handed to AsyncTask's serial executor have run. */
    protected static void awaitBackgroundReports() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so the countdown runs only after every task
        // queued before it. The await gives up quietly after five seconds, leaving the caller's
        // later assert to fail.
        AsyncTask.execute(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    /** What the game was sent, as "method(argument)". */
    protected static boolean gameWasSent(String call) {
        return UnityPlayer.messages.contains(UnityPlayerActivity.GAME_OBJECT + "." + call);
    }

    protected static long timesGameWasSent(String call) {
        // Counts exact matches: two adClosed() messages give 2, where gameWasSent only answers
        // true.
        return UnityPlayer.messages.stream().filter((UnityPlayerActivity.GAME_OBJECT + "." + call)::equals).count();
    }
}
