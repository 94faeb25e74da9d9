/*
 * Runs the login flow shown on the splash screen and then launches the game. onCreate initializes
 * the Matrix SDK, and its callback calls the static login(), which posts message 555 to MyHandler;
 * the handler then calls doSdkLogin to open the SDK's login container. mLoginCallback pulls an
 * authorization code out of the JSON result. onGotAuthorizationCode exchanges that code through
 * GameHttpCheck for token and user JSON, fills TokenInfo and QihooUserInfo, and starts
 * GameEmpireUniverse with them as extras, or shows a failure dialog. A static mActivity lets the
 * static login() and the handler reach the current instance, so they need onCreate to have run
 * first.
 */
package com.selsaria.GameEmpireUniverse.qh360;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selsaria.GameEmpireUniverse.qh360.base360.ProgressUtil;
import com.selsaria.GameEmpireUniverse.qh360.base360.QihooUserInfo;
import com.selsaria.GameEmpireUniverse.qh360.base360.QihooUserInfoTask;
import com.selsaria.GameEmpireUniverse.qh360.base360.TokenInfo;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 360登录页面：启动360 SDK，登录后用授权码向游戏服务器换取用户信息，再进入游戏
 */
public class StartActivity extends Activity {
	/**
	 * Holds the most recently created instance. onCreate sets it, and both the static login() and
	 * MyHandler dereference it.
	 */
	private static StartActivity mActivity = null;
	private QihooUserInfoTask mUserInfoTask;
	/**
	 * Filled by onGotAuthorizationCode or onGotUserInfo, and reset together with mTokenInfo by
	 * clearLoginResult before each server exchange.
	 */
	private QihooUserInfo mQihooUserInfo;
	private TokenInfo mTokenInfo;
	private ProgressDialog mProgress;
	protected static final String RESPONSE_TYPE_CODE = "code";
	/**
	 * Created during construction on the main thread, so the no-argument Handler constructor binds
	 * it to the main looper.
	 */
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		mActivity = this;

