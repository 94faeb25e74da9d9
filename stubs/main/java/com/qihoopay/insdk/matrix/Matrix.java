/*
 * Stand-in for the 360 SDK's Matrix (the SDK is served by no registry): no 360 account, pay or
 * real-name service is behind it. It answers each call by the intent's function_code, on the main
 * thread, as the SDK's own activity does. Pay is answered unpaid; only a test's or an example's
 * own call to setAnswer gives another answer, for the next call with that function code.
 */
package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Matrix {
	/** Every intent handed to execute or invokeActivity, in order. */
	public static final List<Intent> intents = new CopyOnWriteArrayList<Intent>();
	public static boolean initialized = false;
	private static final Map<Integer, String> answers = new HashMap<Integer, String>();
	private static int account = 1;
	private static boolean realNameRegistered = false;

	public static synchronized void setAnswer(int functionCode, String answer) {
		answers.put(functionCode, answer);
	}

	public static void init(Activity activity, boolean isLandScape, IDispatcherCallback callback) {
		initialized = true;
		post(callback, "{\"error_code\":0}");
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		invokeActivity(context, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		// Answers without showing any screen or contacting 360, unlike the SDK, which opens its
		// own activity.
		intents.add(intent);
		post(callback, answer(intent.getIntExtra("function_code", 0)));
	}

	private static synchronized String answer(int functionCode) {
		if (answers.containsKey(functionCode)) {
			return answers.remove(functionCode);
		}
		switch (functionCode) {
		case 14: // switch account: the next account signs in
			account++;
		case 1:
			return "{\"errno\":0,\"data\":{\"code\":\"auth_code_" + account + "\"}}";
		case 2:
			return "{\"error_code\":1,\"error_msg\":\"未支付\"}";
		case 9:
			return "{\"which\":2}";
		case 10:
			realNameRegistered = true;
			return "{\"error_code\":0}";
		case 11:
			return "{\"error_code\":0,\"content\":{\"ret\":[{\"status\":" + (realNameRegistered ? 2 : 0) + "}]}}";
		case 12:
			return initialized ? "{\"error_code\":0,\"error_msg\":\"自检通过\"}"
					: "{\"error_code\":1,\"error_msg\":\"SDK未初始化\"}";
		default:
			return "{\"error_code\":0}";
		}
	}

	public static void destroy(Context context) {
		initialized = false;
	}

	/** The stand-in registers an app under its package name. */
	public static String getAppKey(Context context) {
		return context.getPackageName();
	}

	private static void post(final IDispatcherCallback callback, final String data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFinished(data);
			}
		});
	}
}
