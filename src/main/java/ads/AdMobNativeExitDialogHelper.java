/*
 * The first load finds the exit ad view in the activity's layout, attaches a listener once, and
 * asks the view to load. CallInterstitial shows an ad that is already loaded, or starts a new load
 * and reports false. isShowed and closeAdmobNative act on that same view. The listener forwards
 * only close and open events to the host interface, so setInterstitialHelperInterface must be
 * called before the ad can show.
 */
package ads;

import android.app.Activity;

import com.google.android.gms.ads.LoadAdError;
import com.unity3d.player.R;

/**
 * Drives the exit flow's full-screen native ad view (native_exit_interstitial in the activity
 * layout): loads one ad, shows it on request and forwards its events to the listener.
 */
public class AdMobNativeExitDialogHelper {

    public Activity activityInstance;
    /**
     * Null until the first load with an activity; after that the same view is reused for every
     * later load and show.
     */
    AdMobNativeFullScreenInterstitial adMobNativeExitInterstitial;
    /**
     * The view's close and open callbacks call this without a null check.
     */
    InterstitialHelperInterface interstitialHelperInterface;

    public AdMobNativeExitDialogHelper(Activity activity) {
        this.activityInstance = activity;
    }

    public void setInterstitialHelperInterface(InterstitialHelperInterface interstitialHelperInterface) {
        this.interstitialHelperInterface = interstitialHelperInterface;
    }

    /**
     * Starts the first load. After that, CallInterstitial also reloads whenever it finds nothing
     * to show.
     */
    public void LoadAllInterstititalsOnStart() {
        loadNativeFullScreenInterstitial();
    }

    /**
     * Both arguments are ignored. Returns true only when a loaded ad was shown; otherwise a new
     * load starts and false is returned.
     */
    public boolean CallInterstitial(Activity activity, String placementName) {
        // A view that exists but holds no loaded ad falls through to a reload, so on a fresh
        // helper the first call returns false and only a later call can show.
        if (adMobNativeExitInterstitial != null && adMobNativeExitInterstitial.isNativeAdLoaded()) {
            adMobNativeExitInterstitial.ShowInterstitial();
            return true;
        }
        loadNativeFullScreenInterstitial();
        return false;
    }

    /**
     * True while the exit ad is on screen.
     */
    public boolean isShowed() {
        // Before any load there is no view, and that counts as not showing.
        return adMobNativeExitInterstitial != null && adMobNativeExitInterstitial.isVisible();
    }

    public void closeAdmobNative() {
        // Does nothing before the first load, since no view has been looked up yet.
        if (adMobNativeExitInterstitial != null) {
            adMobNativeExitInterstitial.CloseInterstititial();
        }
    }

    private void loadNativeFullScreenInterstitial() {
        // Without an activity no view can be found, so nothing loads and CallInterstitial keeps
        // returning false.
        if (activityInstance != null) {
            if (adMobNativeExitInterstitial == null) {
                // The activity's current layout must contain this id, so setContentView has to run
                // before the first load.
                adMobNativeExitInterstitial = activityInstance.findViewById(R.id.native_exit_interstitial);
                // Shown, loaded and load-failure events are dropped here, so the host learns
                // nothing about load outcomes from this helper.
                adMobNativeExitInterstitial.setAdMobNativeFullScreenInterface(new AdMobNativeFullScreenInterstitial.AdMobNativeFullScreenInterface() {
                    @Override
                    public void onInterstitalShown() {
                    }

                    @Override
                    public void onInterstitialClosed() {
                        interstitialHelperInterface.InterstitialClosed();
                    }

                    @Override
                    public void onInterstitialLoaded() {
                    }

                    @Override
                    public void onInterstitialFailedToLoad(LoadAdError error) {
                    }

                    @Override
                    public void OnNativeOpened() {
                        interstitialHelperInterface.OnNativeOpened();
                    }
                });
            }
            // Runs on every call, whether or not an ad is already loaded.
            adMobNativeExitInterstitial.LoadNativeAd(activityInstance, "YOUR_EXIT_NATIVE_AD_UNIT_ID");
        }
    }

    /**
     * ImageUseInterstitialFinished is not called by this helper.
     */
    public interface InterstitialHelperInterface {

        void InterstitialClosed();

        void OnNativeOpened();

        void ImageUseInterstitialFinished();
    }
}
