/*
 * Runs NotifReceiver directly and reads back what Robolectric's shadows recorded: the
 * notification, its tap intent, the floating widget's image, Flurry events, the badge broadcast
 * and the next alarm. The type saved in the player-prefs file picks the content. With no type,
 * nothing is posted, but the widget still switches and the next alarm is still set. Setup
 * registers one launcher for both the home intent and the badge-count action, so the badge
 * broadcast resolves to a receiver.
 */
package com.dorleLia.tallking.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.GameTest;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TalkingGameNotificationTest extends GameTest {

    private srvFloatingWidget widget;

    @Before
    public void startTheWidgetAndALauncherThatShowsBadges() {
        // Flurry's recorded events would otherwise carry over from earlier tests, and the list
        // asserted below must be exact.
        FlurryAgent.clear();
        // The widget must exist before the receiver runs, because both tests read back the image
        // the receiver leaves on it.
        widget = Robolectric.buildService(srvFloatingWidget.class).create().get();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
    }

    private Notification receive(String type) {
        // A null type leaves the preference unset, which is how the second test reaches the
        // no-type path. The receiver gets an empty intent, so everything it uses comes from
        // preferences.
        if (type != null) {
            app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit().putString("notifikacijaTip", type).apply();
        }
        new NotifReceiver().onReceive(app, new Intent());
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(UnityPlayerActivity._notifID);
    }

    private void assertTheNextIsScheduled(long from) {
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The start time is read before receiving, so the alarm must fall at least the fixed delay
        // after it; a slow run only moves the trigger later.
        assertTrue(next.getTriggerAtMs() >= from + UnityPlayerActivity.NEXT_NOTIFICATION_DELAY);
        assertEquals(NotifReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theSavedTypesNotificationSoundsBadgesSwitchesTheWidgetAndSchedulesTheNext() {
        long now = System.currentTimeMillis();
        Notification eat = receive("eat");

        String text = eat.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.eat)).contains(text));
        assertEquals(Uri.parse("android.resource://com.unity3d.player/2131427328"), eat.sound);
        Intent tap = shadowOf(eat.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.hasExtra("not_id"));
        // Android 12 and later reject a PendingIntent that names no mutability.
        assertTrue((shadowOf(eat.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        assertEquals(R.drawable.ic_notif_eat, shadowOf(widget.image.getDrawable()).getCreatedFromResId());
        // "not:1" and badge_count 1 both rely on GameTest resetting NotifReceiver's badgeCount to
        // 0 before each test.
        assertEquals(Arrays.asList("not:1"), FlurryAgent.events);
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())).findFirst().get();
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        assertTheNextIsScheduled(now);
    }

    @Test
    public void withoutASavedTypeNothingIsPostedButTheNextIsScheduled() {
        long now = System.currentTimeMillis();
        assertNull(receive(null));
        // Even with nothing posted, the widget is switched, here to the wake-up icon.
        assertEquals(R.drawable.ic_notif_wakeup, shadowOf(widget.image.getDrawable()).getCreatedFromResId());
        assertTheNextIsScheduled(now);
    }
}
