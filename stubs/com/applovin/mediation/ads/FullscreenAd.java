// Stand-in for the AppLovin MAX SDK (not the real SDK): load/show logic shared by MaxInterstitialAd
// and MaxRewardedAd. Loads fail with -1009 when the device has no active network; a shown ad is
// watched and closed by the user.
package com.applovin.mediation.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

abstract class FullscreenAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    final String adUnitId;
    final Context context;
    private final boolean rewarded;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    /** The loaded ad waiting to be shown; null when not ready. */
    private MaxAd loadedAd;

    FullscreenAd(String adUnitId, Context context, boolean rewarded) {
        this.adUnitId = adUnitId;
        this.context = context.getApplicationContext();
        this.rewarded = rewarded;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        main.post(() -> {
            ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
            NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
            // Only the network state decides the outcome here, so an online load always succeeds;
            // the real SDK can also fail with no fill.
            if (ni == null || !ni.isConnected()) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(-1009, "No active network connection"));
                }
                return;
            }
            loadedAd = new MaxAd(adUnitId);
            if (listener != null) {
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        MaxAd ad = loadedAd;
        loadedAd = null;
        // Displayed, revenue, reward and hidden all fire in one main-looper task with nothing on
        // screen; the real SDK shows a full-screen ad and fires hidden only when the user closes
        // it.
        main.post(() -> {
            if (ad == null) {
                if (listener != null) {
                    listener.onAdDisplayFailed(new MaxAd(adUnitId), new MaxError(-1, "Ad is not ready"));
                }
                return;
            }
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            if (rewarded && listener instanceof MaxRewardedAdListener rewardedListener) {
                rewardedListener.onUserRewarded(ad, new MaxReward() { });
            }
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
    }
}
