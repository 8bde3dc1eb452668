/*
 * Tests the notification scheduler under Robolectric. sendNotification gathers entries in a static
 * list, and scheduleAllNotifications writes them to a cache file sorted by fire time and sets one
 * RTC alarm at the earliest. Firing that alarm shows the entry and rearms for the next one. Boot
 * and charger broadcasts reload the list from the file. The helpers read the file back through
 * NotificationContent.deserialize, fire the pending alarm and drain the main looper, so queued
 * work has run before each assert.
 */
package com.belredor.gojh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class GameNotificationTest {
	private static final String FILENAME = "localNotifications.dat";
	private Context context;
	private AlarmManager alarms;
	private NotificationManager shown;

	@Before
	public void startGame() {
		// setup() takes the activity through create, start and resume, so a live game activity
		// exists before any GameNotification call, and those calls take no context.
		context = Robolectric.buildActivity(UCActivity.class).setup().get();
		alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		shown = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing before reading leaves the list empty, whatever an earlier test left in the
		// static list or on disk.
		GameNotification.clearNotifications();
		GameNotification.readNotifications(context);
	}

	@Test
	public void sendingAgainUpdatesTheEntryAndKeepsTheListSorted() throws Exception {
		GameNotification.sendNotification(1, 60, "first");
		GameNotification.sendNotification(2, 30, "second");
		// Taken just before the resend, so the 10 second delay is measured from here. The assert
		// below accepts 10 to 12 seconds after it.
		long before = System.currentTimeMillis();
		// Reusing id 1 must replace its entry, not add a third one. It now fires at about now+10s,
		// ahead of id 2 at now+30s, so it sorts first.
		GameNotification.sendNotification(1, 10, "again");
		GameNotification.scheduleAllNotifications();
		List<NotificationContent> saved = saved();
		assertEquals(2, saved.size());
		assertEquals(1, saved.get(0).id);
		assertEquals("again", saved.get(0).message);
		assertEquals(before + 11000, saved.get(0).fireWhenMillis, 1000);
		assertEquals("second", saved.get(1).message);
	}

	@Test
	public void scheduleSavesEachEntryAndSetsTheAlarmAtTheEarliest() throws Exception {
		// The comma must survive the round trip, which relies on deserialize splitting into at
		// most three parts. At 90s this entry sorts after the 20s one.
		GameNotification.sendNotification(3, 90, "later, with a comma");
		GameNotification.sendNotification(4, 20, "sooner");
		GameNotification.scheduleAllNotifications();
		List<NotificationContent> saved = saved();
		assertEquals("later, with a comma", saved.get(1).message);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(saved.get(0).fireWhenMillis, alarm.getTriggerAtMs());
	}

	@Test
	public void alarmShowsTheEarliestEntryAndSetsTheNextAlarm() throws Exception {
		GameNotification.sendNotification(5, 10, "soon");
		GameNotification.sendNotification(6, 20, "later");
		GameNotification.scheduleAllNotifications();
		// Read before firing, because the file is gone once the last entry has fired.
		long later = saved().get(1).fireWhenMillis;
		fire();
		Notification notification = shown(5);
		assertEquals("UC Game", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("soon", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(UCActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// getNextScheduledAlarm in fire() removed the alarm that went off. peek leaves the new one
		// in place, so the next fire() can still take it.
		assertEquals(later, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
		fire();
		assertFalse(GameNotification.getCacheFile(context, FILENAME).exists());
	}

	@Test
	public void bootShowsTheLatestOverdueEntryFromTheFile() throws Exception {
		GameNotification.sendNotification(7, -6, "long overdue");
		GameNotification.sendNotification(8, -3, "overdue");
		GameNotification.sendNotification(9, 2, "due");
		GameNotification.scheduleAllNotifications();
		// The file is sorted by fire time, so index 2 is the only entry still in the future.
		long due = saved().get(2).fireWhenMillis;
		restart();
		// Of the two overdue entries, only the later one (id 8) is expected to be shown. The alarm
		// then moves on to id 9, and a second broadcast adds nothing.
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals("overdue", shown(8).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, shadowOf(shown).size());
		assertEquals(due, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
		broadcast(Intent.ACTION_POWER_CONNECTED);
		assertEquals(1, shadowOf(shown).size());
	}

	@Test
	public void chargerKeepsTheLastEntryWhenAllAreOverdue() throws Exception {
		GameNotification.sendNotification(10, -6, "long overdue");
		GameNotification.sendNotification(11, -3, "overdue");
		GameNotification.scheduleAllNotifications();
		restart();
		broadcast(Intent.ACTION_POWER_CONNECTED);
		assertEquals("overdue", shown(11).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, shadowOf(shown).size());
	}

	@Test
	public void clearDeletesTheFileAndCancelsWhatIsShownAndPending() throws Exception {
		GameNotification.sendNotification(12, 10, "soon");
		GameNotification.sendNotification(13, 20, "later");
		GameNotification.scheduleAllNotifications();
		fire();
		// Kept before clearing because getNextScheduledAlarm removes the alarm from the shadow's
		// list. Its PendingIntent is then checked for cancellation directly.
		ScheduledAlarm pending = shadowOf(alarms).getNextScheduledAlarm();
		GameNotification.clearNotifications();
		assertFalse(GameNotification.getCacheFile(context, FILENAME).exists());
		// The three-argument lookup with true must also find no file.
		assertFalse(GameNotification.getCacheFile(context, FILENAME, true).exists());
		assertEquals(0, shadowOf(shown).size());
		assertTrue(shadowOf(pending.operation).isCanceled());
	}

	private List<NotificationContent> saved() throws Exception {
		List<NotificationContent> entries = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(GameNotification.getCacheFileInputStream(context, FILENAME)))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				entries.add(new NotificationContent().deserialize(line));
			}
		}
		return entries;
	}

	private void fire() throws Exception {
		// Sending the alarm's PendingIntent delivers its broadcast, and idle() runs the receiver
		// before the asserts.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void broadcast(String action) {
		context.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification shown(int id) {
		// Gives null when nothing with that id is shown, so callers that chain onto extras throw
		// instead.
		return shadowOf(shown).getNotification(id);
	}

	// A boot starts a new process, where the list has not been read yet.
	private static void restart() throws Exception {
		// This name must match the private static field; renaming it makes this throw
		// NoSuchFieldException.
		Field list = GameNotification.class.getDeclaredField("notifications");
		list.setAccessible(true);
		// The null target is allowed because the field is static.
		list.set(null, null);
	}
}
