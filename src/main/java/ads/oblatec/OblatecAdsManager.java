/*
 * Manages a single audio icon ad through the Oblatec SDK. Call createOblatecAudioAds first: it
 * stores the activity and callback object, registers an initialization listener and starts the
 * SDK. When initialization succeeds, the icon ad unit is built and placed, and only then can
 * showIconAd return true. The ad unit's show and close callbacks forward to the stored IAudioAds
 * object and keep the isAdShowed flag that isAudioAdShowed reports.
 */
package ads.oblatec;

import ads.IAudioAds;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;

import io.oblatec.sdk.AdListener;
import io.oblatec.sdk.AdPosition;
import io.oblatec.sdk.AdUnit;
import io.oblatec.sdk.OblatecSDK;
import io.oblatec.sdk.callbackData.AdData;
import io.oblatec.sdk.callbackData.ImpressionData;
import io.oblatec.sdk.common.LogLevel;
import io.oblatec.sdk.common.SdkInitializationListener;
import io.oblatec.sdk.consent.ConsentType;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class OblatecAdsManager {

    /**
     * Static instance created on the first getInstance call; later calls return the same object.
     */
    public static OblatecAdsManager singleton;
    private IAudioAds iAds;
    private Activity mActivity;

    public static OblatecAdsManager getInstance() {
        return (singleton == null ? singleton = new OblatecAdsManager() : singleton);
    }


    /**
     * Stays null until SDK initialization succeeds, so calls on it before then throw.
     */
    private AdUnit adUnitIcon;

    private AdListener adListener;

    /**
     * Set true by the ad's onShow callback and false by onClose, not by showIconAd.
     */
    private boolean isAdShowed = false;

    public void createOblatecAudioAds(Activity activity, IAudioAds audioAds) throws JSONException, ExecutionException, InterruptedException {
        // Both fields must be set before initialize, because the success callback uses them
        // through loadIconAdPlacement.
        mActivity = activity;
        iAds = audioAds;

        try {

            OblatecSDK.setLogLevel(LogLevel.Debug);

            // The listener is registered before initialize so that the success callback is not
            // missed.
            OblatecSDK.setOnInitializationListener(new SdkInitializationListener() {
                @Override
                public void onInitializationSucceed() {
                    Loge("OblatecAudioAds Initialized");
                    loadIconAdPlacement();
                }

                @Override
                public void onInitializationFailed(int errorMessageCode, String description) {
                    // On failure adUnitIcon stays null, so showIconAd returns false through its
                    // catch.
                    Loge("OblatecAudioAds Failed to initialize");
                }
            });
            OblatecSDK.initialize(mActivity, "YOUR_OBLATEC_APP_KEY");

            OblatecSDK.forceRegulationType(ConsentType.Gdpr);
            OblatecSDK.setIsChildDirected(false);

        } catch (Exception e) {
            // Exceptions from this block are only logged, so none reach the caller from here.
            Loge("Exception #1: " + e);
        }

    }

    private void loadIconAdPlacement() {

        // Of this listener's callbacks, only onShow and onClose have bodies; all others are empty.
        adUnitIcon = new AdUnit(mActivity, AdUnit.PlacementType.AudioIconAd, new AdListener() {
            @Override
            public void onAvailabilityChanged(boolean available, AdData adData) {
            }

            @Override
            public void onShow() {
                iAds.adShowed();
                isAdShowed = true;
            }

            @Override
            public void onReward(float amount) {
            }

            @Override
            public void onRewardedPopupAppear() {
            }

            @Override
            public void onShowFailed(String placementId, AdUnit.ErrorShowReason errorShowReason, String message) {
            }

            @Override
            public void onRewardedPopupClosed(AdUnit.CloseReason closeReason) {
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClose(AdUnit.CloseReason closeReason) {
                iAds.adClosed();
                isAdShowed = false;
            }

            @Override
            public void onImpression(ImpressionData impressionData) {
            }

            @Override
            public void onMute(boolean muted) {
            }

            @Override
            public void onPause(AdUnit.StateChangeReason stateChangeReason) {
            }

            @Override
            public void onResume(AdUnit.StateChangeReason stateChangeReason) {
            }
        }, "YOUR_OBLATEC_PLACEMENT_ID");


        float widthdp = 1.5F;
        // applyDimension multiplies dp by the screen density, and the int cast truncates: at
        // density 2.0, 1.5 dp becomes 3 px; at density 1.0, 1.5 becomes 1.
        int widthpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthdp, mActivity.getResources().getDisplayMetrics());
        // The converted width and -80 are passed with the CenterLeft anchor.
        adUnitIcon.setIconPosition(AdPosition.IconPosition.CenterLeft, widthpx, -80);
        adUnitIcon.setIconSize(70);
    }

    /**
     * Returns true only when the unit reports an ad available and showAd returns without throwing;
     * a null unit before initialization or any throwable gives false.
     */
    public boolean showIconAd() {
        try {
            if (adUnitIcon.isAdAvailable()) {
                adUnitIcon.showAd();
                Loge("true 1");
                return true;

            } else {
                Loge("false 1");
                return false;
            }
        } catch (Throwable t) {
            Loge("false 2");
            return false;
        }

    }

    public void OnResume() {
        // Forwards the host's resume to the SDK.
        OblatecSDK.onResume();
    }


    public void OnPause() {
        // Forwards the host's pause to the SDK.
        OblatecSDK.onPause();
    }

    /**
     * Reflects the show and close callbacks, so it can differ from the last showIconAd result.
     */
    public boolean isAudioAdShowed() {
        return isAdShowed;
    }

    /**
     * Writes every message at error level under the "oblatecAds" tag.
     */
    public void Loge(String msg) {
        Log.e("oblatecAds", msg);
    }

}
