// Stand-in for the AppLovin MAX SDK's MaxNativeAdView (not the real SDK): a FrameLayout holding the
// binder's inflated layout; the loader fills its asset views.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutResId, this, true);
    }

    /** Shows the ad's assets in the bound views; ids that are unset or not in the layout are skipped. */
    void render(MaxAd ad) {
        // Fills fixed placeholder text and a colour from the unit id's hash, where the real SDK
        // shows the ad's own title, body and icon.
        if (find(binder.titleTextViewId) instanceof TextView title) {
            title.setText("Sponsored: " + ad.getAdUnitId());
        }
        if (find(binder.bodyTextViewId) instanceof TextView body) {
            body.setText("An ad served for unit " + ad.getAdUnitId() + ".");
        }
        if (find(binder.callToActionButtonId) instanceof TextView cta) {
            cta.setText("Learn more");
        }
        if (find(binder.iconImageViewId) instanceof ImageView icon) {
            icon.setImageDrawable(new ColorDrawable(0xFF000000 | ad.getAdUnitId().hashCode()));
        }
    }

    private View find(int id) {
        return id == 0 ? null : findViewById(id);
    }
}
