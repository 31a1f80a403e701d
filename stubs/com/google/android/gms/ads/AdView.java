// Stand-in for the AdMob SDK's AdView (not the real SDK): a banner view whose load answers on the
// main looper; a successful load counts as an impression and pays the OnPaidEventListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private OnPaidEventListener onPaidEventListener;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdListener listener = adListener;
        // Revenue grows with the banner area, plus a per-ad-unit part: 300x250 gives 750..1749 micros.
        long valueMicros = adSize.width * adSize.height / 100 + Math.floorMod(adUnitId.hashCode(), 1000);
        // Every online load counts as an impression and pays at once, with nothing drawn; the real
        // banner pays per shown impression.
        AdLoader.answer(getContext(), listener, () -> {
            if (listener != null) {
                listener.onAdLoaded();
                listener.onAdImpression();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(new AdValue("USD", valueMicros));
            }
        });
    }
}
