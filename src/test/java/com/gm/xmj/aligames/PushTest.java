/*
 * Tests GmPush's local notification scheduling under Robolectric. Pushes are stored as a string
 * set in the milisdkpush preferences. The SDKNativeNotificationDroadcast service arms an
 * AlarmManager alarm for the earliest stored time. Firing that alarm shows a notification, then
 * either drops the push or moves it forward by its interval. setUp initialises GmPush, checks that
 * it starts the service, creates the service and lists it as running. With the service not listed,
 * startPush and startAlreadyPush arm and store nothing. Work is posted to the main looper, so each
 * check idles it first.
 */
package com.gm.xmj.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.gm88.gmpush.GmPush;
import com.gm88.gmpush.SDKNativeNotificationDroadcast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private AlarmManager alarms;
    /**
     * Captured once, so every expected trigger time is an exact offset from it.
     */
    private long now;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        now = System.currentTimeMillis();
        GmPush.init(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SDKNativeNotificationDroadcast.class.getName(), started.getComponent().getClassName());
        Robolectric.setupService(SDKNativeNotificationDroadcast.class);
        serviceRunning(true);
        // The launcher drawable is installed as the app icon so that a large icon can be built.
        // One test replaces it with a ColorDrawable.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getResources().getDrawable(app.getApplicationInfo().icon));
    }

    /**
     * Controls the shadow's running-services list. With the list empty, the push calls are
     * expected to only log.
     */
    private void serviceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, SDKNativeNotificationDroadcast.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    /**
     * Builds the fields a push is sent with, all as strings. An intervalTimer of 0 gives a
     * one-shot push in the tests below.
     */
    private static Map<String, String> push(int id, long time, long interval) {
        Map<String, String> push = new HashMap<>();
        push.put("id", String.valueOf(id));
        push.put("time", String.valueOf(time));
        push.put("intervalTimer", String.valueOf(interval));
        push.put("title", "Title " + id);
        push.put("content", "Content " + id);
        push.put("subContent", "Sub " + id);
        push.put("icon", "ic_launcher");
        return push;
    }

    private Set<String> stored() {
        return app.getSharedPreferences("milisdkpush", Context.MODE_PRIVATE).getStringSet("PushData", null);
    }

    /**
     * peekNextScheduledAlarm returns the earliest armed alarm, or null when none is armed.
     */
    private ScheduledAlarm idleAndPeekAlarm() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(alarms).peekNextScheduledAlarm();
    }

    /**
     * Delivers the alarm's intent, and the idle lets the work it posts run.
     */
    private void fire(ScheduledAlarm alarm) {
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nearestPushIsArmedAndItsAlarmShowsTheNotificationAndDropsIt() {
        // Pushes go in out of time order, one as a JSON string. All three are stored, and the
        // alarm goes to the nearest one, id 1 at one hour.
        GmPush.startPush(push(3, now + 10_800_000, 0));
        GmPush.startPush(new JSONObject(push(1, now + 3_600_000, 0)).toString());
        GmPush.startPush(push(2, now + 7_200_000, 0));
        ScheduledAlarm alarm = idleAndPeekAlarm();
        assertEquals(3, stored().size());
        assertEquals(now + 3_600_000, alarm.triggerAtTime);

        fire(alarm);
        // The notification is looked up under the tag "notification" with the push id as its id.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("notification", 1);
        assertEquals("Title 1", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Content 1", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Sub 1", shown.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals(R.drawable.ic_launcher, shown.getSmallIcon().getResId());
        assertNotNull(shown.getLargeIcon());
        assertEquals(PrivacyActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // After it is shown, id 1 is dropped and the alarm is re-armed for id 2 at two hours.
        assertEquals(2, stored().size());
        assertEquals(now + 7_200_000, idleAndPeekAlarm().triggerAtTime);
    }

    @Test
    public void repeatingPushIsArmedAgainAtItsTimePlusItsInterval() {
        GmPush.startPush(push(5, now + 1000, 60_000));
        fire(idleAndPeekAlarm());
        // The next time is the stored time plus the interval: 1000 + 60000 = 61000 ms after now.
        // The stored entry is rewritten with that time, and a second firing gives 121000.
        assertEquals(now + 61_000, idleAndPeekAlarm().triggerAtTime);
        assertEquals(1, stored().size());
        assertTrue(stored().iterator().next().contains("\"time\":" + (now + 61_000)));

        fire(idleAndPeekAlarm());
        assertEquals(now + 121_000, idleAndPeekAlarm().triggerAtTime);
        assertTrue(stored().iterator().next().contains("\"time\":" + (now + 121_000)));
    }

    @Test
    public void pushWithoutTitleUnderAnIconThatIsNoBitmapIsShownOnceAndDropped() {
        // A ColorDrawable icon and a missing title still produce a notification carrying the
        // content.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.RED));
        Map<String, String> push = push(6, now + 1000, 0);
        push.remove("title");
        GmPush.startPush(push);
        fire(idleAndPeekAlarm());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("notification", 6);
        assertEquals("Content 6", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // After a one-shot push the preference set is removed rather than left empty, so stored()
        // returns null.
        assertNull(stored());
        assertNull(idleAndPeekAlarm());
    }

    @Test
    public void aRecreatedServiceTakesStopAndCancelBeforeItArmsAnAlarm() {
        GmPush.startPush(push(3, now + 5000, 0));
        idleAndPeekAlarm();
        // The service is created again, then stop and cancel are called before the looper runs.
        // After idling, the store must be empty.
        Robolectric.setupService(SDKNativeNotificationDroadcast.class);
        GmPush.stopPush();
        GmPush.cancelPush();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stored());
    }

    @Test
    public void stopKeepsTheStoreStartAlreadyRearmsAndCancelClearsAll() {
        GmPush.startPush(push(3, now + 5000, 0));
        idleAndPeekAlarm();
        // Stop disarms the alarm but keeps the stored push. startAlreadyPush re-arms it at its
        // original time, and cancel removes both the alarm and the store.
        GmPush.stopPush();
        assertNull(idleAndPeekAlarm());
        assertEquals(1, stored().size());

        GmPush.startAlreadyPush();
        assertEquals(now + 5000, idleAndPeekAlarm().triggerAtTime);

        GmPush.cancelPush();
        assertNull(idleAndPeekAlarm());
        assertNull(stored());
    }

    @Test
    public void withTheServiceNotRunningCallsOnlyLog() {
        serviceRunning(false);
        GmPush.startPush(push(4, now + 5000, 0));
        GmPush.startAlreadyPush();
        assertNull(idleAndPeekAlarm());
        assertNull(stored());
    }

    @Test
    public void bootCompletedStartsTheService() {
        // The boot broadcast is expected to start the same service again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SDKNativeNotificationDroadcast.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
