/*
 * A full-screen overlay view that loads one AdMob native ad, shows it over the app on request and
 * reports its lifecycle to an AdMobNativeFullScreenInterface listener. LoadNativeAd discards any
 * held ad and, two seconds later on the main thread, builds an AdLoader. NativeAdLoadedListener
 * then keeps the returned ad, forwards its paid events to Singular as ad revenue and fills the
 * layout through populateNativeUnifiedAdView. The adLoaded flag and a delayed reset runnable share
 * state: a successful load sets the flag and starts the expiry timer, while showing, closing or
 * destroying stops it. The listener must be set before loading, and ShowInterstitial relies on the
 * activity that a load stored.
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

import androidx.annotation.NonNull;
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

/**
 * Starts hidden; a touch-consuming wrapper and an empty click listener on the black cover keep
 * input from reaching views beneath it while shown.
 */
public class AdMobNativeFullScreenInterstitial2 extends RelativeLayout {
    Context context;

    /**
     * Read through isNativeAdLoaded; set true only at the end of populateNativeUnifiedAdView.
     */
    boolean adLoaded = false;


    public static long interstitialBlockTime = 2000;

    private View main_view_wrapper;

    private NativeAdView native_unified_ad_wrap;

    AdLoader.Builder builder;
    AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;
    AdLoader adLoader;

    TextView ad_headline, ad_body, ad_call_to_action;
    ImageView ad_icon;
    MediaView mediaView;
    View ad_content_wrap;
    private NativeAd nativeUnifiedAd;
    RelativeLayout x_button;
    ConstraintLayout black_screen_ad;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the view.
     */
    Handler handlerForAdmobInvalidation = new Handler();
    /**
     * Bound explicitly to the main looper, so the delayed load runs on the UI thread whichever
     * thread calls LoadNativeAd.
     */
    Handler handlerForAdmobLoad = new Handler(Looper.getMainLooper());
    Runnable runnableForAdmobInvalidation = new ResetAdLoadedRunnable();
    /**
     * Expiry delay in milliseconds: 3540000 / 60000 = 59 minutes after a successful load,
     * isNativeAdLoaded turns false.
     */
    long timeForAdmobInvalidation = 3540000;

