/*
 * Shows a full-screen native ad inside this layout, which stays hidden until asked to show.
 * LoadNativeAd destroys any held ad, waits 2000 ms on the main looper, then builds an AdLoader
 * with muted video and requests an ad. NativeAdLoadedListener stores the delivered ad, forwards
 * its paid events to Singular as revenue, and fills the views; it then sets adLoaded, notifies the
 * listener and starts a timer that clears adLoaded. ShowInterstitial reveals the view under a
 * black cover for one second, and the close button or the SDK's close event hides it again and
 * reports onInterstitialClosed.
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
 * Inflates its own layout, so it can be placed in XML or created in code; the host must call
 * onDestroy to cancel pending work and release the ad.
 */
public class AdMobNativeInterstitialRewarded4 extends RelativeLayout {

    Context context;
    private Activity activity;
    AdLoader adLoader;
    /**
     * True only between a populated ad and its close, destroy or timed reset; isNativeAdLoaded
     * reports it.
     */
    boolean adLoaded = false;
    AdLoader.Builder builder;
    private View main_view_wrapper;

    TextView ad_headline, ad_body, ad_call_to_action;
    ImageView ad_icon;
    MediaView mediaView;
    View dialog_x, ad_content_wrap;
    RelativeLayout x_button;
    /**
     * Black cover laid over the ad for the first second after showing.
     */
    ConstraintLayout black_screen_ad;
    /**
     * NativeAdView that registers the asset views so the SDK can attribute impressions and clicks
     * to them.
     */
    private NativeAdView native_unified_ad_wrap;
    public static long interstitialBlockTime = 2000;

    /**
     * Each of the three constructors stores the context and calls init, so every instance starts
     * hidden with its views looked up.
     */
    public AdMobNativeInterstitialRewarded4(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AdMobNativeInterstitialRewarded4(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AdMobNativeInterstitialRewarded4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }



    // resets adLoaded after 59 minutes
    Handler handlerForAdmobInvalidation = new Handler();
    /**
     * Bound to the main looper because its delayed runnable builds the loader and starts the
     * request.
     */
    Handler handlerForAdmobLoad = new Handler(Looper.getMainLooper());
    /**
     * Clears only the flag; the NativeAd itself stays held until destroyAds runs.
     */
    Runnable runnableForAdmobInvalidation = new AdLoadedResetRunnable();
    long timeForAdmobInvalidation = 3540000;

    private String nativeAdID;
    /**
     * The single ad currently held; it is replaced or released through destroyAds.
     */
    private NativeAd nativeUnifiedAd;

    /**
     * The load, open and close callbacks call this without a null check, so it must be set before
     * LoadNativeAd runs.
     */
    AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;
    public interface AdMobNativeFullScreenInterface {
        void onInterstitialLoaded();
        void onInterstitalShown();
        void onInterstitialClosed();
        void onInterstitialFailedToLoad();

        void OnNativeOpened();

    }

    /**
     * Cancelling first leaves at most one pending reset, so each call restarts the full delay.
     */
    private void StartInvalidationHandler() {
        StopInvalidationHandler();
        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation, timeForAdmobInvalidation);
    }

