/*
 * A full-screen overlay view that loads one AdMob native ad, binds its assets into an inflated
 * layout and shows it over the app like an interstitial. LoadNativeAd destroys any held ad, then
 * posts a delayed AdLoader request; NativeAdLoadedListener stores the result, reports paid events
 * to Singular and calls populateNativeUnifiedAdView, which binds the views, sets adLoaded and
 * notifies the listener. adLoaded is cleared by the invalidation timer, by CloseInterstititial or
 * by destroyAds. The interface must be set before a load completes, and ShowInterstitial needs the
 * activity that a finished LoadNativeAd stores.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.unity3d.player.R;

public class AdMobNativeFullScreenInterstitial3 extends RelativeLayout {

    public static long interstitialBlockTime = 2000;
    /**
     * True only from populateNativeUnifiedAdView until close, destroyAds or the invalidation
     * timer; isNativeAdLoaded returns it.
     */
    boolean adLoaded = false;
    Context context;
    private Activity activity;
    AdLoader adLoader;
    AdLoader.Builder builder;
    AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;

    TextView ad_headline;
    TextView ad_body;
    TextView ad_call_to_action;
    ImageView ad_icon;

    View dialog_x;
    MediaView mediaView;
    /**
     * The NativeAdView that registers the asset views and receives the ad through setNativeAd.
     */
    private NativeAdView native_unified_ad_wrap;
    /**
     * The single held ad; destroyAds destroys it before any replacement is stored.
     */
    private NativeAd nativeUnifiedAd;
    private String nativeAdID;
    View ad_content_wrap;
    private View main_view_wrapper;
    RelativeLayout x_button;
    ConstraintLayout black_screen_ad;


    public interface AdMobNativeFullScreenInterface {
        void onInterstitalShown();

        void onInterstitialFailedToLoad(LoadAdError adError);

        void onInterstitialClosed();

        void onInterstitialLoaded();

        void OnNativeOpened();
    }

    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface adMobNativeFullScreenInterface) {
        this.adMobNativeFullScreenInterface = adMobNativeFullScreenInterface;
    }

    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that constructs
     * this view.
     */
    Handler handlerForAdmobInvalidation = new Handler();
    Handler handlerForAdmobLoad = new Handler(Looper.getMainLooper());
    Runnable runnableForAdmobInvalidation = new InvalidationRunnable();
    /**
     * 59 * 60 * 1000 = 3,540,000 ms, i.e. 59 minutes after a load before adLoaded drops to false.
     */
    long timeForAdmobInvalidation = 59 * 60 * 1000;


    /**
     * Only clears the flag; the ad object stays held until destroyAds.
     */
    class InvalidationRunnable implements Runnable {
        @Override
        public void run() {
            adLoaded = false;
        }
    }

    /**
     * Cancels any pending timer first, so at most one invalidation is queued at a time.
     */
    private void StartInvalidationHandler() {
        StopInvalidationHandler();
        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation, timeForAdmobInvalidation);
    }

    private void StopInvalidationHandler() {
        if (handlerForAdmobInvalidation != null)
            handlerForAdmobInvalidation.removeCallbacksAndMessages(null);
    }

    /**
     * The current ad is destroyed at once, but the request is sent 2000 ms later on the main
     * looper; earlier posts are not cancelled here, so calls within that window each queue their
     * own load.
     */
    public void LoadNativeAd(Activity activity, String adUnitId) {
        destroyAds();
        handlerForAdmobLoad.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null check runs only when the delayed task fires.
                if (activity == null) return;
                Log.e("NewAdLoadLog", "LoadNativeAd: native int 3");
                AdMobNativeFullScreenInterstitial3.this.activity = activity;
                nativeAdID = adUnitId;
                builder = new AdLoader.Builder(AdMobNativeFullScreenInterstitial3.this.activity, nativeAdID);
                builder.forNativeAd(new NativeAdLoadedListener());
                // Video ads start muted.
                builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build());
                adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        // Load failures go straight to the listener; adLoaded keeps the false
                        // value destroyAds left.
                        adMobNativeFullScreenInterface.onInterstitialFailedToLoad(adError);
                        Log.e("NewAdLoadLog", "onAdFailedToLoad: native int 3: " + adError);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        CloseInterstititial();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        adMobNativeFullScreenInterface.OnNativeOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e("NewAdLoadLog", "onAdLoaded: native int 3");
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                }).build();
                adLoader.loadAd(new AdRequest.Builder().build());
                // The previous ad was destroyed, so its pending invalidation is dropped too.
                StopInvalidationHandler();
            }
        }, 2000);
    }

    class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {
            Log.e("interstitialTest123", "native ad loaded 135 fff: ");
            // Destroys any ad that arrived in the meantime, e.g. from a second queued load, before
            // taking the new one.
            destroyAds();
            nativeUnifiedAd = nativeAd;
            nativeUnifiedAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {
                    // Converts micros to currency units: 1,500,000 micros become 1.5.
                    SingularAdData adData = new SingularAdData("AdMob",
                            adValue.getCurrencyCode(),
                            (double) adValue.getValueMicros() / 1000000);
                    Singular.adRevenue(adData);
                    Log.e("adRevenueLog", "NativeFullScreenInt3: " + adData);
                }
            });
            populateNativeUnifiedAdView();
        }
    }

    class AdListenerLogger extends AdListener {
        AdListenerLogger() {
            Log.e("interstitialTest123", "889 ");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            adMobNativeFullScreenInterface.onInterstitialFailedToLoad(adError);

            Log.e("interstitialTest123", "onAdFailedToLoad 135ff: " + adError);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            CloseInterstititial();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            adMobNativeFullScreenInterface.OnNativeOpened();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.e("interstitialTest123", "onAdLoaded 777ff: ");

        }
    }

    /**
     * Every constructor stores the context and runs init, which builds the views and hides the
     * overlay.
     */
    public AdMobNativeFullScreenInterstitial3(Context context) {
        super(context);
        this.context = context;
        init();
    }


    public AdMobNativeFullScreenInterstitial3(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        init();
    }

    public AdMobNativeFullScreenInterstitial3(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;

        init();
    }

    private void init() {
        View inflated;
        int orientation = this.getResources().getConfiguration().orientation;
        // Both orientations inflate the same layout; only the log line differs.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait
            inflated = View.inflate(context, R.layout.native_fullscreen_interstitial_new, this);
            Log.e("OrientNative", "ORIENTATION_PORTRAIT");

        } else {
            // In landscape
            inflated = View.inflate(context, R.layout.native_fullscreen_interstitial_new, this);
            Log.e("OrientNative", "ORIENTATION_LANDSCAPE");

        }

        // View.inflate with this as root returns the root, so lookups on inflated and on this
        // search the same tree.
        main_view_wrapper = inflated.findViewById(R.id.main_view_wrapper);
        // The wrapper consumes every touch, so taps never pass through the overlay to views
        // beneath it.
        main_view_wrapper.setOnTouchListener(new TouchBlockListener());


        native_unified_ad_wrap = inflated.findViewById(R.id.native_unified_ad_wrap);
        ad_headline = inflated.findViewById(R.id.ad_headline);
        // Selected state lets a TextView run marquee scrolling when its layout asks for it.
        ad_headline.setSelected(true);
        ad_body = inflated.findViewById(R.id.ad_body);
        ad_body.setSelected(true);

        ad_call_to_action = inflated.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);
        ad_icon = inflated.findViewById(R.id.ad_icon);
        mediaView = inflated.findViewById(R.id.media_view);
        ad_content_wrap = findViewById(R.id.ad_content_wrap);

        x_button = findViewById(R.id.x_button);
        x_button.setOnClickListener(new CloseButtonClickListener());

        black_screen_ad = findViewById(R.id.black_screen_ad);
        // Setting a click listener makes the black screen clickable, so taps on it are swallowed.
        black_screen_ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Stays hidden until ShowInterstitial.
        setVisibility(View.GONE);
    }

    class TouchBlockListener implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    }

    /**
     * Cancels any queued delayed load, the invalidation timer and the held ad; call when the host
     * goes away.
     */
    public void onDestroy() {
        handlerForAdmobLoad.removeCallbacksAndMessages(null);

        StopInvalidationHandler();
        destroyAds();
    }

    /**
     * Does nothing when no ad is held, leaving adLoaded as it was.
     */
    private void destroyAds() {
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.destroy();
            nativeUnifiedAd = null;
            adLoaded = false;
            Log.e("NewAdLoadLog", "destroyAds: native int 3");
        }
    }

    /**
     * Needs nativeUnifiedAd and activity already set. Asset views are registered with the
     * NativeAdView before setNativeAd, and only then is the ad flagged as loaded, reported and
     * given its 59-minute timer.
     */
    private void populateNativeUnifiedAdView() {
        nativeUnifiedAd.getMediaContent().getVideoController().setVideoLifecycleCallbacks(
                new VideoEndCallback());
        native_unified_ad_wrap.setHeadlineView(ad_headline);
        native_unified_ad_wrap.setBodyView(ad_body);
        native_unified_ad_wrap.setCallToActionView(ad_call_to_action);
        native_unified_ad_wrap.setIconView(ad_icon);
        native_unified_ad_wrap.setMediaView(mediaView);

        ad_headline.setText(nativeUnifiedAd.getHeadline());
        ad_body.setText(nativeUnifiedAd.getBody());
        ad_call_to_action.setText(nativeUnifiedAd.getCallToAction());

        NativeAd.Image icon = nativeUnifiedAd.getIcon();

        if (icon != null) {
            ad_icon.setImageDrawable(icon.getDrawable());
            // The icon is shown through the activity's UI thread, while the no-icon branch hides
            // it directly.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad_icon.setVisibility(View.VISIBLE);
                }
            });
        } else {
            ad_icon.setVisibility(View.GONE);
        }

        native_unified_ad_wrap.setNativeAd(nativeUnifiedAd);
        adLoaded = true;
        adMobNativeFullScreenInterface.onInterstitialLoaded();
        StartInvalidationHandler();

    }

    /**
     * Passes the end-of-video event to the base class and does nothing more.
     */
    class VideoEndCallback extends VideoController.VideoLifecycleCallbacks {

        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }

    public boolean isNativeAdLoaded() {
        return adLoaded;
    }

    /**
     * The X button closes through the same path as the SDK's onAdClosed.
     */
    class CloseButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            CloseInterstititial();
        }
    }

    /**
     * The closed ad no longer counts as loaded; the view is hidden before onInterstitialClosed.
     */
    public void CloseInterstititial() {
        // The timer is stopped and the flag cleared so a closed ad is not reported as ready.
        StopInvalidationHandler();
        adLoaded = false;
        setVisibility(View.GONE);
        adMobNativeFullScreenInterface.onInterstitialClosed();
    }


    /**
     * Does not check adLoaded; it stops the timer so the flag cannot drop while the ad is on
     * screen, and tells the listener before the overlay appears.
     */
    public void ShowInterstitial() {
        StopInvalidationHandler();
        adMobNativeFullScreenInterface.onInterstitalShown();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The black screen covers the ad first and is removed one second after the overlay
                // becomes visible.
                black_screen_ad.setVisibility(VISIBLE);
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
                // Created inside the UI-thread runnable, so this Handler uses the main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the black screen only if it is still visible after the 1000 ms
                        // delay.
                        if (black_screen_ad.getVisibility() == VISIBLE) {
                            black_screen_ad.setVisibility(GONE);
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * Checks only this view's own visibility flag, not whether its parents are shown.
     */
    public boolean isVisible() {
        if (getVisibility() == VISIBLE) {
            return true;
        } else {
            return false;
        }
    }
}