    // Marks the loaded ad as stale once the invalidation delay has passed
    private void StartInvalidationHandler() {
        // Clearing first keeps only one pending expiry, so a reload restarts the 59-minute count
        // instead of queueing a second reset.
        StopInvalidationHandler();

        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation, timeForAdmobInvalidation);
    }

    private void StopInvalidationHandler() {
        if (handlerForAdmobInvalidation != null)
            handlerForAdmobInvalidation.removeCallbacksAndMessages(null);
    }

    /**
     * Set this before LoadNativeAd or ShowInterstitial; the ad callbacks and the close path call
     * the listener without a null check.
     */
    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface adMobNativeFullScreenInterface) {
        this.adMobNativeFullScreenInterface = adMobNativeFullScreenInterface;
    }
    private Activity activity;
    private String nativeAdID;

    View dialog_x;

    public AdMobNativeFullScreenInterstitial2(Context context) {
        super(context);

        this.context = context;

        init();
    }

    public AdMobNativeFullScreenInterstitial2(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        init();
    }

    public AdMobNativeFullScreenInterstitial2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        init();
    }

    /**
     * The previous ad is destroyed at once, but the request starts only after a 2000 ms delay; a
     * null activity makes the delayed step do nothing.
     */
    public void LoadNativeAd(Activity activity, String id) {
        destroyAds();
        handlerForAdmobLoad.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {

                    Log.e("NewAdLoadLog", "LoadNativeAd: native int 2");


                    // Stored for populateNativeUnifiedAdView and ShowInterstitial, which post UI
                    // work through it.
                    AdMobNativeFullScreenInterstitial2.this.activity = activity;

                    nativeAdID = id;

                    builder = new AdLoader
                            .Builder(AdMobNativeFullScreenInterstitial2.this.activity, nativeAdID);
                    // The loaded ad arrives at NativeAdLoadedListener, not at the AdListener
                    // below, which only gets lifecycle events.
                    builder.forNativeAd(new NativeAdLoadedListener());

                    // Video creatives start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    NativeAdOptions adOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();

                    builder.withNativeAdOptions(adOptions);

                    adLoader = builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.e("NewAdLoadLog", "onAdLoaded: native int 2");
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();

                            adMobNativeFullScreenInterface.OnNativeOpened();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            // An SDK close takes the same path as the x button, so the view hides
                            // and the listener hears onInterstitialClosed.
                            CloseInterstititial();
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // On failure adLoaded stays false and no expiry is started.
                            adMobNativeFullScreenInterface.onInterstitialFailedToLoad(loadAdError);
                            Log.e("NewAdLoadLog", "onAdFailedToLoad: native int 2: " + loadAdError);
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }
                    }).build();

                    adLoader.loadAd(new AdRequest.Builder().build());

                    // Cancels any pending expiry from an earlier ad; a new one starts only when
                    // this load succeeds.
                    StopInvalidationHandler();
                }
            }
        }, 2000);

    }


    /**
     * Forwards failures, opens and closes the same way as the anonymous listener in LoadNativeAd;
     * its constructor only logs.
     */
    class InterstitialAdListener extends AdListener {
        InterstitialAdListener() {
            super();
            Log.e("interstitialTest123", "889 ");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            adMobNativeFullScreenInterface.onInterstitialFailedToLoad(loadAdError);
            Log.e("interstitialTest123", "onAdFailedToLoad 135ff: " + loadAdError);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.e("interstitialTest123", "onAdLoaded 777ff: ");
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

            adMobNativeFullScreenInterface.OnNativeOpened();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            CloseInterstititial();
        }
    }

    private void init() {
        View main_view;

        // Both branches inflate the same layout into this view; only the logged orientation
        // differs.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            main_view = inflate(context, R.layout.native_fullscreen_interstitial_new, this);
            Log.e("OrientNative", "ORIENTATION_PORTRAIT");

        } else {
            main_view = inflate(context, R.layout.native_fullscreen_interstitial_new, this);
            Log.e("OrientNative", "ORIENTATION_LANDSCAPE");

        }

        main_view_wrapper = main_view.findViewById(R.id.main_view_wrapper);
        // Consuming every touch on the wrapper stops taps from passing through to views behind the
        // overlay.
        main_view_wrapper.setOnTouchListener(new TouchBlockListener());

        native_unified_ad_wrap = main_view.findViewById(R.id.native_unified_ad_wrap);

        ad_headline = main_view.findViewById(R.id.ad_headline);
        ad_headline.setSelected(true);
        ad_body = main_view.findViewById(R.id.ad_body);
        ad_body.setSelected(true);
        ad_call_to_action = main_view.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);
        ad_icon = main_view.findViewById(R.id.ad_icon);
        mediaView = main_view.findViewById(R.id.media_view);

        // These lookups search this view's own hierarchy, which now holds the inflated layout.
        ad_content_wrap = findViewById(R.id.ad_content_wrap);

        x_button = findViewById(R.id.x_button);
        x_button.setOnClickListener(new CloseClickListener());

        black_screen_ad = findViewById(R.id.black_screen_ad);
        // An empty listener still makes the black cover clickable, so taps on it are consumed
        // while it is shown.
        black_screen_ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Hidden until ShowInterstitial makes it visible.
        setVisibility(GONE);
    }

    /**
     * Removes the pending delayed load as well as the expiry, so no request starts after the host
     * is destroyed.
     */
    public void onDestroy() {
        handlerForAdmobLoad.removeCallbacksAndMessages(null);
        StopInvalidationHandler();

        destroyAds();

    }

    /**
     * adLoaded is reset only when an ad was held; with no ad this does nothing.
     */
    private void destroyAds() {
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.destroy();
            nativeUnifiedAd = null;
            adLoaded = false;

            Log.e("NewAdLoadLog", "destroyAds: native int 2");
        }
    }


    /**
     * Runs from NativeAdLoadedListener right after nativeUnifiedAd is set, so the ad is non-null
     * here.
     */
    private void populateNativeUnifiedAdView() {
        NativeAd nativeAd = nativeUnifiedAd;

        nativeAd.getMediaContent().getVideoController().setVideoLifecycleCallbacks(new VideoEndCallback());

        // Asset views are registered with the NativeAdView before setNativeAd so the SDK can tie
        // clicks and impressions to them.
        native_unified_ad_wrap.setHeadlineView(ad_headline);
        native_unified_ad_wrap.setBodyView(ad_body);
        native_unified_ad_wrap.setCallToActionView(ad_call_to_action);
        native_unified_ad_wrap.setIconView(ad_icon);
        native_unified_ad_wrap.setMediaView(mediaView);


        ad_headline.setText(nativeAd.getHeadline());
        ad_body.setText(nativeAd.getBody());
        ad_call_to_action.setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        if (icon != null) {
            ad_icon.setImageDrawable(icon.getDrawable());

            // The visibility change is posted through the stored activity so it runs on the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad_icon.setVisibility(VISIBLE);
                }
            });
        } else {
            ad_icon.setVisibility(GONE);
        }

        native_unified_ad_wrap.setNativeAd(nativeAd);

        // Only here does the ad count as loaded; the listener then hears onInterstitialLoaded and
        // the 59-minute expiry starts.
        adLoaded = true;
        adMobNativeFullScreenInterface.onInterstitialLoaded();

        StartInvalidationHandler();
    }

    /**
     * Stays true from a successful load until the invalidation runnable fires, the ad is closed or
     * it is destroyed.
     */
    public boolean isNativeAdLoaded() {
        return adLoaded;
    }

    /**
     * Resets adLoaded to false when the loaded ad expires.
     */
    class ResetAdLoadedRunnable implements Runnable {
        @Override
        public void run() {
            adLoaded = false;
        }
    }

    /**
     * Listeners get onInterstitialClosed after the view hides, whether closing comes from the x
     * button or the SDK's onAdClosed. The closed ad no longer counts as loaded.
     */
    public void CloseInterstititial() {
        // Stopping the expiry first keeps a pending reset from firing after close; adLoaded is
        // cleared directly instead.
        StopInvalidationHandler();
        adLoaded = false;

        setVisibility(GONE);
        adMobNativeFullScreenInterface.onInterstitialClosed();
    }

    /**
     * Stops the expiry so the ad on screen is not marked stale; adLoaded stays true until
     * CloseInterstititial. The black cover appears with the overlay and is hidden about 1000 ms
     * later, covering the ad for its first second.
     */
    public void ShowInterstitial() {

        StopInvalidationHandler();
        adMobNativeFullScreenInterface.onInterstitalShown();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                black_screen_ad.setVisibility(View.VISIBLE);
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                // Created inside the UI-thread runnable, so the delayed hide also runs on the UI
                // thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The check skips the change when the cover is already hidden.
                        if (black_screen_ad.getVisibility() == View.VISIBLE) {
                            black_screen_ad.setVisibility(View.GONE);
                        }
                    }
                }, 1000);
            }
        });

    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {
            // The earlier ad is destroyed before the new one replaces it, so at most one ad is
            // held at a time.
            destroyAds();
            nativeUnifiedAd = nativeAd;

            nativeUnifiedAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {

                    // Value is converted from micros to whole currency units, e.g. 1500 micros /
                    // 1000000.0 = 0.0015.
                    SingularAdData adData = new SingularAdData("AdMob",
                            adValue.getCurrencyCode(),
                            adValue.getValueMicros() / 1000000.0
                    );
                    Singular.adRevenue(adData);

                    Log.e("adRevenueLog", "NativeFullScreenInt2: "+adData);
                }
            });

            populateNativeUnifiedAdView();
        }
    }

    /**
     * Registered in populateNativeUnifiedAdView; onVideoEnd only calls the base method.
     */
    class VideoEndCallback extends VideoController.VideoLifecycleCallbacks {
        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }

    /**
     * onInterstitialLoaded comes after views are filled, onInterstitialClosed after the view
     * hides, onInterstitalShown before the overlay appears, and the other two relay SDK failure
     * and open events.
     */
    public interface AdMobNativeFullScreenInterface {
        void onInterstitialLoaded();

        void onInterstitialClosed();

        void onInterstitialFailedToLoad(LoadAdError adError);

        void onInterstitalShown();

        void OnNativeOpened();
    }


    /**
     * Attached to the x button in init.
     */
    class CloseClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            CloseInterstititial();
        }
    }

    /**
     * Returning true marks every touch as handled.
     */
    class TouchBlockListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }
}
