// Stand-in for the AdMob SDK's NativeAd (not the real SDK): a locally made native ad whose
// impression (NativeAdView.setNativeAd) pays its OnPaidEventListener once.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;

public final class NativeAd {
    private final String adUnitId;
    private final AdListener adListener;
    private final int seed;
    private final Image icon;
    private final MediaContent mediaContent = new MediaContent();
    private OnPaidEventListener onPaidEventListener;
    private boolean impressionRecorded;
    private boolean destroyed;

    /** Made by AdLoader on a successful load; adListener hears of the impression. */
    public NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
        seed = String.valueOf(adUnitId).hashCode();
        // The icon is a solid color from the ad unit ID's hash, unlike AdMob, where it is the
        // served ad's image and may be null.
        icon = new Image(new ColorDrawable(0xFF000000 | (seed & 0xFFFFFF)));
    }

    /**
     * Fixed text, unlike AdMob, where headline, body and call to action come from the served ad.
     */
    public String getHeadline() {
        return "Stand-in native ad";
    }

    public String getBody() {
        return "A native ad served by the AdMob stand-in.";
    }

    public String getCallToAction() {
        return "Open " + adUnitId;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void destroy() {
        destroyed = true;
    }

    /** The first display of a live ad is its impression: tells the AdListener and pays once. */
    void recordImpression() {
        if (destroyed || impressionRecorded) {
            return;
        }
        impressionRecorded = true;
        if (adListener != null) {
            adListener.onAdImpression();
        }
        if (onPaidEventListener != null) {
            // 1000..9999 micros, fixed per ad unit.
            onPaidEventListener.onPaidEvent(new AdValue("USD", 1000 + Math.floorMod(seed, 9000)));
        }
    }

    public static final class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
