/*
 * Plays one scripted session. Five idle seconds after launch let the ads load, each ad call then
 * gets idle time for its callbacks, and the messages and screenshot are read only after the last
 * wait.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import ads.applovinmax.AppLovinAdManager;

/**
 * The start: runs the game's activity under Robolectric and does the game's part, its calls into
 * the managers, then prints what the game was sent and saves a screenshot to target/game.png.
 * Run it with: mvn -q test -Dtest=ExampleGame (the test command leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        wait(5);

        AppLovinAdManager ads = AppLovinAdManager.getInstance();
        ads.showInterstitial(true);
        wait(5);
        ads.showVideoRewarded();
        wait(1);
        ads.showBanner();
        game.rateManager.showReviewDialog();
        game.onBackPressed();
        wait(1);

        for (String message : UnityPlayer.messages) {
            System.out.println("game was sent: " + message);
        }
        View screen = game.getWindow().getDecorView();
        // Drawing the decor view into a bitmap gives real pixels only because the class runs in
        // NATIVE graphics mode; the legacy mode records draw calls instead.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/game.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/game.png");
    }

    private static void wait(int seconds) {
        // This moves the main looper's clock forward and runs every task due within the span;
        // nothing waits in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
