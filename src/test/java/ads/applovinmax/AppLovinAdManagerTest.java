/*
 * Robolectric tests of the AppLovin MAX manager through a started game. They cover forced and
 * timed interstitials against the AdManager cooldown, the rewarded and outfit videos, the bottom
 * native banner, reloads after a reconnect, the connectivity flags, and how a failure while
 * offline is reported. Results are read from messages sent to the game, from view visibility and
 * counts, and from the static event lists kept on GameAnalytics and Singular.
 */
package ads.applovinmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.gameanalytics.sdk.GAAdAction;
import com.gameanalytics.sdk.GAAdError;
import com.gameanalytics.sdk.GameAnalytics;
import com.singular.sdk.Singular;
import com.unity3d.player.App;
import com.unity3d.player.GameTest;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import ads.AdManager;

@RunWith(RobolectricTestRunner.class)
public class AppLovinAdManagerTest extends GameTest {

    @Test
    public void aForcedInterstitialShowsTheFirstReadyUnitAndTellsTheGame() throws Exception {
        UnityPlayerActivity game = startGame();
        long before = System.currentTimeMillis();

        AppLovinAdManager.getInstance().showInterstitial(true);
        // black_ad covers the screen as the interstitial starts and is gone within four seconds.
        assertEquals(View.VISIBLE, game.findViewById(R.id.black_ad).getVisibility());
        idle(Duration.ofSeconds(4));
        assertEquals(View.GONE, game.findViewById(R.id.black_ad).getVisibility());
        assertTrue(gameWasSent("nativeInterstitialOpen()"));
        assertTrue(gameWasSent("nativeInterstitialClose()"));
        // The close stamps AdManager.lasttime, which starts the cooldown, and pokusaj_prikaza
        // counts one attempt.
        assertTrue(AdManager.lasttime >= before);
        assertEquals(1, App.pokusaj_prikaza);
        awaitBackgroundReports();
        // Only the first ready unit showed: int1 is logged and int2 is not.
        assertTrue(GameAnalytics.designEvents.contains("Int_ShowSuccessfully_Cont:Aplovin int1"));
        assertFalse(GameAnalytics.designEvents.contains("Int_ShowSuccessfully_Cont:Aplovin int2"));
        assertTrue(Singular.calls.stream().anyMatch(call -> call.method().equals("adRevenue")));
    }

    @Test
    public void aTimedInterstitialWaitsForTheCooldown() {
        startGame();
        // lasttime is 25 s back, against a 30 s cooldown: 25,000 < 30,000, so the timed call shows
        // nothing and counts no attempt. At 31 s back, 31,000 >= 30,000 and the show goes ahead.
        AdManager.lasttime = System.currentTimeMillis() - AdManager.INTERSTITIAL_COOLDOWN + 5000;
        AppLovinAdManager.getInstance().showInterstitial(false);
        idle(Duration.ofSeconds(4));
        assertFalse(gameWasSent("nativeInterstitialOpen()"));
        assertEquals(0, App.pokusaj_prikaza);

        AdManager.lasttime = System.currentTimeMillis() - AdManager.INTERSTITIAL_COOLDOWN - 1000;
        AppLovinAdManager.getInstance().showInterstitial(false);
        idle(Duration.ofSeconds(4));
        assertTrue(gameWasSent("nativeInterstitialOpen()"));
    }

    @Test
    public void theRewardedVideoRewardsTheGameAndTheOutfitVideoTheOutfit() {
        startGame();
        AppLovinAdManager ads = AppLovinAdManager.getInstance();
        assertTrue(ads.haveAppLovinVideo());
        ads.showVideoRewarded();
        idle(Duration.ofSeconds(1));
        // Each video pays only its own callback: one videoRewarded, and after the outfit video one
        // videoOutfitRewarded, with no crossover.
        assertEquals(1, timesGameWasSent("videoRewarded()"));
        assertFalse(gameWasSent("videoOutfitRewarded()"));

        assertTrue(ads.haveAppLovinOutfitVideo());
        ads.showOutfitVideoRewarded();
        idle(Duration.ofSeconds(1));
        assertEquals(1, timesGameWasSent("videoOutfitRewarded()"));
        assertEquals(1, timesGameWasSent("videoRewarded()"));
    }

