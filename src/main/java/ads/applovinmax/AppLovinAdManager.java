/*
 * Manages AppLovin MAX interstitial, rewarded and native banner ads for one host Activity through
 * a lazily created singleton. createAppLovinAds must run first: it stores the activity, callback
 * interface and overlay/banner views, then loads every unit and subscribes to connectionFlag so a
 * later reconnect reloads everything. The one instance is the listener for all interstitial and
 * rewarded units, so each callback routes itself by comparing the ad unit id with the id string
 * fields. Per-unit loaded flags and two retry counters decide what gets reloaded after failures.
 * Show methods try units 1 to 4 in order, and most steps report design events to GameAnalytics,
 * with some also going to Singular.
 */
package ads.applovinmax;

import ads.AdManager;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.gameanalytics.sdk.GAAdAction;
import com.gameanalytics.sdk.GAAdError;
import com.gameanalytics.sdk.GAAdType;
import com.gameanalytics.sdk.GameAnalytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.unity3d.player.App;
import com.unity3d.player.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the MAX full-screen, ad view, rewarded and revenue listener interfaces so that this
 * single object can be passed to setListener and setRevenueListener of every interstitial and
 * rewarded unit it creates.
 */
public class AppLovinAdManager implements MaxAdListener, MaxAdViewAdListener, MaxRewardedAdListener, MaxAdRevenueListener {

    /**
     * Shared static LiveData that refresh observes. After the first delivered value, each true
     * value makes the observer call loadAllAds. Values posted here must be non-null, because the
     * observer unboxes them directly in a boolean test.
     */
    public static MutableLiveData<Boolean> connectionFlag = new MutableLiveData<>();//for internet check monitor

    //Interface for communication between the ad manager and the host application
    private AppLovinMaxInterface iAppLovinAds;
    /**
     * Created on the first getInstance call and kept for the process lifetime, so the activity,
     * views and ad objects stored in its fields persist across calls.
     */
    private static AppLovinAdManager singleton = null;
    /**
     * Null until createAppLovinAds runs. Every load and show path dereferences it, so those
     * methods cannot be used before initialisation.
     */
    private Activity mActivity;

    //Retry attempt used for Interstitial and Rewarded ad reloading
    private int retryAttempt;

    /**
     * One counter shared by all four native banner loaders. A failure of any banner increments it,
     * and a retry is only scheduled while it stays below 4. Nothing in this class resets it, so
     * the four banners together get at most three delayed retries.
     */
    private int retryAttemptNative = 0;

    //AppLovin Interstitials
    private MaxInterstitialAd interstitialAd;
    private MaxInterstitialAd interstitialAd2;
    private MaxInterstitialAd interstitialAd3;
    private MaxInterstitialAd interstitialAd4;
    /**
     * Throttle for SendAdInfo. It is set when an event is sent and cleared by a runnable 3500 ms
     * later, so only one failed-show report goes out per window.
     */
    boolean analyticsSent = false;
    /**
     * Chooses the "_Cont" or "_InGame" variant of every request, show-attempt, loaded and failed
     * event name. It starts true and only notContuneAds clears it.
     */
    boolean firstTimeLoadAppLovinMax = true;

    /**
     * Ad unit ids for the four interstitials. Callbacks are matched against these strings with
     * separate if blocks, so each id must be distinct: a shared id would run the branches of both
     * units for one callback.
     */
    String interstitial1 = "YOUR_INTERSTITIAL_AD_UNIT_1";
    String interstitial2 = "YOUR_INTERSTITIAL_AD_UNIT_2";
    String interstitial3 = "YOUR_INTERSTITIAL_AD_UNIT_3";
    String interstitial4 = "YOUR_INTERSTITIAL_AD_UNIT_4";

    /**
     * Rewarded unit ids. isValidId gates the delayed first load of units 1 to 4, while the outfit
     * unit is loaded straight away in loadAllInterstitials without that check.
     */
    String rewardedVideo1 = "YOUR_REWARDED_AD_UNIT_1";
    String rewardedVideo2 = "YOUR_REWARDED_AD_UNIT_2";
    String rewardedVideo3 = "YOUR_REWARDED_AD_UNIT_3";
    String rewardedVideo4 = "YOUR_REWARDED_AD_UNIT_4";
    String rewardedVideoOutfit="YOUR_REWARDED_OUTFIT_AD_UNIT";

    //AppLovin Banner
    private FrameLayout native_bottom_banner;
    /**
     * Overlay view that showLoadingAd makes visible for 3500 ms around each interstitial show. It
     * is looked up once in createAppLovinAds.
     */
    private ConstraintLayout black_screen_ad;

    //AppLovin Rewarded
    private MaxRewardedAd rewardedAd;
    private MaxRewardedAd rewardedAd2;
    private MaxRewardedAd rewardedAd3;
    private MaxRewardedAd rewardedAd4;
    private MaxRewardedAd rewardedAdOutfit;

    /**
     * Makes the connectionFlag observer ignore its first onChanged call, whatever its value.
     * LiveData delivers the current value when observe is called, and createAppLovinAds has just
     * loaded all ads, so this prevents an immediate duplicate loadAllAds.
     */
    boolean firstInit = true;

    //Availability flag
    private boolean isAppLovinIntLoaded;
    /**
     * Loaded flags written by onAdLoaded and onAdLoadFailed. The 60 second retry runnable reads
     * them to skip units that already hold an ad. The show methods check isReady on the ad objects
     * instead of these flags.
     */
    private boolean isAppLovinIntLoaded2;
    private boolean isAppLovinIntLoaded3;

    /**
     * Rewarded counterparts of the interstitial loaded flags. They start false, so the retry
     * runnable reloads a rewarded unit that has never reported a load.
     */
    private boolean appLovinRewarded1;
    private boolean appLovinRewarded2;
    private boolean appLovinRewarded3;
    private boolean appLovinRewarded4;
    private boolean appLovinRewardedOutfit;

    /**
     * Last MAX error code per interstitial, stored by HandleInterstitialFailedToLoad and read by
     * SendAdInfo. A unit that has never failed keeps 0, which getLatestAdError maps to Unknown.
     */
    int latestInterstitialError;
    int latestInterstitialError2;
    int latestInterstitialError3;
    int latestInterstitialError4;


    private boolean appLovinInt1;
    private boolean appLovinNativeInt1 = false;
    private boolean isAppLovinIntLoaded4 = false;

    //Native Banner 1
    private MaxNativeAdLoader nativeAdLoaderBanner;
    /**
     * The view the loader renders into, which showNativeBanner adds to native_bottom_banner. The
     * loaded MaxAd is kept next to it so it can be passed to destroy when it is replaced or
     * reloaded.
     */
    private MaxNativeAdView nativeAdViewBanner;
    private MaxAd nativeAd;
    boolean isNativeBannerLoaded;


    //Native Banner 2
    private MaxNativeAdLoader nativeAdLoaderBanner2;
    private MaxNativeAdView nativeAdViewBanner2;
    private MaxAd nativeAd2;
    boolean isNativeBannerLoaded2;

    //Native Banner 3
    private MaxNativeAdLoader nativeAdLoaderBanner3;
    private MaxNativeAdView nativeAdViewBanner3;
    private MaxAd nativeAd3;
    boolean isNativeBannerLoaded3;

    //Native Banner 4
    private MaxNativeAdLoader nativeAdLoaderBanner4;
    private MaxNativeAdView nativeAdViewBanner4;
    private MaxAd nativeAd4;
    boolean isNativeBannerLoaded4=false;


