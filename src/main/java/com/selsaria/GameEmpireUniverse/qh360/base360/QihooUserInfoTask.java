/*
 * Fetches the user for an access token off the main thread and hands the parsed result, which may
 * be null, to StartActivity on the main thread.
 */
package com.selsaria.GameEmpireUniverse.qh360.base360;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selsaria.GameEmpireUniverse.qh360.GameHttpCheck;
import com.selsaria.GameEmpireUniverse.qh360.StartActivity;

/*
 * 用access token向游戏服务器查询用户信息，结果在主线程交给StartActivity
 */
public class QihooUserInfoTask {

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	public void doRequest(Context context, final String accessToken, final String appKey,
			final StartActivity listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// The blocking request runs on a new thread. A failed request returns "fail",
				// which parses to null, so onGotUserInfo must accept null.
				String jsonString = GameHttpCheck.sendRequest("get_user", "access_token", accessToken,
						"app_key", appKey);
				final QihooUserInfo userInfo = QihooUserInfo.parseJson(jsonString);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGotUserInfo(userInfo);
					}
				});
			}
		}.start();
	}
}
