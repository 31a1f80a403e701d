/*
 * Robolectric tests that drive the native full-screen ads through a started game. They cover
 * loading, showing, closing with the x button, the exit ad and exit dialog on back, failures while
 * offline, the expiry of a loaded ad, and the callbacks each ad view sends. Helpers come from the
 * activity's public fields. Ad views are found by id and their methods are called through
 * reflection, so one loop covers every view class in ADS. Launching, idling, network state and the
 * checks on sent messages are inherited from GameTest.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.unity3d.player.App;
import com.unity3d.player.GameTest;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest extends GameTest {

    /**
     * The ten in-game ad views, six plain and four rewarded. The exit ad view is not among them.
     */
    private static final int[] ADS = {R.id.native_fullscreen_interstitial, R.id.native_fullscreen_interstitial2,
            R.id.native_fullscreen_interstitial3, R.id.native_fullscreen_interstitial4,
            R.id.native_fullscreen_interstitial5, R.id.native_fullscreen_interstitial6,
            R.id.native_interstitial_rewarded, R.id.native_interstitial_rewarded2,
            R.id.native_interstitial_rewarded3, R.id.native_interstitial_rewarded4};

    @Test
    public void anInterstitialLoadsShowsAndClosesByItsX() {
        UnityPlayerActivity game = startGame();
        InterstitialHelperNativeAdOnly3 helper = game.interstitialHelperNativeAdOnly3;
        // isLoading being false while OnNativeLoaded has already been sent shows that the load
        // finished during startup.
        assertFalse(helper.isLoading());
        assertTrue(gameWasSent("OnNativeLoaded()"));

        assertTrue(helper.CallInterstitial(game, "level_end"));
        View ad = game.findViewById(R.id.native_fullscreen_interstitial3);
        View cover = ad.findViewById(R.id.black_screen_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The black cover sits over the ad when it appears and is gone after one second, so the
        // ad's content stays hidden for that first second.
        assertEquals(View.VISIBLE, cover.getVisibility());
        idle(Duration.ofSeconds(1));
        assertEquals(View.GONE, cover.getVisibility());

        ad.findViewById(R.id.x_button).performClick();
        // Closing with x hides the view and sends InterstitialClosed exactly once.
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(1, timesGameWasSent("InterstitialClosed()"));
    }

    @Test
    public void aRewardedAdLoadsAndShows() {
        UnityPlayerActivity game = startGame();
        assertFalse(game.interstitialHelperNativeRewarded4.isLoading());
        assertTrue(game.interstitialHelperNativeRewarded4.CallInterstitial(game, "reward"));
        assertEquals(View.VISIBLE, game.findViewById(R.id.native_interstitial_rewarded4).getVisibility());
    }

    @Test
    public void theExitAdShowsOnBackAndASecondBackClosesIt() {
        UnityPlayerActivity game = startGame();
        // Turning the review prompt off sends back presses down the exit path.
        game.rateManager.setAskForReview(false);
        View exitAd = game.findViewById(R.id.native_exit_interstitial);

        // With the exit ad loaded, the first press shows it instead of a dialog. The second press
        // is taken by the open ad and closes it. No dialog is created either time.
        game.onBackPressed();
        assertEquals(View.VISIBLE, exitAd.getVisibility());
        game.onBackPressed();
        assertEquals(View.GONE, exitAd.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutAnExitAdTheDialogShowsItsBannerAndItsButtonsWork() {
        // The banner answers at once; the native exit ad is asked for 2 s later, when the device
        // has gone offline.
        UnityPlayerActivity game = launch(null).get();
        setOnline(false, false);
        // Five seconds cover the 2 s delay before the exit ad is requested, so that request runs
        // while offline and fails.
        idle(Duration.ofSeconds(5));
        game.rateManager.setAskForReview(false);

        game.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        LinearLayout banner = dialog.findViewById(R.id.top_lin);
        // The dialog places the static banner view ExitDialog.Adview2 as the first child of
        // top_lin.
        assertSame(ExitDialog.Adview2, banner.getChildAt(0));

        // button3 only dismisses. button2 opens the store with ACTION_VIEW and dismisses. button1
        // finishes the game and sets App.onResumeFlag, so the next resume shows no ad.
        dialog.findViewById(R.id.button3).performClick();
        assertFalse(dialog.isShowing());

        game.onBackPressed();
        // The same Dialog instance shows again, so it is reused rather than rebuilt.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button2).performClick();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("store/apps/dev"));
        assertFalse(dialog.isShowing());

        game.onBackPressed();
        dialog.findViewById(R.id.button1).performClick();
        assertTrue(game.isFinishing());
        assertTrue(App.onResumeFlag);
    }

    @Test
    public void offlineALoadFailsAndNothingShowsUntilTheExitDialogStopsSkipping() {
        // Going offline before launch makes every first load fail.
        setOnline(false, false);
        UnityPlayerActivity game = startGame();
        game.rateManager.setAskForReview(false);

        InterstitialHelperNativeAdOnly helper = game.interstitialHelperNativeAdOnly;
        assertFalse(helper.isLoading());
        // The expected text is the error's string form as relayed by UnityPlayerActivity.
        assertTrue(gameWasSent("OnNativeLoadedFailed(" + "LoadAdError{code=2, message=Network error: the device has no active network connection, domain=com.google.android.gms.ads})"));
        assertFalse(helper.CallInterstitial(game, "level_end"));
        assertFalse(game.interstitialHelperNativeRewarded.CallInterstitial(game, "reward"));
        // The refused call on the rewarded helper has started a new load.
        assertTrue(game.interstitialHelperNativeRewarded.isLoading());

        // Without the exit ad or its banner, three back presses are skipped and the fourth shows
        // the dialog.
        for (int skipped = 0; skipped < 3; skipped++) {
            game.onBackPressed();
            assertNull(ShadowDialog.getLatestDialog());
        }
        // The fourth press shows the dialog even though there is no ad to put in it.
        game.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLoadedAdStopsCountingAsLoadedAfter59MinutesAndAReloadRestartsTheWindow() throws Exception {
        UnityPlayerActivity game = startGame();
        // At 30 minutes the ads are still loaded. The reload restarts each 59-minute window, so at
        // 88 minutes (58 after the reload) they still count as loaded, and at 90 minutes (60 > 59)
        // they do not. This also proves that the first load's expiry, due at 59 minutes, did not
        // clear the second ad.
        idle(Duration.ofMinutes(30));
        assertLoaded(game, ADS, true);
        // A reload half-way: the first ad's expiry must not clear the second ad.
        game.interstitialHelperNativeAdOnly.LoadAllInterstititalsOnStart();
        game.interstitialHelperNativeAdOnly2.LoadAllInterstititalsOnStart();
        game.interstitialHelperNativeAdOnly3.LoadAllInterstititalsOnStart();
        game.interstitialHelperNativeAdOnly4.LoadAllInterstititalsOnStart();
        game.interstitialHelperNativeAdOnly5.LoadAllInterstititalsOnStart();
        game.interstitialHelperNativeAdOnly6.LoadAllInterstititalsOnStart();
        game.interstitialHelperNativeRewarded.LoadAllInterstititalsOnStart();
        game.interstitialHelperNativeRewarded2.LoadAllInterstititalsOnStart();
        game.interstitialHelperNativeRewarded3.LoadAllInterstititalsOnStart();
        game.interstitialHelperNativeRewarded4.LoadAllInterstititalsOnStart();
        idle(Duration.ofMinutes(58));
        assertLoaded(game, ADS, true);
        idle(Duration.ofMinutes(2));
        assertLoaded(game, ADS, false);
    }

    @Test
    public void eachAdIsReportedOnceAndCountsAsLoadedOnlyUntilItIsClosedReloadedOrDestroyed() throws Exception {
        UnityPlayerActivity game = startGame();
        // For each view, a load is not ready at once but reports onInterstitialLoaded once within
        // 3 s. Show and close each fire their callback once, and a closed ad no longer counts as
        // loaded. A second load is then cleared by onDestroy.
        for (int id : ADS) {
            View ad = game.findViewById(id);
            String name = ad.getClass().getSimpleName();
            Map<String, Integer> calls = listenTo(ad);
            Method load = ad.getClass().getMethod("LoadNativeAd", Activity.class, String.class);

            load.invoke(ad, game, "unit");
            assertFalse(name, isLoaded(ad));
            idle(Duration.ofSeconds(3));
            assertEquals(name, 1, (int) calls.get("onInterstitialLoaded"));
            assertTrue(name, isLoaded(ad));

            ad.getClass().getMethod("ShowInterstitial").invoke(ad);
            ad.getClass().getMethod("CloseInterstititial").invoke(ad);
            assertEquals(name, 1, (int) calls.get("onInterstitalShown"));
            assertEquals(name, 1, (int) calls.get("onInterstitialClosed"));
            assertFalse(name, isLoaded(ad));

            load.invoke(ad, game, "unit");
            idle(Duration.ofSeconds(3));
            ad.getClass().getMethod("onDestroy").invoke(ad);
            assertFalse(name, isLoaded(ad));
        }
    }

    /** Puts a listener on the ad view that counts each callback by name. */
    private static Map<String, Integer> listenTo(View ad) throws Exception {
        Map<String, Integer> calls = new HashMap<>();
        // The setter is found by name and its parameter type is read from it, so neither a view
        // class nor a listener interface has to be named here.
        Method setter = Arrays.stream(ad.getClass().getMethods())
                .filter(method -> method.getName().equals("setAdMobNativeFullScreenInterface")).findFirst().get();
        Class<?> type = setter.getParameterTypes()[0];
        // A dynamic proxy implements that interface and adds one to the count under the called
        // method's name. calls.get therefore returns null, not 0, for a callback that never fired.
        // Returning null suits void callbacks.
        setter.invoke(ad, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.merge(method.getName(), 1, Integer::sum);
            return null;
        }));
        return calls;
    }

    private static boolean isLoaded(View ad) throws Exception {
        // The cast unboxes the reflective result, so isNativeAdLoaded must return a boolean.
        return (boolean) ad.getClass().getMethod("isNativeAdLoaded").invoke(ad);
    }

    private static void assertLoaded(UnityPlayerActivity game, int[] ads, boolean loaded) throws Exception {
        for (int id : ads) {
            View ad = game.findViewById(id);
            // The view's class name labels the failure, which identifies the ad that broke.
            assertEquals(ad.getClass().getSimpleName(), loaded, isLoaded(ad));
        }
    }
}
