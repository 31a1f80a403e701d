/*
 * onCreate builds the game's ad, selling, rating and exit-dialog objects, starts loading the
 * fourteen native helpers and registers a connectivity receiver. Every callback from these objects
 * is passed to the AndroidBridge game object through sendToGame. Each activity callback forwards
 * its lifecycle event to its own LifecycleRegistry. When the game returns to the foreground, the
 * four on-resume native helpers are tried in order, with a forced AppLovin interstitial as the
 * fallback. A back press goes first to any native helper that takes it, then to the review prompt
 * or the exit dialog. Notification and deep-link extras reach the game on creation and again on
 * every new intent.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.LoadAdError;

import java.util.Random;

import ads.AdManager;
import ads.ExitDialog;
import ads.IAudioAds;
import ads.InterstitialHelperNativeAdOnly;
import ads.InterstitialHelperNativeAdOnly2;
import ads.InterstitialHelperNativeAdOnly3;
import ads.InterstitialHelperNativeAdOnly4;
import ads.InterstitialHelperNativeAdOnly5;
import ads.InterstitialHelperNativeAdOnly6;
import ads.InterstitialHelperNativeRewarded;
import ads.InterstitialHelperNativeRewarded2;
import ads.InterstitialHelperNativeRewarded3;
import ads.InterstitialHelperNativeRewarded4;
import ads.NativeOnResumeHelper;
import ads.NativeOnResumeHelper2;
import ads.NativeOnResumeHelper3;
import ads.NativeOnResumeHelper4;
import ads.applovinmax.AppLovinAdManager;
import ads.applovinmax.AppLovinMaxInterface;
import ads.applovinmax.NetworkChangeReceiverAppLovin;
import ads.oblatec.OblatecAdsManager;
import review.RateManager;
import selling.ISelling;
import selling.SellingManager;

/**
 * The game's activity: creates the ad, selling, rating and exit parts, keeps them in public fields
 * for the game, and sends every callback of theirs to the game with UnityPlayer.UnitySendMessage.
 */
