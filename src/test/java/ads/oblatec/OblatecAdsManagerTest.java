/*
 * Checks the icon ad's lifecycle as the game sees it. Before startup it refuses to show. After
 * startup it shows, sends adShowed() and raises its showing flag. Thirty idle seconds later it
 * sends adClosed() exactly once and clears the flag.
 */
package ads.oblatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.GameTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OblatecAdsManagerTest extends GameTest {

    @Test
    public void theIconAdShowsOnceTheSdkIsReadyAndTheGameHearsItOpenAndClose() {
        assertFalse(OblatecAdsManager.getInstance().showIconAd());

        startGame();
        OblatecAdsManager audio = OblatecAdsManager.getInstance();
        assertTrue(audio.showIconAd());
        // The open callback is posted to the main looper, so it reaches the game only once the
        // looper is idled.
        idle(Duration.ofSeconds(1));
        assertTrue(gameWasSent("adShowed()"));
        assertTrue(audio.isAudioAdShowed());
        assertFalse(gameWasSent("adClosed()"));

        idle(Duration.ofSeconds(30));
        assertEquals(1, timesGameWasSent("adClosed()"));
        assertFalse(audio.isAudioAdShowed());
    }
}
