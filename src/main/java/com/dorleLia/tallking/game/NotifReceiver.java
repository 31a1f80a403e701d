/*
 * Turns a broadcast into a status-bar notification. It reads the notification kind saved under
 * "notifikacijaTip" in the app's "<package>.v2.playerprefs" preferences. For array-backed kinds it
 * picks a random line from the matching string array; for "novcici" it uses the stored index
 * "notifikacijaVal". The notification reopens UnityPlayerActivity with the chosen index as
 * "not_id", and five kinds also call srvFloatingWidget.chImage with a kind-specific number. A
 * notification is posted, a Flurry event logged and a badge counter raised only when text was
 * found, but UnityPlayerActivity.SpremiNotifikaciju runs after every broadcast.
 */
package com.dorleLia.tallking.game;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotifReceiver extends BroadcastReceiver
{
    /**
     * Overwritten from preferences on each onReceive, so it never carries over from an earlier
     * broadcast.
     */
    String notifikacijaTip;

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        mContext = context;

        SharedPreferences data = mContext.getSharedPreferences(mContext.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);

        // A missing key gives "", which matches no case and falls to default, so nothing is
        // posted.
        notifikacijaTip = data.getString("notifikacijaTip", "");


        Random r = new Random();
        // Every case that sets text replaces textIndex except "novcici", so there the random 1 to 3
        // is what goes out as not_id.
        int textIndex = r.nextInt(3) + 1;

        String notifikacijaTekst = "";
        Resources res = mContext.getResources();

        // "opste" and "novcici" keep this icon; default swaps to app_icon but leaves the text
        // empty.
        int icon = R.drawable.ic_notif_wakeup;

        switch (notifikacijaTip)
        {

            case "wakeup":
                // nextInt(length) gives 0 to length-1, so any entry can be chosen; an empty array
                // would make nextInt throw.
                String[] wakeup = res.getStringArray(R.array.wakeup);
                textIndex = r.nextInt(wakeup.length); //0 do broja
                notifikacijaTekst = wakeup[textIndex];
                srvFloatingWidget.chImage(5);
                break;

            case "play":
                String[] play = res.getStringArray(R.array.play);
                icon = R.drawable.ic_notif_play;
                textIndex = r.nextInt(play.length); //0 do broja
                notifikacijaTekst = play[textIndex];
                srvFloatingWidget.chImage(1);
                break;

            case "eat":
                String[] eat = res.getStringArray(R.array.eat);
                icon = R.drawable.ic_notif_eat;
                textIndex = r.nextInt(eat.length); //0 do broja
                notifikacijaTekst = eat[textIndex];

                srvFloatingWidget.chImage(2);
                break;

            case "wc":
                String[] wc = res.getStringArray(R.array.wc);
                icon = R.drawable.ic_notif_wc;
                textIndex = r.nextInt(wc.length); //0 do broja
                notifikacijaTekst = wc[textIndex];
                srvFloatingWidget.chImage(3);
                break;

            case "sleep":
                String[] sleep = res.getStringArray(R.array.sleep);
                icon = R.drawable.ic_notif_sleep;
                textIndex = r.nextInt(sleep.length); //0 do broja
                notifikacijaTekst = sleep[textIndex];
                srvFloatingWidget.chImage(4);
                break;

            case "opste":
                String[] opste = res.getStringArray(R.array.opste_1);
                textIndex = r.nextInt(opste.length); //0 do broja
                notifikacijaTekst = opste[textIndex];
                break;

            case "novcici":
                String[] novcici = res.getStringArray(R.array.novcici_1);
                // A missing key gives 999, which the length check turns into empty text. For
                // example, with five entries a stored 2 shows novcici[2] and a stored 7 shows
                // nothing.
                int vrijednost = data.getInt("notifikacijaVal", 999);
                if (vrijednost < novcici.length) notifikacijaTekst = novcici[vrijednost];
                break;

            default:
                icon = R.drawable.app_icon;
                break;

        }

        // Text is empty for unknown kinds and for out-of-range coin indexes, so those broadcasts
        // skip everything down to the save call.
        if (!notifikacijaTekst.equals(""))
        {
            Intent i = new Intent(context, UnityPlayerActivity.class);
            //send get params
            i.putExtra("not_id", textIndex);

            // With SINGLE_TOP, a running UnityPlayerActivity on top receives the intent through
            // onNewIntent instead of being recreated.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 with the same target means FLAG_UPDATE_CURRENT replaces the extras of
            // any earlier pending intent, so only the latest not_id reaches the activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setSmallIcon(icon)
                    .setTicker(notifikacijaTekst)
                    .setContentTitle(mContext.getResources().getString(R.string.app_name))
                    .setContentText(notifikacijaTekst)
                    .setContentIntent(pendingIntent)
                    .setLights(Color.RED, 500, 500) // boja, on, off
                    ;
            mBuilder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.notif_sound));

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id means each new notification replaces the previous one instead of
            // stacking.
            mNotificationManager.notify(UnityPlayerActivity._notifID, mBuilder.build());

            // The session is opened and closed around one event, and the name is always "not:1"
            // whatever the kind.
            FlurryAgent.init(mContext, BuildConfig.fANALYTIC);
            FlurryAgent.onStartSession(mContext, BuildConfig.fANALYTIC);
            FlurryAgent.logEvent("not:" + 1);

            FlurryAgent.onEndSession(mContext);

            badgeCount++;
            try
            {
                // A launcher without badge support makes this throw; the error is printed and the
                // notification still stands.
                ShortcutBadger.applyCount(mContext, badgeCount);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }// DA RADI SAMO AKO IMA TEKST

        UnityPlayerActivity.SpremiNotifikaciju(mContext);

    }

    /**
     * Kept static because a receiver object is created per broadcast. It only grows here and
     * starts again at 0 in a new process.
     */
    private static int badgeCount;
}
