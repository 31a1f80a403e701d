/*
 * Shows one AdMob native ad as a full-screen overlay until its close button is tapped.
 * LoadNativeAd frees any held ad, then after two seconds on the main looper builds an AdLoader
 * whose result reaches NativeAdLoadedListener. That listener reports paid revenue to Singular and
 * binds the ad's assets into the NativeAdView, marks it loaded, tells the host and starts a
 * 59-minute expiry timer. The host then calls ShowInterstitial, and the host's
 * AdMobNativeFullScreenInterface gets every callback. That interface must be set before loading,
 * since the callbacks call it without a null check.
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

public class AdMobNativeFullScreenInterstitial6 extends RelativeLayout {

    Context context;
    AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;

    private String nativeAdID;

    public static long interstitialBlockTime = 2000;

    private NativeAd nativeUnifiedAd;
    private NativeAdView native_unified_ad_wrap;
    TextView ad_headline;
    TextView ad_body;
    TextView ad_call_to_action;
    ImageView ad_icon;
    MediaView mediaView;
    View ad_content_wrap;
    RelativeLayout x_button;
    ConstraintLayout black_screen_ad;
    private View main_view_wrapper;
    View dialog_x;

    AdLoader adLoader;
    AdLoader.Builder builder;
    /**
     * Set true when an ad is populated. InvalidationRunnable, closing and destroyAds set it back
     * to false.
     */
    boolean adLoaded = false;

    /**
     * No-argument Handler binds to the looper of the thread that constructs this view, while the
     * load handler below is bound to the main looper explicitly.
     */
    Handler handlerForAdmobInvalidation = new Handler();
    Handler handlerForAdmobLoad = new Handler(Looper.getMainLooper());
    Runnable runnableForAdmobInvalidation = new InvalidationRunnable();
    /**
     * 59 * 60 * 1000 = 3,540,000 ms, the time after populating when InvalidationRunnable clears
     * adLoaded.
     */
    long timeForAdmobInvalidation = 59 * 60 * 1000;

    private Activity activity;


    public AdMobNativeFullScreenInterstitial6(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AdMobNativeFullScreenInterstitial6(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AdMobNativeFullScreenInterstitial6(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface adMobNativeFullScreenInterface) {
        this.adMobNativeFullScreenInterface = adMobNativeFullScreenInterface;
    }

    /**
     * The held ad is destroyed at once, so isNativeAdLoaded returns false through the two-second
     * wait. Each call posts its own delayed runnable, because postDelayed does not cancel earlier
     * ones, so two calls within two seconds build two loaders. With a null activity nothing is
     * requested and no callback fires.
     */
    public void LoadNativeAd(final Activity activity, final String adUnitId) {
        destroyAds();
        handlerForAdmobLoad.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    Log.e("NewAdLoadLog", "LoadNativeAd: native int 6");
                    // The activity and ad unit id are stored only here, inside the delayed run,
                    // and populateNativeUnifiedAdView and ShowInterstitial need that activity.
                    AdMobNativeFullScreenInterstitial6.this.activity = activity;
                    nativeAdID = adUnitId;
                    builder = new AdLoader.Builder(AdMobNativeFullScreenInterstitial6.this.activity, nativeAdID);
                    builder.forNativeAd(new NativeAdLoadedListener());
                    // Video assets start muted; NativeAdOptions carries this setting to the
                    // builder.
                    VideoOptions videoOptions =
                            new VideoOptions.Builder()
                                    .setStartMuted(true)
                                    .build();
                    NativeAdOptions adOptions =
                            new NativeAdOptions.Builder()
                                    .setVideoOptions(videoOptions)
                                    .build();
                    builder.withNativeAdOptions(adOptions);
                    adLoader = builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // A close reported by the SDK takes the same path as tapping the X, so
                            // the host's closed callback and the hidden view stay in step.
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
                            Log.e("NewAdLoadLog", "onAdLoaded: native int 6");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            adMobNativeFullScreenInterface.onInterstitialFailedToLoad(loadAdError);
                            Log.e("NewAdLoadLog", "onAdFailedToLoad: native int 6: " + loadAdError);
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
                    // A new request has started, so any expiry still pending for an older ad is
                    // cancelled.
                    StopInvalidationHandler();
                }
            }
        }, 2000);
    }

    private void init() {
        View view;
        // Both branches inflate the same layout; orientation changes only the logged message.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = inflate(context, R.layout.native_fullscreen_interstitial_new, this);
            Log.e("OrientNative", "ORIENTATION_PORTRAIT");
        } else {
            view = inflate(context, R.layout.native_fullscreen_interstitial_new, this);
            Log.e("OrientNative", "ORIENTATION_LANDSCAPE");
        }

        main_view_wrapper = view.findViewById(R.id.main_view_wrapper);
        // Returning true from the touch listener consumes touches that reach the wrapper, so they
        // do not fall through to views under the overlay.
        main_view_wrapper.setOnTouchListener(new TouchBlockListener());

        native_unified_ad_wrap = view.findViewById(R.id.native_unified_ad_wrap);
        ad_headline = view.findViewById(R.id.ad_headline);
        // Selecting each text view lets a marquee ellipsize set in the layout scroll.
        ad_headline.setSelected(true);

        ad_body = view.findViewById(R.id.ad_body);
        ad_body.setSelected(true);

        ad_call_to_action = view.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);

        ad_icon = view.findViewById(R.id.ad_icon);
        mediaView = view.findViewById(R.id.media_view);
        // These lookups run on this view rather than on view, which is the same result here
        // because inflate with a root returns that root.
        ad_content_wrap = findViewById(R.id.ad_content_wrap);
        x_button = findViewById(R.id.x_button);
        black_screen_ad = findViewById(R.id.black_screen_ad);
        // Setting a click listener makes the black screen clickable, so taps on it are consumed
        // while it covers the ad.
        black_screen_ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        x_button.setOnClickListener(new CloseClickListener());
        // The overlay starts hidden, and only ShowInterstitial makes it visible.
        setVisibility(GONE);
    }

    public void onDestroy() {
        // Removing pending load runnables stops a delayed load from starting after the host has
        // torn this view down.
        handlerForAdmobLoad.removeCallbacksAndMessages(null);
        StopInvalidationHandler();
        destroyAds();
    }

    private void destroyAds() {
        // adLoaded is reset here only when an ad is held; with no ad the flag is left unchanged.
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.destroy();
            nativeUnifiedAd = null;
            adLoaded = false;
            Log.e("NewAdLoadLog", "destroyAds: native int 6");
        }
    }

    /**
     * Expects nativeUnifiedAd and activity to be set, as NativeAdLoadedListener and the delayed
     * load runnable arrange. Each asset view is registered with the NativeAdView before
     * setNativeAd, so the SDK can link them to this ad.
     */
    private void populateNativeUnifiedAdView() {
        nativeUnifiedAd.getMediaContent().getVideoController().setVideoLifecycleCallbacks(new VideoEndCallback());
        //populate textAssets, ctaButton, icon and mediaView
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
            // VISIBLE is posted to the UI thread, while the GONE branch sets visibility directly
            // on the calling thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad_icon.setVisibility(VISIBLE);
                }
            });
        } else ad_icon.setVisibility(GONE);
        native_unified_ad_wrap.setNativeAd(nativeUnifiedAd);
        // adLoaded is set before the host is notified, so isNativeAdLoaded already returns true
        // inside onInterstitialLoaded.
        adLoaded = true;
        adMobNativeFullScreenInterface.onInterstitialLoaded();
        // The expiry window counts from population, not from the request.
        StartInvalidationHandler();
    }

    public boolean isNativeAdLoaded() {
        return adLoaded;
    }

    private void StartInvalidationHandler() {
        // Cancelling first means only one expiry is ever pending, so a re-populate restarts the
        // full 59 minutes.
        StopInvalidationHandler();

        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation, timeForAdmobInvalidation);
    }

    // Cancels the pending expiry, so only the newest ad's window runs.
    private void StopInvalidationHandler() {
        if (handlerForAdmobInvalidation != null)
            handlerForAdmobInvalidation.removeCallbacksAndMessages(null);
    }

    /**
     * The closed ad no longer counts as loaded; onInterstitialClosed comes after the view hides.
     */
    public void CloseInterstititial() {
        StopInvalidationHandler();
        adLoaded = false;
        setVisibility(GONE);
        adMobNativeFullScreenInterface.onInterstitialClosed();
    }

    public void ShowInterstitial() {
        // ShowInterstitial does not check adLoaded; it stops the expiry so a displayed ad is not
        // marked stale while on screen.
        StopInvalidationHandler();
        // The host is told before the views change, because both visibility steps are handed to
        // runOnUiThread.
        adMobNativeFullScreenInterface.onInterstitalShown();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                black_screen_ad.setVisibility(VISIBLE);
            }
        });
        // This runnable is queued after the black-screen one, so the cover is already visible when
        // the overlay appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                // The cover hides itself after 1000 ms unless something has already hidden it.
                // This Handler runs on the UI thread and so binds to the main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (black_screen_ad.getVisibility() == VISIBLE) {
                            black_screen_ad.setVisibility(GONE);
                        }
                    }
                }, 1000);
            }
        });
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    class CloseClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            CloseInterstititial();
        }
    }

    /**
     * Receives each native ad the loader produces and takes ownership of it until destroyAds or a
     * newer ad replaces it.
     */
    class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
        @Override
        public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
            Log.e("interstitialTest123", "native ad loaded 135 fff: ");
            // The previous ad is destroyed before the reference is overwritten, so only one
            // NativeAd is held at a time.
            destroyAds();
            nativeUnifiedAd = unifiedNativeAd;
            nativeUnifiedAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {
                    SingularAdData data = new SingularAdData("AdMob", adValue.getCurrencyCode(),
                            (double) adValue.getValueMicros() / 1000000);
                    Singular.adRevenue(data);
                    Log.e("adRevenueLog", "NativeFullScreenInt6: " + data);
                }
            });
            populateNativeUnifiedAdView();
        }
    }

    /**
     * Maps AdListener events onto the host interface the same way as the inline listener in
     * LoadNativeAd.
     */
    class InterstitialAdListener extends AdListener {
        InterstitialAdListener() {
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

    class VideoEndCallback extends VideoController.VideoLifecycleCallbacks {

        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }

    class TouchBlockListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Always consuming the event keeps every touch on the wrapper inside the overlay.
            return true;
        }
    }

    // Marks the loaded ad as no longer usable.
    class InvalidationRunnable implements Runnable {
        @Override
        public void run() {
            // Only the flag changes; the ad is neither destroyed nor hidden, so a later
            // LoadNativeAd or destroyAds still frees it.
            adLoaded = false;
        }
    }


    /**
     * onInterstitialLoaded fires after population, onInterstitalShown from ShowInterstitial,
     * OnNativeOpened and onInterstitialFailedToLoad from the loader's AdListener, and
     * onInterstitialClosed from CloseInterstititial.
     */
    public interface AdMobNativeFullScreenInterface {
        void onInterstitialLoaded();

        void onInterstitalShown();

        void OnNativeOpened();

        void onInterstitialFailedToLoad(LoadAdError adError);

        void onInterstitialClosed();
    }
}
