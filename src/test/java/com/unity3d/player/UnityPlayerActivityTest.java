/*
 * Exercises UnityPlayerActivity after startGame: the views and helpers it builds, what it sends
 * the game at startup, and the order of back-button actions. It also covers which ad a return to
 * the foreground shows, and how notification and deep-link extras reach the game. Counts such as a
 * session count of 1 rely on GameTest's reset before each test.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.gameanalytics.sdk.GameAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.time.Duration;

import review.RateManager;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest extends GameTest {

    @Test
    public void theNotificationSoundKeepsItsNumber() throws Exception {
        // NotificationsTest and the badge test compare a sound URI built from this literal, so the
        // resource must keep this number. The read checks that the file is really packaged.
        assertEquals(2131427328, R.raw.notif_sound);
        try (InputStream sound = app.getResources().openRawResource(2131427328)) {
            assertTrue(sound.read() >= 0);
        }
    }

    @Test
    public void theStartCreatesThePartsAndJoinsThemToTheGame() {
        UnityPlayerActivity game = startGame();

        int[] looked_up = {R.id.native_bottom_banner, R.id.black_ad, R.id.dark_background, R.id.rate_background,
                R.id.native_exit_interstitial, R.id.native_fullscreen_interstitial6, R.id.native_interstitial_rewarded4,
                R.id.native_on_resume4};
        for (int id : looked_up) {
            assertNotNull(game.findViewById(id));
        }
        assertNotNull(game.exitDialog);
        assertEquals(1, game.rateManager.getSessionCount());
        int notifPosition = game.getSharedPreferences(RateManager.STATE_DATA, Context.MODE_PRIVATE).getInt("notifPosition", -1);
        // notifPosition chooses among three notification layouts, 0 to 2, as NotificationsTest
        // exercises.
        assertTrue(notifPosition >= 0 && notifPosition <= 2);
        // Callbacks of the selling part and of the native helpers reach the game.
        assertTrue(gameWasSent("deactivateSub()"));
        assertTrue(gameWasSent("OnNativeLoaded()"));
        assertTrue(gameWasSent("InterstitialLoaded()"));

        // notifPosition is drawn once and kept from then on.
        SharedPreferences state = game.getSharedPreferences(RateManager.STATE_DATA, Context.MODE_PRIVATE);
        state.edit().putInt("notifPosition", 7).apply();
        // A second launch over the same preferences must leave the stored 7 alone, even though no
        // fresh draw yields 7.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals(7, state.getInt("notifPosition", -1));
    }

    @Test
    public void backClosesAShowingAdElsePromptsTheReviewElseOpensTheExitFlow() {
        UnityPlayerActivity game = startGame();
        View rewarded = game.findViewById(R.id.native_interstitial_rewarded2);
        assertTrue(game.interstitialHelperNativeRewarded2.CallInterstitial(game, "shop"));
        assertEquals(View.VISIBLE, rewarded.getVisibility());

        // Back works in layers: the first press closes the showing ad and sends
        // InterstitialClosed() without a review prompt. The second, with no ad up, opens the
        // review dialog. The third, once that is hidden, shows the native exit interstitial.
        game.onBackPressed();
        assertEquals(View.GONE, rewarded.getVisibility());
        assertTrue(gameWasSent("InterstitialClosed()"));
        assertFalse(game.rateManager.isReviewDialogShowing());

        game.onBackPressed();
        assertTrue(game.rateManager.isReviewDialogShowing());
        game.rateManager.hideReviewDialog();

        game.onBackPressed();
        assertEquals(View.VISIBLE, game.findViewById(R.id.native_exit_interstitial).getVisibility());
    }

    @Test
    public void comingBackShowsAnOnResumeAdElseAnInterstitialButNothingAfterTheExitButton() throws Exception {
        // Going offline without a broadcast makes the startup loads fail, and no receiver learns
        // of the change.
        setOnline(false, false);
        ActivityController<UnityPlayerActivity> controller = startGame(null);
        UnityPlayerActivity game = controller.get();
        // The first start shows nothing; once online again, the interstitials' retry loads them,
        // while the failed native on-resume ads wait for their next call.
        setOnline(true, false);
        idle(Duration.ofSeconds(70));
        assertFalse(gameWasSent("nativeInterstitialOpen()"));

        // On this first return the native on-resume ads have not loaded, so the loaded
        // interstitial is shown instead, with its GameAnalytics event reported from a background
        // task.
        controller.pause().stop().restart().start().resume();
        idle(Duration.ofSeconds(3));
        assertTrue(gameWasSent("nativeInterstitialOpen()"));
        awaitBackgroundReports();
        assertTrue(GameAnalytics.designEvents.contains("Int_ShowSuccessfully_OnResume:Aplovin int1"));

        // The previous return gave the native on-resume ads their next load, so this return shows
        // the native view, and back closes it.
        controller.pause().stop().restart().start().resume();
        View onResume = game.findViewById(R.id.native_on_resume);
        assertEquals(View.VISIBLE, onResume.getVisibility());
        game.onBackPressed();

        // With onResumeFlag raised, the next return shows nothing and clears the flag, so both
        // counters stay at one.
        App.onResumeFlag = true;
        controller.pause().stop().restart().start().resume();
        idle(Duration.ofSeconds(3));
        assertFalse(App.onResumeFlag);
        assertEquals(View.GONE, onResume.getVisibility());
        assertEquals(1, timesGameWasSent("nativeInterstitialOpen()"));
        assertEquals(1, App.pokusaj_prikaza);
    }

    @Test
    public void notificationExtrasReachTheGame() {
        Intent tap = new Intent(app, UnityPlayerActivity.class).putExtra("not_id", 7);
        ActivityController<UnityPlayerActivity> game = startGame(tap);
        assertTrue(gameWasSent("not_id(7)"));

        // newIntent delivers an extra to the running activity without relaunching it.
        game.newIntent(new Intent(app, UnityPlayerActivity.class).putExtra("deep_link", "coins_3000"));
        assertTrue(gameWasSent("deep_link(coins_3000)"));

        // A deep-link push opens SplashActivity, which hands its extras on to the game.
        Intent push = new Intent(app, SplashActivity.class).putExtra("deep_link", "shop");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("shop", next.getStringExtra("deep_link"));
        assertTrue(splash.isFinishing());
    }
}
