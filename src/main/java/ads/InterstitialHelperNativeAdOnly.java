/*
 * Drives one full-screen native ad view, found in the activity layout by id
 * native_fullscreen_interstitial. LoadAllInterstititalsOnStart finds the view, registers a
 * listener and requests an ad; the listener forwards load, failure, close and open events to the
 * caller's interface. CallInterstitial shows the ad only when the view reports it loaded, and
 * onBackPressed closes it while it is visible. setInterstitialHelperInterface must be called
 * before any load event arrives, because the forwarding calls do not check for null.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.unity3d.player.R;

public class InterstitialHelperNativeAdOnly {

    public Activity activityInstance;
    AdMobNativeFullScreenInterstitial adMobNativeFullScreenInterstitial;

    /**
     * True from the load request until the view reports loaded or failed; closing the ad does not
     * clear it.
     */
    public boolean isLoading = false;
    public boolean isLoading() { return isLoading; }

    public InterstitialHelperNativeAdOnly(Activity nativeActivity) {
        activityInstance = nativeActivity;
    }

    /**
     * Needs a prior load call, because the view field stays null until then.
     */
    public void closeNativeAdmob() {
        adMobNativeFullScreenInterstitial.CloseInterstititial();
    }

    public interface InterstitialHelperInterface {

        void OnNativeLoaded();
        void OnNativeLoadedFailed(LoadAdError loadAdError);

        void InterstitialClosed();

        void OnNativeOpened();

        void ImageUseInterstitialFinished();
    }

    InterstitialHelperInterface interstitialHelperInterface;

    public void setInterstitialHelperInterface(InterstitialHelperInterface interstitialHelperInterface) {
        this.interstitialHelperInterface = interstitialHelperInterface;
    }

    public void LoadAllInterstititalsOnStart() {
        loadNativeFullScreenInterstitial();
    }

    /**
     * Shows the ad and returns true only when one is loaded; the result depends on the view's
     * state alone, not on the arguments.
     */
    public boolean CallInterstitial(Activity activity, String PositionName) {

        if (CustomNativeInterstitialReadyAnPlayed()) {

            return true;
        }

        return false;
    }

    private void loadNativeFullScreenInterstitial() {
        if (activityInstance != null) {
            // The view is looked up and given its listener only once; later loads reuse it and
            // just request a new ad.
            if (adMobNativeFullScreenInterstitial == null) {
                adMobNativeFullScreenInterstitial = activityInstance.findViewById(R.id.native_fullscreen_interstitial);
                adMobNativeFullScreenInterstitial.setAdMobNativeFullScreenInterface(new AdMobNativeFullScreenInterstitial.AdMobNativeFullScreenInterface() {
                    @Override
                    public void onInterstitalShown() {
                    }

                    @Override
                    public void onInterstitialFailedToLoad(LoadAdError loadAdError) {
                        interstitialHelperInterface.OnNativeLoadedFailed(loadAdError);
                        isLoading = false;
                        Log.e("!!!!!", "onNativeInterstitialFailedToLoad: ");
                    }

                    @Override
                    public void onInterstitialLoaded() {
                        interstitialHelperInterface.OnNativeLoaded();
                        Log.e("interstitialTest123", "native int loaded: ");
                        isLoading = false;
                    }

                    @Override
                    public void onInterstitialClosed() {
                        interstitialHelperInterface.InterstitialClosed();
                        Log.e("interstitialTest123", "onInterstitialClosed: 123 ");
                    }

                    @Override
                    public void OnNativeOpened() {
                        interstitialHelperInterface.OnNativeOpened();
                    }
                });
            }
            // Set before the request, so isLoading is already true if the view answers at once.
            isLoading = true;
            adMobNativeFullScreenInterstitial.LoadNativeAd(activityInstance,"YOUR_NATIVE_INTERSTITIAL_AD_UNIT_ID");
        }
    }


    private boolean CustomNativeInterstitialReadyAnPlayed() {
        if (adMobNativeFullScreenInterstitial != null && adMobNativeFullScreenInterstitial.isNativeAdLoaded()) {
            adMobNativeFullScreenInterstitial.ShowInterstitial();
            return true;
        }
        return false;
    }



    /**
     * Returns true when it closed a visible ad, so the caller can treat the back press as handled;
     * false leaves the back press to the caller.
     */
    public boolean onBackPressed() {
        if (adMobNativeFullScreenInterstitial != null && adMobNativeFullScreenInterstitial.isVisible()) {
            adMobNativeFullScreenInterstitial.CloseInterstititial();
            return true;
        }
        return false;
    }
}
