/*
 * Relays results to the game's native code, forwards JPush setup and schedules local notifications
 * as alarms that broadcast back to this receiver. When an alarm fires, onReceive builds the
 * notification from the alarm intent's extras. The index ties the pieces together: it is the
 * request code of the alarm and of the tap intent, and it is the notification id.
 * delLocalNotifyAlarm therefore needs the same index and action to cancel an alarm.
 */
package com.selsaria.GameEmpireUniverse.qh360;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/*
 * 通知中心：向游戏回传结果，管理极光推送和本地推送。
 * 本地推送的闹钟到时广播到这里(见AndroidManifest.xml)，由onReceive发出通知。
 */
public class GameNotifyCenter extends BroadcastReceiver {
	private static final String CHANNEL_ID = "game_notify";
	private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

	// 由游戏的原生库(libcocos2dcpp)实现
	public static native void androidNotify(String code, String value);

	public static void initJPushSDK(Context context) {
		JPushInterface.init(context);
	}

	public static void setRemoteNotifyTagsAndAlias(Context context, String tags, String alias) {
		// Tags are split on commas and deduplicated in order, so "a,b,a" gives {a, b}, and an
		// empty string gives one empty tag.
		Set<String> tagSet = new LinkedHashSet<String>(Arrays.asList(tags.split(",")));
		JPushInterface.setAliasAndTags(context, alias, tagSet, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				Log.d("GameEmpireUniversTag", "设置Tag和Alias结果:" + code + ", alias:" + alias + ", tags:" + tags);
			}
		});
	}

	public static void removeAllRemoteNotify(Context context) {
		JPushInterface.clearAllNotifications(context);
	}

	public static void addLocalNotify(Context context, Class<?> target, String action, String title,
			String content, int delaySeconds, int index) {
		Intent intent = alarmIntent(context, action);
		intent.putExtra("target", target.getName());
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("index", index);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// delaySeconds is multiplied by 1000L in long arithmetic, so large delays do not overflow
		// int. set is inexact, so delivery may come later than asked.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000L,
				PendingIntent.getBroadcast(context, index, intent, FLAGS));
	}

	public static void delLocalNotifyAlarm(Context context, Class<?> target, String action, String index) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// PendingIntent matching ignores extras, so the bare action intent with the same request
		// code finds the scheduled alarm. An index that is not a number throws
		// NumberFormatException.
		alarmManager.cancel(PendingIntent.getBroadcast(context, Integer.parseInt(index),
				alarmIntent(context, action), FLAGS));
	}

	private static Intent alarmIntent(Context context, String action) {
		return new Intent(action).setClass(context, GameNotifyCenter.class);
	}

	public static void removeAllLocalNotify(Context context, String serviceName) {
		((NotificationManager) context.getSystemService(serviceName)).cancelAll();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int index = intent.getIntExtra("index", 0);
		Intent open = new Intent().setClassName(context, intent.getStringExtra("target"))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists only updates it, so doing this on each
		// delivery makes sure the channel exists before notify.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, GameEmpireUniverse.gamename,
				NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("content"))
				.setContentIntent(PendingIntent.getActivity(context, index, open, FLAGS))
				.setAutoCancel(true)
				.build();
		// Notifying with an index already in use replaces that notification.
		manager.notify(index, notification);
	}
}
