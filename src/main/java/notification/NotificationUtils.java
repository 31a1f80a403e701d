/*
 * Posts one custom-layout notification that opens SplashActivity with a deep link when tapped.
 * createNotification builds the tap intent and passes it to getNotification. getNotification
 * downloads the image on the calling thread, fills the expanded and collapsed RemoteViews with it,
 * and returns a configured builder, or null on any failure. Only when it gets a builder does
 * createNotification add the default sound, post the notification and log a Firebase Analytics
 * event. getNotification reads the static NotificationManager that createNotification caches on
 * its first call.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.R;
import com.unity3d.player.SplashActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationUtils {

    private static NotificationManager notifManager;

    public static void createNotification(Context context, String title, String message, String image, String url) {
        // Cached on first use and then shared by later calls and by getNotification.
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Intent startIntent = new Intent(context, SplashActivity.class);
        startIntent.putExtra("deep_link", url);
        // With both flags, an existing SplashActivity in the task is brought to the top and reused
        // instead of stacking a new one, so the extra may arrive through onNewIntent.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes these notifications share one
        // PendingIntent, whose deep_link extra is replaced by the newest url.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = NotificationUtils.getNotification(context, "deep_link_notif", message, title, image, contentIntent);

        // Null means the download or view setup failed, and then nothing is posted or logged.
        if (builder != null) {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(alarmSound);

            Notification buildNotification = builder.build();
            // With the fixed id 0, each new notification replaces the previous one instead of
            // adding another.
            notifManager.notify(0, buildNotification);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

            Bundle bundleNotif = new Bundle();
            bundleNotif.putString("deep_link_show", url);

            firebaseAnalytics.logEvent("show_deep_link_notification_" + url, bundleNotif);
        }
    }


    /**
     * Any Throwable from the download, decoding or view setup, such as a null or malformed image
     * URL or a network error, is caught below and turned into a null result.
     */
    private static NotificationCompat.Builder getNotification(Context context, String ID, String notify, String title, String image, PendingIntent intent) {
        try {
            URL url = new URL(image);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.view_expanded_notification2);
            remoteViews.setTextViewText(R.id.content_text, notify);
            remoteViews.setTextViewText(R.id.content_title, title);
            remoteViews.setImageViewBitmap(R.id.big_icon,myBitmap);

            RemoteViews collapseView = new RemoteViews(context.getPackageName(),
                    R.layout.view_collapsed_notification2);
            collapseView.setTextViewText(R.id.content_text, notify);
            collapseView.setImageViewBitmap(R.id.big_icon,myBitmap);

            NotificationCompat.Builder notifBuilder;
            // From Android O on, a channel is required. It is created only when ID is first seen,
            // so its name is the title of that first notification and later titles never rename
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = notifManager.getNotificationChannel(ID);
                if (notificationChannel == null) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    notificationChannel = new NotificationChannel(ID, title, importance);
                    notificationChannel.enableVibration(true);
                    notifManager.createNotificationChannel(notificationChannel);
                }

                // The vibrate pattern alternates wait and buzz in milliseconds: wait 100, buzz
                // 100, wait 100, buzz 200, wait 100, buzz 500. The lights blink red, 500 ms on and
                // 500 ms off.
                notifBuilder = new NotificationCompat.Builder(context, ID)
                        .setChannelId(ID)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.notif_icon)
                        .setTicker(notify)
                        .setCustomBigContentView(remoteViews)
                        .setCustomContentView(collapseView)
                        .setColor(ContextCompat.getColor(context, R.color.notif_color))
                        .setContentText(notify)
                        .setContentIntent(intent)
                        .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                        .setLights(Color.RED, 500, 500);
            } else {
                // Before O there is no channel and no setChannelId; otherwise the setup matches
                // the branch above except for the iconotif small icon.
                notifBuilder = new NotificationCompat.Builder(context, ID)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.iconotif)
                        .setTicker(notify)
                        .setCustomBigContentView(remoteViews)
                        .setCustomContentView(collapseView)
                        .setColor(ContextCompat.getColor(context, R.color.notif_color))
                        .setContentText(notify)
                        .setContentIntent(intent)
                        .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                        .setLights(Color.RED, 500, 500);
            }
            return notifBuilder;
        } catch (Throwable throwable) {
            return null;
        }
    }

}
