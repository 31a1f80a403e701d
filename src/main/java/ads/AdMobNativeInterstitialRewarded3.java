/*
 * A full-screen overlay view that loads one AdMob native ad, fills its headline, body,
 * call-to-action, icon and media views, and shows them as an interstitial-style screen.
 * LoadNativeAd waits two seconds on the main looper and then starts an AdLoader. When an ad
 * arrives, populateNativeUnifiedAdView binds it, marks it loaded, notifies the host through
 * AdMobNativeFullScreenInterface and starts a 59-minute timer that clears the loaded flag.
 * ShowInterstitial does not check that flag itself, so callers read isNativeAdLoaded first. The x
 * button and the SDK close event both end in CloseInterstititial, and onDestroy cancels pending
 * work and releases the ad.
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

public class AdMobNativeInterstitialRewarded3 extends RelativeLayout {
    /**
     * Stays null until the delayed step in LoadNativeAd runs, and populateNativeUnifiedAdView and
     * ShowInterstitial call runOnUiThread on it without a null check.
     */
    private Activity activity;
    private String nativeAdID;
    /**
     * Called without null checks from load, show and close paths, so it must be set before
     * LoadNativeAd's delayed step runs.
     */
    AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;
    /**
     * Holds the current ad. destroyAds releases it before each load and whenever a new ad replaces
     * it.
     */
    private NativeAd nativeUnifiedAd;
    TextView ad_headline;
    TextView ad_body;
    TextView ad_call_to_action;
    ImageView ad_icon;
    View ad_content_wrap;
    MediaView mediaView;
    View dialog_x;
    AdLoader adLoader;
    AdLoader.Builder builder;
    /**
     * Set true only in populateNativeUnifiedAdView. It is cleared by close, by destroyAds when an
     * ad existed, and by the expiry runnable.
     */
    boolean adLoaded = false;


    /**
     * The no-argument Handler binds to the looper of the thread that builds this view, so the
     * expiry runnable runs there.
     */
    Handler handlerForAdmobInvalidation = new Handler();
    Handler handlerForAdmobLoad = new Handler(Looper.getMainLooper());
    Runnable runnableForAdmobInvalidation = new Runnable() {
        @Override
        public void run() {
            adLoaded = false;
        }
    };
    /**
     * 3,540,000 ms is 59 minutes, counted from the moment an ad is bound.
     */
    long timeForAdmobInvalidation = 3540000L;
    RelativeLayout x_button;

    private View main_view_wrapper;

    /**
     * Clearing the queue first keeps only one expiry pending, so rebinding an ad restarts the
     * 59-minute count instead of adding a second timer.
     */
    private void StartInvalidationHandler(){
        StopInvalidationHandler();
        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation, timeForAdmobInvalidation);
    }

    NativeAdView native_unified_ad_wrap;
    ConstraintLayout black_screen_ad;


    Context context;
    public AdMobNativeInterstitialRewarded3(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AdMobNativeInterstitialRewarded3(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AdMobNativeInterstitialRewarded3(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface adMobNativeFullScreenInterface) {//setting callback interface
        this.adMobNativeFullScreenInterface = adMobNativeFullScreenInterface;
    }
    public static long interstitialBlockTime = 2 * 1000;

    /**
     * Calling destroyAds first drops the old ad and clears adLoaded at once, so isNativeAdLoaded
     * reports false during the two-second wait and while the request is in flight.
     */
    public void LoadNativeAd(Activity activity, String nativeAdId) {
        destroyAds();
        handlerForAdmobLoad.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null activity skips the whole request silently, with no failure callback to
                // the host.
                if (activity != null) {
                    Log.e("NewAdLoadLog", "LoadNativeAd: native rew 3");
                    AdMobNativeInterstitialRewarded3.this.activity = activity;
                    nativeAdID = nativeAdId;
                    builder = new AdLoader.Builder(AdMobNativeInterstitialRewarded3.this.activity, nativeAdID);
                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            Log.e("interstitialTest123", "native ad loaded 135 fff: ");
                            // The previous ad is released before the field is overwritten, so a
                            // replaced ad is destroyed rather than orphaned.
                            destroyAds();
                            nativeUnifiedAd = nativeAd;
                            nativeUnifiedAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue adValue) {
                                    // AdValue reports micros, so dividing by one million gives
                                    // currency units; for example, 1,500,000 micros becomes 1.5.
                                    SingularAdData singularAdData = new SingularAdData("AdMob", adValue.getCurrencyCode(), (double)adValue.getValueMicros()/1000000);
                                    Singular.adRevenue(singularAdData);
                                    Log.e("adRevenueLog", "NativeRewarded3: "+singularAdData);
                                }
                            });
                            populateNativeUnifiedAdView();
                        }
                    });
                    // Video assets start muted; the options must be set on the builder before
                    // build() for the loader to use them.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    builder.withNativeAdOptions(adOptions);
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
                            Log.e("NewAdLoadLog", "onAdLoaded: native rew 3");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
                            Log.e("NewAdLoadLog", "onAdFailedToLoad: native rew 3: "+loadAdError);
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
                    // Clears any expiry timer still pending from an earlier ad. A fresh timer
                    // starts only once the new ad is bound.
                    StopInvalidationHandler();
                }
            }
        }, 2000);
    }

    private void init() {
        View v;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            v = inflate(context, R.layout.native_fullscreen_interstitial_new, this);
            Log.e("OrientNative","ORIENTATION_PORTRAIT");
        } else {
            v = inflate(context, R.layout.native_fullscreen_interstitial_new, this);
            Log.e("OrientNative","ORIENTATION_LANDSCAPE");
        }

        main_view_wrapper = v.findViewById(R.id.main_view_wrapper);

        // Returning true consumes every touch on the wrapper, so while the overlay is visible,
        // taps do not reach the views underneath it.
        main_view_wrapper.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        native_unified_ad_wrap = v.findViewById(R.id.native_unified_ad_wrap);
        ad_headline = v.findViewById(R.id.ad_headline);
        // Selected state is what lets a TextView run marquee scrolling when its layout asks for
        // it. The same holds for the body and call-to-action below.
        ad_headline.setSelected(true);
        ad_body = v.findViewById(R.id.ad_body);
        ad_body.setSelected(true);
        ad_call_to_action = v.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);
        ad_icon = v.findViewById(R.id.ad_icon);
        mediaView = v.findViewById(R.id.media_view);
        ad_content_wrap = findViewById(R.id.ad_content_wrap);
        x_button = findViewById(R.id.x_button);
        x_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseInterstititial();
            }
        });


        black_screen_ad = findViewById(R.id.black_screen_ad);
        // The empty listener makes the black layer clickable, so it absorbs taps for the second it
        // is shown.
        black_screen_ad.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // The view stays hidden until ShowInterstitial makes it visible.
        setVisibility(GONE);
    }//initialize ui views

    public void onDestroy() {
        // Removing the pending delayed load stops a request from starting after the host has torn
        // this view down.
        handlerForAdmobLoad.removeCallbacksAndMessages(null);
        StopInvalidationHandler();
        destroyAds();
    }

    private void destroyAds() {
        // With no ad held, nothing changes; adLoaded is reset only alongside an actual destroy.
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.destroy();
            nativeUnifiedAd = null;
            adLoaded = false;
            Log.e("NewAdLoadLog", "destroyAds: native rew 3");
        }
    }//cleanup ads to prevent memory leak


    private void populateNativeUnifiedAdView() {
        // This requires nativeUnifiedAd to be non-null, which holds because the only caller
        // assigns it just before.
        VideoController vc = nativeUnifiedAd.getMediaContent().getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Asset views are registered before setNativeAd, so the SDK can track clicks and
        // impressions on the right views.
        native_unified_ad_wrap.setHeadlineView(ad_headline);
        native_unified_ad_wrap.setBodyView(ad_body);
        native_unified_ad_wrap.setCallToActionView(ad_call_to_action);
        native_unified_ad_wrap.setIconView(ad_icon);
        native_unified_ad_wrap.setMediaView(mediaView);


        // Populate the nativeAdView view with the native ad assets.
        ad_headline.setText(nativeUnifiedAd.getHeadline());
        ad_body.setText(nativeUnifiedAd.getBody());
        ad_call_to_action.setText(nativeUnifiedAd.getCallToAction());

        // The icon may be missing, so check before trying to display it.
        NativeAd.Image icon_ad = nativeUnifiedAd.getIcon();
        // The drawable is set directly, but VISIBLE is posted through the activity. Both branches
        // leave the icon hidden or shown to match the current ad.
        if (icon_ad != null) {
            ad_icon.setImageDrawable(icon_ad.getDrawable());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad_icon.setVisibility(View.VISIBLE);
                }
            });
        } else {
            ad_icon.setVisibility(View.GONE);
        }


        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        native_unified_ad_wrap.setNativeAd(nativeUnifiedAd);

        // The flag is set, then the host is told, then the expiry timer starts. A host that shows
        // the ad inside onInterstitialLoaded has its ShowInterstitial call cleared first and the
        // timer started afterwards.
        adLoaded = true;
        adMobNativeFullScreenInterface.onInterstitialLoaded();
        StartInvalidationHandler();
    }//populating native ad view with actual native ad data


    public boolean isNativeAdLoaded() {
        return adLoaded;
    }

    /**
     * Both the x button and the SDK close event end here. The closed ad no longer counts as
     * loaded; the view is hidden, then listeners get onInterstitialClosed.
     */
    public void CloseInterstititial() {
        // The ad object itself is kept; it is released only by the next load or by onDestroy.
        StopInvalidationHandler();
        adLoaded = false;
        setVisibility(GONE);
        adMobNativeFullScreenInterface.onInterstitialClosed();
    }

    public void ShowInterstitial() {
        // The expiry timer stops while the ad is on screen, so adLoaded is not cleared under a
        // visible ad.
        StopInvalidationHandler();
        adMobNativeFullScreenInterface.onInterstitalShown();


        // The two posts run in order on the UI thread, so the black layer is visible before the
        // view itself appears.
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
                Handler handler = new Handler();
                // After 1000 ms the black layer is removed, uncovering the ad content. The
                // visibility check skips the change if the layer is already gone.
                handler.postDelayed(new Runnable() {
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
     * True only for VISIBLE; both GONE and INVISIBLE return false.
     */
    public boolean isVisible() {
        if (getVisibility()==VISIBLE)
            return true;
        else
            return false;
    }

    /**
     * Removing all callbacks and messages with a null token clears every pending expiry on this
     * handler.
     */
    private void StopInvalidationHandler() {
        if (handlerForAdmobInvalidation != null)
            handlerForAdmobInvalidation.removeCallbacksAndMessages(null);
    }

    /**
     * Forwards failure, close and open events the same way as the listener built inside
     * LoadNativeAd. Close goes through CloseInterstititial, so the flag, visibility and host
     * callback stay consistent.
     */
    class InterstitialAdListener extends AdListener {
        InterstitialAdListener(){
            Log.e("interstitialTest123", "889 ");
        }


        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
            Log.e("nativeRewarded123", "InterstitialFiledToLoad: 3");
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
     * This is the callback contract for the host. onInterstitalShown is sent once per show.
     */
    public interface AdMobNativeFullScreenInterface {
        /**
         * Sent from populateNativeUnifiedAdView after the views are filled and adLoaded is true.
         */
        void onInterstitialLoaded();

        void onInterstitalShown();

        /**
         * Sent from CloseInterstititial after the view is hidden, for both the x button and the
         * SDK close event.
         */
        void onInterstitialClosed();

        /**
         * Sent from onAdFailedToLoad; adLoaded stays false, because destroyAds ran before the
         * request.
         */
        void onInterstitialFailedToLoad();

        /**
         * Sent when the SDK reports the ad opened, typically after a click leaves the app.
         */
        void OnNativeOpened();

    }
}
