/*
 * Shows one AdMob native ad as a full-screen overlay and reports its load, show, open and close
 * events to a registered AdMobNativeFullScreenInterface. LoadNativeAd destroys any held ad and,
 * after a 2-second delay, builds an AdLoader. NativeAdLoadedListener stores the delivered ad and
 * reports its paid events to Singular. populateNativeUnifiedAdView then binds the ad into the
 * inflated NativeAdView and sets adLoaded. adLoaded is the shared readiness flag: a 59-minute
 * expiry timer, CloseInterstititial and destroyAds clear it, and ShowInterstitial stops that
 * timer. The interface must be set before loading, because the callbacks call it without a null
 * check.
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

public class AdMobNativeInterstitialRewarded extends RelativeLayout {
    /**
     * Assigned only inside the delayed load runnable, so ShowInterstitial and
     * populateNativeUnifiedAdView rely on a LoadNativeAd call whose delay has already run.
     */
    private Activity activity;
    private String nativeAdID;
    /**
     * The single ad currently held; destroyAds releases it and sets it back to null.
     */
    private NativeAd nativeUnifiedAd;
    AdLoader.Builder builder;
    AdLoader adLoader;
    boolean adLoaded = false;
    AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view; it
     * carries only the expiry runnable.
     */
    Handler handlerForAdmobInvalidation=new Handler();
    /**
     * Runs the delayed load on the main thread, whichever thread called LoadNativeAd.
     */
    Handler handlerForAdmobLoad = new Handler(Looper.getMainLooper());
    Runnable runnableForAdmobInvalidation = new Runnable() {
        @Override
        public void run() {
            adLoaded=false;
        }
    };
    /**
     * 59 * 60000 = 3,540,000 ms, i.e. 59 minutes after binding, isNativeAdLoaded reports false
     * even though the ad object is not destroyed.
     */
    long timeForAdmobInvalidation = 59*60000;
    private void StartInvalidationHandler(){
        // Clearing first keeps at most one expiry pending, so a new ad restarts the full 59
        // minutes.
        StopInvalidationHandler();
        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation,timeForAdmobInvalidation);
    }
    private void StopInvalidationHandler(){
        if(handlerForAdmobInvalidation!=null)
            handlerForAdmobInvalidation.removeCallbacksAndMessages(null);
    }
    Context context;
    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface adMobNativeFullScreenInterface) {
        this.adMobNativeFullScreenInterface = adMobNativeFullScreenInterface;
    }


    /**
     * The held ad is destroyed at once, but the new request starts only 2000 ms later; a null
     * activity makes that delayed run do nothing. Each call posts its own runnable, so two calls
     * within the delay build two loaders.
     */
    public void LoadNativeAd(Activity activity, String nativeAdID){
        destroyAds();
        handlerForAdmobLoad.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(activity!=null){
                    Log.e("NewAdLoadLog","LoadNativeAd: native rew 1");
                    AdMobNativeInterstitialRewarded.this.activity=activity;
                    AdMobNativeInterstitialRewarded.this.nativeAdID =nativeAdID;
                    builder = new AdLoader.Builder(AdMobNativeInterstitialRewarded.this.activity, AdMobNativeInterstitialRewarded.this.nativeAdID);
                    builder.forNativeAd(new NativeAdLoadedListener());
                    // Video creatives start muted.
                    builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build());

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
                                Log.e("NewAdLoadLog","onAdLoaded: native rew 1");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                // adLoaded stays false here, because destroyAds already cleared it
                                // before the request.
                                adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
                                Log.e("NewAdLoadLog", "onAdFailedToLoad: native rew 1: " + loadAdError);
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
                    // No ad is held during the request, so no expiry should fire;
                    // populateNativeUnifiedAdView restarts the timer once an ad arrives.
                    StopInvalidationHandler();
                }

            }
        },2000);


    }
    View main_view_wrapper;
    /**
     * Every constructor runs init, so the overlay is inflated and starts GONE however it is
     * created.
     */
    public AdMobNativeInterstitialRewarded(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public AdMobNativeInterstitialRewarded(Context context,  AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public AdMobNativeInterstitialRewarded(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }
    NativeAdView native_unified_ad_wrap;
    ConstraintLayout black_screen_ad;
    TextView ad_headline, ad_body, ad_call_to_action;
    ImageView ad_icon;
    MediaView mediaView;
    View  ad_content_wrap;
    RelativeLayout x_button;
    View dialog_x;
    public static long interstitialBlockTime=2000;
    /**
     * Both orientation branches inflate the same layout, which attaches to this view. As a result,
     * findViewById on this and on the returned view find the same children.
     */
    private void init() {
        View view;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view=inflate(context,R.layout.native_fullscreen_interstitial_new,this);
            Log.e("OrientNative","ORIENTATION_PORTRAIT");
        } else {
            view=inflate(context,R.layout.native_fullscreen_interstitial_new,this);
            Log.e("OrientNative","ORIENTATION_LANDSCAPE");
        }
        main_view_wrapper=view.findViewById(R.id.main_view_wrapper);
        // Returning true from TouchConsumer keeps touches on the overlay from reaching views
        // underneath it.
        main_view_wrapper.setOnTouchListener(new TouchConsumer());
        native_unified_ad_wrap = view.findViewById(R.id.native_unified_ad_wrap);
        ad_headline = view.findViewById(R.id.ad_headline);
        // Selecting the text views lets them scroll as a marquee, if the layout asks for marquee
        // ellipsizing.
        ad_headline.setSelected(true);
        ad_body = view.findViewById(R.id.ad_body);
        ad_body.setSelected(true);
        ad_call_to_action = view.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);
        ad_icon = view.findViewById(R.id.ad_icon);
        mediaView = view.findViewById(R.id.media_view);
        ad_content_wrap = findViewById(R.id.ad_content_wrap);

        x_button = findViewById(R.id.x_button);
        x_button.setOnClickListener(new CloseClickListener());
        black_screen_ad=findViewById(R.id.black_screen_ad);
        // The empty listener makes the black cover absorb clicks while it is visible.
        black_screen_ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        setVisibility(GONE);
    }
    /**
     * Cancels a load still waiting out its 2-second delay, so it cannot run after teardown, then
     * stops the expiry and releases the ad.
     */
    public void onDestroy(){
        handlerForAdmobLoad.removeCallbacksAndMessages(null);
        StopInvalidationHandler();
        destroyAds();
    }
    private void destroyAds() {
        // adLoaded is reset only when an ad is actually held; with nothing held, this does
        // nothing.
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.destroy();
            nativeUnifiedAd = null;
            adLoaded = false;

            Log.e("NewAdLoadLog", "destroyAds: native rew 1");
        }
    }
    /**
     * Requires nativeUnifiedAd to be set. The asset views are registered on the NativeAdView
     * before setNativeAd, so the SDK associates them with the ad.
     */
    private void populateNativeUnifiedAdView() {
        VideoController vc = nativeUnifiedAd.getMediaContent().getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoEndCallback());
        native_unified_ad_wrap.setHeadlineView(ad_headline);
        native_unified_ad_wrap.setBodyView(ad_body);
        native_unified_ad_wrap.setCallToActionView(ad_call_to_action);
        native_unified_ad_wrap.setIconView(ad_icon);
        native_unified_ad_wrap.setMediaView(mediaView);
        ad_headline.setText(nativeUnifiedAd.getHeadline());
        ad_body.setText(nativeUnifiedAd.getBody());
        ad_call_to_action.setText(nativeUnifiedAd.getCallToAction());
        NativeAd.Image nativeAdIcon = nativeUnifiedAd.getIcon();
        if (nativeAdIcon != null) {
            ad_icon.setImageDrawable(nativeAdIcon.getDrawable());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad_icon.setVisibility(VISIBLE);
                }
            });

        } else
            ad_icon.setVisibility(GONE);
        native_unified_ad_wrap.setNativeAd(nativeUnifiedAd);
        // This is the only place adLoaded becomes true. The expiry runnable, closing the overlay
        // and destroyAds set it back to false.
        adLoaded = true;
        adMobNativeFullScreenInterface.onInterstitialLoaded();
        StartInvalidationHandler();
    }
    /**
     * Receives video lifecycle events but adds no behaviour beyond the base class.
     */
    class VideoEndCallback extends VideoController.VideoLifecycleCallbacks {
        @Override
        public void onVideoEnd () {
            super.onVideoEnd();

        }
    }
    /**
     * True from binding until expiry, close or destroyAds; showing the ad does not clear it.
     */
    public boolean isNativeAdLoaded() {
        return adLoaded;
    }
    class InterstitialAdListener extends AdListener {
        InterstitialAdListener(){
            Log.e("interstitialTest123","889 ");
        }
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
            Log.e("interstitialTest123","onAdFailedToLoad 135ff: "+loadAdError);
            Log.e("nativeRewarded123","InterstitialFiledToLoad: 1");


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
            Log.e("interstitialTest123","onAdLoaded 777ff: ");



        }
    }
    class TouchConsumer implements OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }
    /**
     * The close button and the loader's onAdClosed both reach this. The closed ad no longer counts
     * as loaded, and listeners get onInterstitialClosed after the overlay hides.
     */
    public  void CloseInterstititial() {
                StopInvalidationHandler();
                adLoaded = false;
                setVisibility(View.GONE);
                adMobNativeFullScreenInterface.onInterstitialClosed();

    }
    /**
     * Stopping the expiry first means a displayed ad is not marked stale while on screen. The
     * listener hears onInterstitalShown before the views change.
     */
    public void ShowInterstitial() {
        StopInvalidationHandler();
        adMobNativeFullScreenInterface.onInterstitalShown();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The black cover is shown before the overlay becomes visible, so the overlay
                // first appears covered.
                black_screen_ad.setVisibility(View.VISIBLE);
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                setVisibility(View.VISIBLE);
                // This Handler is created inside the UI-thread runnable, so it uses the main
                // looper. After 1000 ms the cover is removed if it is still visible, revealing the
                // ad.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(black_screen_ad.getVisibility()==VISIBLE)
                        black_screen_ad.setVisibility(View.GONE);
                    }
                },1000);
            }
        });

    }
    /**
     * The close button takes the same path as the loader's onAdClosed.
     */
    class CloseClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            CloseInterstititial();
        }
    }
    /**
     * Runs when the loader delivers an ad. Any previously held ad is destroyed before it is
     * replaced, so only one ad is ever held.
     */
    class NativeAdLoadedListener implements  NativeAd.OnNativeAdLoadedListener {
        @Override
        public void onNativeAdLoaded( NativeAd nativeAd) {
            Log.e("interstitialTest123","native ad loaded 135 fff: ");
            destroyAds();
            nativeUnifiedAd = nativeAd;
            nativeUnifiedAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {

                    // Values arrive in micros of the given currency. For example, 2500 micros /
                    // 1,000,000 = 0.0025, which is passed to Singular as AdMob revenue.
                    SingularAdData customData = new SingularAdData("AdMob", adValue.getCurrencyCode(), adValue.getValueMicros() / 1000000d);
                    Singular.adRevenue(customData);
                    Log.e("adRevenueLog", "NativeRewarded1: "+customData);
                }
            });
            populateNativeUnifiedAdView();
        }
    }
    /**
     * Callbacks for the host. onInterstitialLoaded fires only after binding completes; the failure
     * and opened callbacks come from the AdLoader listener.
     */
    public interface AdMobNativeFullScreenInterface {
        void onInterstitalShown();
        void onInterstitialClosed();
        void OnNativeOpened();
        void onInterstitialLoaded();
        void onInterstitialFailedToLoad();
    }
    /**
     * Reports whether the overlay itself is showing, independently of adLoaded.
     */
    public boolean isVisible(){
        return getVisibility()==VISIBLE;
    }
}
