/*
 * Posts a notification when the broadcast arrives, taking its text and picture from a type string
 * read from shared preferences. onReceive maps that string to a case number and draws a random
 * entry from the notifications string array within a range for that type. It then builds a tap
 * intent to UnityPlayerActivity and hands the text and image name to one of three builder methods,
 * chosen by getNotifType. onReceive sets the mContext and notifManager fields, and the builders,
 * getNotifType and the callFlurry task read them, so these must run after onReceive sets them.
 * After posting, two event maps go to callFlurry.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import review.RateManager;

public class NotifReceiver extends BroadcastReceiver {

    /**
     * Set in onReceive before any builder runs; on Android 8.0 and later the builders call it
     * directly to find or create the channel.
     */
    private NotificationManager notifManager;
    /**
     * Taken from the receiver context at the start of onReceive; the builders, getNotifType and
     * the background task in callFlurry read it.
     */
    private Context mContext;

    /**
     * Text shown in the notification and sent with both events; reset to empty on each call and
     * left empty by the novcici case.
     */
    String notify;

    /**
     * Raw type from preferences; only the seven exact, case-sensitive strings tested below pick a
     * specific case.
     */
    String notifikacijaTip;


    @Override
    public void onReceive(final Context context, Intent intent) {

        try {

            Log.e("notifikacijaTip3","onReceive: ");

            int notif_id = intent.getIntExtra("notifID", 0);


            mContext = context;

            final String[] notif = mContext.getResources().getStringArray(R.array.notifications);

            notify = "";

            Log.e("ALARMNotifReceiver", "notify start: " + notify);

            Log.e("rn redni broj##", "rn redni broj!! : " + new Random().nextInt(3));

            String packageName = mContext.getPackageName();

            // Reads notifikacijaTip from the preferences file named after the package plus
            // ".v2.playerprefs"; a missing key gives an empty string.
            SharedPreferences sp = mContext.getSharedPreferences(packageName+".v2.playerprefs", Context.MODE_PRIVATE);
            notifikacijaTip = sp.getString("notifikacijaTip", "");

            Log.e("notifikacijaTip3","notifikacijaTip!: "+notifikacijaTip);

            // textIndex goes into the tap intent extra and the "id" parameter; imageNumber picks the
            // drawable notif_img_<imageNumber>. Sleep and wakeup leave imageNumber at 4.
            int textIndex=1,imageNumber=4;


            // Anything not matched, including that empty default, becomes 7 and uses the default
            // branch.
            int case_broj=0;
            if (notifikacijaTip.equals("play")) {
                case_broj=0;
            } else
            if (notifikacijaTip.equals("eat")) {
                case_broj=1;
            } else
            if (notifikacijaTip.equals("wc")) {
                case_broj=2;
            } else
            if (notifikacijaTip.equals("sleep")) {
                case_broj=3;
            } else
            if (notifikacijaTip.equals("wakeup")) {
                case_broj=4;
            } else
            if (notifikacijaTip.equals("novcici")) {
                case_broj=5;
            } else
            if (notifikacijaTip.equals("opste")) {
                case_broj=6;
            } else {
                case_broj=7;
            }

            // Each case adds an offset to nextInt(3), which is 0 to 2, so play uses entries 3 to
            // 5, eat 6 to 8, wc 9 to 11, sleep and wakeup 12 to 14, and opste 0 to 2; the array
            // needs at least 15 entries, otherwise the index throws and the outer catch ends the
            // call before anything is posted.
            switch (case_broj){
                case 0: {

                    // For example, nextInt returning 2 gives textIndex 5, notify = notif[5] and
                    // image notif_img_1.
                    textIndex = new Random().nextInt(3)+3;
                    notify = notif[textIndex];
                    Log.e("notifikacijaTip", "notifikacijaTip PLAY!! : "+notifikacijaTip + "  notify: " + notify);
                    imageNumber = 1;

                    break;
                }
                case 1:{
                    textIndex = new Random().nextInt(3)+6;
                    notify = notif[textIndex];
                    Log.e("notifikacijaTip", "notifikacijaTip eat!! : "+notifikacijaTip+"  notify: "+notify);
                    imageNumber=2;

                    break;
                }
                case 2:{
                    textIndex = new Random().nextInt(3)+9;
                    notify = notif[textIndex];
                    Log.e("notifikacijaTip", "notifikacijaTip wc!! : "+notifikacijaTip+"  notify: "+notify);
                    imageNumber=3;

                    break;
                }
                case 3:{
                    textIndex = new Random().nextInt(3)+12;
                    notify = notif[textIndex];
                    Log.e("notifikacijaTip", "notifikacijaTip sleep!! : "+notifikacijaTip+"  notify: "+notify);
                    break;
                }
                case 4:{
                    // Same range as sleep, so wakeup draws from the same three texts and also
                    // keeps imageNumber 4.
                    textIndex = new Random().nextInt(3)+12;
                    notify = notif[textIndex];
                    Log.e("notifikacijaTip", "notifikacijaTip wakeup!! : "+notifikacijaTip);
                    break;
                }
                case 5:{
                    Log.e("notifikacijaTip", "notifikacijaTip novcici!! : "+notifikacijaTip);
                    // No text is chosen: notify stays empty, the tap extra and event id become -1,
                    // and the image name becomes notif_img_0.
                    textIndex=-1;
                    imageNumber=0;

                    break;
                }
                case 6:{
                    textIndex = new Random().nextInt(3);
                    notify = notif[textIndex];
                    Log.e("notifikacijaTip", "notifikacijaTip redni broj rn1 !! : "+notifikacijaTip);

                    Log.e("ALARMNotifReceiver rn1:", "rn1: " + textIndex);

                    imageNumber=0;

                    break;
                }
                default:{
                    // Always entry 1 of the array, with imageNumber 0.
                    notify = notif[1];
                    Log.e("ALARMNotifRec default:", "default notif: " + notify);
                    imageNumber=0;
                    break;
                }

            }

            // CLEAR_TOP with SINGLE_TOP makes an existing UnityPlayerActivity in the task receive
            // the intent, and finishes the activities above it, instead of starting a new
            // instance; textIndex goes along as not_id.
            Intent notificationIntent = new Intent(context, UnityPlayerActivity.class);
            notificationIntent.putExtra("not_id", textIndex);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the
            // newest not_id; FLAG_ONE_SHOT lets it fire once, and FLAG_IMMUTABLE is a mutability
            // flag that apps targeting Android 12 or later must pass.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);


            if (notifManager == null) {
                notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            final RemoteViews expandedView = new RemoteViews(mContext.getPackageName(), R.layout.view_expanded_notification);
            expandedView.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));

            final RemoteViews smallView = new RemoteViews(mContext.getPackageName(), R.layout.view_collapsed_notification);
            smallView.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));

            // For example, eat gives imageNumber 2 and "notif_img_2"; getIdentifier returns 0 when
            // no drawable has that name.
            String bigImage = "notif_img_" + imageNumber;
            int bigImageId = mContext.getResources().getIdentifier(bigImage, "drawable", mContext.getPackageName());
            BitmapFactory.decodeResource(mContext.getResources(), bigImageId);

            BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.notif_icon);

            NotificationCompat.Builder notificationBuilder=null;

            // 0 gives collapsed and expanded custom views, 1 the second layout pair with the image
            // on both, 2 a collapsed view only; any other value, including the -1 default, returns
            // here, so nothing is posted and no events are sent.
            int type = getNotifType();
            if (type == 0) {
                // All three use channel gc_channel; the name "GC channel" only counts the first
                // time the channel is created.
                notificationBuilder = getNotification(context, "gc_channel", notify, "GC channel", bigImage, contentIntent);
            } else if (type == 1) {
                notificationBuilder = getNotification2(context, "gc_channel", notify, "GC channel", bigImage, contentIntent);
            } else if (type == 2) {
                notificationBuilder = getNotification3(context, "gc_channel", notify, "GC channel", contentIntent);
            } else {
                return;
            }

            // On Android 8.0 and later the channel's own sound setting is used instead.
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


            Notification notificationCompat = notificationBuilder.build();
            // A fixed id, so each post replaces this receiver's previous notification rather than
            // stacking.
            final Integer id = 901009;
            notifManager.notify(id, notificationCompat);


            // Twelve-hour clock with an AM/PM marker in the default locale; in an English locale
            // 14:05 becomes 02:05 PM.
            DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
            Date date = Calendar.getInstance().getTime();
            String time = dateFormat.format(date);

            // Resources.getSystem() gives the device's system locale rather than any locale set on
            // the app's own resources.
            String language = Resources.getSystem().getConfiguration().locale.getLanguage();


            String country = Resources.getSystem().getConfiguration().locale.getCountry();


            // For eat with nextInt returning 1, id is "7" and notif is the text at index 7.
            Map articleParams = new HashMap();
            articleParams.put("language", language);
            articleParams.put("country", country);
            articleParams.put("notif", notify);
            articleParams.put("time", time);
            articleParams.put("id",""+textIndex);

            // The event name gets a suffix from notifPosition, and the work runs off the main
            // thread.
            callFlurry("notificationShow", articleParams);

            Map articleParams2 = new HashMap();
            articleParams2.put("id",""+textIndex);
            articleParams2.put("notif",notify);
            callFlurry("notificationShowAll", articleParams2);

        } catch (Throwable e) {
            // Catches any Throwable from the steps above, including a bad array index from the
            // switch, so the broadcast does not crash the process; a throw before notify means
            // nothing is shown.
            Log.e("NotifReceiver", "onReceive: ", e);
        }

    }



    /**
     * Type 0 builder: the collapsed view shows the app name as title above the text, and the
     * expanded view shows the text and the drawable named by icon. On Android 8.0 and later it
     * first makes sure the channel exists and sets its id on the builder; the older branch builds
     * the same notification without that. It relies on mContext and notifManager set by onReceive.
     */
    public NotificationCompat.Builder getNotification(Context context, String channel, String text, String title, String icon, PendingIntent contentIntent) {



        RemoteViews smallView = new RemoteViews(mContext.getPackageName(), R.layout.view_collapsed_notification);
        smallView.setTextViewText(R.id.content_text, text);

        DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);

        String app_name=mContext.getResources().getString(R.string.app_name);
        smallView.setTextViewText(R.id.content_title, app_name);

        int largeIconId = mContext.getResources().getIdentifier(icon, "drawable", mContext.getPackageName());


        RemoteViews expandedView = new RemoteViews(mContext.getPackageName(), R.layout.view_expanded_notification);
        expandedView.setTextViewText(R.id.content_text, text);
        expandedView.setImageViewResource(R.id.big_icon,largeIconId);


        NotificationCompat.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Thanks to the null check the channel is created once; the name and
            // IMPORTANCE_DEFAULT from that first call stay, and vibration is enabled for every
            // notification on it.
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(channel);
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                notificationChannel = new NotificationChannel(channel, title, importance);
                notificationChannel.enableVibration(true);
                notifManager.createNotificationChannel(notificationChannel);
            }


            // The vibration pattern alternates wait and buzz in milliseconds: wait 100, buzz 100,
            // wait 100, buzz 200, wait 100, buzz 500; on Android 8.0 and later the channel's
            // settings govern vibration and lights instead.
            notificationBuilder = new NotificationCompat.Builder(context, channel)
                    .setChannelId(channel)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    .setTicker(text)
                    .setCustomContentView(smallView)
                    .setCustomBigContentView(expandedView)
                    .setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        } else {
            // Before Android 8.0 the channel argument is ignored, and the vibration pattern and
            // red light, 500 ms on and 500 ms off, take effect from here.
            notificationBuilder = new NotificationCompat.Builder(context, channel)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    .setTicker(text)
                    .setCustomContentView(smallView)
                    .setCustomBigContentView(expandedView)
                    .setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        }

        return notificationBuilder;
    }



    /**
     * Type 1 builder: both layouts carry the text and the image. On Android 8.0 and later it sets
     * both custom views and the app name as content title; the older branch sets only the
     * collapsed layout, as the big content view, and no custom collapsed view or title.
     */
    public NotificationCompat.Builder getNotification2(Context context, String channel, String text, String title, String icon, PendingIntent contentIntent) {

        int largeIconId = mContext.getResources().getIdentifier(icon, "drawable", mContext.getPackageName());

        RemoteViews expandedView = new RemoteViews(mContext.getPackageName(), R.layout.view_expanded_notification2);
        expandedView.setTextViewText(R.id.content_text, text);
        expandedView.setImageViewResource(R.id.big_icon,largeIconId);

        RemoteViews smallView = new RemoteViews(mContext.getPackageName(), R.layout.view_collapsed_notification2);
        smallView.setTextViewText(R.id.content_text, text);
        smallView.setImageViewResource(R.id.big_icon,largeIconId);


        NotificationCompat.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(channel);
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                notificationChannel = new NotificationChannel(channel, title, importance);
                notificationChannel.enableVibration(true);
                notifManager.createNotificationChannel(notificationChannel);
            }


            notificationBuilder = new NotificationCompat.Builder(context, channel)
                    .setChannelId(channel)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    .setTicker(text)
                    .setCustomBigContentView(expandedView)
                    .setCustomContentView(smallView)
                    .setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context, channel)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    .setTicker(text)
                    .setCustomBigContentView(smallView)
                    .setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        }

        return notificationBuilder;
    }

    /**
     * Type 2 builder: only a collapsed custom view with the app name and the text, with no image
     * and no expanded view; the two branches differ only in setting the channel id.
     */
    public NotificationCompat.Builder getNotification3(Context context, String channel, String text, String title, PendingIntent contentIntent) {



        RemoteViews smallView = new RemoteViews(mContext.getPackageName(), R.layout.view_collapsed_notification);
        smallView.setTextViewText(R.id.content_text, text);

        DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);

        String app_name=mContext.getResources().getString(R.string.app_name);
        smallView.setTextViewText(R.id.content_title, app_name);

        NotificationCompat.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(channel);
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                notificationChannel = new NotificationChannel(channel, title, importance);
                notificationChannel.enableVibration(true);
                notifManager.createNotificationChannel(notificationChannel);
            }


            notificationBuilder = new NotificationCompat.Builder(context, channel)
                    .setChannelId(channel)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    .setTicker(text)
                    .setCustomContentView(smallView)
                    .setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context, channel)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    .setTicker(text)
                    .setCustomContentView(smallView)
                    .setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        }

        return notificationBuilder;
    }

    /**
     * Returns the notifPosition int from the preferences file named by RateManager.STATE_DATA, or
     * -1 when the key is absent; onReceive and the callFlurry task each read it separately, so
     * they can see different values if it changes in between.
     */
    private int getNotifType() {
        SharedPreferences prefs = mContext.getSharedPreferences(RateManager.STATE_DATA, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getInt("notifPosition", -1);
        }

        return -1;
    }



    /**
     * AsyncTask.execute queues the work on AsyncTask's shared serial executor, so this returns at
     * once. The event name gets a suffix chosen by getNotifType; for example notificationShow with
     * type 1 becomes notificationShowyt, and any type other than 0 to 2 returns without doing
     * more.
     */
    public void callFlurry(final String item, Map<String, String> parameters) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String tip= item;

                switch (getNotifType()) {
                    case 0: {
                        tip  += "hlex";
                        break;
                    }
                    case 1: {
                        tip  += "yt";
                        break;
                    }
                    case 2: {
                        tip  += "hl";
                        break;
                    }
                    default:return;
                }

                Context context = mContext;
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                String store = packageManager.getInstallerPackageName(packageName);

                boolean jel_play = false;

                if (store != null) {
                    if (store.equals("com.android.vending")) {
                        jel_play = true;
                    }
                }

            }
        });
    }
}
