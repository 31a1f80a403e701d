/*
 * Posts a low-priority notification with custom collapsed and expanded layouts whenever this
 * receiver gets a broadcast, whatever the intent holds. Both layouts show the same title and text
 * string resources, and the expanded one adds a picture. Tapping opens SplashActivity with a fixed
 * deep_link extra. On Android 8.0 and later the channel is created just before the post, because a
 * notification on a channel that does not exist is not shown there.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.R;
import com.unity3d.player.SplashActivity;

public class CloseAppNotification extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        // Must match the id given to the NotificationChannel below, or the notification would
        // target a channel that does not exist on Android 8.0 and later.
        String channelId = "close_app_notif";

        RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.close_app_notification_collapsed);
        collapsedView.setTextViewText(R.id.notification_title, context.getString(R.string.close_notif_title));
        collapsedView.setTextViewText(R.id.notification_text, context.getString(R.string.close_notif_text));

        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.close_app_notification_expanded);
        expandedView.setTextViewText(R.id.notification_title, context.getString(R.string.close_notif_title));
        expandedView.setTextViewText(R.id.notification_text, context.getString(R.string.close_notif_text));
        expandedView.setImageViewResource(R.id.notification_image, R.drawable.notif_coins);

        Intent i = new Intent(context, SplashActivity.class);
        // The extra value is fixed, so every tap delivers the same deep link whatever broadcast
        // triggered the receiver.
        i.putExtra("deep_link", "coins_3000");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across posts and
        // replaces its extras; FLAG_IMMUTABLE is one of the mutability flags that apps targeting
        // Android 12 or later must pass.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder;
        // setPriority only counts before Android 8.0; on later versions the channel's
        // IMPORTANCE_LOW decides how it is shown.
        mBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.iconotif)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setPriority(Notification.PRIORITY_LOW);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreating a channel that already exists does not change its importance, so calling
            // this on every broadcast does no harm.
            NotificationChannel channel = new NotificationChannel(channelId, "Coins", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = mBuilder.build();

        // A fixed id, so a new broadcast replaces the earlier notification instead of adding a
        // second one.
        int id = 1;
        notificationManager.notify(id, notification);
    }
}
