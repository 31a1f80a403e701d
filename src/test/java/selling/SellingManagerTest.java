/*
 * Checks SellingManager against the in-process billing store. Each test fills TestStore with the
 * catalogue below, starts the game, and then looks at the messages sent to the game (gameWasSent,
 * timesGameWasSent, UnityPlayer.messages) and at the calls Singular recorded. A purchase only goes
 * through when TestStore.completeNextFlow was called just before it; otherwise the flow ends
 * unpaid and nothing is reported.
 */
package selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestStore;
import com.singular.sdk.Singular;
import com.unity3d.player.GameTest;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SellingManagerTest extends GameTest {

    /**
     * Prices are given as formatted text and in micros, where 990000 micros make 0.99.
     * vip_subscription and premium_pack get both a monthly and a weekly offer, while
     * vip_plus_subscription gets only a monthly one.
     */
    @Before
    public void catalogue() {
        TestStore.addInAppProduct("coins_small", "Coins", "$0.99", "USD", 990000);
        TestStore.addInAppProduct("coins_large", "Coins", "$4.99", "USD", 4990000);
        TestStore.addInAppProduct("no_ads", "No ads", "$2.99", "USD", 2990000);
        TestStore.addSubscriptionOffer("vip_subscription", "VIP", "monthly", "vip-m", "$9.99", "USD", 9990000);
        TestStore.addSubscriptionOffer("vip_subscription", "VIP", "weekly", "vip-w", "$2.99", "USD", 2990000);
        TestStore.addSubscriptionOffer("vip_plus_subscription", "VIP+", "monthly", "plus-m", "$19.99", "USD", 19990000);
        TestStore.addSubscriptionOffer("premium_pack", "Premium", "monthly", "prem-m", "$14.99", "USD", 14990000);
        TestStore.addSubscriptionOffer("premium_pack", "Premium", "weekly", "prem-w", "$4.99", "USD", 4990000);
    }

    @Test
    public void thePricesReachTheGame() {
        startGame();
        // The expected strings fix the exact text the game receives. In setSubPrices,
        // vip_plus_subscription's $19.99 is followed by -1 where vip_subscription has its weekly
        // $2.99.
        assertTrue(gameWasSent("setPrices($0.99*0_$4.99*2_$2.99*3_)"));
        assertTrue(gameWasSent("setSubPrices($9.99$$2.99*0$19.99$-1*1)"));
        assertTrue(gameWasSent("setPremiumPrices(monthly###$14.99_weekly###$4.99_-1_-1_-1_-1)"));
    }

    @Test
    public void aBoughtItemIsConsumedAndReportedWithItsIndex() {
        startGame();
        // Arms exactly one paid flow; the next flow after this one would end unpaid again.
        TestStore.completeNextFlow();
        SellingManager.getInstance().buyItem("2", true);
        idle(Duration.ofSeconds(1));
        assertTrue(gameWasSent("itemBuyed(2)"));
        // The revenue of 4.99 matches coins_large's 4990000 micros, the price setPrices lists with
        // *2.
        assertTrue(Singular.calls.stream().anyMatch(call -> call.method().equals("revenue") && call.amount() == 4.99));
    }

    @Test
    public void aSubscriptionAndAPremiumPlanAreAcknowledgedAndReportedAsTheirKind() {
        startGame();
        TestStore.completeNextFlow();
        SellingManager.getInstance().subscribe("1");
        idle(Duration.ofSeconds(1));
        assertTrue(gameWasSent("subscribeBuyed(1)"));

        TestStore.completeNextFlow();
        SellingManager.getInstance().subscribePremium("1");
        idle(Duration.ofSeconds(1));
        assertTrue(gameWasSent("premiumBuyed(1)"));
        // Still only one subscribeBuyed(1), so the premium purchase was not also reported as a
        // plain subscription.
        assertEquals(1, timesGameWasSent("subscribeBuyed(1)"));

        // A non-consumable item bought after the premium plan is not reported as one.
        TestStore.completeNextFlow();
        SellingManager.getInstance().buyItem("3", false);
        idle(Duration.ofSeconds(1));
        assertEquals(1, timesGameWasSent("premiumBuyed(1)"));
    }

    @Test
    public void unpaidByDefaultNothingIsBoughtAndTheSubscriptionIsOff() {
        startGame();
        // No subscription is owned at start, so the game is told to switch it off.
        assertTrue(gameWasSent("deactivateSub()"));
        // Counts the messages first, so unpaid flows can be shown to add none.
        int before = UnityPlayer.messages.size();
        SellingManager.getInstance().buyItem("0", true);
        SellingManager.getInstance().subscribe("0");
        idle(Duration.ofSeconds(1));
        assertEquals(before, UnityPlayer.messages.size());
    }

    @Test
    public void anOwnedSubscriptionIsReportedAtTheStart() {
        // Owned before startGame, so the start-up query finds it and reports index 0,
        // vip_subscription's place.
        TestStore.addOwnedSubscription("vip_subscription");
        startGame();
        assertTrue(gameWasSent("subscribed(0)"));
        assertFalse(gameWasSent("deactivateSub()"));
    }

    @Test
    public void cancelSubscribeOpensTheSubscriptionsPage() {
        UnityPlayerActivity game = startGame();
        // Index 1 picks vip_plus_subscription, and the page opened names it together with the
        // app's package.
        SellingManager.getInstance().cancelSubscribe("1");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("sku=vip_plus_subscription&package=com.unity3d.player"));
    }

    @Test
    public void aFailedDetailsQueryReportsNoPrices() {
        // With every details query failing, no message containing "Prices(" is sent, which covers
        // all three price messages at once.
        TestStore.failDetailsQueries(BillingClient.BillingResponseCode.ERROR);
        startGame();
        assertFalse(UnityPlayer.messages.stream().anyMatch(message -> message.contains("Prices(")));
    }
}
