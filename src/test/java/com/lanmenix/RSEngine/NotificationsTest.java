/*
 * Checks the scheduled-notification path: a request before scheduledNotificationsInit sets no
 * alarm. After it, each request sets an AlarmManager alarm at now plus the given seconds, aimed at
 * RSEngineScheduledNotifications. Firing an alarm posts a notification that takes its title from
 * the Activity and its text, number and action label from the request. cancelAllNotifications
 * clears both the pending alarms and the shown notifications.
 */
package com.lanmenix.RSEngine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	@Test
	public void alarmsPostNotifications() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setTitle("Game");
		NativeInterface.onResume(a);
		ShadowAlarmManager alarms = shadowOf(a.getSystemService(AlarmManager.class));
		ShadowNotificationManager shown = shadowOf(a.getSystemService(NotificationManager.class));
		NativeInterface.createScheduledNotification("early", 1, 5, null);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		NativeInterface.scheduledNotificationsInit(RSEngineScheduledNotifications.class);
		// The Robolectric clock does not move by itself, so 60 s gives exactly 60000 ms and 3600 s
		// gives 3600000 ms.
		long now = ShadowSystem.currentTimeMillis();
		NativeInterface.createScheduledNotification("Come back", 3, 60, "Play");
		NativeInterface.createScheduledNotification("Bye", 7, 3600, null);
		// Sorted because the order in which alarms are listed is not assumed.
		assertEquals(List.of(60000L, 3600000L), alarms.getScheduledAlarms().stream().map(s -> s.getTriggerAtMs() - now).sorted().toList());
		// The earliest alarm, the 60 s "Come back" one.
		ScheduledAlarm first = alarms.peekNextScheduledAlarm();
		assertEquals(RSEngineScheduledNotifications.class.getName(), shadowOf(first.operation).getSavedIntent().getComponent().getClassName());

		alarms.fireAlarm(first);
		// Runs the main-looper work the fired alarm posts, which shows the notification.
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shown.getAllNotifications().get(0);
		assertEquals("Game", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(3, n.number);
		assertEquals("Play", n.actions[0].title.toString());

		NativeInterface.createScheduledNotification("Again", 1, 10, null);
		NativeInterface.cancelAllNotifications();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// Both the fresh "Again" alarm and the pending "Bye" alarm are gone, and so is the
		// notification already shown.
		assertEquals(0, shown.size());
	}
}