		// SDK启动完毕后开始登录
		if (null == savedInstanceState) {
			// Initializes only when there is no saved state, so a recreated activity does not run
			// the SDK startup and login a second time.
			Matrix.init(this, false, new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					Log.d("GameEmpireUniversTag", "matrix startup callback,result is " + data);
					// Goes through the handler rather than calling doSdkLogin directly, so the
					// login container is started from the main looper.
					login();
				}
			});
		}
	}

	/**
	 * Runs the SDK self-check and toasts its error_msg. optString yields an empty string when that
	 * key is missing, and unparsable data only prints a stack trace.
	 */
	protected void doSdkSelfCheck() {
		// 获取自检的intent
		Intent intent = getSelfCheckIntent();
		// 调用Matrix处理自检流程
		Matrix.execute(this, intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				// 只弹出toast提示自检
				Log.d("demo, self check result = ", data);
				try {
					// 解析返回查看自检结果
					JSONObject result = new JSONObject(data);
					Toast.makeText(mActivity, result.optString("error_msg"),
							Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private Intent getSelfCheckIntent() {
		Bundle bundle = new Bundle();
		// 设置功能号
		bundle.putInt("function_code", 12);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Shows a one-button dialog. Confirming it destroys the Matrix SDK state and finishes the
	 * activity, which ends this login flow.
	 */
	public void logout(String msg) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);
		alertBuilder.setMessage(msg).setTitle("星际帝国360版")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Matrix.destroy(mActivity);
						mActivity.finish();
					}
				});

		alertBuilder.show();
	}
	
	public static void  logout()
	{
		Log.d("GameEmpireUniversTag", "Logout");
	}

	/**
	 * Requires a prior onCreate, since it reaches the handler through the static mActivity.
	 * Message.obtain reuses a pooled message rather than allocating one.
	 */
	public static void  login()
	{
		Log.d("GameEmpireUniversTag", "Login");
		Message myMsg=Message.obtain();
		myMsg.what  = 555;
		mActivity.mHandler.sendMessage(myMsg);
	}
	protected void doSdkLogin(boolean isLandScape, boolean isBgTransparent) {
		Log.d("GameEmpireUniversTag", "doSdkLogin==================");
		Intent intent = getLoginIntent(isLandScape, isBgTransparent);
		Matrix.invokeActivity(this, intent, mLoginCallback);
	}

	/**
	 * A null or empty result ends in the failure dialog. Any other text is parsed, and a null code
	 * from the parse is still handed on to onGotAuthorizationCode.
	 */
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			// data为登录返回结果，errno为0代表登录成功
			Log.d("GameEmpireUniversTag", "mLoginCallback, data is " + data);
			if (data == null || data.equals("")) {
				mActivity.logout("360账号登录失败，无法进入游戏！");
			} else {
				String authorizationCode = parseAuthorizationCode(data);
				onGotAuthorizationCode(authorizationCode);
			}
		}
	};

	/**
	 * Returns data.code only when errno is 0; a missing key throws JSONException, which is caught
	 * and leaves null. Example: {"errno":0,"data":{"code":"abc"}} gives "abc", while {"errno":1}
	 * gives null.
	 */
	private String parseAuthorizationCode(String data) {
		String authorizationCode = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.getInt("errno");
				if (errCode == 0) {
					JSONObject content = json.getJSONObject("data");
					if (content != null) {
						authorizationCode = content.getString(RESPONSE_TYPE_CODE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("GameEmpireUniversTag", "parseAuthorizationCode=" + authorizationCode);
		return authorizationCode;
	}

	private Intent getLoginIntent(boolean isLandScape, boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		// Requests the "code" response type, so the result carries the same RESPONSE_TYPE_CODE key
		// that parseAuthorizationCode reads.
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 1);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Exchanges the code for account data, then decides between launching the game and showing the
	 * failure dialog.
	 */
	public void onGotAuthorizationCode(String authorizationCode) {
		Log.d("GameEmpireUniversTag", "获得了用户的Auth Code[" + authorizationCode
				+ "]");

		String jsonString = GameHttpCheck.sendLoginCheck("get_info", authorizationCode);
		Log.d("GameEmpireUniversTag", "onGotAuthorizationCode http response[" + jsonString + "]");

		// Clearing first keeps values from an earlier attempt out of this one. If the response is
		// "fail", empty or unparsable, both fields stay null and the flow reaches the failure
		// dialog below.
		clearLoginResult();
		Log.d("GameEmpireUniversTag", "clearLoginResult");
		if (!jsonString.equals("fail") && !TextUtils.isEmpty(jsonString)) {
			// 服务器返回了登录结果
			try {
				String token;
				JSONObject jsonObj;
				JSONObject dataJsonObj;
				Log.d("GameEmpireUniversTag", "JSONObject 1");
				Log.d("GameEmpireUniversTag", "jsonString[" + jsonString + "]");
				jsonObj = new JSONObject(jsonString);
	
				Log.d("GameEmpireUniversTag", "JSONObject 11");
				// The text form is used only by the log line further down; the same key is then
				// read as an object for the real fields.
				token = jsonObj.getString("token");
	
				dataJsonObj = jsonObj.getJSONObject("token");
				Log.d("GameEmpireUniversTag", "JSONObject 2");
	
				String accessToken = dataJsonObj.getString("access_token");
				Long expiresIn = dataJsonObj.getLong("expires_in");
				String scope = dataJsonObj.getString("scope");
				String refreshToken = dataJsonObj.getString("refresh_token");
				Log.d("GameEmpireUniversTag", "JSONObject 3");
	
				mTokenInfo = new TokenInfo();
				mTokenInfo.setAccessToken(accessToken);
				mTokenInfo.setExpiresIn(expiresIn);
				mTokenInfo.setScope(scope);
				mTokenInfo.setRefreshToken(refreshToken);
	
				Log.d("GameEmpireUniversTag", "JSONObject 4");
	
				Log.d("GameEmpireUniversTag", "tokenstring---" + !TextUtils.isEmpty(token));
				Log.d("GameEmpireUniversTag", "mTokenInfo-getAccessToken--"
						+ !TextUtils.isEmpty(mTokenInfo.getAccessToken()));
				Log.d("GameEmpireUniversTag", "mTokenInfo--getRefreshToken-"
						+ !TextUtils.isEmpty(mTokenInfo.getRefreshToken()));
				Log.d("GameEmpireUniversTag", "mTokenInfo-getExpiresIn--"
						+ mTokenInfo.getExpiresIn());
				Log.d("GameEmpireUniversTag", "JSONObject 5");
	
				String user = jsonObj.getString("user");
				dataJsonObj = jsonObj.getJSONObject("user");
				String id = dataJsonObj.getString("id");
				String name = dataJsonObj.getString("name");
				String avatar = dataJsonObj.getString("avatar");
				
				Log.d("GameEmpireUniversTag", "JSONObject 6");
	
				mQihooUserInfo = new QihooUserInfo();
				// An empty id is replaced with "FF", so the launch check below still passes. For
				// example, id "" becomes "FF", the extras are set and the game starts.
				if (id != null && !id.equals("")) {
					mQihooUserInfo.setId(id);
				}
				else
				{
					mQihooUserInfo.setId("FF");
				}
				mQihooUserInfo.setName(name);
				mQihooUserInfo.setAvatar(avatar);
				Log.d("GameEmpireUniversTag", "JSONObject 10");
	
				Log.d("GameEmpireUniversTag", "--登录成功---user---" + user);
				Log.d("GameEmpireUniversTag", "--登录成功---mQihooUserInfo---"
						+ mQihooUserInfo.toJsonString());
				if (mQihooUserInfo == null) {
					mQihooUserInfo = new QihooUserInfo();
					mQihooUserInfo.setId("FF");
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			Log.d("GameEmpireUniversTag", "onGotUserInfo---登录失败---mTokenInfo---"
					+ mTokenInfo);
		}
		Log.d("GameEmpireUniversTag", "Game Start");
		Intent intent = new Intent(mActivity, GameEmpireUniverse.class);
		// Within this method, mQihooUserInfo is assigned only after mTokenInfo, so a non-null user
		// info here implies that the token getters below have an object to read.
		if (mQihooUserInfo != null && mQihooUserInfo.getId() != null && !mQihooUserInfo.getId().equals("")){
			intent.putExtra("_QH360ID", mQihooUserInfo.getId());
			intent.putExtra("_QH360Name", mQihooUserInfo.getName());
			intent.putExtra("_QH360Avator", mQihooUserInfo.getAvatar());
			intent.putExtra("_QH360AccessToken", mTokenInfo.getAccessToken());
			intent.putExtra("_QH360RefreshToken", mTokenInfo.getRefreshToken());
			intent.putExtra("_QH360ExpiresIn", mTokenInfo.getExpiresIn());
			mActivity.startActivity(intent);
			// Finishing removes this screen from the back stack, so pressing back in the game does
			// not return to the login screen.
			mActivity.finish();
		}
		else
		{
			mActivity.logout("登录失败，无法进入游戏");
		}
	}

	/**
	 * 获取token信息后回调接口
	 * 
	 * @param tokenInfo
	 */
	public void onGotTokenInfo(TokenInfo tokenInfo) {
		// Without a usable access token, the method only dismisses the progress dialog and stops.
		// Otherwise it stores the token and hands the access token and the SDK app key to a new
		// QihooUserInfoTask.
		if (tokenInfo == null || TextUtils.isEmpty(tokenInfo.getAccessToken())) {
			ProgressUtil.dismiss(mProgress);
			return;
		}

		mTokenInfo = tokenInfo;

		mUserInfoTask = QihooUserInfoTask.newInstance();
	
		Log.d("GameEmpireUniversTag", "onGotTokenInfo--------------");
		mUserInfoTask.doRequest(this, tokenInfo.getAccessToken(),
				Matrix.getAppKey(this), mActivity);
		
	}

	/**
	 * 获取用户信息后回调
	 * 
	 * @param userInfo
	 */
	public void onGotUserInfo(QihooUserInfo userInfo) {
		// The progress dialog is dismissed on both outcomes. On success the game starts without
		// the account extras that onGotAuthorizationCode attaches; on failure the activity stays
		// open after a toast.
		ProgressUtil.dismiss(mProgress);
		if (userInfo != null && userInfo.isValid()) {
			mQihooUserInfo = userInfo;

			Toast.makeText(this, "登录成功", Toast.LENGTH_LONG).show();
			Log.d("GameEmpireUniversTag", "onGotUserInfo---登录成功---mTokenInfo---"
					+ (mTokenInfo != null));
			Log.d("GameEmpireUniversTag", "onGotUserInfo---登录成功---mQihooUserInfo---"
					+ mQihooUserInfo.toJsonString());
			startActivity(new Intent(getApplication(), GameEmpireUniverse.class));
			finish();
		} else {
			Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
			Log.d("GameEmpireUniversTag", "onGotUserInfo---登录失败---mfo.toJsonString()");
		}
	}

	private void clearLoginResult() {
		mTokenInfo = null;
		mQihooUserInfo = null;
	}
	
	/**
	 * The weak reference only gates handling once the activity is gone; the actual work goes
	 * through the static mActivity. A what of 999 shows the failure dialog, 555 starts the SDK
	 * login, and other values are ignored.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<Activity> myActivity;

		public MyHandler(Activity activity) {
			myActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (myActivity.get() != null)
			{
				if (msg.what == 999)
				{
					mActivity.logout("登录失败，无法进入游戏");
				}
				else if (msg.what == 555)
				{
					Log.d("GameEmpireUniversTag", "Game Start");
					mActivity.doSdkLogin(false, true);
				}
			}
		}
	};
}
