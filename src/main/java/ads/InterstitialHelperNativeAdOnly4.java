/*
 * Drives one full-screen native ad view taken from the activity's layout: it loads the ad, shows
 * it on request and closes it on back press. The constructor only keeps the activity.
 * LoadAllInterstititalsOnStart must run first, because it looks up the view, attaches a listener
 * and starts the load, and every later show, close and back check works on that view. Load results
 * come back through the listener, which clears isLoading and passes them on to the
 * InterstitialHelperInterface. That interface has to be set before any callback arrives.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.unity3d.player.R;

public class InterstitialHelperNativeAdOnly4 {
    /**
     * True from the moment a load starts until the view reports that it loaded or failed; closing
     * the ad leaves it unchanged.
     */
    public boolean isLoading = false;
    public Activity activityInstance;
    AdMobNativeFullScreenInterstitial4 adMobNativeFullScreenInterstitial;
    InterstitialHelperInterface interstitialHelperInterface;

    public InterstitialHelperNativeAdOnly4(Activity activity) {
        this.activityInstance = activity;


    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Needs LoadAllInterstititalsOnStart to have run, since the view field is assigned only during
     * a load.
     */
    public void closeNativeAdmob() {
        adMobNativeFullScreenInterstitial.CloseInterstititial();
    }

    public void setInterstitialHelperInterface(InterstitialHelperInterface interstitialHelperInterface) {
        this.interstitialHelperInterface = interstitialHelperInterface;
    }

    public void LoadAllInterstititalsOnStart() {


        loadNativeFullScreenInterstitial();

    }

    /**
     * Returns true only when a loaded ad was shown. The activity and placementName arguments are
     * not read, and a false result starts no new load.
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
            // The view lookup and listener setup happen once; later loads reuse both.
            if (adMobNativeFullScreenInterstitial == null) {
                adMobNativeFullScreenInterstitial = activityInstance.findViewById(R.id.native_fullscreen_interstitial4);
                adMobNativeFullScreenInterstitial.setAdMobNativeFullScreenInterface(new AdMobNativeFullScreenInterstitial4.AdMobNativeFullScreenInterface() {
                    @Override
                    public void onInterstitialFailedToLoad(LoadAdError adError) {
                        // Each callback dereferences the helper interface, so
                        // setInterstitialHelperInterface must have been called before the load
                        // completes.
                        interstitialHelperInterface.OnNativeLoadedFailed(adError);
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
                    public void onInterstitalShown() {

                    }

                    @Override
                    public void OnNativeOpened() {
                        interstitialHelperInterface.OnNativeOpened();
                    }
                });
            }
            // Raised on every load call, even when the view was already set up, and lowered only
            // by the loaded or failed callbacks.
            isLoading = true;
            adMobNativeFullScreenInterstitial.LoadNativeAd(activityInstance, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }
    }

    private boolean CustomNativeInterstitialReadyAnPlayed() {
        if (adMobNativeFullScreenInterstitial != null) {
            if (adMobNativeFullScreenInterstitial.isNativeAdLoaded()) {
                adMobNativeFullScreenInterstitial.ShowInterstitial();
                return true;
            } else {


                return false;
            }
        }
        return false;
    }

    /**
     * Returns true when a visible ad was closed, which tells the caller the back press was
     * consumed; false leaves the press to normal handling.
     */
    public boolean onBackPressed() {
        if (adMobNativeFullScreenInterstitial != null) {
            if (adMobNativeFullScreenInterstitial.isVisible()) {
                adMobNativeFullScreenInterstitial.CloseInterstititial();

                return true;
            }
        }

        return false;
    }

    public interface InterstitialHelperInterface {

        void InterstitialClosed();

        void OnNativeLoaded();

        void OnNativeOpened();

        void ImageUseInterstitialFinished();

        void OnNativeLoadedFailed(LoadAdError adError);
    }

}
