/*
 * Checks local notifications and JPush through GameEmpireUniverse's static entry points.
 * Robolectric's shadow alarm and notification managers fire the alarms and read the posted
 * notifications, and JPushInterface's static fields show what JPush was given.
 */
package com.selsaria.GameEmpireUniverse.qh360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

/** Local notifications and JPush, from GameEmpireUniverse's entry points. */
public class GameNotifyCenterTest extends GameTestBase {

	private static ShadowAlarmManager alarms(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	private static ShadowNotificationManager notifications(Context context) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void localMessageSetsAnAlarmThatPostsTheNotification() {
		GameEmpireUniverse game = startGame("123");
		// The message is title|content|index|delay in seconds. Index 3 and a delay of 600 give an
		// alarm about 600000 ms ahead, checked within 1000 ms.
		GameEmpireUniverse.addLocalMsg("Hi|Come back|3|600");
		idle();

		ScheduledAlarm alarm = alarms(game).peekNextScheduledAlarm();
		assertEquals(ShadowSystem.currentTimeMillis() + 600000, alarm.getTriggerAtMs(), 1000);
		// Firing the alarm delivers the broadcast to GameNotifyCenter.onReceive, which posts
		// notification 3.
		alarms(game).fireAlarm(alarm);
		idle();
		Notification notification = notifications(game).getNotification(3);
		assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(GameEmpireUniverse.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		GameEmpireUniverse.addLocalMsg("Hi|Come back|3|600");
		// Scheduling index 3 again and then deleting it by the same index must leave no alarm.
		GameEmpireUniverse.delLocalMsg("3");
		idle();
		assertNull(alarms(game).peekNextScheduledAlarm());
	}

	@Test
	public void pushTagsAndAliasReachJPush() {
		startGame("123");
		// The message is comma-separated tags, a bar, then the alias.
		GameEmpireUniverse.setTagAndAlias("a,b|alias");
		idle();

		assertTrue(JPushInterface.started);
		assertEquals("alias", JPushInterface.alias);
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), JPushInterface.tags);
	}

	@Test
	public void messagesWithTheWrongFieldCountSetNothing() {
		GameEmpireUniverse game = startGame("123");
		JPushInterface.alias = null;
		// A local message with three fields and a tag message with three fields must both be
		// rejected. alias is reset first so that a value left by an earlier test cannot satisfy
		// the check.
		GameEmpireUniverse.addLocalMsg("Hi|3|600");
		GameEmpireUniverse.setTagAndAlias("a|b|c");
		idle();

		assertNull(alarms(game).peekNextScheduledAlarm());
		assertNull(JPushInterface.alias);
	}

	@Test
	public void resumingClearsBothKindsOfNotification() {
		ActivityController<GameEmpireUniverse> controller = Robolectric.buildActivity(GameEmpireUniverse.class).setup();
		// The game is paused before the notification is posted, so the later resume must clear it.
		GameEmpireUniverse game = controller.pause().get();
		GameEmpireUniverse.addLocalMsg("Hi|Come back|4|60");
		idle();
		alarms(game).fireAlarm(alarms(game).peekNextScheduledAlarm());
		idle();
		assertEquals(1, notifications(game).size());
		// The JPush counter is static and keeps counting across tests, so the test compares it
		// with its value before resume.
		int jpushCleared = JPushInterface.notificationsCleared;

		controller.resume();
		assertEquals(0, notifications(game).size());
		assertEquals(jpushCleared + 1, JPushInterface.notificationsCleared);
	}
}
