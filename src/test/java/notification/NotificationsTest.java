/*
 * Covers three notification paths. NotifReceiver's scheduled notification takes its text and big
 * image from the saved type and its layout from notifPosition. A Firebase push posts only on the
 * deep-link topic, with an image fetched from a local HTTP server. CloseAppNotification posts once
 * on a low-importance channel. The helpers seed preferences, clear earlier notifications and read
 * back the recorded notification, its tap intent and the image inside a RemoteViews.
 */
package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.GameTest;
import com.unity3d.player.R;
import com.unity3d.player.SplashActivity;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import review.RateManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends GameTest {

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    private Notification scheduled(String type, Integer position) {
        // notifPosition is written only when given, so a null position leaves it unset.
        app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit().putString("notifikacijaTip", type).apply();
        if (position != null) {
            app.getSharedPreferences(RateManager.STATE_DATA, Context.MODE_PRIVATE).edit().putInt("notifPosition", position).apply();
        }
        // Cancelling first means a missing post reads back as null, not as the previous
        // iteration's notification.
        notifications().cancelAll();
        new NotifReceiver().onReceive(app, new Intent());
        return shadowOf(notifications()).getNotification(901009);
    }

    private int imageOf(android.widget.RemoteViews view) {
        // A RemoteViews holds only instructions; applying it inflates a real view, so the drawable
        // on big_icon can be read back.
        ImageView image = view.apply(app, new FrameLayout(app)).findViewById(R.id.big_icon);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static Intent tapOf(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aScheduledNotificationTakesItsTypesTextAndImageInEachLayout() {
        // With no notifPosition stored, nothing is posted even though a type is saved.
        assertNull(scheduled("eat", null));

        List<String> texts = Arrays.asList(app.getResources().getStringArray(R.array.notifications));
        for (int position = 0; position <= 2; position++) {
            Notification eat = scheduled("eat", position);
            int text = texts.indexOf(eat.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The eat type takes its text from indices 6 to 8 of the shared array. That same index
            // travels as not_id on the tap, so the game learns which text was shown.
            assertTrue("text " + text, text >= 6 && text <= 8);
            assertEquals(text, tapOf(eat).getIntExtra("not_id", -1));
            assertEquals(UnityPlayerActivity.class.getName(), tapOf(eat).getComponent().getClassName());
            // Position 2 gives only the collapsed layout and no expanded view. Positions 0 and 1
            // pair their own collapsed layout with the expanded one, which carries the type's
            // image.
            if (position == 2) {
                assertEquals(R.layout.view_collapsed_notification, eat.contentView.getLayoutId());
                assertNull(eat.bigContentView);
            } else {
                int[] small = {R.layout.view_collapsed_notification, R.layout.view_collapsed_notification2};
                assertEquals(small[position], eat.contentView.getLayoutId());
                assertEquals(R.drawable.notif_img_2, imageOf(eat.bigContentView));
            }
        }

        // An unknown type falls back to the text at index 1 and to notif_img_0.
        Notification unknown = scheduled("dance", 0);
        assertEquals(texts.get(1), unknown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.notif_img_0, imageOf(unknown.bigContentView));
    }

    @Test
    public void aDeepLinkPushPostsTheDownloadedImageAndItsTapOpensTheLink() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/notif_img_3.png"));
        // Port 0 lets the system pick a free port, which is read back into the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pet.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
            service.onMessageReceived(push("/topics/news", base + "/pet.png"));
            // Neither a news-topic push nor a direct call whose image path has no handler, so the
            // server answers 404, posts anything.
            NotificationUtils.createNotification(app, "Pet", "Come back", base + "/missing.png", "shop");
            assertEquals(0, shadowOf(notifications()).size());

            service.onMessageReceived(push("/topics/deeplink", base + "/pet.png"));
            Notification posted = null;
            // The deep-link post arrives later and not through the looper, so the test polls every
            // 50 ms, for about five seconds at most.
            for (int wait = 0; wait < 100 && posted == null; wait++) {
                Thread.sleep(50);
                posted = shadowOf(notifications()).getNotification(0);
            }
            assertNotNull(posted);
            assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(R.layout.view_expanded_notification2, posted.bigContentView.getLayoutId());
            assertEquals(SplashActivity.class.getName(), tapOf(posted).getComponent().getClassName());
            assertEquals("shop", tapOf(posted).getStringExtra("deep_link"));
            // The event name carries the deep link followed by more text, so only the prefix is
            // checked.
            assertTrue(FirebaseAnalytics.events.get(0).startsWith("show_deep_link_notification_shop"));
        } finally {
            // Stopping in finally frees the port even when an assert fails.
            server.stop(0);
        }
    }

    private static RemoteMessage push(String topic, String image) {
        // "from" carries the topic that decides whether anything is posted; the other keys are the
        // message's data.
        Bundle message = new Bundle();
        message.putString("from", topic);
        message.putString("title", "Pet");
        message.putString("body", "Come back");
        message.putString("image_url", image);
        message.putString("deep_link", "shop");
        return new RemoteMessage(message);
    }

    @Test
    public void theCloseAppNotificationPostsOnceOnItsQuietChannelWithTheCoinsLink() {
        new CloseAppNotification().onReceive(app, new Intent());
        assertEquals(1, shadowOf(notifications()).size());
        Notification coins = shadowOf(notifications()).getNotification(1);
        assertEquals("close_app_notif", coins.getChannelId());
        // The importance is read from the channel the receiver created, since the notification
        // itself does not carry it.
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications().getNotificationChannel("close_app_notif").getImportance());
        assertEquals(SplashActivity.class.getName(), tapOf(coins).getComponent().getClassName());
        assertEquals("coins_3000", tapOf(coins).getStringExtra("deep_link"));
    }
}