public class UnityPlayerActivity extends Activity implements LifecycleOwner, AppLovinMaxInterface, ISelling, IAudioAds,
        InterstitialHelperNativeAdOnly.InterstitialHelperInterface, InterstitialHelperNativeAdOnly2.InterstitialHelperInterface,
        InterstitialHelperNativeAdOnly3.InterstitialHelperInterface, InterstitialHelperNativeAdOnly4.InterstitialHelperInterface,
        InterstitialHelperNativeAdOnly5.InterstitialHelperInterface, InterstitialHelperNativeAdOnly6.InterstitialHelperInterface,
        InterstitialHelperNativeRewarded.InterstitialHelperInterface, InterstitialHelperNativeRewarded2.InterstitialHelperInterface,
        InterstitialHelperNativeRewarded3.InterstitialHelperInterface, InterstitialHelperNativeRewarded4.InterstitialHelperInterface,
        NativeOnResumeHelper.InterstitialHelperInterface, NativeOnResumeHelper2.InterstitialHelperInterface,
        NativeOnResumeHelper3.InterstitialHelperInterface, NativeOnResumeHelper4.InterstitialHelperInterface {

    /**
     * The game object that receives every callback.
     */
    public static final String GAME_OBJECT = "AndroidBridge";

    /**
     * Time from one talking-game notification to the next.
     */
    public static final long NEXT_NOTIFICATION_DELAY = 8 * 60 * 60 * 1000L;

    /**
     * Id of the talking game's notification.
     */
    public static final int _notifID = Integer.parseInt(com.dorleLia.tallking.game.BuildConfig.Notif_ID);

    /**
     * True means the device is offline; NetworkChangeReceiverAppLovin sets it.
     */
    public static MutableLiveData<Boolean> connectionFlag = new MutableLiveData<>();

    /**
     * Public so the game side and the tests can reach them directly. All are set in onCreate and
     * are null before it runs.
     */
    public RateManager rateManager;
    public ExitDialog exitDialog;
    public InterstitialHelperNativeAdOnly interstitialHelperNativeAdOnly;
    public InterstitialHelperNativeAdOnly2 interstitialHelperNativeAdOnly2;
    public InterstitialHelperNativeAdOnly3 interstitialHelperNativeAdOnly3;
    public InterstitialHelperNativeAdOnly4 interstitialHelperNativeAdOnly4;
    public InterstitialHelperNativeAdOnly5 interstitialHelperNativeAdOnly5;
    public InterstitialHelperNativeAdOnly6 interstitialHelperNativeAdOnly6;
    public InterstitialHelperNativeRewarded interstitialHelperNativeRewarded;
    public InterstitialHelperNativeRewarded2 interstitialHelperNativeRewarded2;
    public InterstitialHelperNativeRewarded3 interstitialHelperNativeRewarded3;
    public InterstitialHelperNativeRewarded4 interstitialHelperNativeRewarded4;
    public NativeOnResumeHelper nativeOnResumeHelper;
    public NativeOnResumeHelper2 nativeOnResumeHelper2;
    public NativeOnResumeHelper3 nativeOnResumeHelper3;
    public NativeOnResumeHelper4 nativeOnResumeHelper4;

    /**
     * Returned by getLifecycle, so anything observing this activity as a LifecycleOwner follows
     * the events forwarded from each callback.
     */
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * A single instance, so the object registered in onCreate is the same one unregistered in
     * onDestroy.
     */
    private final NetworkChangeReceiverAppLovin networkChangeReceiver = new NetworkChangeReceiverAppLovin();
    /**
     * Lets the first onResume, which comes right after onCreate, pass without showing an ad.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the helpers are built, because the ad views they use, such as
        // native_exit_interstitial, live in this layout.
        setContentView(R.layout.activity_main);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);

        // The AppLovin and selling managers are reached as singletons. Passing this activity makes
        // it the target of the callbacks that are relayed below.
        AppLovinAdManager.getInstance().createAppLovinAds(this, this);
        SellingManager.getInstance().initSelling(this, this);
        // A failure here is only logged, so the game still starts, without audio ads.
        try {
            OblatecAdsManager.getInstance().createOblatecAudioAds(this, this);
        } catch (Exception e) {
            Log.e("UnityPlayerActivity", "audio ads: " + e);
        }
        rateManager = new RateManager(this);
        rateManager.setSessionCount();
        SharedPreferences state = getSharedPreferences(RateManager.STATE_DATA, MODE_PRIVATE);
        // A random value of 0, 1 or 2, stored only when the key is missing, so every later launch
        // keeps the first value drawn.
        if (!state.contains("notifPosition")) {
            state.edit().putInt("notifPosition", new Random().nextInt(3)).apply();
        }
        exitDialog = new ExitDialog(this);

        // Every helper goes through the same three steps in this order: build, attach this
        // activity as listener, then load. This way a load callback always has a receiver.
        interstitialHelperNativeAdOnly = new InterstitialHelperNativeAdOnly(this);
        interstitialHelperNativeAdOnly.setInterstitialHelperInterface(this);
        interstitialHelperNativeAdOnly.LoadAllInterstititalsOnStart();
        interstitialHelperNativeAdOnly2 = new InterstitialHelperNativeAdOnly2(this);
        interstitialHelperNativeAdOnly2.setInterstitialHelperInterface(this);
        interstitialHelperNativeAdOnly2.LoadAllInterstititalsOnStart();
        interstitialHelperNativeAdOnly3 = new InterstitialHelperNativeAdOnly3(this);
        interstitialHelperNativeAdOnly3.setInterstitialHelperInterface(this);
        interstitialHelperNativeAdOnly3.LoadAllInterstititalsOnStart();
        interstitialHelperNativeAdOnly4 = new InterstitialHelperNativeAdOnly4(this);
        interstitialHelperNativeAdOnly4.setInterstitialHelperInterface(this);
        interstitialHelperNativeAdOnly4.LoadAllInterstititalsOnStart();
        interstitialHelperNativeAdOnly5 = new InterstitialHelperNativeAdOnly5(this);
        interstitialHelperNativeAdOnly5.setInterstitialHelperInterface(this);
        interstitialHelperNativeAdOnly5.LoadAllInterstititalsOnStart();
        interstitialHelperNativeAdOnly6 = new InterstitialHelperNativeAdOnly6(this);
        interstitialHelperNativeAdOnly6.setInterstitialHelperInterface(this);
        interstitialHelperNativeAdOnly6.LoadAllInterstititalsOnStart();
        interstitialHelperNativeRewarded = new InterstitialHelperNativeRewarded(this);
        interstitialHelperNativeRewarded.setInterstitialHelperInterface(this);
        interstitialHelperNativeRewarded.LoadAllInterstititalsOnStart();
        interstitialHelperNativeRewarded2 = new InterstitialHelperNativeRewarded2(this);
        interstitialHelperNativeRewarded2.setInterstitialHelperInterface(this);
        interstitialHelperNativeRewarded2.LoadAllInterstititalsOnStart();
        interstitialHelperNativeRewarded3 = new InterstitialHelperNativeRewarded3(this);
        interstitialHelperNativeRewarded3.setInterstitialHelperInterface(this);
        interstitialHelperNativeRewarded3.LoadAllInterstititalsOnStart();
        interstitialHelperNativeRewarded4 = new InterstitialHelperNativeRewarded4(this);
        interstitialHelperNativeRewarded4.setInterstitialHelperInterface(this);
        interstitialHelperNativeRewarded4.LoadAllInterstititalsOnStart();
        nativeOnResumeHelper = new NativeOnResumeHelper(this);
        nativeOnResumeHelper.setInterstitialHelperInterface(this);
        nativeOnResumeHelper.LoadAllInterstititalsOnStart();
        nativeOnResumeHelper2 = new NativeOnResumeHelper2(this);
        nativeOnResumeHelper2.setInterstitialHelperInterface(this);
        nativeOnResumeHelper2.LoadAllInterstititalsOnStart();
        nativeOnResumeHelper3 = new NativeOnResumeHelper3(this);
        nativeOnResumeHelper3.setInterstitialHelperInterface(this);
        nativeOnResumeHelper3.LoadAllInterstititalsOnStart();
        nativeOnResumeHelper4 = new NativeOnResumeHelper4(this);
        nativeOnResumeHelper4.setInterstitialHelperInterface(this);
        nativeOnResumeHelper4.LoadAllInterstititalsOnStart();

        // Android sends connectivity changes only to receivers registered at run time.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The extras of the launching intent, for example one forwarded by SplashActivity, reach
        // the game once here. Later intents to the running activity go through onNewIntent.
        sendExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so a later getIntent sees the new extras instead of the
        // launch ones.
        setIntent(intent);
        sendExtras(intent);
    }

    /**
     * A notification tap brings not_id, a deep-link push (through SplashActivity) deep_link.
     */
    private void sendExtras(Intent intent) {
        // Checked with hasExtra because getIntExtra returns 0 for a missing key. An extra of 7
        // reaches the game as the text 7.
        if (intent.hasExtra("not_id")) {
            sendToGame("not_id", String.valueOf(intent.getIntExtra("not_id", 0)));
        }
        // Only a non-null deep_link is forwarded. One intent can send both not_id and deep_link.
        if (intent.getStringExtra("deep_link") != null) {
            sendToGame("deep_link", intent.getStringExtra("deep_link"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        // The audio ads are resumed and paused from here.
        OblatecAdsManager.getInstance().OnResume();
        // The first resume shows nothing. On a later one, a set App.onResumeFlag also shows
        // nothing and is cleared, so only that one return is skipped. Otherwise the && chain stops
        // at the first on-resume helper whose CallInterstitial returns true. For example, if
        // helper 1 returns false and helper 2 returns true, helper 2's ad shows and helpers 3 and
        // 4 are never asked.
        if (firstResume) {
            firstResume = false;
        } else if (App.onResumeFlag) {
            App.onResumeFlag = false;
        } else if (!nativeOnResumeHelper.CallInterstitial(this, "onResume")
                && !nativeOnResumeHelper2.CallInterstitial(this, "onResume")
                && !nativeOnResumeHelper3.CallInterstitial(this, "onResume")
                && !nativeOnResumeHelper4.CallInterstitial(this, "onResume")) {
            // Reached only when all four native helpers decline. The flag marks this show as the
            // resume one, and true asks for a forced show instead of a timed one that waits for
            // the cooldown.
            AdManager.onResumeInterstitial = true;
            AppLovinAdManager.getInstance().showInterstitial(true);
        }
    }

    @Override
    protected void onPause() {
        // Events going down the lifecycle are sent before super, while those going up in onCreate,
        // onStart and onResume are sent after it.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        OblatecAdsManager.getInstance().OnPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws, so this depends on onCreate having run.
        unregisterReceiver(networkChangeReceiver);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onBackPressed() {
        // The first helper that returns true takes the press, and || skips all the rest. Only when
        // none of them takes it is the press used for the review prompt or the exit dialog.
        if (interstitialHelperNativeAdOnly.onBackPressed() || interstitialHelperNativeAdOnly2.onBackPressed()
                || interstitialHelperNativeAdOnly3.onBackPressed() || interstitialHelperNativeAdOnly4.onBackPressed()
                || interstitialHelperNativeAdOnly5.onBackPressed() || interstitialHelperNativeAdOnly6.onBackPressed()
                || interstitialHelperNativeRewarded.onBackPressed() || interstitialHelperNativeRewarded2.onBackPressed()
                || interstitialHelperNativeRewarded3.onBackPressed() || interstitialHelperNativeRewarded4.onBackPressed()
                || nativeOnResumeHelper.onBackPressed() || nativeOnResumeHelper2.onBackPressed()
                || nativeOnResumeHelper3.onBackPressed() || nativeOnResumeHelper4.onBackPressed()) {
            return;
        }
        // The review prompt wins over the exit dialog whenever the rate manager allows it. The
        // tests switch it off with setAskForReview(false) to reach the exit path.
        if (rateManager.canShowReviewOnBack()) {
            rateManager.showReviewDialog();
        } else {
            exitDialog.showExitDialog();
        }
    }

    /**
     * Schedules the next talking-game notification.
     */
    public static void SpremiNotifikaciju(Context context) {
        Intent intent = new Intent(context, com.dorleLia.tallking.game.NotifReceiver.class);
        // The same receiver intent and the same request code _notifID with FLAG_UPDATE_CURRENT
        // give the same PendingIntent every time, so a new call replaces the pending alarm instead
        // of adding a second one. FLAG_IMMUTABLE states the mutability that newer Android versions
        // require.
        PendingIntent next = PendingIntent.getBroadcast(context, _notifID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock time and wakes the device. The alarm is due 28,800,000
        // ms (8 h) after this call. Since set is inexact on current Android, delivery may come
        // somewhat later.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + NEXT_NOTIFICATION_DELAY, next);
    }

    private void sendToGame(String method, String argument) {
        // The callback's name is used as the game method. Callbacks that carry no data send an
        // empty string.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, argument);
    }

    // AppLovinMaxInterface
    @Override public void nativeInterstitialOpen() { sendToGame("nativeInterstitialOpen", ""); }
    @Override public void nativeInterstitialClose() { sendToGame("nativeInterstitialClose", ""); }
    @Override public void videoRewarded() { sendToGame("videoRewarded", ""); }
    @Override public void videoOutfitRewarded() { sendToGame("videoOutfitRewarded", ""); }

    // ISelling
    @Override public void Refund(String sku) { sendToGame("Refund", sku); }
    /**
     * Each purchase, refund and price callback passes its string unchanged to the game method of
     * the same name.
     */
    @Override public void itemBuyed(String sku) { sendToGame("itemBuyed", sku); }
    @Override public void subPurchased(String sku) { sendToGame("subPurchased", sku); }
    @Override public void premiumBuyed(String sku) { sendToGame("premiumBuyed", sku); }
    @Override public void subscribeBuyed(String sku) { sendToGame("subscribeBuyed", sku); }
    @Override public void subscribed(String sub) { sendToGame("subscribed", sub); }
    @Override public void deactivateSub(String sub) { sendToGame("deactivateSub", sub); }
    @Override public void setPrices(String item) { sendToGame("setPrices", item); }
    @Override public void setPremiumPrices(String premium) { sendToGame("setPremiumPrices", premium); }
    @Override public void setSubPrices(String sub) { sendToGame("setSubPrices", sub); }
    /**
     * The boolean arrives as the text true or false.
     */
    @Override public void noAdsBuyed(boolean noAds) { sendToGame("noAdsBuyed", String.valueOf(noAds)); }

    // IAudioAds
    @Override public void adShowed() { sendToGame("adShowed", ""); }
    @Override public void adClosed() { sendToGame("adClosed", ""); }

    // The native helpers' interfaces
    @Override public void OnNativeLoaded() { sendToGame("OnNativeLoaded", ""); }
    /**
     * These methods serve all fourteen native helper interfaces at once, so the game cannot tell
     * which helper fired. String.valueOf gives null for a missing error and the error's toString
     * otherwise, which is the exact text the tests match.
     */
    @Override public void OnNativeLoadedFailed(LoadAdError loadAdError) { sendToGame("OnNativeLoadedFailed", String.valueOf(loadAdError)); }
    @Override public void InterstitialLoaded() { sendToGame("InterstitialLoaded", ""); }
    @Override public void InterstitialClosed() { sendToGame("InterstitialClosed", ""); }
    @Override public void OnNativeOpened() { sendToGame("OnNativeOpened", ""); }
    @Override public void ImageUseInterstitialFinished() { sendToGame("ImageUseInterstitialFinished", ""); }
}
