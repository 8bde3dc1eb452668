/*
 * Finds the launcher activity through the package manager's launch intent and builds it with that
 * intent. It then prints the game parameters the SDK received and the stats flag. Next it signs
 * in, pays, schedules one notification an hour ahead, fires its alarm at once and prints the
 * status bar. It asserts nothing; its result is the printed output.
 */
package com.belredor.gojh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.GameParamInfo;

import java.util.Date;

import org.haxe.nme.HaxeObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The README's start, run by name and kept out of the plain test run: Android launches the
 * manifest's launcher activity, then this plays the game's part, making a few of its calls and
 * printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void play() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
		// and the next line then throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String launcher = launch.getComponent().getClassName();
		System.out.println("launching " + launcher);
		// asSubclass throws ClassCastException if the launcher is not an Activity. Passing the
		// launch intent lets the activity read it as its own.
		Activity game = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
		GameParamInfo params = UCGameSDK.defaultSDK().gameParams;
		System.out.println("UC SDK initialised: cpId " + params.getCpId() + ", gameId " + params.getGameId()
				+ ", serverId " + params.getServerId() + "; stats started: " + FLStats.started);
		// Installed after launch; a plain HaxeObject prints each event the bridge sends.
		CustomMainActivity.callback = new HaxeObject();

		UCActivity.login();
		System.out.println("signed in: " + UCActivity.isLogin() + ", session " + UCActivity.getSid());
		UCActivity.makePayment("order-1001", 6, "role-42", "http://localhost/notify");

		// 3600 seconds puts the alarm one hour ahead. Sending its PendingIntent below shows the
		// notification without waiting.
		GameNotification.sendNotification(1, 3600, "Your energy is full again");
		GameNotification.scheduleAllNotifications();
		ScheduledAlarm alarm = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		System.out.println("alarm set for " + new Date(alarm.getTriggerAtMs()) + "; firing it now");
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification shown : shadowOf(manager).getAllNotifications()) {
			System.out.println("status bar: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
					+ shown.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}
