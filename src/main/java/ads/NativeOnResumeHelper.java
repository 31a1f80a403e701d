/*
 * Loads, shows and dismisses a full-screen native ad held in the view with id native_on_resume in
 * the host activity's layout. The first load finds that view and registers one listener on it. The
 * listener resets isLoading when a load succeeds or fails, and forwards loaded, opened and closed
 * events to the InterstitialHelperInterface set by the caller. That callback must be in place
 * before any load completes, and the layout must already be inflated when
 * LoadAllInterstititalsOnStart runs, because the view is looked up then.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.R;

public class NativeOnResumeHelper {

    // Default Loading properties
    public Activity activityInstance;
    /**
     * Raised when a load request goes out and lowered by the loaded or failed callback; it is only
     * reported through isLoading().
     */
    public boolean isLoading = false;
    /**
     * Assigned once on the first load and kept afterwards, so the listener below is registered a
     * single time.
     */
    AdMobNativeInterstitialRewarded adMobNativeOnResume;

    public NativeOnResumeHelper(Activity context) {
        this.activityInstance = context;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Works only after a load has located the view.
     */
    public void closeNativeAdmob() {
        adMobNativeOnResume.CloseInterstititial();
    }


    InterstitialHelperInterface interstitialHelperInterface;

    public void setInterstitialHelperInterface(InterstitialHelperInterface interstitialHelperInterface) {
        this.interstitialHelperInterface = interstitialHelperInterface;
    }

    public void LoadAllInterstititalsOnStart() {
        loadNativeFullScreenInterstitial();
    }


    /**
     * The activity and placement arguments are not used. The result is true when a ready ad was
     * shown; on false a reload has already been requested.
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
        // A null activity makes the whole load a no-op, without a view lookup, listener or flag
        // change.
        if (activityInstance != null) {

            // Guards the lookup and the listener registration so that repeated loads do not
            // register the listener again.
            if (adMobNativeOnResume == null) {
                adMobNativeOnResume = activityInstance.findViewById(R.id.native_on_resume);
                adMobNativeOnResume.setAdMobNativeFullScreenInterface(

                        new AdMobNativeInterstitialRewarded.AdMobNativeFullScreenInterface() {
                            @Override
                            public void onInterstitalShown() {
                            }

                            @Override
                            public void onInterstitialFailedToLoad() {
                                // A failure just lowers the flag; a new attempt happens only when
                                // CallInterstitial misses again or the start method is called.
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
            // Raised before every request, whether it is the first load or a reload after a miss.
            isLoading = true;
            adMobNativeOnResume.LoadNativeAd(activityInstance, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        }

    }


    /**
     * Shows the ad and returns true if one is loaded; otherwise it starts a load and returns
     * false. For example, calling twice in quick succession before loading ends issues two load
     * requests and returns false both times.
     */
    private boolean CustomNativeInterstitialReadyAnPlayed() {
        if (adMobNativeOnResume != null && adMobNativeOnResume.isNativeAdLoaded()) {
            //Show native full screen
            adMobNativeOnResume.ShowInterstitial();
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
        if (adMobNativeOnResume != null && adMobNativeOnResume.isVisible()) {
            // Consumes the back press only when the ad view is visible, closing it and returning
            // true; otherwise it returns false so the activity handles back normally.
            adMobNativeOnResume.CloseInterstititial();
            return true;
        }


        return false;
    }


    /**
     * Receives the loaded, closed and opened events relayed by the listener registered on the ad
     * view.
     */
    public interface InterstitialHelperInterface {
        void InterstitialClosed();

        void InterstitialLoaded();

        void OnNativeOpened();

        void ImageUseInterstitialFinished();

    }

}