    /**
     * Lazily creates the single instance. The fields stay unset until createAppLovinAds is called
     * on it.
     */
    public static AppLovinAdManager getInstance() {
        if (singleton == null) {
            singleton = new AppLovinAdManager();
        }
        return singleton;
    }

    //Initializes the AppLovin MAX ads
    public void createAppLovinAds(Activity activity, AppLovinMaxInterface callBack) {
        //Set the activity and callBack handles
        mActivity = activity;
        // The callback receives open, close and reward notifications from the listener methods
        // below, so it must be set before any ad can display.
        iAppLovinAds = callBack;
        // Both ids must exist in the activity's current content view. findViewById returns null
        // otherwise, and showLoadingAd or the banner methods would then fail on the null view.
        black_screen_ad = activity.findViewById(R.id.black_ad);
        native_bottom_banner = mActivity.findViewById(R.id.native_bottom_banner);
        //Load Interstitials, Rewarded and Banner
        loadAllAds();
        // Called after the initial loadAllAds, and it is the only caller of refresh, so one
        // connectionFlag observer is added per createAppLovinAds call.
        refresh();
    }

    //Internet reconnect
    private void refresh() {
        // LiveData.observe must be called on the main thread, hence runOnUiThread. The cast
        // requires the activity to implement LifecycleOwner. The observer is removed automatically
        // when that lifecycle is destroyed.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectionFlag.observe((LifecycleOwner) mActivity, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {
                        // Only a true value after the first delivery reloads. A false value, or
                        // any first value, just clears firstInit.
                        if (aBoolean && !firstInit) {
                            loadAllAds();
                            Log.e("Internet_Check", "Connection onChanged: " + aBoolean);
                        }
                        firstInit = false;
                    }
                });
            }
        });
    }

    /**
     * Builds fresh interstitial objects on every call, so a reconnect replaces the previous
     * instances in the fields. Each object must be assigned before its loadAppLovinInterstitial
     * call, because those methods set listeners on the field. Rewarded units 1 to 4 are only
     * fetched here and are loaded later by loadAllAds.
     */
    private void loadAllInterstitials() {
        interstitialAd = new MaxInterstitialAd(interstitial1, mActivity);
        interstitialAd2 = new MaxInterstitialAd(interstitial2, mActivity);
        rewardedAd = MaxRewardedAd.getInstance(rewardedVideo1, mActivity);
        rewardedAd2 = MaxRewardedAd.getInstance(rewardedVideo2, mActivity);
        loadAppLovinInterstitial();
        loadAppLovinInterstitial2();

        interstitialAd3 = new MaxInterstitialAd(interstitial3, mActivity);
        rewardedAd3 = MaxRewardedAd.getInstance(rewardedVideo3, mActivity);
        loadAppLovinInterstitial3();

        interstitialAd4 = new MaxInterstitialAd(interstitial4, mActivity);
        rewardedAd4 = MaxRewardedAd.getInstance(rewardedVideo4, mActivity);
        loadAppLovinInterstitial4();

        // The outfit rewarded unit is both created and loaded immediately, unlike the other
        // rewarded units.
        rewardedAdOutfit = MaxRewardedAd.getInstance(rewardedVideoOutfit,mActivity);
        loadAppLovinRewardedOutfit();
    }

    /**
     * Starts the interstitials and banners at once and staggers rewarded loads at 3000, 3400 and
     * 3700 ms. The no-argument Handler binds to the calling thread's Looper, so this must run on a
     * thread that has one, as the main thread and the LiveData observer callback do.
     */
    private void loadAllAds() {
        loadAllInterstitials();
        loadAppLovinNativeBanner();
        loadAppLovinNativeBanner2();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A rewarded unit whose id fails isValidId is never loaded here, so
                // showVideoRewarded skips it until a retry path loads it.
                if(isValidId(rewardedVideo1)){
                    loadAppLovinRewarded();
                }
            }
        },3000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isValidId(rewardedVideo2)){
                    loadAppLovinRewarded2();
                }
            }
        },3400);

        loadAppLovinNativeBanner3();
        loadAppLovinNativeBanner4();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isValidId(rewardedVideo3)){
                    loadAppLovinRewarded3();
                }
                if(isValidId(rewardedVideo4)){
                    loadAppLovinRewarded4();
                }
            }
        },3700);
    }

    /**
     * Shows the black overlay at once and hides it 3500 ms later. The interstitial show methods
     * call showAd 2000 ms after calling this, so the overlay covers the 2000 ms wait and stays for
     * another 1500 ms after showAd is called.
     */
    private void showLoadingAd(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                black_screen_ad.setVisibility(View.VISIBLE);
            }
        });

        // Posts to the main looper explicitly, so the timer works whatever thread calls this. The
        // inner runOnUiThread then runs immediately because it is already on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        black_screen_ad.setVisibility(View.GONE);
                    }
                });
            }
        }, 3500);
    }




    // AppLovin Interstitial Ad
    private void loadAppLovinInterstitial() {
        // Sets both listeners again on every load. This is the same object each time, so the
        // callbacks stay routed through this class.
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(this);
        interstitialAd.loadAd();
        // Records a request event on every load, including reloads from onAdHidden,
        // onAdDisplayFailed and the retry runnable. Example: after notContuneAds the event is
        // "Int_Request_InGame:Aplovin int1".
        if (firstTimeLoadAppLovinMax) {
            AnalyticsCall("Int_Request_Cont:Aplovin int1");
        } else {
            AnalyticsCall("Int_Request_InGame:Aplovin int1");
        }
    }

    /**
     * Returns true as soon as isReady passes, even though showAd only runs 2000 ms later. A true
     * result means the unit was ready at check time, not that it displayed. Display results arrive
     * later in onAdDisplayed or onAdDisplayFailed.
     */
    private boolean showAppLovinInt() {
        if (interstitialAd.isReady()) {
            if (firstTimeLoadAppLovinMax) {
                AnalyticsCall("Int_ShowAttempt_Cont:Aplovin int1");
            } else {
                AnalyticsCall("Int_ShowAttempt_InGame:Aplovin int1");
            }
            // When called from showFirstReadyInterstitial this is already on the UI thread, so
            // runOnUiThread runs showLoadingAd synchronously before the delayed show is posted.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingAd(mActivity);
                }
            });
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isReady is not checked again here, so whether the ad is shown depends on the
                    // SDK state 2000 ms after the first check.
                    interstitialAd.showAd();

                }
            }, 2000);
            return true;
        }

        return false;
    }


    /**
     * Same load sequence as unit 1, applied to interstitialAd2 and its "int2" event names.
     */
    private void loadAppLovinInterstitial2() {
        interstitialAd2.setListener(this);
        interstitialAd2.setRevenueListener(this);
        interstitialAd2.loadAd();
        if (firstTimeLoadAppLovinMax) {
            AnalyticsCall("Int_Request_Cont:Aplovin int2");
        } else {
            AnalyticsCall("Int_Request_InGame:Aplovin int2");
        }
    }

    /**
     * Unit 2 show path, with the same 2000 ms overlay delay and the same early true result as unit
     * 1.
     */
    private boolean showAppLovinInt2() {
        if (interstitialAd2.isReady()) {
            if (firstTimeLoadAppLovinMax) {
                AnalyticsCall("Int_ShowAttempt_Cont:Aplovin int2");
            } else {
                AnalyticsCall("Int_ShowAttempt_InGame:Aplovin int2");
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingAd(mActivity);
                }
            });
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd2.showAd();
                }
            }, 2000);

            return true;
        }

        return false;
    }

    /**
     * Unit 3 load. It needs interstitialAd3, which loadAllInterstitials assigns just before
     * calling this.
     */
    private void loadAppLovinInterstitial3() {
        interstitialAd3.setListener(this);
        interstitialAd3.setRevenueListener(this);
        interstitialAd3.loadAd();
        if (firstTimeLoadAppLovinMax) {
            AnalyticsCall("Int_Request_Cont:Aplovin int3");
        } else {
            AnalyticsCall("Int_Request_InGame:Aplovin int3");
        }
    }

    /**
     * Unit 3 show path, tried by showFirstReadyInterstitial only after units 1 and 2 have returned
     * false.
     */
    private boolean showAppLovinInt3() {
        if (interstitialAd3.isReady()) {
            if (firstTimeLoadAppLovinMax) {
                AnalyticsCall("Int_ShowAttempt_Cont:Aplovin int3");
            } else {
                AnalyticsCall("Int_ShowAttempt_InGame:Aplovin int3");
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingAd(mActivity);
                }
            });
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd3.showAd();
                }
            }, 2000);

            return true;
        }

        return false;
    }


    /**
     * Unit 4 load. It follows the same pattern and its events use "int4".
     */
    private void loadAppLovinInterstitial4() {
        interstitialAd4.setListener(this);
        interstitialAd4.setRevenueListener(this);
        interstitialAd4.loadAd();
        if (firstTimeLoadAppLovinMax) {
            AnalyticsCall("Int_Request_Cont:Aplovin int4");
        } else {
            AnalyticsCall("Int_Request_InGame:Aplovin int4");
        }

    }

    /**
     * Last fallback in the interstitial cascade. A false result here makes
     * showFirstReadyInterstitial report unit 4 through SendAdInfo.
     */
    private boolean showAppLovinInt4() {
        if (interstitialAd4.isReady()) {
            if (firstTimeLoadAppLovinMax) {
                AnalyticsCall("Int_ShowAttempt_Cont:Aplovin int4");
            } else {
                AnalyticsCall("Int_ShowAttempt_InGame:Aplovin int4");
            }
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showLoadingAd(mActivity);

                }
            });
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd4.showAd();

                }
            }, 2000);
            return true;
        }
        return false;
    }

    /**
     * Returns false unless all four interstitial objects exist, so it is false before
     * createAppLovinAds. Otherwise it is true when any one unit is ready. Any exception thrown by
     * isReady is swallowed and yields false.
     */
    public boolean haveAppLovinIntestitial() {
        try {
            if (interstitialAd != null && interstitialAd2 != null && interstitialAd3 != null && interstitialAd4 != null) {
                return interstitialAd.isReady() || interstitialAd2.isReady() || interstitialAd3.isReady() || interstitialAd4.isReady();
            }
        } catch (Throwable t) {
        }
        return false;
    }

    //Interstitial display limiter
    public void showInterstitial(boolean forceShow) {
        // forceShow bypasses AdManager.adsTimer. App.pokusaj_prikaza is incremented and reported
        // for every attempt that passes this gate, whether or not an ad turns out to be ready.
        if (forceShow || AdManager.adsTimer()) {
            App.pokusaj_prikaza++;
            Log.e("prikazeReklame", "Broj pokusaja: " + App.pokusaj_prikaza);

            Map<String, String> params = new HashMap<>();
            // Example: on the third attempt the params hold NumberOfAttempts mapped to
            // "ShowPerSession:3", and callFlurry sends
            // "InterstitialShowAttempt:NumberOfAttempts:ShowPerSession:3".
            params.put("NumberOfAttempts", "ShowPerSession:" + App.pokusaj_prikaza);
            callFlurry("InterstitialShowAttempt", params);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFirstReadyInterstitial();
                }
            });
        }
    }

    //Tries each interstitial in order, reporting each one that is not ready
    private void showFirstReadyInterstitial() {
        // Stops at the first unit whose show method returns true. Each unit that is not ready goes
        // to SendAdInfo, but the 3500 ms throttle means only the first of them in a pass is
        // actually reported.
        if (showAppLovinInt()) {
            Loge("int 1 show");
            return;
        } else {
            SendAdInfo(1);
            if (showAppLovinInt2()) {
                Loge("int 2 show");
                return;
            } else {
                SendAdInfo(2);
                if (showAppLovinInt3()) {
                    Loge("int 3 show");
                    return;
                } else {
                    SendAdInfo(3);
                    if (showAppLovinInt4()) {
                        Loge("int 4 show");
                        return;
                    } else {
                        SendAdInfo(4);
                    }
                }
            }
        }

    }


    /*
     *----------------------------------------------------------------------------------------------
     *  AppLovin Native Banner
     * ---------------------------------------------------------------------------------------------
     * */

    private void loadAppLovinNativeBanner() {
        // Builds the view binder for the shared applovin_native_banner layout. The four banner
        // methods use identical binders and differ only in their fields and ad unit id.
        try {
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_banner)
                    .setTitleTextViewId(R.id.title_text_view)
                    .setBodyTextViewId(R.id.body_text_view)
                    .setIconImageViewId(R.id.icon_image_view)

                    .setCallToActionButtonId(R.id.cta_button)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .build();

            // Each call replaces the view and loader fields. A banner already added to
            // native_bottom_banner stays attached until the next show or hide call.
            nativeAdViewBanner = new MaxNativeAdView(binder, mActivity);
            nativeAdLoaderBanner = new MaxNativeAdLoader("YOUR_NATIVE_AD_UNIT_1", mActivity);
            // The ad is rendered into nativeAdViewBanner, which showNativeBanner later attaches to
            // the bottom container.
            nativeAdLoaderBanner.loadAd(nativeAdViewBanner);
            nativeAdLoaderBanner.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(@Nullable final MaxNativeAdView nativeAdView, final MaxAd ad) {
                    Loge("onNativeAdLoaded: Native Banner");
                    // Read by showNativeBanner and haveAppLovinBanner. reloadBanners clears it,
                    // and a failure callback does not touch it.
                    isNativeBannerLoaded = true;

                    // Clean up any pre-existing native ad to prevent memory leaks.
                    if (nativeAd != null) {
                        // Uses the loader currently in the field to destroy the previously stored
                        // ad before the new one replaces it.
                        nativeAdLoaderBanner.destroy(nativeAd);
                    }

                    // Save ad for cleanup.
                    nativeAd = ad;

                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    // Native ad load failed
                    retryAttemptNative++;
                    Loge("onNativeAdLoadFailed: Native Banner" + retryAttemptNative);
                    // Example: the first, second and third failures across all banners push the
                    // shared counter to 1, 2 and 3, and each schedules a rebuild 60000 ms later.
                    // The fourth failure makes it 4, so no further retry is posted.
                    if (retryAttemptNative < 4)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Calls the whole method again, so the retry builds a new binder,
                                // view and loader instead of reusing the failed loader.
                                loadAppLovinNativeBanner();
                            }
                        }, 60000);
                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {
                    // Optional click callback
                }

                @Override
                public void onNativeAdExpired(final MaxAd ad) {
                }

            });
        } catch (Throwable throwable) {
            // Any exception while building or loading is logged and dropped, so the flag stays at
            // its previous value and no retry is scheduled.
            Loge("throwable Native Banner");
        }
    }


    /**
     * Second native banner with its own view, loader and ad fields. It shares retryAttemptNative
     * with the other three.
     */
    private void loadAppLovinNativeBanner2() {
        try {
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_banner)
                    .setTitleTextViewId(R.id.title_text_view)
                    .setBodyTextViewId(R.id.body_text_view)
                    .setIconImageViewId(R.id.icon_image_view)

                    .setCallToActionButtonId(R.id.cta_button)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .build();

            nativeAdViewBanner2 = new MaxNativeAdView(binder, mActivity);
            nativeAdLoaderBanner2 = new MaxNativeAdLoader("YOUR_NATIVE_AD_UNIT_2", mActivity);
            nativeAdLoaderBanner2.loadAd(nativeAdViewBanner2);
            nativeAdLoaderBanner2.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(@Nullable final MaxNativeAdView nativeAdView, final MaxAd ad) {
                    Loge("onNativeAdLoaded: Native Banner 2");
                    // Read by showNativeBanner2 when showBanner falls back from banner 1.
                    isNativeBannerLoaded2 = true;

                    // Clean up any pre-existing native ad to prevent memory leaks.
                    if (nativeAd2 != null) {
                        nativeAdLoaderBanner2.destroy(nativeAd2);
                    }

                    // Save ad for cleanup.
                    nativeAd2 = ad;

                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    // Native ad load failed
                    retryAttemptNative++;
                    Loge("onNativeAdLoadFailed: Native Banner 2"+retryAttemptNative);
                    // Same retry limit as banner 1 on the shared counter, so failures of banner 1
                    // reduce the retries left for this banner.
                    if (retryAttemptNative < 4)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAppLovinNativeBanner2();
                            }
                        }, 60000);
                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {
                    // Optional click callback
                }

                @Override
                public void onNativeAdExpired(final MaxAd ad) {
                }

            });
        } catch (Throwable throwable) {
            Loge("throwable Native Banner 2");
        }
    }

    /**
     * Third native banner, loaded by loadAllAds after the rewarded timers are posted, and again by
     * reloadBanners.
     */
    private void loadAppLovinNativeBanner3() {
        try {
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_banner)
                    .setTitleTextViewId(R.id.title_text_view)
                    .setBodyTextViewId(R.id.body_text_view)
                    .setIconImageViewId(R.id.icon_image_view)

                    .setCallToActionButtonId(R.id.cta_button)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .build();

            nativeAdViewBanner3 = new MaxNativeAdView(binder, mActivity);
            nativeAdLoaderBanner3 = new MaxNativeAdLoader("YOUR_NATIVE_AD_UNIT_3", mActivity);
            nativeAdLoaderBanner3.loadAd(nativeAdViewBanner3);
            nativeAdLoaderBanner3.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(@Nullable final MaxNativeAdView nativeAdView, final MaxAd ad) {
                    Loge("onNativeAdLoaded: Native Banner 2");
                    // Read by showNativeBanner3 and by haveAppLovinBanner.
                    isNativeBannerLoaded3 = true;

                    // Clean up any pre-existing native ad to prevent memory leaks.
                    if (nativeAd3 != null) {
                        nativeAdLoaderBanner3.destroy(nativeAd3);
                    }

                    // Save ad for cleanup.
                    nativeAd3 = ad;

                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    // Native ad load failed
                    retryAttemptNative++;

                    Loge("onNativeAdLoadFailed: Native Banner 3"+retryAttemptNative);
                    // Retries only while the shared counter across all four banners is below 4.
                    if (retryAttemptNative < 4)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAppLovinNativeBanner3();
                            }
                        }, 60000);
                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {
                    // Optional click callback
                }

                @Override
                public void onNativeAdExpired(final MaxAd ad) {
                }

            });
        } catch (Throwable throwable) {
            Loge("throwable Native Banner 3");
        }
    }

    /**
     * Fourth native banner. Its loaded flag is the only one explicitly initialised to false at
     * declaration.
     */
    private void loadAppLovinNativeBanner4() {
        try {
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_banner)
                    .setTitleTextViewId(R.id.title_text_view)
                    .setBodyTextViewId(R.id.body_text_view)
                    .setIconImageViewId(R.id.icon_image_view)

                    .setCallToActionButtonId(R.id.cta_button)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .build();

            nativeAdViewBanner4 = new MaxNativeAdView(binder, mActivity);
            nativeAdLoaderBanner4 = new MaxNativeAdLoader("YOUR_NATIVE_AD_UNIT_4", mActivity);
            nativeAdLoaderBanner4.loadAd(nativeAdViewBanner4);
            nativeAdLoaderBanner4.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(@Nullable final MaxNativeAdView nativeAdView, final MaxAd ad) {
                    Loge("onNativeAdLoaded: Native Banner 2");
                    // Read by showNativeBanner4, the last fallback in showBanner.
                    isNativeBannerLoaded4 = true;

                    // Clean up any pre-existing native ad to prevent memory leaks.
                    if (nativeAd4 != null) {
                        nativeAdLoaderBanner4.destroy(nativeAd4);
                    }

                    // Save ad for cleanup.
                    nativeAd4 = ad;

                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    // Native ad load failed
                    retryAttemptNative++;

                    Loge("onNativeAdLoadFailed: Native Banner 4"+retryAttemptNative);
                    // Shares the retry budget with banners 1 to 3.
                    if (retryAttemptNative < 4)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAppLovinNativeBanner4();
                            }
                        }, 60000);
                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {
                    // Optional click callback
                }

                @Override
                public void onNativeAdExpired(final MaxAd ad) {
                }

            });
        } catch (Throwable throwable) {
            Loge("throwable Native Banner 4");
        }
    }

    /**
     * Only detaches the views from the container. The loaded flags and views are kept, so a later
     * showBanner can attach the same banner again without a new load.
     */
    public void hideBanner() {
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    native_bottom_banner.removeAllViews();
                }
            });
        } catch (Throwable t) {
            Loge("throwable HideBanner");
        }
    }

    /**
     * Clears each flag and view and destroys each stored ad through its own loader. The shared
     * native retry counter is left unchanged. A banner still attached to native_bottom_banner
     * stays on screen until the container is cleared or refilled.
     */
    public void reloadBanners() {
        isNativeBannerLoaded = false;
        nativeAdViewBanner = null;
        if (nativeAd != null) {
            nativeAdLoaderBanner.destroy(nativeAd);
            nativeAd = null;
        }

        isNativeBannerLoaded2 = false;
        nativeAdViewBanner2 = null;
        if (nativeAd2 != null) {
            nativeAdLoaderBanner2.destroy(nativeAd2);
            nativeAd2 = null;
        }

        isNativeBannerLoaded3 = false;
        nativeAdViewBanner3 = null;
        if (nativeAd3 != null) {
            nativeAdLoaderBanner3.destroy(nativeAd3);
            nativeAd3 = null;
        }

        isNativeBannerLoaded4 = false;
        nativeAdViewBanner4 = null;
        if (nativeAd4 != null) {
            nativeAdLoaderBanner4.destroy(nativeAd4);
            nativeAd4 = null;
        }

        // After 300 ms all four banners are rebuilt with new loaders and views. This uses a
        // Handler on the calling thread's Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAppLovinNativeBanner();
                loadAppLovinNativeBanner2();
                loadAppLovinNativeBanner3();
                loadAppLovinNativeBanner4();
            }
        }, 300);
    }

    /**
     * Changes views directly, unlike hideBanner, so it must be called on the UI thread.
     * removeAllViews runs before addView because a view can only have one parent. This lets the
     * same banner be shown again after it was already attached.
     */
    public boolean showNativeBanner() {
        try {
            if (isNativeBannerLoaded) {
                native_bottom_banner.removeAllViews();
                native_bottom_banner.addView(nativeAdViewBanner);
                return true;
            }
            return false;
        } catch (Throwable t) {
            Loge("throwable Error Showing Native Banner");
            return false;
        }

    }

    /**
     * Shows banner 2 under the same rules. Any exception is logged and returns false.
     */
    public boolean showNativeBanner2() {
        try {
            if (isNativeBannerLoaded2) {
                native_bottom_banner.removeAllViews();
                native_bottom_banner.addView(nativeAdViewBanner2);
                return true;
            }
            return false;
        } catch (Throwable t) {
            Loge("throwable Error Showing Native Banner 2");
            return false;
        }
    }

    /**
     * Banner 3 counterpart, tried by showBanner after banners 1 and 2 report not loaded.
     */
    public boolean showNativeBanner3() {
        try {
            if (isNativeBannerLoaded3) {
                native_bottom_banner.removeAllViews();
                native_bottom_banner.addView(nativeAdViewBanner3);
                return true;
            }
            return false;
        } catch (Throwable t) {
            Loge("throwable Error Showing Native Banner 3");
            return false;
        }
    }

    /**
     * Banner 4 counterpart. It returns false and adds nothing unless isNativeBannerLoaded4 is
     * true.
     */
    public boolean showNativeBanner4() {
        try {
            if (isNativeBannerLoaded4) {
                native_bottom_banner.removeAllViews();
                native_bottom_banner.addView(nativeAdViewBanner4);
                return true;
            }
            return false;
        } catch (Throwable t) {
            Loge("throwable Error Showing Native Banner 3");
            return false;
        }
    }

    //Showing banner based on availability
    public void showBanner() {
        // Attaches the first loaded banner in the order 1 to 4. If none is loaded, nothing changes
        // and the container keeps its current children.
        if (showNativeBanner()) {
            Loge("native banner 1");
            return;
        } else {
            if (showNativeBanner2()) {
                Loge("native banner 2");
                return;
            } else {
                if (showNativeBanner3()) {
                    Loge("native banner 3");
                    return;
                } else {
                    if (showNativeBanner4()) {
                        Loge("native banner 4");
                        return;
                    }
                }
            }
        }
    }

    /*
     *----------------------------------------------------------------------------------------------
     * Rewarded Video
     * ---------------------------------------------------------------------------------------------
     * */

    // AppLovin Rewarded Ad AppLovinRewarded

    private void loadAppLovinRewarded() {
        // Sets this object as listener before loading, so the onAdLoaded and onUserRewarded
        // branches for rewardedVideo1 can run.
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);
        // Load the first ad
        rewardedAd.loadAd();
    }

    /**
     * Second rewarded unit, first loaded 3400 ms into loadAllAds when its id passes isValidId.
     */
    private void loadAppLovinRewarded2() {
        rewardedAd2.setListener(this);
        rewardedAd2.setRevenueListener(this);
        // Load the first ad
        rewardedAd2.loadAd();
    }

    /**
     * Third rewarded unit, first loaded 3700 ms into loadAllAds together with unit 4.
     */
    private void loadAppLovinRewarded3() {
        rewardedAd3.setListener(this);
        rewardedAd3.setRevenueListener(this);
        // Load the first ad
        rewardedAd3.loadAd();
    }

    /**
     * Fourth rewarded unit, loaded from the same 3700 ms runnable as unit 3.
     */
    private void loadAppLovinRewarded4() {
        rewardedAd4.setListener(this);
        rewardedAd4.setRevenueListener(this);
        // Load the first ad
        rewardedAd4.loadAd();
    }
    /**
     * Outfit rewarded unit. Its reward goes to videoOutfitRewarded instead of videoRewarded.
     */
    private void loadAppLovinRewardedOutfit() {
        rewardedAdOutfit.setListener(this);
        rewardedAdOutfit.setRevenueListener(this);
        // Load the first ad
        rewardedAdOutfit.loadAd();
    }

    /**
     * Calls showAd right away, with no overlay or delay, unlike the interstitials. If the field is
     * still null the exception is caught and false is returned.
     */
    public boolean showAppLovinRewarded() {
        try {
            if (rewardedAd.isReady()) {
                rewardedAd.showAd();
                return true;
            }
            return false;
        } catch (Throwable throwable) {
            return false;
        }
    }

    public boolean showAppLovinRewarded2() {
        try {
            if (rewardedAd2.isReady()) {
                rewardedAd2.showAd();
                return true;
            }
            return false;
        } catch (Throwable throwable) {
            return false;
        }
    }

    public boolean showAppLovinRewarded3() {
        try {
            if (rewardedAd3.isReady()) {
                rewardedAd3.showAd();
                return true;
            }
            return false;
        } catch (Throwable throwable) {
            return false;
        }
    }

    public boolean showAppLovinRewarded4() {
        try {
            if (rewardedAd4.isReady()) {
                rewardedAd4.showAd();
                return true;
            }
            return false;
        } catch (Throwable throwable) {
            return false;
        }
    }

    public boolean showAppLovinRewardedOutfit() {
        try {
            if (rewardedAdOutfit.isReady()) {
                rewardedAdOutfit.showAd();
                return true;
            }
            return false;
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * Covers rewarded units 1 to 4 only, not the outfit unit. It returns false if any of the four
     * objects is missing, even when another unit is ready.
     */
    public boolean haveAppLovinVideo() {
        try {
            if (rewardedAd != null && rewardedAd2 != null && rewardedAd3 != null && rewardedAd4 != null) {
                if (rewardedAd.isReady() || rewardedAd2.isReady() || rewardedAd3.isReady() || rewardedAd4.isReady())
                    return true;
                else return false;
            } else {
                Loge("rewarded null");
                return false;
            }

        } catch (Throwable throwable) {
        }
        return false;
    }

    /**
     * Checks only the outfit unit, so it matches showOutfitVideoRewarded.
     */
    public boolean haveAppLovinOutfitVideo() {
        try {
            if (rewardedAdOutfit != null ) {
                if (rewardedAdOutfit.isReady())
                    return true;
                else return false;
            } else {
                Loge("rewarded null");
                return false;
            }

        } catch (Throwable throwable) {
        }
        return false;
    }

    public void showOutfitVideoRewarded() {
        if (showAppLovinRewardedOutfit()) {
            Loge("rewarded Outfit");
        }
    }

    /**
     * Shows the first ready rewarded unit from 1 to 4. If none is ready it returns silently,
     * without a host callback or analytics event.
     */
    public void showVideoRewarded() {
        if (showAppLovinRewarded()) {
            Loge("rewarded 1");
            return;
        } else {
            if (showAppLovinRewarded2()) {
                Loge("rewarded 2");
                return;
            } else {
                if (showAppLovinRewarded3()) {
                    Loge("rewarded 3");
                    return;
                } else {
                    if(showAppLovinRewarded4()){
                        Loge("rewarded 4");
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns false for the empty string and for "x", "XXX" and "xxx". Matching is exact and
     * case-sensitive: "XXX" is rejected but "Xxx" is accepted. A null id would throw on equals.
     */
    private boolean isValidId(String id) {
        if (!id.equals("")) {
            if (!id.equals("x")) {
                if (!id.equals("XXX")) {
                    if (!id.equals("xxx")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //AppLovin revenue listener
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Reports each paid impression to Singular as revenue in USD, using ad.getRevenue. This
        // covers both interstitial and rewarded units, because this object is their revenue
        // listener.
        if (ad != null) {
            SingularAdData adData = new SingularAdData("AppLovin", "USD", ad.getRevenue());
            Singular.adRevenue(adData);
            Log.e("adRevenueLog", "AppLovinMax: " + adData);
        }

    }


    // MAX Ad Listener
    @Override
    public void onAdLoaded(final MaxAd maxAd) {
        // Ad is ready to be shown.

        // Reset retry attempt
        retryAttempt = 0;

        // Callbacks are routed by comparing the ad unit id with the string fields that
        // loadAllInterstitials passes to the constructors.
        if (interstitial1.equals(maxAd.getAdUnitId())) {
            // Set for unit 1 only after its own load succeeds. The retry runnable then skips
            // reloading this unit.
            isAppLovinIntLoaded = true;
            Loge("onAdLoaded: AppLovinInterstitial");
            if (firstTimeLoadAppLovinMax) {
                AnalyticsCall("Int_Loaded_Cont:Aplovin int1");
            } else {
                AnalyticsCall("Int_Loaded_InGame:Aplovin int1");
            }
            Loge("eCPM: " + maxAd.getRevenue());
        }

        if (interstitial2.equals(maxAd.getAdUnitId())) {
            isAppLovinIntLoaded2 = true;
            Loge("onAdLoaded: AppLovinInterstitial2");
            if (firstTimeLoadAppLovinMax) {
                AnalyticsCall("Int_Loaded_Cont:Aplovin int2");
            } else {
                AnalyticsCall("Int_Loaded_InGame:Aplovin int2");
            }
            Loge("eCPM2: " + maxAd.getRevenue());
        }


        // The null check only guards the id string, and equals is called on the field, so a null
        // maxAd.getAdUnitId simply fails the match.
        if (interstitial3 != null) {
            if (interstitial3.equals(maxAd.getAdUnitId())) {
                isAppLovinIntLoaded3 = true;
                Loge("onAdLoaded: AppLovinInterstitial3");
                if (firstTimeLoadAppLovinMax) {
                    AnalyticsCall("Int_Loaded_Cont:Aplovin int3");
                } else {
                    AnalyticsCall("Int_Loaded_InGame:Aplovin int3");
                }
                Loge("eCPM3: " + maxAd.getRevenue());
            }
        }


        if (interstitial4 != null) {
            if (interstitial4.equals(maxAd.getAdUnitId())) {
                isAppLovinIntLoaded4 = true;
                Loge("onAdLoaded: AppLovinInterstitial4");
                if (firstTimeLoadAppLovinMax) {
                    AnalyticsCall("Int_Loaded_Cont:Aplovin int4");
                } else {
                    AnalyticsCall("Int_Loaded_InGame:Aplovin int4");
                }
                Loge("eCPM4: " + maxAd.getRevenue());
            }
        }


        // Rewarded flags only gate the retry runnable. The rewarded show methods rely on isReady.
        if (rewardedVideo1.equals(maxAd.getAdUnitId())) {
            Loge("onAdLoaded: AppLovinRewarded");
            // rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
            appLovinRewarded1 = true;
        }
        if (rewardedVideo2.equals(maxAd.getAdUnitId())) {
            Loge("onAdLoaded: AppLovinRewarded2");
            // rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
            appLovinRewarded2 = true;
        }
        if (rewardedVideo3.equals(maxAd.getAdUnitId())) {
            Loge("onAdLoaded: AppLovinRewarded3");
            // rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
            appLovinRewarded3 = true;
        }
        if (rewardedVideo4.equals(maxAd.getAdUnitId())) {
            Loge("onAdLoaded: AppLovinRewarded4");
            // rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
            appLovinRewarded4 = true;
        }
        if (rewardedVideoOutfit.equals(maxAd.getAdUnitId())) {
            Loge("onAdLoaded: AppLovinRewardedOutfit");
            // rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
            appLovinRewardedOutfit = true;
        }
    }

    /**
     * For every interstitial unit this notifies the host, sends a show-success event and then logs
     * the context. The OnResume variant takes precedence over Cont/InGame and consumes
     * AdManager.onResumeInterstitial, so only the first interstitial displayed after it was set
     * gets the OnResume event.
     */
    @Override
    public void onAdDisplayed(final MaxAd maxAd) {
        if (interstitial1.equals(maxAd.getAdUnitId())) {
            // Tells the host an interstitial is now on screen. nativeInterstitialClose in
            // onAdHidden is the matching call.
            iAppLovinAds.nativeInterstitialOpen();
            Map<String, String> params = new HashMap<>();
            params.put("Int_Number", "AppLovinMaxInterstitial");
            callFlurry("InterstitialShowSuccessfully", params);

            if (AdManager.onResumeInterstitial) {
                AnalyticsCall("Int_ShowSuccessfully_OnResume:Aplovin int1");
                AdManager.onResumeInterstitial = false;
            } else {
                if (firstTimeLoadAppLovinMax) {
                    AnalyticsCall("Int_ShowSuccessfully_Cont:Aplovin int1");
                } else {
                    AnalyticsCall("Int_ShowSuccessfully_InGame:Aplovin int1");
                }
            }
        }

        if (interstitial2.equals(maxAd.getAdUnitId())) {
            iAppLovinAds.nativeInterstitialOpen();
            Map<String, String> params = new HashMap<>();
            params.put("Int_Number", "AppLovinMaxInterstitial2");
            callFlurry("InterstitialShowSuccessfully", params);
            if (AdManager.onResumeInterstitial) {
                AnalyticsCall("Int_ShowSuccessfully_OnResume:Aplovin int2");
                AdManager.onResumeInterstitial = false;
            } else {
                if (firstTimeLoadAppLovinMax) {
                    AnalyticsCall("Int_ShowSuccessfully_Cont:Aplovin int2");
                } else {
                    AnalyticsCall("Int_ShowSuccessfully_InGame:Aplovin int2");
                }
            }
        }

        // Guarded by the ad object rather than the id string. Units 3 and 4 are only handled once
        // loadAllInterstitials has created them.
        if (interstitialAd3 != null) {
            if (interstitial3.equals(maxAd.getAdUnitId())) {
                iAppLovinAds.nativeInterstitialOpen();
                Map<String, String> params = new HashMap<>();
                params.put("Int_Number", "AppLovinMaxInterstitial3");
                callFlurry("InterstitialShowSuccessfully", params);
                if (AdManager.onResumeInterstitial) {
                    AnalyticsCall("Int_ShowSuccessfully_OnResume:Aplovin int3");
                    AdManager.onResumeInterstitial = false;
                } else {
                    if (firstTimeLoadAppLovinMax) {
                        AnalyticsCall("Int_ShowSuccessfully_Cont:Aplovin int3");
                    } else {
                        AnalyticsCall("Int_ShowSuccessfully_InGame:Aplovin int3");
                    }
                }
            }
        }

        if (interstitialAd4 != null) {
            if (interstitial4.equals(maxAd.getAdUnitId())) {
                iAppLovinAds.nativeInterstitialOpen();
                Map<String, String> params = new HashMap<>();
                params.put("Int_Number", "AppLovinMaxInterstitial4");
                callFlurry("InterstitialShowSuccessfully", params);
                if (AdManager.onResumeInterstitial) {
                    AnalyticsCall("Int_ShowSuccessfully_OnResume:Aplovin int4");
                    AdManager.onResumeInterstitial = false;
                } else {
                    if (firstTimeLoadAppLovinMax) {
                        AnalyticsCall("Int_ShowSuccessfully_Cont:Aplovin int4");
                    } else {
                        AnalyticsCall("Int_ShowSuccessfully_InGame:Aplovin int4");
                    }
                }
            }
        }

        if (rewardedVideo1.equals(maxAd.getAdUnitId())) {
        }

        if (rewardedVideo2.equals(maxAd.getAdUnitId())) {
        }

        if (rewardedVideo3.equals(maxAd.getAdUnitId())) {
        }

        if (rewardedVideo4.equals(maxAd.getAdUnitId())) {
        }
        if (rewardedVideoOutfit.equals(maxAd.getAdUnitId())) {
        }

    }

    /**
     * One counter for every interstitial and rewarded unit. Any successful load resets it to 0 in
     * onAdLoaded, so only a run of six failures in a row keeps scheduling retries.
     */
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // Ad failed to load


        retryAttempt++;

        if (interstitial1.equals(adUnitId)) {
            // Clears the flag so the retry runnable reloads this unit. The error code is stored
            // for a later SendAdInfo report.
            isAppLovinIntLoaded = false;
            HandleInterstitialFailedToLoad(error, 1);

            Loge("onAdLoadFailed: AppLovinInterstitial");
            if (firstTimeLoadAppLovinMax) {
                AnalyticsCall("Int_FailedToLoad_Cont:Aplovin int1");
            } else {
                AnalyticsCall("Int_FailedToLoad_InGame:Aplovin int1");
            }
        }

        if (interstitial2.equals(adUnitId)) {
            isAppLovinIntLoaded2 = false;
            Loge("onAdLoadFailed: AppLovinInterstitial2");
            HandleInterstitialFailedToLoad(error, 2);
            if (firstTimeLoadAppLovinMax) {
                AnalyticsCall("Int_FailedToLoad_Cont:Aplovin int2");
            } else {
                AnalyticsCall("Int_FailedToLoad_InGame:Aplovin int2");
            }
        }

        if (interstitialAd3 != null) {
            if (interstitial3.equals(adUnitId)) {
                isAppLovinIntLoaded3 = false;
                Loge("onAdLoadFailed: AppLovinInterstitial3");
                HandleInterstitialFailedToLoad(error, 3);
                if (firstTimeLoadAppLovinMax) {
                    AnalyticsCall("Int_FailedToLoad_Cont:Aplovin int3");
                } else {
                    AnalyticsCall("Int_FailedToLoad_InGame:Aplovin int3");
                }
            }
        }

        if (interstitialAd4 != null) {
            if (interstitial4.equals(adUnitId)) {
                isAppLovinIntLoaded4 = false;
                Loge("onAdLoadFailed: AppLovinInterstitial4");
                HandleInterstitialFailedToLoad(error, 4);
                if (firstTimeLoadAppLovinMax) {
                    AnalyticsCall("Int_FailedToLoad_Cont:Aplovin int4");
                } else {
                    AnalyticsCall("Int_FailedToLoad_InGame:Aplovin int4");
                }
            }
        }

        // Rewarded failures only clear the flag. No error code is kept for them.
        if (rewardedVideo1.equals(adUnitId)) {
            Loge("onAdLoadFailed: AppLovinRewarded");
            appLovinRewarded1 = false;
        }
        if (rewardedVideo2.equals(adUnitId)) {
            Loge("onAdLoadFailed: AppLovinRewarded2");
            appLovinRewarded2 = false;
        }
        if (rewardedVideo3.equals(adUnitId)) {
            Loge("onAdLoadFailed: AppLovinRewarded3");
            appLovinRewarded3 = false;
        }
        if (rewardedVideo4.equals(adUnitId)) {
            Loge("onAdLoadFailed: AppLovinRewarded4");
            appLovinRewarded4 = false;
        }
        if (rewardedVideoOutfit.equals(adUnitId)) {
            Loge("onAdLoadFailed: AppLovinRewardedOutfit");
            appLovinRewardedOutfit = false;
        }

        // Each failure with the counter below 7 posts its own runnable. Example: interstitial 1
        // and rewarded 2 fail back to back, the counter reaches 2, and two runnables run 60000 ms
        // later. Each reloads every unit whose flag is still false, so a unit can be requested
        // twice.
        if (retryAttempt < 7)
            // Retry after 1 minutes
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The interstitial reloads also set listeners and send request events again.
                    // The rewarded units are reloaded with loadAd directly, relying on the
                    // listeners set at first load, and are not checked with isValidId.
                    if (!isAppLovinIntLoaded) {
                        loadAppLovinInterstitial();
                    }
                    if (!isAppLovinIntLoaded2) {
                        loadAppLovinInterstitial2();
                    }
                    if (!appLovinRewarded1) {
                        rewardedAd.loadAd();
                    }
                    if (!appLovinRewarded2) {
                        rewardedAd2.loadAd();
                    }
                    if (!isAppLovinIntLoaded3) {
                        loadAppLovinInterstitial3();
                    }
                    if (!appLovinRewarded3) {
                        rewardedAd3.loadAd();
                    }
                    if (!isAppLovinIntLoaded4) {
                        loadAppLovinInterstitial4();
                    }
                    if (!appLovinRewarded4) {
                        rewardedAd4.loadAd();
                    }
                    if (!appLovinRewardedOutfit) {
                        rewardedAdOutfit.loadAd();
                    }
                }
            }, 60000);
    }

    /**
     * Reloads only the unit that failed to display. Its loaded flag stays true from the earlier
     * load, so the retry runnable would skip it if this reload also failed.
     */
    @Override
    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
        // Ad failed to display, load the next one.
        if (interstitial1.equals(maxAd.getAdUnitId())) {
            loadAppLovinInterstitial();
        }

        if (interstitial2.equals(maxAd.getAdUnitId())) {
            loadAppLovinInterstitial2();
        }

        if (interstitialAd3 != null) {
            if (interstitial3.equals(maxAd.getAdUnitId())) {
                loadAppLovinInterstitial3();
            }
        }

        if (interstitialAd4 != null) {
            if (interstitial4.equals(maxAd.getAdUnitId())) {
                loadAppLovinInterstitial4();
            }
        }

        // A rewarded display failure reloads the unit without telling the host.
        if (rewardedVideo1.equals(maxAd.getAdUnitId())) {
            rewardedAd.loadAd();
        }
        if (rewardedVideo2.equals(maxAd.getAdUnitId())) {
            rewardedAd2.loadAd();
        }
        if (rewardedVideo3.equals(maxAd.getAdUnitId())) {
            rewardedAd3.loadAd();
        }
        if (rewardedVideo4.equals(maxAd.getAdUnitId())) {
            rewardedAd4.loadAd();
        }
        if (rewardedVideoOutfit.equals(maxAd.getAdUnitId())) {
            rewardedAdOutfit.loadAd();
        }
    }

    @Override
    public void onAdClicked(final MaxAd maxAd) {
    }

    /**
     * After an interstitial closes, the host is notified, the close time is stored in
     * AdManager.lasttime and the same unit is reloaded straight away. Rewarded units only reload.
     */
    @Override
    public void onAdHidden(final MaxAd maxAd) {
        // Ad is hidden. Pre-load the next ad.
        if (interstitial1.equals(maxAd.getAdUnitId())) {
            iAppLovinAds.nativeInterstitialClose();
            AdManager.lasttime = System.currentTimeMillis();
            loadAppLovinInterstitial();
        }

        if (interstitial2.equals(maxAd.getAdUnitId())) {
            iAppLovinAds.nativeInterstitialClose();
            AdManager.lasttime = System.currentTimeMillis();
            loadAppLovinInterstitial2();
        }

        if (interstitialAd3 != null) {
            if (interstitial3.equals(maxAd.getAdUnitId())) {
                iAppLovinAds.nativeInterstitialClose();
                AdManager.lasttime = System.currentTimeMillis();
                loadAppLovinInterstitial3();
            }
        }

        if (interstitialAd4 != null) {
            if (interstitial4.equals(maxAd.getAdUnitId())) {
                iAppLovinAds.nativeInterstitialClose();
                AdManager.lasttime = System.currentTimeMillis();
                loadAppLovinInterstitial4();
            }
        }

        if (rewardedVideo1.equals(maxAd.getAdUnitId())) {
            rewardedAd.loadAd();
        }
        if (rewardedVideo2.equals(maxAd.getAdUnitId())) {
            rewardedAd2.loadAd();
        }
        if (rewardedVideo3.equals(maxAd.getAdUnitId())) {
            rewardedAd3.loadAd();
        }
        if (rewardedVideo4.equals(maxAd.getAdUnitId())) {
            rewardedAd4.loadAd();
        }
        if (rewardedVideoOutfit.equals(maxAd.getAdUnitId())) {
            rewardedAdOutfit.loadAd();
        }
    }

    //Rewarded callback
    @Override
    public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
        // Only the outfit unit maps to videoOutfitRewarded. A reward from any other unit calls
        // videoRewarded.
        if (rewardedVideoOutfit.equals(maxAd.getAdUnitId())) {
            iAppLovinAds.videoOutfitRewarded();
        }else {
            iAppLovinAds.videoRewarded();
        }
    }

    //Not used
    @Override
    public void onAdExpanded(final MaxAd maxAd) {
    }

    @Override
    public void onAdCollapsed(final MaxAd maxAd) {
    }

    /**
     * True if any of the four native banners is currently flagged as loaded. hideBanner does not
     * affect it, but reloadBanners clears it.
     */
    public boolean haveAppLovinBanner() {
        return isNativeBannerLoaded || isNativeBannerLoaded2 ||isNativeBannerLoaded3 ||isNativeBannerLoaded4;
    }

    /**
     * Stores the error code by placement. Placements other than 1 to 4 are ignored, and error must
     * be non-null, since getCode is called on it.
     */
    public void HandleInterstitialFailedToLoad(MaxError error, int adPlacement) {
        if (adPlacement == 1) {
            latestInterstitialError = error.getCode();
        }

        if (adPlacement == 2) {
            latestInterstitialError2 = error.getCode();
        }
        if (adPlacement == 3) {
            latestInterstitialError3 = error.getCode();
        }
        if (adPlacement == 4) {
            latestInterstitialError4 = error.getCode();
        }
    }

    private void SendAdInfo(int interstitialNumber) {

        // Only the first call in any 3500 ms window reports. Suppose units 1 and 2 are not ready
        // and unit 3 is ready in one pass of showFirstReadyInterstitial: SendAdInfo(1) sends
        // its event and SendAdInfo(2) is dropped.
        if (!analyticsSent) {
            analyticsSent = true;
            // Sends a GameAnalytics FailedShow event for the given unit, with its ad unit id and
            // the mapped last load error. A unit that never failed to load has code 0 and reports
            // Unknown.
            if (interstitialNumber == 1) {

                GameAnalytics.addAdEvent(GAAdAction.FailedShow,
                        GAAdType.Interstitial, "applovin", interstitial1, getLatestAdError(latestInterstitialError));
                Log.e("inter89889LoadAds", "SendAdInfo AppLovinMax: " + interstitialNumber + " Reason: " + getLatestAdError(latestInterstitialError));
            }

            if (interstitialNumber == 2) {

                GameAnalytics.addAdEvent(GAAdAction.FailedShow,
                        GAAdType.Interstitial, "applovin", interstitial2, getLatestAdError(latestInterstitialError2));
                Log.e("inter89889LoadAds", "SendAdInfo AppLovinMax: " + interstitialNumber + " Reason: " + getLatestAdError(latestInterstitialError2));


            }

            if (interstitialNumber == 3) {
                GameAnalytics.addAdEvent(GAAdAction.FailedShow,
                        GAAdType.Interstitial, "applovin", interstitial3, getLatestAdError(latestInterstitialError3));
                Log.e("inter89889LoadAds", "SendAdInfo AppLovinMax: " + interstitialNumber + " Reason: " + getLatestAdError(latestInterstitialError3));


            }

            if (interstitialNumber == 4) {
                GameAnalytics.addAdEvent(GAAdAction.FailedShow,
                        GAAdType.Interstitial, "applovin", interstitial4, getLatestAdError(latestInterstitialError4));
                Log.e("inter89889LoadAds", "SendAdInfo AppLovinMax: " + interstitialNumber + " Reason: " + getLatestAdError(latestInterstitialError4));


            }
            // Clears the throttle after 3500 ms, the same length as the loading overlay. This uses
            // a Handler on the calling thread, the UI thread when reached through
            // showInterstitial.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    analyticsSent = false;
                }
            }, 3500);
        }


    }

    /**
     * Maps raw MAX error codes to GameAnalytics categories: 204 and -5001 become NoFill; -1009,
     * -1000 and -1001 become Offline; -5209 becomes InternalError. Every other code, including the
     * initial 0, becomes Unknown.
     */
    private GAAdError getLatestAdError(int errorCode) {
        GAAdError errorfinal;
        switch (errorCode) {
            case 204:
                errorfinal = GAAdError.NoFill;
                break;
            case -1009:
                errorfinal = GAAdError.Offline;
                break;
            case -5001:
                errorfinal = GAAdError.NoFill;
                break;
            case -5209:
                errorfinal = GAAdError.InternalError;
                break;
            case -1000:
                errorfinal = GAAdError.Offline;
                break;
            case -1001:
                errorfinal = GAAdError.Offline;
                break;
            default:
                errorfinal = GAAdError.Unknown;
                break;
        }
        Log.e("inter89889LoadAds", "result handle: " + errorfinal);
        return errorfinal;
    }

    /**
     * All diagnostic messages here go to the error log level under one fixed tag, so they show
     * even with restrictive log filtering.
     */
    private void Loge(String message) {
        Log.e("loadAppLovinAds", message);
    }

    /**
     * Runs on the AsyncTask executor, so the params map is read on a background thread after this
     * returns. Callers pass a fresh map that they no longer modify. Errors from either analytics
     * SDK are caught and logged.
     */
    public void callFlurry(String eventName, Map<String, String> params) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Entries are concatenated as key:value with no separator between entries.
                    // With one entry, "InterstitialShowSuccessfully" and Int_Number mapped to
                    // "AppLovinMaxInterstitial2" become
                    // "InterstitialShowSuccessfully:Int_Number:AppLovinMaxInterstitial2". With
                    // several entries the order follows HashMap iteration.
                    StringBuilder list = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        String key = entry.getKey();
                        String val = entry.getValue();
                        list.append(key);
                        list.append(":");
                        list.append(val);
                    }
                    String designEvent = eventName + ":" + list.toString();
                    Log.e("eventTest", "comb AppLovinAdManager: " + designEvent);
                    GameAnalytics.addDesignEvent(designEvent);

                    // The same params also go to Singular as a JSON event under the bare event
                    // name.
                    JSONObject jsonObject = new JSONObject();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                    Singular.eventJSON(eventName, jsonObject);

                } catch (Throwable t) {
                    Log.e("eventTest", "throwable AppLovinAdManager");
                }
            }
        });
    }

    /**
     * Sends the whole string as one GameAnalytics design event on a background executor. The split
     * is used only for logging. Example: "Int_Loaded_Cont:Aplovin int3" splits into two parts and
     * is logged as name and action, while a string with more colons is still sent but not logged.
     */
    public void AnalyticsCall(String designEvent) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GameAnalytics.addDesignEvent(designEvent);

                    String[] array = designEvent.split(":");
                    if (array.length == 2) {
                        String eventName = array[0];
                        String action = array[1];
                        Log.e("eventTest", " \n" + "---------------------------" + "\n Event name: " + eventName + "\n Action: " + action + "\n" + "---------------------------" + "\n ");
                    }
                } catch (Throwable t) {
                    Log.e("eventTest", "throwable AppLovinAdManager");
                }
            }
        });
    }

    /**
     * Switches all later request, show-attempt, loaded, failed and show-success events from
     * "_Cont" to "_InGame". Nothing in this class sets the flag back to true.
     */
    public void notContuneAds() {
        firstTimeLoadAppLovinMax = false;
    }
}
