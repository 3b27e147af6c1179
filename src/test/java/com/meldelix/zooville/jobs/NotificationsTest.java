package com.meldelix.zooville.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.c2dm.C2DMessaging;
import com.meldelix.mobile.notification.NotificationUtility;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.start.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/** Local reminders and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The receiver the manifest declares for the alarm and boot actions (registered here as the system would). */
	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	static List<Notification> posted() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static String title(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** The push server stand-in sends this message; the C2DM receiver service handles it. */
	static void push(GameRun run, String message, String appData, Long expiry) {
		Bundle data = new Bundle();
		data.putString("message", message);
		data.putString("appData", appData);
		if (expiry != null) data.putString("expiry", Long.toString(expiry));
		C2DMessaging.sendMessage(app(), data);
		run.run(200);
		assertEquals(1, run.runStartedServices());
	}

	@Test
	public void pauseSchedulesRemindersTheAlarmPostsOneAndResumeCancels() throws Exception {
		GameRun run = GameRun.launch();
		run.activityController.pause();
		run.run(300);
		// the first reminder (24 hours) is armed with the alarm broadcast; one that falls in the config's
		// do-not-disturb window (08:00 to 20:00) is moved to five minutes after its end
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(NotificationUtility.ACTION_ALARM_EXPIRED, shadowOf(alarm.operation).getSavedIntent().getAction());
		Calendar due = Calendar.getInstance();
		due.setTimeInMillis(System.currentTimeMillis() + 24 * 3600000L);
		int hour = due.get(Calendar.HOUR_OF_DAY);
		if (hour >= 8 && hour < 20) {
			due.set(Calendar.HOUR_OF_DAY, 20);
			due.set(Calendar.MINUTE, 5);
			due.set(Calendar.SECOND, 0);
		}
		assertEquals("fires at " + new java.util.Date(alarm.getTriggerAtMs()), due.getTimeInMillis(), alarm.getTriggerAtMs(), 60000);
		// the alarm goes off: the reminder is posted and the next one armed
		alarm.operation.send();
		run.run(300);
		assertEquals(1, posted().size());
		Notification n = posted().get(0);
		assertEquals("Your zoo misses you", title(n));
		assertTrue(text(n), text(n).matches("(Gerald the Giraffe|Zed the Zebra) is waiting for you in Local Zoo\\. Come back and say hello!"));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ZooVilleGameActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Hours24", open.getStringExtra("type"));
		ShadowAlarmManager.ScheduledAlarm next = alarms().getNextScheduledAlarm();
		assertTrue(next.getTriggerAtMs() - alarm.getTriggerAtMs() >= 23 * 3600000L);
		// back in the game: the posted reminder and the rest are cancelled
		run.activityController.resume();
		run.run(300);
		assertTrue(posted().isEmpty());
		assertNull(NotificationUtility.readNotifications(app()));
		assertNull(GameRun.crash);
	}

	@Test
	public void anAlarmThatGoesOffLatePostsItsReminder() throws Exception {
		GameRun run = GameRun.launch();
		run.activityController.pause();
		run.run(300);
		// the device slept through the first reminder's time: the alarm goes off a minute after it
		java.util.ArrayList<com.meldelix.mobile.notification.ZMNotification> saved = NotificationUtility.readNotifications(app());
		saved.get(0)._fireWhenSeconds = System.currentTimeMillis() / 1000L - 60;
		NotificationUtility.scheduleNotificationAlarm(app(), saved);
		alarms().getNextScheduledAlarm().operation.send();
		run.run(300);
		assertEquals(1, posted().size());
		assertEquals("Hours24", shadowOf(posted().get(0).contentIntent).getSavedIntent().getStringExtra("type"));
	}

	@Test
	public void openingTheGameFromAReminderCountsTheClick() throws Exception {
		GameRun run = GameRun.launch();
		run.activityController.pause();
		run.run(300);
		alarms().getNextScheduledAlarm().operation.send();
		run.run(300);
		Intent open = shadowOf(posted().get(0).contentIntent).getSavedIntent();
		// the game was closed; the tap starts it with the reminder's intent
		run.activityController.stop().destroy();
		run.run(300);
		org.robolectric.android.controller.ActivityController<ZooVilleGameActivity> again =
				org.robolectric.Robolectric.buildActivity(ZooVilleGameActivity.class, open).setup();
		assertTrue(run.runUntil(() -> run.server.received("RecordStatsController.default").toString().contains("\"click\""), 20000));
		String stats = run.server.received("RecordStatsController.default").toString();
		assertTrue(stats, stats.contains("[\"app_ln\",\"click\",\"reactivation\",\"24_message_1\""));
		again.pause();
	}

	@Test
	public void bootReArmsTheAlarmAndRemindersCanBeTurnedOff() throws Exception {
		GameRun run = GameRun.launch();
		run.activityController.pause();
		run.run(300);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// a reboot loses the alarm; the boot broadcast arms it again from the saved reminders
		((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
		assertNull(alarms().getNextScheduledAlarm());
		app().sendBroadcast(new Intent(NotificationUtility.ACTION_BOOT_COMPLETED));
		run.run(300);
		assertEquals(alarm.getTriggerAtMs(), alarms().getNextScheduledAlarm().getTriggerAtMs());
		// with the LocalReminders setting off, leaving the game arms nothing
		run.activityController.resume();
		run.run(300);
		run.controller().getUserSettings().setBoolean("LocalReminders", false);
		run.activityController.pause();
		run.run(300);
		assertNull(alarms().getNextScheduledAlarm());
		assertNull(NotificationUtility.readNotifications(app()));
	}

	@Test
	public void pushRegistersPostsAndOpensTheGame() throws Exception {
		GameRun run = GameRun.launch();
		// the push server's registration answer reaches C2DMReceiver.onRegistered: the token goes to the game server
		run.runStartedServices();
		assertTrue(run.runUntil(() -> !run.server.received("ZooPushNotificationController.registerDevice").isEmpty(), 15000));
		assertEquals(C2DMessaging.getRegistrationId(app()), run.server.received("ZooPushNotificationController.registerDevice")
				.get(0).getJSONObject("params").getString("deviceToken"));
		assertTrue(C2DMessaging.getRegistrationId(app()).length() > 0);
		// a message is posted in the status bar
		push(run, "Your giraffe misses you", "{\"sendkey\":\"k1\",\"kind\":\"gift\"}", null);
		assertEquals(1, posted().size());
		Notification n = posted().get(0);
		assertEquals("Your giraffe misses you", text(n));
		assertEquals("Dream Zoo", title(n));
		// selecting it opens the game and tells the server
		n.contentIntent.send();
		run.run(200);
		assertEquals(1, run.runStartedServices());
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(ZooVilleGameActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("{\"sendkey\":\"k1\",\"kind\":\"gift\"}", opened.getStringExtra("pushAppData"));
		assertTrue(run.runUntil(() -> !run.server.received("ZooPushNotificationController.receivedPushNotification").isEmpty(), 15000));
		assertEquals("k1", run.server.received("ZooPushNotificationController.receivedPushNotification").get(0)
				.getJSONObject("params").getJSONObject("info").getString("sendkey"));
	}

	@Test
	public void expiredPushPostsNothing() throws Exception {
		GameRun run = GameRun.launch();
		run.runStartedServices();
		long now = System.currentTimeMillis() / 1000L;
		push(run, "Yesterday's gift", "{}", now - 60);
		assertTrue(posted().isEmpty());
		push(run, "Today's gift", "{}", now + 3600);
		assertEquals(1, posted().size());
	}
}
