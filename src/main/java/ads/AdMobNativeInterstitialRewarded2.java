/*
 * Shows an AdMob native ad as a full-screen overlay view that stands in for an interstitial.
 * LoadNativeAd waits two seconds on the main looper and then builds an AdLoader. When a native ad
 * arrives it is bound to the inflated views, adLoaded turns true, the listener hears
 * onInterstitialLoaded, and a 59-minute timer starts that clears adLoaded again. ShowInterstitial
 * shows the hidden view behind a one-second black cover, and the close button or an ad-closed
 * event hides it again. Paid events are forwarded to Singular as ad revenue.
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

/**
 * The view stays GONE from construction until ShowInterstitial. The activity and ad unit id are
 * stored only when the delayed run in LoadNativeAd fires, so showing before that point finds
 * activity null.
 */
public class AdMobNativeInterstitialRewarded2 extends RelativeLayout {

    /**
     * Callbacks call this listener without a null check, so it must be set before LoadNativeAd or
     * ShowInterstitial.
     */
    AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;
    /**
     * True only between a fully populated ad and the next close, destroyAds call or invalidation
     * timeout.
     */
    boolean adLoaded = false;
    public static long interstitialBlockTime = 2000;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this view.
     */
    Handler handlerForAdmobInvalidation = new Handler();
    /**
     * Bound to the main looper, so the delayed load runs on the UI thread no matter which thread
     * calls LoadNativeAd.
     */
    Handler handlerForAdmobLoad = new Handler(Looper.getMainLooper());
    Runnable runnableForAdmobInvalidation = new ResetAdLoadedRunnable();
    /**
     * 3,600,000 - 60,000 = 3,540,000 ms, i.e. 59 minutes after population before adLoaded is
     * reset.
     */
    long timeForAdmobInvalidation = 3600000 - 60000;
    private String nativeAdID;
    private View main_view_wrapper;
    private NativeAdView native_unified_ad_wrap;
    private NativeAd nativeUnifiedAd;
    TextView ad_headline;
    TextView ad_body;
    ImageView ad_icon;
    TextView ad_call_to_action;
    MediaView mediaView;
    View dialog_x;
    Context context;
    View ad_content_wrap;
    RelativeLayout x_button;
    private Activity activity;
    AdLoader.Builder builder;
    AdLoader adLoader;
    ConstraintLayout black_screen_ad;


