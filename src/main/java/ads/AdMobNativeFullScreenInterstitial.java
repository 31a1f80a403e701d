/*
 * Shows a Google Mobile Ads native ad as a full-screen overlay inflated into this layout, acting
 * as an interstitial. LoadNativeAd releases any held ad, waits two seconds on the main looper,
 * then builds an AdLoader. Its NativeAdLoadedListener stores the ad, reports paid events to
 * Singular and fills the views through populateNativeUnifiedAdView. The adLoaded flag and a
 * 59-minute reset timer track whether a filled ad may still be shown. Load, failure, open, show
 * and close results all go through AdMobNativeFullScreenInterface, which is called without a null
 * check, so it must be set before loading.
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

public class AdMobNativeFullScreenInterstitial extends RelativeLayout {

    public static long interstitialBlockTime=2000;

    private Activity activity;
    private View main_view_wrapper;
    private NativeAdView native_unified_ad_wrap;
    TextView ad_headline;
    TextView ad_body;
    TextView ad_call_to_action;
    ImageView ad_icon;
    MediaView mediaView;
    View ad_content_wrap;
    private String nativeAdID;
    boolean adLoaded=false;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the view. It only ever carries the AdLoadedResetRunnable.
     */
    Handler handlerForAdmobInvalidation = new Handler();
    /**
     * Holds the delayed load runnables; onDestroy clears it so a pending load cannot start after
     * teardown.
     */
    Handler handlerForAdmobLoad = new Handler(Looper.getMainLooper());
    Runnable runnableForAdmobInvalidation= new AdLoadedResetRunnable();
    /**
     * 59 * 60 * 1000 = 3,540,000 ms, counted from the moment an ad fills the views.
     */
    long timeForAdmobInvalidation=59*60*1000;   //59 minutes

    AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;

    Context context;

    private NativeAd nativeUnifiedAd;

    public AdMobNativeFullScreenInterstitial(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AdMobNativeFullScreenInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AdMobNativeFullScreenInterstitial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Cancelling first keeps at most one reset pending, so repeated fills restart the countdown
     * instead of stacking resets.
     */
    private void StartInvalidationHandler() {
        StopInvalidationHandler();

        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation,timeForAdmobInvalidation);
    }


    /**
     * Only clears the flag so isNativeAdLoaded reports false for a stale ad; the NativeAd itself
     * stays held until destroyAds runs.
     */
    class AdLoadedResetRunnable implements Runnable {

        @Override
        public void run() {
            adLoaded=false;
        }
    }


    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface adMobNativeFullScreenInterface) {
        this.adMobNativeFullScreenInterface = adMobNativeFullScreenInterface;
    }


    AdLoader.Builder builder;
    AdLoader adLoader;
    /**
     * The current ad is released at once, but the request starts 2000 ms later. Each call posts
     * its own delayed runnable, and only onDestroy cancels earlier ones. A null activity at run
     * time drops that load without any callback.
     */
    public void LoadNativeAd(Activity activity, String adUnitId){
        destroyAds();


        handlerForAdmobLoad.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(activity==null){
                    return;
                }

                Log.e("NewAdLoadLog", "LoadNativeAd: native int 1" );

                // The activity and unit ID are stored when the delayed runnable runs, so
                // ShowInterstitial and the icon update use the activity of the latest run.
                AdMobNativeFullScreenInterstitial.this.activity = activity;
                AdMobNativeFullScreenInterstitial.this.nativeAdID = adUnitId;
                builder= new AdLoader.Builder(AdMobNativeFullScreenInterstitial.this.activity, AdMobNativeFullScreenInterstitial.this.nativeAdID);
                builder.forNativeAd(new NativeAdLoadedListener());
                // Video creatives start muted.
                NativeAdOptions options=new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build();
                builder.withNativeAdOptions(options);

                adLoader = builder.withAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e("NewAdLoadLog", "onAdLoaded: native int 1" );

                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();


                        // An SDK-side close takes the same path as the X button, hiding the
                        // overlay and notifying the interface.
                        AdMobNativeFullScreenInterstitial.this.CloseInterstititial();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        adMobNativeFullScreenInterface.onInterstitialFailedToLoad(loadAdError);

                        Log.e("NewAdLoadLog", "onAdFailedToLoad: native int 1: "+loadAdError);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        adMobNativeFullScreenInterface.OnNativeOpened();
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

                adLoader.loadAd(new AdRequest.Builder()
                        .build());

                // Cancels any reset left from the previous ad; the countdown restarts only when
                // the new ad fills the views.
                StopInvalidationHandler();
            }
        },2000);


    }


    private void init() {
        View rootView;

        // Both branches inflate the same layout, so orientation changes only the log message.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            rootView = View.inflate(context, R.layout.native_fullscreen_interstitial_new, this);
            Log.e("OrientNative","ORIENTATION_PORTRAIT");
        }else {
            rootView = View.inflate(context, R.layout.native_fullscreen_interstitial_new, this);
            Log.e("OrientNative","ORIENTATION_LANDSCAPE");
        }


        main_view_wrapper=rootView.findViewById(R.id.main_view_wrapper);

        // Consuming every touch that lands on the wrapper keeps it from reaching views beneath the
        // overlay.
        main_view_wrapper.setOnTouchListener(new TouchBlockListener());
        native_unified_ad_wrap = rootView.findViewById(R.id.native_unified_ad_wrap);

        ad_headline = rootView.findViewById(R.id.ad_headline);
        ad_headline.setSelected(true);
        ad_body = rootView.findViewById(R.id.ad_body);
        ad_body.setSelected(true);
        ad_call_to_action = rootView.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);
        ad_icon = rootView.findViewById(R.id.ad_icon);
        mediaView = rootView.findViewById(R.id.media_view);
        ad_content_wrap=findViewById(R.id.ad_content_wrap);


        x_button= findViewById(R.id.x_button);
        x_button.setOnClickListener(new CloseButtonClickListener());

        black_screen_ad=findViewById(R.id.black_screen_ad);
        // Setting a listener makes the cover clickable, so it absorbs taps during its first second
        // on screen in ShowInterstitial.
        black_screen_ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Hidden until ShowInterstitial makes it visible.
        setVisibility(GONE);
    }


    RelativeLayout x_button;
    ConstraintLayout black_screen_ad;
    View dialog_x;
    /**
     * Pending load and reset runnables are removed before the ad is destroyed, so neither can run
     * against a released ad afterwards.
     */
    public void onDestroy() {
        handlerForAdmobLoad.removeCallbacksAndMessages(null);
        StopInvalidationHandler();
        destroyAds();
    }

    /**
     * Does nothing when no ad is held; adLoaded is then left as it was.
     */
    private void destroyAds() {
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.destroy();
            nativeUnifiedAd=null;
            adLoaded = false;
            Log.e("NewAdLoadLog", "destroyAds: native int 1" );
        }
    }

    /**
     * Runs only after NativeAdLoadedListener has stored nativeUnifiedAd. The asset views are
     * registered with the NativeAdView before setNativeAd, so the SDK ties the ad to those views.
     * The method then marks the ad loaded, notifies the interface and starts the reset countdown.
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
        // The icon asset is optional. When it is missing, the icon view is hidden rather than left
        // empty.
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
        // Bound last, after every asset view is registered and filled.
        native_unified_ad_wrap.setNativeAd(nativeUnifiedAd);
        adLoaded=true;
        adMobNativeFullScreenInterface.onInterstitialLoaded();
        StartInvalidationHandler();
    }


    /**
     * This becomes true in populateNativeUnifiedAdView. AdLoadedResetRunnable, closing the ad or
     * destroying it sets it back to false.
     */
    public boolean isNativeAdLoaded(){
        return adLoaded;
    }
    /**
     * Shared by the X button, the loader's onAdClosed and InterstitialAdListener. It hides the
     * view but does not destroy the ad; a new LoadNativeAd call is needed before the next show.
     */
    public void CloseInterstititial() {
        StopInvalidationHandler();
        // A shown ad is used up, so isNativeAdLoaded() reports false until the next load.
        adLoaded = false;

        setVisibility(GONE);
        adMobNativeFullScreenInterface.onInterstitialClosed();


    }
    /**
     * Does not check adLoaded itself; callers use isNativeAdLoaded first. It needs the activity
     * stored by a completed load run. The countdown is stopped so a displayed ad is not marked
     * stale mid-show.
     */
    public void ShowInterstitial(){
        StopInvalidationHandler();
        adMobNativeFullScreenInterface.onInterstitalShown();

        // Both runnables go through runOnUiThread in order, so the black cover is made visible
        // before the overlay appears.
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
                // Created inside a UI-thread runnable, so this Handler uses the main looper. It
                // lifts the black cover 1000 ms after the overlay appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(black_screen_ad.getVisibility()==VISIBLE)
                            black_screen_ad.setVisibility(GONE);
                    }
                },1000);
            }
        });

    }

    public boolean isVisible(){
        return getVisibility()==VISIBLE;
    }
    /**
     * Method names are spelled as callers must implement them. onInterstitialLoaded fires only
     * after the views are filled and adLoaded is true.
     */
    public interface AdMobNativeFullScreenInterface {
        void onInterstitalShown();

        void onInterstitialClosed();

        void onInterstitialLoaded();

        void onInterstitialFailedToLoad(LoadAdError error);

        void OnNativeOpened();
    }
    class CloseButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            CloseInterstititial();
        }
    }
    class InterstitialAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.e("interstitialTest123", "onAdLoaded 777ff: ");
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
        public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            adMobNativeFullScreenInterface.onInterstitialFailedToLoad(error);
            Log.e("interstitialTest123", "onAdFailedToLoad 135ff: "+error);
        }

        InterstitialAdListener() {
            Log.e("interstitialTest123", "889 ");
        }
    }

    class VideoEndCallback extends VideoController.VideoLifecycleCallbacks {
        @Override
        public void onVideoEnd() {
            super.onVideoEnd();

        }
    }

    /**
     * The previous ad is destroyed before the new one is stored, so at most one NativeAd is held
     * at a time.
     */
    class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {
            Log.e("interstitialTest123", "native ad loaded 135 fff: ");
            destroyAds();
            nativeUnifiedAd = nativeAd;
            nativeUnifiedAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {
                    // Micros are divided by 1e6 to get currency units; for example, 2500 micros
                    // becomes 0.0025 in the ad's currency code.
                    SingularAdData revenue = new SingularAdData("AdMob", adValue.getCurrencyCode(), adValue.getValueMicros()/1e6);
                    Singular.adRevenue(revenue);
                    Log.e("adRevenueLog", "NativeFullScreenInt1: "+revenue);
                }
            });
            populateNativeUnifiedAdView();
        }
    }
    /**
     * Returning true for every event marks each touch as handled.
     */
    class TouchBlockListener implements OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }
    private void StopInvalidationHandler() {
        if (handlerForAdmobInvalidation != null)
            handlerForAdmobInvalidation.removeCallbacksAndMessages(null);
    }
}
