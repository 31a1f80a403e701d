/*
 * Drives one rewarded native full-screen ad view from the activity's layout: it loads the ad,
 * shows it on request and closes it on back press. The constructor holds only the activity. The
 * first load, triggered by LoadAllInterstititalsOnStart or by a show request that found no ad
 * ready, locates the view and attaches a listener. That listener clears isLoading when loading
 * succeeds or fails, and passes only load, close and open events on to the
 * InterstitialHelperInterface.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.R;

public class InterstitialHelperNativeRewarded3 {
    /**
     * True while a load is pending, from its start until the loaded or failed callback.
     */
    public boolean isLoading = false;
    public Activity activityInstance;
    AdMobNativeInterstitialRewarded3 adMobNativeInterstitialRewarded3;
    InterstitialHelperInterface interstitialHelperInterface;

    public InterstitialHelperNativeRewarded3(Activity activity) {
        this.activityInstance = activity;

    }


    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Works only after a load has assigned the view field.
     */
    public void closeNativeAdmob() {
        adMobNativeInterstitialRewarded3.CloseInterstititial();
    }

    public void setInterstitialHelperInterface(InterstitialHelperInterface interstitialHelperInterface)

    {
        this.interstitialHelperInterface = interstitialHelperInterface;
    }

    public void LoadAllInterstititalsOnStart() {


        loadNativeFullScreenInterstitial();

    }

    /**
     * Returns true only when an already loaded ad was shown; the arguments go unused.
     */
    public boolean CallInterstitial(Activity activity, String placementName) {
        if (CustomNativeInterstitialReadyAnPlayed()) {

            return true;

        }

        return false;
    }


    // customnativeInterstitial
    private void loadNativeFullScreenInterstitial() {
        if (activityInstance != null) {
            // Lookup and listener wiring run only the first time; later loads reuse them.
            if (adMobNativeInterstitialRewarded3 == null) {
                adMobNativeInterstitialRewarded3 = activityInstance.findViewById(R.id.native_interstitial_rewarded3);
                adMobNativeInterstitialRewarded3.setAdMobNativeFullScreenInterface(new AdMobNativeInterstitialRewarded3.

                        AdMobNativeFullScreenInterface() {
                    @Override
                    public void onInterstitialFailedToLoad() {
                        // Failure clears isLoading and nothing else; the helper interface gets no
                        // failure event.
                        isLoading = false;
                        Log.e("!!!!!", "onNativeInterstitialFailedToLoad: ");


                    }

                    @Override
                    public void onInterstitialLoaded() {
                        Log.e("interstitialRewarded123", "native int loaded: ");

                        isLoading = false;
                        // The helper interface is called here, so it must already be set when the
                        // load completes.
                        interstitialHelperInterface.InterstitialLoaded();
                    }

                    @Override
                    public void onInterstitialClosed() {
                        interstitialHelperInterface.InterstitialClosed();
                        Log.e("interstitialTest123", "onInterstitialClosed: 123 ");


                    }

                    @Override
                    public void onInterstitalShown() {

                    }

                    @Override
                    public void OnNativeOpened() {
                        interstitialHelperInterface.OnNativeOpened();
                    }

                });
            }
            // Raised on every load call and lowered only by the loaded or failed callbacks.
            isLoading = true;
            adMobNativeInterstitialRewarded3.LoadNativeAd(activityInstance, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }
    }

    private boolean CustomNativeInterstitialReadyAnPlayed() {
        if (adMobNativeInterstitialRewarded3 != null) {
            if (adMobNativeInterstitialRewarded3.isNativeAdLoaded()) {
                adMobNativeInterstitialRewarded3.ShowInterstitial();
                return true;
            }
        }
        // Hit whenever no ad is ready, including before any load, so every refused show request
        // starts a fresh load without checking isLoading.
        loadNativeFullScreenInterstitial();

        return false;
    }

    /**
     * Returns true after closing a visible ad, which marks the back press as handled; otherwise
     * false, and the press is handled normally.
     */
    public boolean onBackPressed() {
        if (adMobNativeInterstitialRewarded3 != null) {
            if (adMobNativeInterstitialRewarded3.isVisible()) {
                adMobNativeInterstitialRewarded3.CloseInterstititial();

                return true;
            }
        }

        return false;
    }

    public interface InterstitialHelperInterface {

        void InterstitialLoaded();

        void InterstitialClosed();


        void OnNativeOpened();

        void ImageUseInterstitialFinished();

    }

}