    private void StopInvalidationHandler() {
        // Passing null removes every message on this handler, which holds only the reset runnable.
        if (handlerForAdmobInvalidation != null)
            handlerForAdmobInvalidation.removeCallbacksAndMessages(null);
    }

    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface adMobNativeFullScreenInterface) {
        this.adMobNativeFullScreenInterface = adMobNativeFullScreenInterface;
    }

    /**
     * The held ad is destroyed at once, so isNativeAdLoaded is false during the 2000 ms wait
     * before the request is built.
     */
    public void LoadNativeAd(final Activity activity, final String adID) {



        destroyAds();
        handlerForAdmobLoad.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a null activity nothing is requested and no failure callback fires.
                if (activity != null) {
                    Log.e("NewAdLoadLog", "LoadNativeAd: native rew 4");
                    // Stored here and later used for runOnUiThread in populateNativeUnifiedAdView
                    // and ShowInterstitial, so those need a load to have started first.
                    AdMobNativeInterstitialRewarded4.this.activity = activity;
                    nativeAdID = adID;

                    builder = new AdLoader.Builder(AdMobNativeInterstitialRewarded4.this.activity, nativeAdID);

                    builder.forNativeAd(new NativeAdLoadedListener());


                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    NativeAdOptions adOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();

                    builder.withNativeAdOptions(adOptions);


                    // The ad itself arrives through NativeAdLoadedListener; this listener maps
                    // close to CloseInterstititial, open to OnNativeOpened and failure to
                    // onInterstitialFailedToLoad.
                    adLoader = builder.withAdListener(new AdListener() {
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

                            Log.e("NewAdLoadLog", "onAdLoaded: native rew 4");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);

                            adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
                            Log.e("NewAdLoadLog", "onAdFailedToLoad: native rew 4: " + loadAdError);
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

                    // Cancels any reset left from the previous ad; a new one starts once the new
                    // ad is populated.
                    StopInvalidationHandler();
                }
            }
        }, 2000);

    }

    /**
     * Selecting the text views is what TextView needs before a marquee ellipsize scrolls.
     */
    private void init() {
        View view;
        // Both orientations inflate the same layout; only the log line differs.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = View.inflate(context, R.layout.native_fullscreen_interstitial_new, this);
            Log.e("OrientNative", "ORIENTATION_PORTRAIT");
        } else {
            view = View.inflate(context, R.layout.native_fullscreen_interstitial_new, this);
            Log.e("OrientNative", "ORIENTATION_LANDSCAPE");
        }
        main_view_wrapper = view.findViewById(R.id.main_view_wrapper);
        // Returning true from the listener consumes every touch on the wrapper, so input does not
        // pass through to views beneath the ad.
        main_view_wrapper.setOnTouchListener(new TouchBlockListener());

        native_unified_ad_wrap = view.findViewById(R.id.native_unified_ad_wrap);

        ad_headline = view.findViewById(R.id.ad_headline);
        ad_headline.setSelected(true);
        ad_body = view.findViewById(R.id.ad_body);
        ad_body.setSelected(true);

        ad_call_to_action = view.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);
        ad_icon = view.findViewById(R.id.ad_icon);

        mediaView = view.findViewById(R.id.media_view);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        // Views were inflated into this layout, so looking them up on this gives the same tree as
        // on view.
        ad_content_wrap = findViewById(R.id.ad_content_wrap);
        x_button = findViewById(R.id.x_button);
        x_button.setOnClickListener(new CloseButtonClickListener());

        black_screen_ad = findViewById(R.id.black_screen_ad);
        // The empty listener makes the cover clickable, so taps during its second on screen are
        // swallowed.
        black_screen_ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        setVisibility(GONE);
    }

    /**
     * Cancels a pending delayed load and the reset timer before releasing the ad.
     */
    public void onDestroy() {
        handlerForAdmobLoad.removeCallbacksAndMessages(null);
        StopInvalidationHandler();
        destroyAds();
    }

    /**
     * Does nothing when no ad is held, leaving adLoaded unchanged.
     */
    private void destroyAds() {
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.destroy();
            nativeUnifiedAd = null;
            adLoaded = false;
            Log.e("NewAdLoadLog", "destroyAds: native rew 4");
        }
    }

    /**
     * Needs nativeUnifiedAd and activity set, which NativeAdLoadedListener guarantees by running
     * after a load started.
     */
    private void populateNativeUnifiedAdView() {
        VideoController videoController = nativeUnifiedAd.getMediaContent().getVideoController();

        videoController.setVideoLifecycleCallbacks(new VideoEndCallback());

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
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad_icon.setVisibility(VISIBLE);
                }
            });
        } else {
            ad_icon.setVisibility(GONE);
        }

        // Called after the asset views are registered, so the SDK binds the ad to views it already
        // knows.
        native_unified_ad_wrap.setNativeAd(nativeUnifiedAd);

        // adLoaded stays true until the runnable posted by StartInvalidationHandler, closing or
        // destroying clears it.
        adLoaded = true;
        // adLoaded is set first, so isNativeAdLoaded returns true from inside this callback.
        adMobNativeFullScreenInterface.onInterstitialLoaded();

        StartInvalidationHandler();
    }

    public boolean isNativeAdLoaded() {
        return adLoaded;
    }

    /**
     * Mirrors the close, open and failure handling of the anonymous listener built in
     * LoadNativeAd.
     */
    class InterstitialAdListener extends AdListener {
        InterstitialAdListener () {
            Log.e("interstitialTest123", "889 ");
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

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);

            adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
            Log.e("nativeRewarded123", "InterstitialFiledToLoad: 4");
            Log.e("interstitialTest123", "onAdFailedToLoad 135ff: " + loadAdError);
        }
    }

    /**
     * The closed ad no longer counts as loaded. The listener receives onInterstitialClosed after
     * the view is hidden.
     */
    public void CloseInterstititial() {
        StopInvalidationHandler();
        adLoaded = false;

        setVisibility(GONE);
        adMobNativeFullScreenInterface.onInterstitialClosed();

    }

    /**
     * Does not check adLoaded, so callers should check isNativeAdLoaded first; stopping the timer
     * keeps the flag from being reset while the ad is on screen.
     */
    public void ShowInterstitial() {

        StopInvalidationHandler();
        adMobNativeFullScreenInterface.onInterstitalShown();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                black_screen_ad.setVisibility(VISIBLE);
            }
        });

        // Posted after the cover's runnable, so the cover is already visible when the layout
        // appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                // Created inside a UI-thread runnable, so it binds to the main looper and clears
                // the cover 1000 ms after showing.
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

    /**
     * Reflects only this view's own visibility flag, not whether a parent is shown.
     */
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    class TouchBlockListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    }

    class CloseButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            CloseInterstititial();
        }
    }


    class AdLoadedResetRunnable implements Runnable {
        @Override
        public void run() {
            adLoaded = false;
        }
    }

    /**
     * Each delivered ad goes through destroyAds first, so at most one NativeAd is held at a time.
     */
    class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {
            Log.e("interstitialTest123", "native ad loaded 135 fff: ");
            destroyAds();
            nativeUnifiedAd = nativeAd;

            nativeUnifiedAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {
                    // Value arrives in micros and is converted to whole currency units; 1500000
                    // micros becomes 1.5.
                    SingularAdData adData = new SingularAdData("AdMob",
                            adValue.getCurrencyCode(), adValue.getValueMicros() / 1000000.0);
                    Singular.adRevenue(adData);
                    Log.e("adRevenueLog", "NativeRewarded4: "+ adData);

                }
            });

            populateNativeUnifiedAdView();
        }
    }

    /**
     * The end of a video only reaches the superclass, so it neither closes the ad nor notifies the
     * listener.
     */
    class VideoEndCallback extends VideoController.VideoLifecycleCallbacks {

        @Override
        public void onVideoEnd() {
            super.onVideoEnd();

        }
    }

}
