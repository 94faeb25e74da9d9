/*
 * Stand-in for JPush's Android client (served by no registry here): nothing is pushed; it keeps
 * what it was given so that a run can read it back.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static boolean started = false;
	public static String alias;
	public static Set<String> tags;
	public static int notificationsCleared = 0;

	public static void init(Context context) {
		started = true;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
		callback.gotResult(0, alias, tags);
	}

	/**
	 * Only counts calls here; JPush itself removes shown notifications.
	 */
	public static void clearAllNotifications(Context context) {
		notificationsCleared++;
	}
}
