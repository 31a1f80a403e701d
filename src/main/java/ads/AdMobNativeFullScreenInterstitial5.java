/*
 * A full-screen overlay view that loads one AdMob native ad, binds its text, icon and media into a
 * NativeAdView, and shows or hides it on demand. LoadNativeAd destroys any held ad and posts the
 * real load 2000 ms later; on success NativeAdLoadedListener stores the ad, reports paid events to
 * Singular, and populateNativeUnifiedAdView binds it, sets adLoaded and starts a timer that clears
 * adLoaded after 59 minutes. Callers set the interface first, then call LoadNativeAd, wait for
 * onInterstitialLoaded, call ShowInterstitial, and finish with onDestroy. Every lifecycle event
 * goes out through AdMobNativeFullScreenInterface.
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

public class AdMobNativeFullScreenInterstitial5 extends RelativeLayout
{
	Context context;
	
	View ad_content_wrap;
	
	TextView ad_headline;
	TextView ad_body;
	TextView ad_call_to_action;
	MediaView mediaView;
	
	ImageView ad_icon;
	RelativeLayout x_button;
	private NativeAdView native_unified_ad_wrap;
	private View main_view_wrapper;
	
	/**
	 * The one ad currently held; destroyAds destroys it and sets it back to null.
	 */
	private NativeAd nativeUnifiedAd;

	
	/**
	 * Set only when the delayed load runs, so populateNativeUnifiedAdView and ShowInterstitial
	 * depend on a load having run first.
	 */
	private Activity activity;
	/**
	 * Called with no null check from load, failure, open, show and close paths, so it must be set
	 * before LoadNativeAd.
	 */
	AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;
	
	ConstraintLayout black_screen_ad;
	
	public static long interstitialBlockTime=2000;

	
    private String nativeAdID;
    
    /**
     * True from populateNativeUnifiedAdView until a close, a destroy of a held ad, or the
     * invalidation timer fires.
     */
    boolean adLoaded=false;

	public AdMobNativeFullScreenInterstitial5(@NonNull Context context)
	{
		super(context);
		this.context=context;
		init();
	}
	
	public AdMobNativeFullScreenInterstitial5(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		this.context=context;
		init();
	}
	
	public AdMobNativeFullScreenInterstitial5(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context=context;
		init();
	}
	
	
	AdLoader adLoader;
	AdLoader.Builder builder;

	/**
	 * Built without a looper, so it runs on the looper of the thread that constructs this view.
	 */
	Handler handlerForAdmobInvalidation =new Handler();
	Handler handlerForAdmobLoad = new Handler(Looper.getMainLooper());
	Runnable runnableForAdmobInvalidation =new ResetAdLoadedRunnable();
	
	/**
	 * 3540000 ms is 59 minutes: 3540000 / 60000 = 59.
	 */
	long timeForAdmobInvalidation=3540000L;
	
	private void StartInvalidationHandler()
	{
		// Cancelling first leaves at most one pending reset on this handler.
		StopInvalidationHandler();
		
		handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation, timeForAdmobInvalidation);
	}
	
	private void StopInvalidationHandler()
	{
		if (handlerForAdmobInvalidation != null)
			handlerForAdmobInvalidation.removeCallbacksAndMessages(null);
	}
	
	class ResetAdLoadedRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// Only the flag is cleared; the ad object stays held until destroyAds runs.
			adLoaded=false;
		}
	}
	
	public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface adMobNativeFullScreenInterface) {
		this.adMobNativeFullScreenInterface = adMobNativeFullScreenInterface;
	}
	
	/**
	 * The held ad is destroyed at once, but the new request is sent only after 2000 ms; each call
	 * posts its own runnable, so two calls within that delay send two requests.
	 */
	public void LoadNativeAd(Activity activity,String id)
	{
		destroyAds();
		handlerForAdmobLoad.postDelayed(new Runnable() {
			@Override
			public void run() {
				// With a null activity nothing is requested, although the previous ad is already
				// gone.
				if(activity!=null){
					Log.e("NewAdLoadLog", "LoadNativeAd: native int 5");
					AdMobNativeFullScreenInterstitial5.this.activity=activity;
					AdMobNativeFullScreenInterstitial5.this.nativeAdID=id;
					builder =new AdLoader.Builder(AdMobNativeFullScreenInterstitial5.this.activity, nativeAdID);
					builder.forNativeAd(new NativeAdLoadedListener());

					// Video ads start muted.
					VideoOptions videoOptions =new VideoOptions.Builder().setStartMuted(true).build();
					NativeAdOptions adOptions =new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

					builder.withNativeAdOptions(adOptions);

					adLoader= builder.withAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							// An SDK close goes through the same path as the close button.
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
							Log.e("NewAdLoadLog", "onAdLoaded: native int 5");
						}

						@Override
						public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
							super.onAdFailedToLoad(loadAdError);
							// adLoaded stays false here, because destroyAds already ran before the
							// request.
							adMobNativeFullScreenInterface.onInterstitialFailedToLoad(loadAdError);
							Log.e("NewAdLoadLog", "onAdFailedToLoad: native int 5: "+loadAdError);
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

					AdRequest request=new AdRequest.Builder()
							.build();
					adLoader.loadAd(request);
					// No ad is held at this point, so no reset should stay pending;
					// populateNativeUnifiedAdView starts a new one.
					StopInvalidationHandler();}
			}
		},2000L);
	}
	
	class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
		@Override
		public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
			Log.e("interstitialTest123", "native ad loaded 135 fff: ");
			// An earlier ad, such as one from a second load within the delay, is destroyed first.
			// populateNativeUnifiedAdView reads this field, so the field must be set first.
			destroyAds();
			AdMobNativeFullScreenInterstitial5.this.nativeUnifiedAd  = nativeAd;
			AdMobNativeFullScreenInterstitial5.this.nativeUnifiedAd.setOnPaidEventListener(new OnPaidEventListener() {
				@Override
				public void onPaidEvent(@NonNull AdValue adValue) {
					// Micros are divided by one million, so 250000 micros becomes 0.25 in the
					// reported currency.
					SingularAdData adData =new SingularAdData("AdMob",adValue.getCurrencyCode(),adValue.getValueMicros()/1000000.0);
					Singular.adRevenue(adData);
					Log.e("adRevenueLog", "NativeFullScreenInt5: "+adData);
				}
			});
			populateNativeUnifiedAdView();
		}
	}
	class InterstitialAdListener extends AdListener
	{
		InterstitialAdListener()
		{
			Log.e("interstitialTest123", "889 ");
		}
		
		@Override
		public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
		{
			super.onAdFailedToLoad(loadAdError);
			
			adMobNativeFullScreenInterface.onInterstitialFailedToLoad(loadAdError);
			
			Log.e("interstitialTest123", "onAdFailedToLoad 135ff: "+loadAdError);
		}
		
		@Override
		public void onAdClosed()
		{
			super.onAdClosed();
			CloseInterstititial();
		}
		
		@Override
		public void onAdOpened()
		{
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
	 * Both orientation branches inflate the same layout; only the log text differs.
	 */
	private void init()
	{
		View v=null;
		if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT)
		{
			v=inflate(context, R.layout.native_fullscreen_interstitial_new, this);
			
			Log.e("OrientNative", "ORIENTATION_PORTRAIT");
		}
		else
		{
			v=v=inflate(context, R.layout.native_fullscreen_interstitial_new, this);
			
			Log.e("OrientNative", "ORIENTATION_LANDSCAPE");
		}
		
		// inflate with a root returns that root, so v is this view, and v.findViewById and
		// findViewById search the same tree.
		main_view_wrapper = v.findViewById(R.id.main_view_wrapper);
		// Returning true from the listener swallows touches, so they never reach views beneath the
		// overlay.
		main_view_wrapper.setOnTouchListener(new ConsumeTouchListener());
		
		native_unified_ad_wrap = v.findViewById(R.id.native_unified_ad_wrap);
		
		ad_headline = v.findViewById(R.id.ad_headline);
		ad_headline.setSelected(true);

		ad_body = v.findViewById(R.id.ad_body);
		ad_body.setSelected(true);

		ad_call_to_action = v.findViewById(R.id.ad_call_to_action);
		ad_call_to_action.setSelected(true);
		ad_icon = v.findViewById(R.id.ad_icon);
		
		mediaView = v.findViewById(R.id.media_view);
		
		ad_content_wrap = findViewById(R.id.ad_content_wrap);
		
		
		x_button = findViewById(R.id.x_button);
		x_button.setOnClickListener(new CloseButtonClickListener());
		
		black_screen_ad = findViewById(R.id.black_screen_ad);
		// Having a click listener makes the black layer clickable, so taps stop there.
		black_screen_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		// The overlay stays hidden until ShowInterstitial.
		this.setVisibility(GONE);
	}
	
	public void onDestroy()
	{
		// Pending delayed loads are removed first, so no new ad can arrive after the held one is
		// destroyed.
		handlerForAdmobLoad.removeCallbacksAndMessages(null);
		StopInvalidationHandler();
		destroyAds();
	}
	
	private void destroyAds()
	{
		// With no held ad this does nothing, and adLoaded keeps its value.
		if (nativeUnifiedAd != null)
		{
			nativeUnifiedAd.destroy();
			this.nativeUnifiedAd=null;
			adLoaded = false;
			Log.e("NewAdLoadLog", "destroyAds: native int 5");
		}
	}
	
	/**
	 * Needs nativeUnifiedAd and activity set. Asset views are registered on the NativeAdView
	 * before setNativeAd, so the SDK knows which view carries which asset.
	 */
	private void populateNativeUnifiedAdView()
	{
		nativeUnifiedAd.getMediaContent().getVideoController().setVideoLifecycleCallbacks(new VideoEndCallback());
		
		native_unified_ad_wrap.setHeadlineView(ad_headline);
		native_unified_ad_wrap.setBodyView(ad_body);
		native_unified_ad_wrap.setCallToActionView(ad_call_to_action);
		native_unified_ad_wrap.setIconView(ad_icon);
		native_unified_ad_wrap.setMediaView(mediaView);
		
		
		ad_headline.setText(nativeUnifiedAd.getHeadline());
		ad_body.setText(nativeUnifiedAd.getBody());
		
		ad_call_to_action.setText(nativeUnifiedAd.getCallToAction());
		
		NativeAd.Image icon = nativeUnifiedAd.getIcon();

		// An ad without an icon hides the icon view; one with an icon shows it again on the UI
		// thread.
		if (icon == null) {
			ad_icon.setVisibility(View.GONE);
		} else {
			ad_icon.setImageDrawable(icon.getDrawable());
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ad_icon.setVisibility(View.VISIBLE);
				}
			});
		}

		native_unified_ad_wrap.setNativeAd(nativeUnifiedAd);
		
		// Loaded state is set and announced only after binding completes, then the 59-minute reset
		// timer starts.
		adLoaded=true;
		adMobNativeFullScreenInterface.onInterstitialLoaded();
		StartInvalidationHandler();
	}
	
	public boolean isNativeAdLoaded()
	{
		return adLoaded;
	}
	
	class VideoEndCallback extends VideoController.VideoLifecycleCallbacks
	{
		@Override
		public void onVideoEnd()
		{
			super.onVideoEnd();
		}
	}
	
	class CloseButtonClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			CloseInterstititial();
		}
	}
	
	/**
	 * This is reached from the close button and from the SDK's onAdClosed. The closed ad no longer
	 * counts as loaded; listeners get onInterstitialClosed after the view hides.
	 */
	public void CloseInterstititial()
	{
		// The reset timer is cancelled because the flag is cleared here anyway.
		StopInvalidationHandler();
		adLoaded = false;
		this.setVisibility(GONE);
		adMobNativeFullScreenInterface.onInterstitialClosed();
	}
	/**
	 * Does not check adLoaded; callers check isNativeAdLoaded first. Stopping the timer keeps the
	 * flag from resetting while the ad is on screen.
	 */
	public void ShowInterstitial()
	{
		StopInvalidationHandler();
		adMobNativeFullScreenInterface.onInterstitalShown();
		// Both runnables are posted to the UI thread in order, so the black layer is made visible
		// before the overlay.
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
								   // Created on the UI thread, so it posts to the main looper;
								   // after 1000 ms the black layer is hidden if still visible.
								   new Handler().postDelayed(new Runnable() {
									   @Override
									   public void run() {
										   if(black_screen_ad.getVisibility()==VISIBLE) {
											   black_screen_ad.setVisibility(GONE);
										   }
									   }
								   },1000);

					}
				});
	}

	class ConsumeTouchListener implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			return true;
		}
	}
	
	/**
	 * Five callbacks: loaded from populateNativeUnifiedAdView, failed from the load listener,
	 * shown from ShowInterstitial before the view appears, closed from CloseInterstititial, and
	 * opened from the SDK's onAdOpened.
	 */
	public interface AdMobNativeFullScreenInterface
	{
		public void onInterstitialLoaded();
		public void onInterstitialFailedToLoad(LoadAdError error);
		public void onInterstitalShown();
		public void onInterstitialClosed();
		public void OnNativeOpened();
	}
	
	/**
	 * Reflects only this view's own visibility, not whether an ad is loaded.
	 */
	public boolean isVisible() {
		return getVisibility()==VISIBLE;
	}
}
