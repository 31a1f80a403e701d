/*
 * Shows an AdMob native ad as a full-screen overlay that the host loads, shows and closes itself.
 * LoadNativeAd frees any earlier ad and, after a two-second delay on the main looper, builds an
 * AdLoader. The delivered ad goes to NativeAdLoadedHandler, which registers revenue reporting with
 * Singular and calls populateNativeUnifiedAdView to bind it, set adLoaded and notify the host. A
 * 59-minute task on a second handler clears adLoaded, so an old ad stops being reported as ready.
 * ShowInterstitial reveals the overlay behind a brief black screen, and the close button or the
 * ad's close event hides it through CloseInterstititial.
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
import androidx.annotation.Nullable;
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

public class AdMobNativeFullScreenInterstitial4 extends RelativeLayout {

    public static long interstitialBlockTime = 2000;

    /**
     * Assigned only inside the delayed load task, so ShowInterstitial and icon binding depend on
     * LoadNativeAd having reached that point.
     */
    private Activity activity;

    private String nativeAdID;

    View ad_content_wrap;
    TextView ad_headline;
    TextView ad_body;
    TextView ad_call_to_action;
    ImageView ad_icon;
    View dialog_x;

    private View main_view_wrapper;

    /**
     * The one ad currently held; destroyAds destroys it before it is cleared or replaced.
     */
    private NativeAd nativeUnifiedAd;
    private NativeAdView native_unified_ad_wrap;

    AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;

    ConstraintLayout black_screen_ad;

    AdLoader.Builder builder;
    AdLoader adLoader;
    RelativeLayout x_button;
    /**
     * Each constructor stores the context before calling init, because init inflates the layout
     * with it.
     */
    public AdMobNativeFullScreenInterstitial4(Context context) {
        super(context);
        this.context =context;
        init();
    }
    public AdMobNativeFullScreenInterstitial4(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context =context;
        init();
    }

    public AdMobNativeFullScreenInterstitial4(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context =context;
        init();
    }

    Context context;

    MediaView mediaView;

    /**
     * Clears any pending reset before posting a new one, so at most one reset is queued and the
     * 59-minute window restarts from the latest load.
     */
    private void StartInvalidationHandler(){
        StopInvalidationHandler();
        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation,timeForAdmobInvalidation);
    }

    boolean adLoaded = false;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the view. Only the reset task is ever posted to it, which lets
     * StopInvalidationHandler clear it wholesale.
     */
    Handler handlerForAdmobInvalidation = new Handler();
    /**
     * Tied to the main looper so the delayed load runs on the UI thread; onDestroy empties it to
     * cancel a load that is still waiting.
     */
    Handler handlerForAdmobLoad = new Handler(Looper.getMainLooper());
    Runnable runnableForAdmobInvalidation = new AdLoadedResetTask();
    /**
     * 59 × 60 × 1000 = 3,540,000 ms, so adLoaded is cleared 59 minutes after a successful bind.
     */
    long timeForAdmobInvalidation = 59 * 60 * 1000;

    class AdLoadedResetTask implements Runnable {

        @Override
        public void run() {
            // Only the flag is reset; the NativeAd object stays held until destroyAds or the next
            // load replaces it.
            adLoaded = false;
        }
    }
    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface adMobNativeFullScreenInterface){
        this.adMobNativeFullScreenInterface = adMobNativeFullScreenInterface;
    }

    /**
     * The previous ad is destroyed at once, but the activity, unit ID and request are set up only
     * 2000 ms later. Two calls within that window post two separate load tasks.
     */
    public void LoadNativeAd(Activity activity , String adUnitId){
        destroyAds();
        handlerForAdmobLoad.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a null activity the delayed task does nothing, so no failure callback
                // reaches the host.
                if (activity != null){
                    Log.e("NewAdLoadLog", "LoadNativeAd: native int 4");
                    AdMobNativeFullScreenInterstitial4.this.activity = activity;
                    nativeAdID = adUnitId;
                    // forNativeAd sends the delivered ad to NativeAdLoadedHandler, while the
                    // listener added below receives only lifecycle events.
                    builder = new AdLoader.Builder(AdMobNativeFullScreenInterstitial4.this.activity, nativeAdID).forNativeAd(new NativeAdLoadedHandler());
                    // Video creatives start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();
                    NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();

                    builder.withNativeAdOptions(nativeAdOptions);
                    adLoader =   builder.withAdListener(new AdListener()
                    {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.e("NewAdLoadLog", "onAdLoaded: native int 4");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // Code to be executed when an ad request fails.
                            super.onAdFailedToLoad(adError);
                            // The host interface must already be set, because it is called here
                            // without a null check.
                            adMobNativeFullScreenInterface.onInterstitialFailedToLoad(adError);
                            Log.e("NewAdLoadLog", "onAdFailedToLoad: native int 4: "+adError);
                        }

                        @Override
                        public void onAdOpened() {
                            // Code to be executed when an ad opens an overlay that
                            // covers the screen.
                            super.onAdOpened();
                            adMobNativeFullScreenInterface.OnNativeOpened();

                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();

                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                            super.onAdClosed();
                            // An SDK close goes through the same path as the X button: it hides
                            // the overlay and tells the host.
                            CloseInterstititial();

                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();

                        }
                    })
                            .build();
                    adLoader.loadAd(new AdRequest.Builder().build());

                    // Cancels a reset left from an earlier ad so it cannot clear the flag for the
                    // new one; the new window starts in populateNativeUnifiedAdView.
                    StopInvalidationHandler();
                }
            }
        },2000);

    }

    private void init(){
        View view;
        // Both branches inflate the same layout into this view, so orientation only changes the
        // log message.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = View.inflate(context, R.layout.native_fullscreen_interstitial_new, this);
            Log.e("OrientNative","ORIENTATION_PORTRAIT");
        }else {
            view = View.inflate(context, R.layout.native_fullscreen_interstitial_new, this);
            Log.e("OrientNative","ORIENTATION_LANDSCAPE");
        }

        main_view_wrapper = view.findViewById(R.id.main_view_wrapper);
        // TouchBlocker consumes every touch on the wrapper, so touches made while the overlay is
        // up do not reach views underneath.
        main_view_wrapper.setOnTouchListener(new TouchBlocker());

        native_unified_ad_wrap = view.findViewById(R.id.native_unified_ad_wrap);

        ad_headline= view.findViewById(R.id.ad_headline);
        ad_headline.setSelected(true);
        ad_body= view.findViewById(R.id.ad_body);
        ad_body.setSelected(true);
        ad_call_to_action= view.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);
        ad_icon= view.findViewById(R.id.ad_icon);

        mediaView = view.findViewById(R.id.media_view);

        // Because inflate attached the layout to this view, a lookup from this finds the same
        // children as a lookup from the inflated root.
        ad_content_wrap = findViewById(R.id.ad_content_wrap);

        x_button = findViewById(R.id.x_button);
        x_button.setOnClickListener(new CloseButtonClickListener());

        black_screen_ad = findViewById(R.id.black_screen_ad);
        // Swallows clicks so they don't reach views behind the black screen
        black_screen_ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Starts hidden; only ShowInterstitial makes it visible.
        setVisibility(GONE);
    }

    /**
     * Call this from the host's teardown so the loaded ad is released and a load already posted by
     * LoadNativeAd is cancelled.
     */
    public void onDestroy() {
        handlerForAdmobLoad.removeCallbacksAndMessages(null);
        StopInvalidationHandler();
        destroyAds();
    }

    private void destroyAds() {
        // Does nothing when no ad is held, so adLoaded is reset here only if an ad existed.
        if (nativeUnifiedAd != null){
            nativeUnifiedAd.destroy();
            nativeUnifiedAd = null;
            adLoaded = false;
            Log.e("NewAdLoadLog", "destroyAds: native int 4");
        }
    }

    private void StopInvalidationHandler() {
        // Removes every pending callback on this handler, which can only be the reset task.
        if (handlerForAdmobInvalidation != null)
            handlerForAdmobInvalidation.removeCallbacksAndMessages(null);
    }

    /**
     * Requires nativeUnifiedAd to be set; NativeAdLoadedHandler calls it right after the
     * assignment. It registers the asset views, fills them, attaches the ad, then marks the ad
     * ready and starts the expiry timer.
     */
    private void populateNativeUnifiedAdView() {

        VideoController vc = nativeUnifiedAd.getMediaContent().getVideoController();
        // The attached callback only defers to the default onVideoEnd behaviour.
        vc.setVideoLifecycleCallbacks(new VideoEndCallback());
        native_unified_ad_wrap.setHeadlineView(ad_headline);
        native_unified_ad_wrap.setBodyView(ad_body);
        native_unified_ad_wrap.setCallToActionView(ad_call_to_action);
        native_unified_ad_wrap.setIconView(ad_icon);
        native_unified_ad_wrap.setMediaView(mediaView);

        ((TextView) native_unified_ad_wrap.getHeadlineView()).setText(nativeUnifiedAd.getHeadline());
        ((TextView) native_unified_ad_wrap.getBodyView()).setText(nativeUnifiedAd.getBody());
        ((TextView) native_unified_ad_wrap.getCallToActionView()).setText(nativeUnifiedAd.getCallToAction());

        NativeAd.Image icon = nativeUnifiedAd.getIcon();
        // A native ad may have no icon. In that case the icon view is set GONE, so it takes no
        // layout space.
        if (icon != null){
            ((ImageView) native_unified_ad_wrap.getIconView()).setImageDrawable(nativeUnifiedAd.getIcon().getDrawable());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad_icon.setVisibility(View.VISIBLE);
                }
            });

        }else {
            native_unified_ad_wrap.getIconView().setVisibility(View.GONE);
        }

        // setNativeAd is called only after every asset view has been registered and filled.
        native_unified_ad_wrap.setNativeAd(nativeUnifiedAd);

        adLoaded = true;
        // The host hears about the load only after binding, so calling ShowInterstitial from
        // onInterstitialLoaded shows a filled view.
        adMobNativeFullScreenInterface.onInterstitialLoaded();
        StartInvalidationHandler();

    }

    public boolean isNativeAdLoaded(){
        return adLoaded;
    }

    /**
     * Forwards open, close and failure events to the host in the same way as the listener built in
     * LoadNativeAd.
     */
    class InterstitialAdListener extends AdListener {

        InterstitialAdListener() {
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
            adMobNativeFullScreenInterface.onInterstitialFailedToLoad(loadAdError);
            Log.e("interstitialTest123", "onAdFailedToLoad 135ff: "+loadAdError);
        }


    }

    /**
     * The closed ad is used up, so isNativeAdLoaded reports false after closing.
     */
    public void CloseInterstititial(){

        // Stops the expiry timer, since the flag is cleared directly here.
        StopInvalidationHandler();
        adLoaded = false;
        setVisibility(GONE);
        adMobNativeFullScreenInterface.onInterstitialClosed();


    }

    public void ShowInterstitial(){
        // Stops the expiry timer so an ad on screen is not marked stale. The host is notified
        // before the view becomes visible, and activity must already be set by LoadNativeAd.
        StopInvalidationHandler();
        adMobNativeFullScreenInterface.onInterstitalShown();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For the first second the black screen covers the ad, and the empty click
                // listener set in init swallows taps meanwhile.
                black_screen_ad.setVisibility(VISIBLE);
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                // This handler is created inside the UI-thread runnable, so it posts back to the
                // UI thread; after 1000 ms it removes the black cover and reveals the ad.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (black_screen_ad.getVisibility() == View.VISIBLE){
                            black_screen_ad.setVisibility(View.GONE);
                        }
                    }
                },1000);
            }
        });
    }

    /**
     * Reports only whether this overlay is set VISIBLE, independent of whether an ad is loaded.
     */
    public boolean isVisible(){
        return (getVisibility() == VISIBLE);
    }

    /**
     * Returning true marks every touch event as handled.
     */
    class TouchBlocker implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }



    class NativeAdLoadedHandler implements NativeAd.OnNativeAdLoadedListener {
        @Override
        public void onNativeAdLoaded(NativeAd nativeUnifiedAd) {
            Log.e("interstitialTest123","native ad loaded 135 fff: ");
            // Frees any ad still held before storing the new one.
            destroyAds();
            AdMobNativeFullScreenInterstitial4.this.nativeUnifiedAd = nativeUnifiedAd;
            AdMobNativeFullScreenInterstitial4.this.nativeUnifiedAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {
                    // AdMob reports the value in micros, so dividing by 1,000,000 gives currency
                    // units; for example, 25,000 micros becomes 0.025.
                    SingularAdData singularAdData = new SingularAdData("AdMob", adValue.getCurrencyCode(), adValue.getValueMicros() / 1000000.0);
                    Singular.adRevenue(singularAdData);
                    Log.e("adRevenueLog", "NativeFullScreenInt4: " + singularAdData);
                }
            });

            populateNativeUnifiedAdView();
        }
    }

    /**
     * Routes the X button into the same close path that the ad's own close event uses.
     */
    class CloseButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            CloseInterstititial();
        }
    }

//---------------------------------------------------------------------------------------------//
//VIDEO

    class VideoEndCallback extends VideoController.VideoLifecycleCallbacks {

        VideoEndCallback() {

        }

        @Override
        public void onVideoEnd() {

            super.onVideoEnd();
        }
    }

    /**
     * onInterstitalShown is called when the ad is shown. onInterstitialClosed comes only after the
     * view is hidden.
     */
    public interface AdMobNativeFullScreenInterface{
        /**
         * Fired from populateNativeUnifiedAdView once the views are bound and adLoaded is true.
         */
        void onInterstitialLoaded();
        /**
         * Receives the SDK's load error unchanged from onAdFailedToLoad.
         */
        void onInterstitialFailedToLoad(LoadAdError loadAdError);
        void onInterstitialClosed();

        void onInterstitalShown();

        void OnNativeOpened();
    }
}
