/*
 * Manages one full-screen native ad view from the host activity's layout: it loads the ad, shows
 * it when ready and closes it on a back press. The first load looks the view up by resource id and
 * attaches one listener. That listener clears isLoading when the load succeeds or fails, and
 * passes loaded, opened and closed events on to the InterstitialHelperInterface callback. Set that
 * callback before loading, and call LoadAllInterstititalsOnStart only after the activity's layout
 * is inflated, because the view lookup happens on that first load.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.R;

public class InterstitialHelperNativeRewarded4 {

    // Default Loading properties
    public Activity activityInstance;
    /**
     * True from the moment a load is requested until the view reports loaded or failed; this class
     * never reads it before starting another load.
     */
    public boolean isLoading = false;
    /**
     * Null until the first load; afterwards the same view, with its one listener, is reused for
     * every later load and show.
     */
    AdMobNativeInterstitialRewarded4 adMobNativeInterstitialRewarded4;

    public InterstitialHelperNativeRewarded4(Activity context) {
        this.activityInstance = context;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Delegates to the view, so it needs a prior load to have assigned the field.
     */
    public void closeNativeAdmob() {
        adMobNativeInterstitialRewarded4.CloseInterstititial();
    }


    InterstitialHelperInterface interstitialHelperInterface;

    public void setInterstitialHelperInterface(InterstitialHelperInterface interstitialHelperInterface) {
        this.interstitialHelperInterface = interstitialHelperInterface;
    }

    public void LoadAllInterstititalsOnStart() {
        loadNativeFullScreenInterstitial();
    }


    /**
     * Both parameters are ignored. Returns true only when an already loaded ad was shown;
     * otherwise a new load starts and false is returned.
     */
    public boolean CallInterstitial(Activity activity, String placementz) {
        if (CustomNativeInterstitialReadyAnPlayed()) {

            return true;
        } else {


            return false;
        }


    }

    // Native Full Screen Interstitial
    private void loadNativeFullScreenInterstitial() {
        // With no activity there is no layout to search, so the call does nothing and isLoading
        // keeps its old value.
        if (activityInstance != null) {

            // The listener is attached only on the first pass, so later reloads reuse it instead
            // of adding one listener per load.
            if (adMobNativeInterstitialRewarded4 == null) {
                adMobNativeInterstitialRewarded4 = activityInstance.findViewById(R.id.native_interstitial_rewarded4);
                adMobNativeInterstitialRewarded4.setAdMobNativeFullScreenInterface(

                        new AdMobNativeInterstitialRewarded4.AdMobNativeFullScreenInterface() {
                            @Override
                            public void onInterstitalShown() {
                            }

                            @Override
                            public void onInterstitialFailedToLoad() {
                                // Only the flag is reset on failure; no retry is scheduled here,
                                // and the next load comes from a later CallInterstitial miss or
                                // LoadAllInterstititalsOnStart.
                                isLoading = false;
                                Log.e("!!!!!", "onNativeInterstitialFailedToLoad: ");
                            }

                            @Override
                            public void onInterstitialLoaded() {
                                Log.e("interstitialRewarded123", "native int loaded: ");
                                isLoading = false;
                                interstitialHelperInterface.InterstitialLoaded();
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
            // Set on every request, including reloads triggered by a miss in CallInterstitial.
            isLoading = true;
            adMobNativeInterstitialRewarded4.LoadNativeAd(activityInstance, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        }

    }


    /**
     * Example: a call made before the first load finishes sees isNativeAdLoaded false, so it
     * requests another load and returns false. After onInterstitialLoaded has fired, the next call
     * shows the ad and returns true.
     */
    private boolean CustomNativeInterstitialReadyAnPlayed() {
        if (adMobNativeInterstitialRewarded4 != null && adMobNativeInterstitialRewarded4.isNativeAdLoaded()) {
            //Show native full screen
            adMobNativeInterstitialRewarded4.ShowInterstitial();
            return true;
        } else {
            // Load native full screen
            loadNativeFullScreenInterstitial();
        }
        return false;
    }


    // Call On Back Pressed
    public boolean onBackPressed() {

        // Closing the native interstitial, if ad is opened and back button is clicked
        if (adMobNativeInterstitialRewarded4 != null && adMobNativeInterstitialRewarded4.isVisible()) {
            // Returning true tells the activity that the back press was used to close the visible
            // ad; false leaves normal back handling in place.
            adMobNativeInterstitialRewarded4.CloseInterstititial();
            return true;
        }


        return false;
    }


    /**
     * The listener forwards the view's loaded, closed and opened events through this callback.
     */
    public interface InterstitialHelperInterface {
        void InterstitialClosed();

        void InterstitialLoaded();

        void OnNativeOpened();

        void ImageUseInterstitialFinished();

    }

}
