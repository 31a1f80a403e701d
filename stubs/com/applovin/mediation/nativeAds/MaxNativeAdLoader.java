// Stand-in for the AppLovin MAX SDK's MaxNativeAdLoader (not the real SDK): loads a native ad into
// a MaxNativeAdView, answering on the main looper (the listener is read then); fails with -1009
// when the device has no active network.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context.getApplicationContext();
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MaxNativeAdView view) {
        main.post(() -> {
            ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
            NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
            // Online loads never fail here, while the real loader can also report no fill.
            if (ni == null || !ni.isConnected()) {
                if (listener != null) {
                    listener.onNativeAdLoadFailed(adUnitId, new MaxError(-1009, "No active network connection"));
                }
                return;
            }
            MaxAd ad = new MaxAd(adUnitId);
            view.render(ad);
            if (listener != null) {
                listener.onNativeAdLoaded(view, ad);
            }
        });
    }

    /** Releases the ad; the stand-in's ads hold no resources, so there is nothing to free. */
    public void destroy(MaxAd ad) {
    }
}