    /**
     * Existing callbacks are cleared first, so repeated calls never leave two pending resets.
     */
    private void StartInvalidationHandler() {
        StopInvalidationHandler();
        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation, timeForAdmobInvalidation);
    }

    private void StopInvalidationHandler() {
        // removeCallbacksAndMessages(null) drops everything queued on this handler, which here is
        // only the reset runnable.
        if (handlerForAdmobInvalidation != null)
            handlerForAdmobInvalidation.removeCallbacksAndMessages(null);
    }

    class ResetAdLoadedRunnable implements Runnable {

        @Override
        public void run() {
            adLoaded = false;
        }
    }

    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface adMobNativeFullScreenInterface) {
        this.adMobNativeFullScreenInterface = adMobNativeFullScreenInterface;
    }

    public AdMobNativeInterstitialRewarded2(Context context) {
        super(context);
        this.context = context;
        init();
    }


    public AdMobNativeInterstitialRewarded2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }


    public AdMobNativeInterstitialRewarded2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Any current ad is destroyed at once, but the new request starts only 2000 ms later. A null
     * activity makes the delayed run do nothing, so no failure callback fires either.
     */
    public void LoadNativeAd(Activity activity, String nativeAdID) {
        destroyAds();

        handlerForAdmobLoad.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    Log.e("NewAdLoadLog", "LoadNativeAd: native rew 2");
                    AdMobNativeInterstitialRewarded2.this.activity = activity;
                    AdMobNativeInterstitialRewarded2.this.nativeAdID = nativeAdID;
                    // The activity and ad unit id are saved here, inside the delayed run, not when
                    // LoadNativeAd is called.
                    builder = new AdLoader.Builder(AdMobNativeInterstitialRewarded2.this.activity, AdMobNativeInterstitialRewarded2.this.nativeAdID);
                    builder.forNativeAd(new NativeAdLoadedListener());
                    // Video assets start muted.
                    builder.withNativeAdOptions(
                            new NativeAdOptions.Builder()
                                    .setVideoOptions(
                                            new VideoOptions.Builder().setStartMuted(true).build()
                                    )
                                    .build()
                    );
                    adLoader = builder.withAdListener(
                            new AdListener() {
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
                                    Log.e("NewAdLoadLog", "onAdLoaded: native rew 2");

                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);
                                    // The listener must be set before loading.
                                    adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
                                    Log.e("NewAdLoadLog", "onAdFailedToLoad: native rew 2: "+loadAdError);
                                }

                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                }

                                @Override
                                public void onAdImpression() {
                                    super.onAdImpression();
                                }
                            }
                    ).build();
                    adLoader.loadAd(new AdRequest.Builder().build());
                    // Stops a leftover reset timer from a previous ad while the new request is
                    // pending. The timer restarts once the new ad is populated.
                    StopInvalidationHandler();
                }
            }
        }, 2000);


    }

    private void init() {
        View view;

        // Both branches inflate the same layout; only the log tag message differs.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Inflating with this as root attaches the layout and returns this view, so later
            // lookups through view and through findViewById search the same tree.
            view = inflate(context, R.layout.native_fullscreen_interstitial_new, this);
            Log.e("OrientNative", "ORIENTATION_PORTRAIT");
        } else {
            view = inflate(context, R.layout.native_fullscreen_interstitial_new, this);
            Log.e("OrientNative", "ORIENTATION_LANDSCAPE");
        }

        main_view_wrapper = view.findViewById(R.id.main_view_wrapper);
        // Returning true consumes touches that reach the wrapper, so they do not fall through to
        // whatever lies under the overlay.
        main_view_wrapper.setOnTouchListener(new TouchConsumeListener());

        native_unified_ad_wrap = view.findViewById(R.id.native_unified_ad_wrap);
        ad_headline = view.findViewById(R.id.ad_headline);
        // Selected state is what lets a marquee-ellipsized TextView scroll, if the layout sets
        // one.
        ad_headline.setSelected(true);
        ad_body = view.findViewById(R.id.ad_body);
        ad_body.setSelected(true);
        ad_call_to_action = view.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);

        ad_icon = view.findViewById(R.id.ad_icon);
        mediaView = view.findViewById(R.id.media_view);
        ad_content_wrap = findViewById(R.id.ad_content_wrap);
        x_button = findViewById(R.id.x_button);
        x_button.setOnClickListener(new CloseButtonClickListener());
        black_screen_ad = findViewById(R.id.black_screen_ad);
        // Setting any click listener makes the black cover clickable, so taps on it are swallowed
        // while it is shown.
        black_screen_ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        setVisibility(GONE);
    }

    public void onDestroy() {
        // Cancels a load still waiting in its 2000 ms delay, so no request starts after
        // destruction.
        handlerForAdmobLoad.removeCallbacksAndMessages(null);
        StopInvalidationHandler();
        destroyAds();
    }

    class CloseButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            CloseInterstititial();
        }
    }

    class TouchConsumeListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    }


    class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {


        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {
            Log.e("interstitialTest123", "native ad loaded 135 fff: ");
            // An earlier ad, such as one from a second load within the delay, is destroyed first.
            destroyAds();
            nativeUnifiedAd = nativeAd;
            nativeUnifiedAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {
                    // Micros are converted to currency units, e.g. 2,500 micros / 1,000,000.0 =
                    // 0.0025.
                    SingularAdData adData = new SingularAdData("AdMob",adValue.getCurrencyCode(),
                            adValue.getValueMicros() / 1000000.0);
                    Singular.adRevenue(adData);
                    Log.e("adRevenueLog", "NativeRewarded2: "+adData);

                }
            });
            populateNativeUnifiedAdView();
        }

    }


    /**
     * Does nothing when no ad is held. Otherwise it releases the ad and clears adLoaded, so
     * isNativeAdLoaded reports false from then on.
     */
    private void destroyAds() {
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.destroy();
            nativeUnifiedAd = null;
            adLoaded = false;
            Log.e("NewAdLoadLog", "destroyAds: native rew 2");
        }
    }

    private void populateNativeUnifiedAdView() {


        // Assumes the ad has media content with a video controller.
        nativeUnifiedAd.getMediaContent().getVideoController().setVideoLifecycleCallbacks(
                new AdMobNativeInterstitialRewarded2.VideoEndCallbacks());


        // Each asset view is registered with the NativeAdView so the SDK can attribute clicks on
        // it.
        native_unified_ad_wrap.setHeadlineView(ad_headline);
        native_unified_ad_wrap.setBodyView(ad_body);
        native_unified_ad_wrap.setCallToActionView(ad_call_to_action);
        native_unified_ad_wrap.setIconView(ad_icon);
        native_unified_ad_wrap.setMediaView(mediaView);


        ad_headline.setText(nativeUnifiedAd.getHeadline());
        ad_body.setText(nativeUnifiedAd.getBody());
        ad_call_to_action.setText(nativeUnifiedAd.getCallToAction());

        NativeAd.Image icon = nativeUnifiedAd.getIcon();
        // Ads without an icon hide the icon view instead of showing a stale drawable.
        if (icon != null) {
            ad_icon.setImageDrawable(icon.getDrawable());


            // Uses activity, which the delayed load has set by the time any ad arrives.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad_icon.setVisibility(VISIBLE);

                }
            });
        } else {
            ad_icon.setVisibility(GONE);
        }
        // Called after every asset is registered and filled, so the SDK binds the ad to the
        // completed view.
        native_unified_ad_wrap.setNativeAd(nativeUnifiedAd);

        // adLoaded turns true only after the view is fully populated; ResetAdLoadedRunnable,
        // closing and destroyAds turn it false again.
        adLoaded = true;
        adMobNativeFullScreenInterface.onInterstitialLoaded();
        // Starts the 59-minute countdown after which the ad no longer counts as loaded.
        StartInvalidationHandler();

    }

    class VideoEndCallbacks extends VideoController.VideoLifecycleCallbacks {

        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }


    class LoggingAdListener extends AdListener {

        LoggingAdListener() {
            Log.e("interstitialTest123", "889 ");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
            Log.e("nativeRewarded123", "InterstitialFiledToLoad: 2");
            Log.e("interstitialTest123", "onAdFailedToLoad 135ff: " + loadAdError);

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
     * Used by callers to decide whether ShowInterstitial has anything to show.
     */
    public boolean isNativeAdLoaded() {
        return adLoaded;
    }

    /**
     * The view hides, then onInterstitialClosed is sent. The closed ad no longer counts as
     * loaded.
     */
    public void CloseInterstititial() {
        // The pending reset is cancelled. The NativeAd itself is not destroyed here and is kept
        // until the next destroyAds call.
        StopInvalidationHandler();

        adLoaded = false;
        setVisibility(GONE);
        adMobNativeFullScreenInterface.onInterstitialClosed();
    }

    public void ShowInterstitial() {
        // Cancels the invalidation timer so adLoaded is not reset while the ad is on screen.
        StopInvalidationHandler();

        adMobNativeFullScreenInterface.onInterstitalShown();
        // Both posts go through runOnUiThread, so the cover and the overlay become visible on the
        // UI thread in posting order.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                black_screen_ad.setVisibility(VISIBLE);
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                // Created on the UI thread inside runOnUiThread, so this handler uses the main
                // looper.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the cover after 1000 ms only if it is still visible.
                        if (black_screen_ad.getVisibility() == VISIBLE) {
                            black_screen_ad.setVisibility(GONE);
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * Reports only this view's own visibility flag, not whether a parent is shown.
     */
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * onInterstitalShown fires when the ad is shown.
     */
    public interface AdMobNativeFullScreenInterface {
        /**
         * Sent after the ad view is populated and adLoaded is true.
         */
        void onInterstitialLoaded();

        /**
         * Sent from onAdFailedToLoad with no retry attempted.
         */
        void onInterstitialFailedToLoad();

        void onInterstitalShown();

        /**
         * Sent after the overlay is hidden, whether the close came from the x button or an
         * ad-closed event.
         */
        void onInterstitialClosed();

        /**
         * Forwarded from the AdListener's onAdOpened event.
         */
        void OnNativeOpened();
    }

}