    @Test
    public void theBannerShowsHidesAndReloads() {
        UnityPlayerActivity game = startGame();
        AppLovinAdManager ads = AppLovinAdManager.getInstance();
        FrameLayout bottom = game.findViewById(R.id.native_bottom_banner);

        assertTrue(ads.haveAppLovinBanner());
        ads.showBanner();
        // showBanner puts a MaxNativeAdView into native_bottom_banner, and hideBanner removes it
        // again.
        assertTrue(bottom.getChildAt(0) instanceof MaxNativeAdView);
        View first = bottom.getChildAt(0);
        ads.hideBanner();
        assertEquals(0, bottom.getChildCount());

        // reloadBanners drops the ready banner, so a show straight after adds nothing. One second
        // later the new ad is ready and a different view is shown.
        ads.reloadBanners();
        assertFalse(ads.haveAppLovinBanner());
        ads.showBanner();
        assertEquals(0, bottom.getChildCount());
        idle(Duration.ofSeconds(1));
        ads.showBanner();
        assertEquals(1, bottom.getChildCount());
        assertFalse(first == bottom.getChildAt(0));
    }

    @Test
    public void everyAdReloadsOncePerReconnectButNotOnTheFirstReport() throws Exception {
        startGame();
        setOnline(true, true);
        awaitBackgroundReports();
        // The first online report adds no reload, leaving only the four startup requests, one per
        // ad. Going offline and back online adds one more each, so the total is 4 + 4 = 8.
        assertEquals(4, requests());
        assertSame(Boolean.FALSE, UnityPlayerActivity.connectionFlag.getValue());

        setOnline(false, true);
        assertSame(Boolean.TRUE, UnityPlayerActivity.connectionFlag.getValue());
        setOnline(true, true);
        idle(Duration.ofSeconds(5));
        awaitBackgroundReports();
        assertEquals(8, requests());
        assertTrue(AppLovinAdManager.getInstance().haveAppLovinIntestitial());
    }

    @Test
    public void wifiCountsAsOnlineOnADeviceWithoutAMobileNetwork() {
        startGame();
        setOnline(false, true);
        assertSame(Boolean.TRUE, UnityPlayerActivity.connectionFlag.getValue());

        // With no mobile network and wifi connected, the activity's flag turns FALSE, while
        // AppLovinAdManager's own flag reads TRUE in the same state.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(Duration.ZERO);
        assertSame(Boolean.FALSE, UnityPlayerActivity.connectionFlag.getValue());
        assertEquals(Boolean.TRUE, AppLovinAdManager.connectionFlag.getValue());
    }

    private static long requests() {
        // Counts every design event whose name starts with Int_Request_, whatever the unit.
        return GameAnalytics.designEvents.stream().filter(event -> event.startsWith("Int_Request_")).count();
    }

    @Test
    public void withEveryUnitFailingOfflineNothingShowsAndOneOfflineFailureIsReported() {
        setOnline(false, false);
        startGame();
        AppLovinAdManager.getInstance().showInterstitial(true);
        idle(Duration.ofSeconds(4));
        assertFalse(gameWasSent("nativeInterstitialOpen()"));
        // With every unit failing, the forced show opens nothing and reports one FailedShow with
        // the Offline error, not one per unit.
        assertEquals(1, GameAnalytics.adEvents.size());
        GameAnalytics.AdEvent failure = GameAnalytics.adEvents.get(0);
        assertEquals(GAAdAction.FailedShow, failure.action());
        assertEquals(GAAdError.Offline, failure.error());
    }
}
