/*
 * Hosts the Cocos2d-x game as an Android activity and connects it to the Matrix SDK for account
 * switching, payment, real-name registration, anti-addiction queries and quitting. It also drives
 * local and remote notifications through GameNotifyCenter. Public static methods called by the
 * game pack their arguments into a Bundle and post a Message with a numeric code to the handler of
 * the instance held in mActivity. MyHandler then acts on that code on the main thread. SDK
 * callbacks parse JSON replies and report status strings back through
 * GameNotifyCenter.androidNotify under the same codes. Login state lives in static QH360 fields:
 * onCreate seeds them from Intent extras and an account switch replaces them, with "FF" marking no
 * user.
 */
package com.selsaria.GameEmpireUniverse.qh360;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.selsaria.hoholive.InputViewActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields, including mActivity, the login fields and the flags, are shared by every
 * instance, and each onCreate overwrites them with the newest activity's values.
 */
public class GameEmpireUniverse extends Cocos2dxActivity {
    protected static final String RESPONSE_TYPE_CODE = "code";
    public static boolean ui_horizontal = false; // true:h, false:v
	public static final int SDK_DATA_REQ = 1000;
	// 定义公司名
	public static final String company = "云端示例工作室";
	// 定义产品名
	public static final String gamename = "星际帝国";
    public String version = "4"; 
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Matrix.destroy runs after super.onDestroy, so the SDK is torn down last. mActivity is
		// let go unless a newer instance has already taken it.
		Matrix.destroy(this);
		if (mActivity == this) {
			mActivity = null;
		}
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        
        // Must be assigned before doSdkSettings, which passes mActivity to Matrix.execute, and
        // before any static entry point posts to its handler.
        mActivity = this;
        isRunning = true;
        
        GameNotifyCenter.initJPushSDK(this);
        
        // The launching activity hands over login data as Intent extras; a missing string extra
        // yields null, and a missing _QH360ExpiresIn yields 0.
        QH360userID = getIntent().getStringExtra("_QH360ID");
        QH360Name = getIntent().getStringExtra("_QH360Name");
        QH360Avator = getIntent().getStringExtra("_QH360Avator");
        QH360AccessToken = getIntent().getStringExtra("_QH360AccessToken");
        QH360RefreshToken = getIntent().getStringExtra("_QH360RefreshToken");
        QH360ExpiresIn = getIntent().getLongExtra("_QH360ExpiresIn",0);
        
        Log.d("GameEmpireUniversTag", "GameMainActivity Start");
        // An absent or empty ID becomes "FF", the value that isLoggedIn and getAndroidGameID treat
        // as no user.
        if (QH360userID == null || QH360userID.equals(""))
        {
       	 	Log.d("GameEmpireUniversTag", "GameUserID Fix");
        	QH360userID="FF";
        }
        
        // Runs the settings request in portrait (false); the callback does nothing, so no result
        // reaches the game.
        mActivity.doSdkSettings(false);
    }
    
    /**
     * Uses Matrix.execute rather than Matrix.invokeActivity, which the interactive flows below
     * use.
     */
    protected void doSdkSettings(boolean isLandScape) {
		Intent intent = getSettingIntent(isLandScape);
		Matrix.execute(mActivity, intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
			}
		});
	}
    
    /**
     * The request shape used by every get*Intent helper is a ContainerActivity intent whose extras
     * carry screen_orientation and a function_code, here 20.
     */
    private Intent getSettingIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 20);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
    }
    
    static {
        // Loads the native game library when the class is first loaded, before any activity method
        // runs.
        System.loadLibrary("cocos2dcpp");
    }

    /*
     * 输入框返回的结果
     */
    private boolean isInputFinish=false;
    /**
     * Set together with isInputFinish in onActivityResult to the last text InputViewActivity
     * returned.
     */
    private String inputValue="";
    
    /**
     * The payInfo accessors stage a single purchase: handler case 888 fills them all and
     * getPayIntent then reads them into the SDK bundle, so each purchase overwrites the previous
     * one's values.
     */
    public String getPayInfoaccessToken() {
		return payInfoaccessToken;
	}

	public void setPayInfoaccessToken(String payInfoaccessToken) {
		this.payInfoaccessToken = payInfoaccessToken;
	}

	public String getPayInfoqihooUserId() {
		return payInfoqihooUserId;
	}

	public void setPayInfoqihooUserId(String payInfoqihooUserId) {
		this.payInfoqihooUserId = payInfoqihooUserId;
	}

	public String getPayInfomoneyAmount() {
		return payInfomoneyAmount;
	}

	public void setPayInfomoneyAmount(String payInfomoneyAmount) {
		this.payInfomoneyAmount = payInfomoneyAmount;
	}

	public String getPayInfoexchangeRate() {
		return payInfoexchangeRate;
	}

	public void setPayInfoexchangeRate(String payInfoexchangeRate) {
		this.payInfoexchangeRate = payInfoexchangeRate;
	}

	public String getPayInfoproductName() {
		return payInfoproductName;
	}

	public void setPayInfoproductName(String payInfoproductName) {
		this.payInfoproductName = payInfoproductName;
	}

	public String getPayInfoproductId() {
		return payInfoproductId;
	}

	public void setPayInfoproductId(String payInfoproductId) {
		this.payInfoproductId = payInfoproductId;
	}

	public String getPayInfonotifyUri() {
		return payInfonotifyUri;
	}

	public void setPayInfonotifyUri(String payInfonotifyUri) {
		this.payInfonotifyUri = payInfonotifyUri;
	}

	public String getPayInfoappName() {
		return payInfoappName;
	}

	public void setPayInfoappName(String payInfoappName) {
		this.payInfoappName = payInfoappName;
	}

	public String getPayInfoappUserName() {
		return payInfoappUserName;
	}

	public void setPayInfoappUserName(String payInfoappUserName) {
		this.payInfoappUserName = payInfoappUserName;
	}

	public String getPayInfoappUserId() {
		return payInfoappUserId;
	}

	public void setPayInfoappUserId(String payInfoappUserId) {
		this.payInfoappUserId = payInfoappUserId;
	}

	public String getPayInfoappExt1() {
		return payInfoappExt1;
	}

	public void setPayInfoappExt1(String payInfoappExt1) {
		this.payInfoappExt1 = payInfoappExt1;
	}

	public String getPayInfoappExt2() {
		return payInfoappExt2;
	}

	public void setPayInfoappExt2(String payInfoappExt2) {
		this.payInfoappExt2 = payInfoappExt2;
	}

	public String getPayInfoappOrderId() {
		return payInfoappOrderId;
	}

	public void setPayInfoappOrderId(String payInfoappOrderId) {
		this.payInfoappOrderId = payInfoappOrderId;
	}

	private int goodPayStatus=0;
	/**
	 * Built at field initialisation with this activity; every static sender posts to
	 * mActivity.mHandler, meaning the handler of the most recently created instance.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Set in onCreate and cleared in onDestroy, and every static entry point dereferences it.
	 * Calling any of them before onCreate or after onDestroy throws a NullPointerException.
	 */
	static GameEmpireUniverse mActivity = null;
	/**
	 * Set true in onResume and false in onPause.
	 */
	public static boolean isForeground = false;
	public static boolean isRunning = false;
	
	/**
	 * Static so that static bridge methods and worker threads can read them without an instance;
	 * they are written by onCreate, onGotAuthorizationCode, clearLoginResult and the setters.
	 */
	static public String QH360userID = "";
	static public String QH360Name = "";
	static public String QH360Avator = "";
	static public String QH360AccessToken = "";
	static public String QH360RefreshToken = "";
	/**
	 * Holds expires_in from the token reply, or 0 when unknown or cleared.
	 */
	static public Long QH360ExpiresIn = 0L;
	private String payInfoaccessToken;
	private String payInfoqihooUserId;
	private String payInfomoneyAmount;
	private String payInfoexchangeRate;
	private String payInfoproductName;
	private String payInfoproductId;
	private String payInfonotifyUri;
	private String payInfoappName;
	private String payInfoappUserName;
	private String payInfoappUserId;
	private String payInfoappExt1;
	private String payInfoappExt2;
	private String payInfoappOrderId;
	
	/*
	 * 处理游戏发来的请求，如实名注册、支付、推送等
	 */
    static class MyHandler extends Handler {
	    /**
	     * Holds the activity weakly so a queued message does not keep it alive; once it is
	     * collected, messages are dropped.
	     */
	    private final WeakReference<Activity> myActivity;
	    public MyHandler(Activity activity) {
	        myActivity = new WeakReference<Activity>(activity);
	    }
		 
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
	        // Codes match the what values the static bridge methods post: 999 quit, 555 account
	        // switch, 1010 open URL, 99902/99903/99904 notifications, 888 pay, 1030 real-name,
	        // 1050 anti-addiction, 990001 text input.
	        if (myActivity.get() != null) {
	        	// Go to quit activity.
	        	if(msg.what == 999) {
	        		GameEmpireUniverse.mActivity.doSdkQuit(false);
	        	}
	        	else if(msg.what==555)
	        	{
	        		Log.d("GameEmpireUniversTag", "GameUse getSwitchAccountIntent");
	        		GameEmpireUniverse.mActivity.doSdkSwitchAccount(false,true);	        		
	        	}
	        	else if(msg.what==1010)
	        	{// 下载新版本
	        		String DownloadURL;
	        		bundle=msg.getData();
	        		DownloadURL=bundle.getString("_DownloadURL");
	        		// Lets the system choose an app to view the given URL.
	        		Uri uri = Uri.parse(DownloadURL);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					GameEmpireUniverse.mActivity.startActivity(it);
	        	}
	        	else if(msg.what==99902)
	        	{// 增加本地推送
	        		String UserInfoValue;
	        		bundle=msg.getData();
	        		UserInfoValue=bundle.getString("_UserInfo");
					// split takes a regex, so the pipe is escaped; for example "Hi|Come back|3|60"
					// gives title Hi, content Come back, index 3 and delay 60. Any other field
					// count is ignored, and a non-numeric index or delay throws
					// NumberFormatException from Integer.valueOf.
					String[] sArray=UserInfoValue.split("\\|"); 
					if(sArray.length==4)
					{// Title|Content|Index|DelayTime
						String msgTitle=sArray[0];
						String msgInfo=sArray[1];
						String msgIndex=sArray[2];
						String msgDelay=sArray[3];
						// The delay is passed before the index here, the reverse of their order in
						// the string.
						GameNotifyCenter.addLocalNotify(GameEmpireUniverse.mActivity, GameEmpireUniverse.class, "alarm", msgTitle, msgInfo, 
								Integer.valueOf(msgDelay), Integer.valueOf(msgIndex));
					}
	        	}
	        	else if(msg.what==99903)
	        	{// 销毁本地推送
	        		String UserInfoValue;
	        		bundle=msg.getData();
	        		UserInfoValue=bundle.getString("_UserInfo");
	        		// The whole string, unsplit, names the notification to cancel.
	        		GameNotifyCenter.delLocalNotifyAlarm(GameEmpireUniverse.mActivity, GameEmpireUniverse.class,
	        				"alarm", UserInfoValue);
	        	}
	        	else if(msg.what==99904)
	        	{// 设置标签和别名
	        		String UserInfoValue;
	        		bundle=msg.getData();
	        		UserInfoValue=bundle.getString("_UserInfo");
					// Expects exactly "tags|alias", as in "vip|p42"; split drops trailing empty
					// fields, so "vip|" yields one element and lands in the logging branch without
					// setting anything.
					String[] sArray=UserInfoValue.split("\\|"); 
					if(sArray.length==2)
					{
						String setTags=sArray[0];
						String setAlias=sArray[1];
						GameNotifyCenter.setRemoteNotifyTagsAndAlias(GameEmpireUniverse.mActivity, setTags, setAlias);
					}
					else
					{
						for(int i=0; i<sArray.length; i++)
						{
							Log.d("GameEmpireUniversTag", "ArrayValue[" + i +  "]" + ":" + sArray[i]);
						}
						Log.d("GameEmpireUniversTag", "设置Tag和Alias参数错误:[" + UserInfoValue + "]" + ", len:" + sArray.length);
					}
	        	}
	            else if(msg.what==888)
				{
					Log.d("GameIAB", "360 Buy Item");
					
					String orderID="";
					String productPrice="";
					String productID="";
					String productName="";
					String PlayerID="";
					String PlayerNickname="";
					
					orderID=msg.getData().getString("_orderID");
					productPrice=msg.getData().getString("_productPrice");
					productID=msg.getData().getString("_productID");
					productName=msg.getData().getString("_productName");
					PlayerID=msg.getData().getString("_playerID");
					PlayerNickname=msg.getData().getString("_playerNickname");
					
					// 赋值
					GameEmpireUniverse.mActivity.setPayInfoaccessToken(getQH360AccessToken());	
					// Token and user ID are taken from the static login state when the message is
					// handled, not when buyProduct ran; the rate is fixed at "1" and both ext
					// fields are empty.
					GameEmpireUniverse.mActivity.setPayInfoqihooUserId(getQH360userID());
					GameEmpireUniverse.mActivity.setPayInfomoneyAmount(productPrice);
					GameEmpireUniverse.mActivity.setPayInfoexchangeRate("1");
					GameEmpireUniverse.mActivity.setPayInfoproductName(productName);
					GameEmpireUniverse.mActivity.setPayInfoproductId(productID);
					GameEmpireUniverse.mActivity.setPayInfonotifyUri("http://pay.gamestudio.example/qihoo/pay_callback");
					GameEmpireUniverse.mActivity.setPayInfoappName(gamename+"360版");
					GameEmpireUniverse.mActivity.setPayInfoappUserName(PlayerNickname);
					GameEmpireUniverse.mActivity.setPayInfoappUserId(PlayerID);
					GameEmpireUniverse.mActivity.setPayInfoappExt1("");
					GameEmpireUniverse.mActivity.setPayInfoappExt2("");
					GameEmpireUniverse.mActivity.setPayInfoappOrderId(orderID);
					
					// The token appears in logs only as *** when present.
					Log.d("GameEmpireUniversTag", "getAccessToken:"+ (TextUtils.isEmpty(GameEmpireUniverse.mActivity.getPayInfoaccessToken()) ? "" : "***"));	
					Log.d("GameEmpireUniversTag", "getQihooUserId:"+ GameEmpireUniverse.mActivity.getPayInfoqihooUserId());
					Log.d("GameEmpireUniversTag", "getMoneyAmount:"+ GameEmpireUniverse.mActivity.getPayInfomoneyAmount());
					Log.d("GameEmpireUniversTag", "getExchangeRate:"+ GameEmpireUniverse.mActivity.getPayInfoexchangeRate());
					Log.d("GameEmpireUniversTag", "getProductName:"+ GameEmpireUniverse.mActivity.getPayInfoproductName());
					Log.d("GameEmpireUniversTag", "getProductId:"+ GameEmpireUniverse.mActivity.getPayInfoproductId());
					Log.d("GameEmpireUniversTag", "getProductId:"+ GameEmpireUniverse.mActivity.getPayInfonotifyUri());
					Log.d("GameEmpireUniversTag", "getAppName:"+ GameEmpireUniverse.mActivity.getPayInfoappName());
					Log.d("GameEmpireUniversTag", "getAppUserName:"+ GameEmpireUniverse.mActivity.getPayInfoappUserName());
					Log.d("GameEmpireUniversTag", "getAppUserId:"+ GameEmpireUniverse.mActivity.getPayInfoappUserId());
					Log.d("GameEmpireUniversTag", "getAppExt1:"+ GameEmpireUniverse.mActivity.getPayInfoappExt1());
					Log.d("GameEmpireUniversTag", "getAppExt2:"+ GameEmpireUniverse.mActivity.getPayInfoappExt2());
					Log.d("GameEmpireUniversTag", "getAppOrderId:"+ GameEmpireUniverse.mActivity.getPayInfoappOrderId());
					
					// The pay call starts on a new thread; its outcome arrives through
					// mPayCallback, which doSdkPay registers.
					new Thread(){				
		                  @Override  				
		                  public void run() {		                	  				
		                	  GameEmpireUniverse.mActivity.doSdkPay(false,true,true);
					  }				
	              }.start();
				}
				else if(msg.what==1030)
				{// 进行真名注册
					// Registration needs a logged-in user; otherwise a toast asks the player to
					// log in, and the game receives no 1030 reply.
					if(isLoggedIn())
					{
						new Thread(){				
			                  @Override  				
			                  public void run() {		                	  				
			                	  GameEmpireUniverse.mActivity.doSdkRealNameRegister(false, true, getQH360userID());
			                	  Log.d("GameEmpireUniversTag", "mActivity.doSdkRealNameRegister in new Thread liuning ");
						  }				
		              }.start();
					}
					else
					{
						Toast.makeText(GameEmpireUniverse.mActivity, "请先登录", Toast.LENGTH_LONG).show();
					}
				}
				else if(msg.what==1050)
				{// 进行防沉迷检测
					// Same login gate as 1030; on success the query runs with the current static
					// ID and token.
					if(isLoggedIn())
					{
						Log.d("GameEmpireUniversTag", "ID=" + getQH360userID() + " AT=" + (TextUtils.isEmpty(getQH360AccessToken()) ? "" : "***"));
						
						new Thread(){				
			                  @Override  				
			                  public void run() {		                	  				
			                	  GameEmpireUniverse.mActivity.doSdkAntiAddictionQuery(getQH360userID(), getQH360AccessToken());
						  }				
		              	}.start();
					}
					else
					{
						Toast.makeText(GameEmpireUniverse.mActivity, "请先登录", Toast.LENGTH_LONG).show();
					}
				}
				else if(msg.what==990001)
				{
					String editValue;
					bundle=msg.getData();
					editValue=bundle.getString("_InputEditValue");
					String inputType;
					inputType=bundle.getString("_InputType");
					// Both branches start InputViewActivity with request code 999 and differ only
					// in passing editValue or a literal empty string; the entered text returns
					// through onActivityResult.
					if(!editValue.equals(""))
					{
						Intent intent = new Intent(mActivity, InputViewActivity.class);
						intent.putExtra("_GameInputValue", editValue );
        		   	    intent.putExtra("_GameInputType", inputType );
						GameEmpireUniverse.mActivity.startActivityForResult(intent, 999);
					}
					else
					{
						Intent intent = new Intent(mActivity, InputViewActivity.class);
						intent.putExtra("_GameInputValue", "" );
        		   	    intent.putExtra("_GameInputType", inputType );
						GameEmpireUniverse.mActivity.startActivityForResult(intent, 999);	
					}
				}
	        }
		}
    }
    
    public int getGoodPayStatus() {
		return goodPayStatus;
	}

	public void setGoodPayStatus(int goodPayStatus) {
		this.goodPayStatus = goodPayStatus;
	}
	
	/**
	 * Posts through mActivity's handler rather than this instance's, so the message reaches the
	 * current activity; md may be null for codes that carry no data.
	 */
	public void sendHandelMsg(int flag,Bundle md) 
    {
    	 Message myMsg = Message.obtain();
    	 myMsg.what = flag;
    	 if(md!=null)
    	 {// 携带数据
    		 myMsg.setData(md);
    	 }
         mActivity.mHandler.sendMessage(myMsg);
    }
    
    /**
     * Reports 1030 with status "00" whatever the SDK returns; data is only logged.
     */
    private IDispatcherCallback mRealNameRegisterCallback = new IDispatcherCallback(){
		@Override
		public void onFinished(String data) {
			Log.d("GameEmpireUniversTag", "mRealNameRegisterCallback, data is " + data);	
			GameNotifyCenter.androidNotify(String.valueOf(1030), "00");
		}
    };
    
	/**
	 * 切换账号
	 */
	private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			Log.d("GameEmpireUniversTag", "mAccountSwitchCallback, data is " + data);
			
			// parseAuthorizationCode yields null on any failure, and onGotAuthorizationCode then
			// runs the login check and replaces the static login fields.
			String authorizationCode = parseAuthorizationCode(data);
			onGotAuthorizationCode(authorizationCode);
		}
	};
	
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		
		@Override
		public void onFinished(String data) {
			Log.d("GameEmpireUniversTag", "mPayCallback, data is " + data);
			
			// "B1" means error_code was one of 0, 1, -1 or -2, not that the payment succeeded; any
			// other code, a missing key or malformed JSON leaves this false and reports "B0".
			boolean isCallbackParseOk = false;
			try {
				JSONObject json = new JSONObject(data);
				int errorCode = json.getInt("error_code");
				
				switch (errorCode) {
				case 0:
					Log.d("GameEmpireUniversTag", "0 支付成功 ");
					isCallbackParseOk = true;
					break;
				case 1:
					Log.d("GameEmpireUniversTag", "0 支付失败");
					isCallbackParseOk = true;
					break;
				case -1:
					Log.d("GameEmpireUniversTag", "-1 支付取消 ");
					isCallbackParseOk = true;
					break;
				case -2:
					Log.d("GameEmpireUniversTag", "-2 支付进行中 ");
					isCallbackParseOk = true;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("GameEmpireUniversTag", "支付完成，等待响应");
			
			if(isCallbackParseOk == false)
			{
				// 支付回调解析失败
				GameNotifyCenter.androidNotify(String.valueOf(888), "B0");
			}
			else
			{
				// 支付回调解析成功
				GameNotifyCenter.androidNotify(String.valueOf(888), "B1");
			}
		}
    };
    
    /**
     * Adds function_code 2 and the transparency flag on top of the bundle from getPayIntent, then
     * opens the SDK activity with mPayCallback.
     */
    protected void doSdkPay(boolean isLandScape,boolean isFixed, boolean isBgTransparent) {
		
		Intent intent = getPayIntent(isLandScape,isFixed);
		intent.putExtra("function_code", 2);
		intent.putExtra("login_bg_transparent", isBgTransparent);
		Log.d("GameEmpireUniversTag", "mPayCallback ACCESS_TOKEN=:" + (TextUtils.isEmpty(intent.getStringExtra("access_token")) ? "" : "***"));
		Log.d("GameEmpireUniversTag", "mPayCallback QIHOO_USER_ID=:" + intent.getStringExtra("qihoo_user_id"));
		Matrix.invokeActivity(this, intent, mPayCallback);
	}
    
	/**
	 * Reads the staged payInfo fields, so the handler's 888 case must have filled them first or
	 * the extras are null.
	 */
	protected Intent getPayIntent(boolean isLandScape,boolean isFixed) {
			
			Bundle bundle = new Bundle();

			bundle.putBoolean("screen_orientation", isLandScape);

			bundle.putString("access_token", getPayInfoaccessToken());
			bundle.putString("qihoo_user_id", getPayInfoqihooUserId());

			bundle.putString("amount", getPayInfomoneyAmount());
			bundle.putString("rate", getPayInfoexchangeRate());
			bundle.putString("product_name", getPayInfoproductName());
			bundle.putString("product_id", getPayInfoproductId());
			bundle.putString("notify_uri", getPayInfonotifyUri());
			bundle.putString("app_name", getPayInfoappName());
			bundle.putString("app_user_name", getPayInfoappUserName());
			bundle.putString("app_user_id", getPayInfoappUserId());
			bundle.putString("app_ext_1", getPayInfoappExt1());
			bundle.putString("app_ext_2", getPayInfoappExt2());
			bundle.putString("app_order_id", getPayInfoappOrderId());

			Intent intent = new Intent(this, ContainerActivity.class);
			intent.putExtras(bundle);
			return intent;
	}
    
	/**
	 * Opens the SDK quit screen with function_code 9; mQuitCallback decides whether the activity
	 * finishes.
	 */
	protected void doSdkQuit(boolean isLandScape) {
		Intent intent = getQuitIntent(isLandScape);
		Matrix.invokeActivity(this, intent, mQuitCallback);
	}
	/**
	 * 退出
	 */
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			Log.d("GameEmpireUniversTag", "mQuitCallback, data is " + data);
			
			try {
				JSONObject json = new JSONObject(data);
				// which defaults to -1 when absent, so a reply without it also finishes the
				// activity; only 0 keeps the game running.
				int which = json.optInt("which", -1);
				switch (which) {
				case 0:
					break;
				default:
					// 除0以外的选择都退出游戏
					mActivity.finish();
					break;
				}
			} catch (JSONException e) {
				// Malformed JSON is only printed, and the game keeps running.
				e.printStackTrace();
			}
		}
	};
	
	private Intent getQuitIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 9);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Requests an authorization code (response_type "code") with function_code 14; this is also
	 * the path login() takes.
	 */
	protected void doSdkSwitchAccount(boolean isLandScape,
			boolean isBgTransparent) {
		Intent intent = getSwitchAccountIntent(isLandScape, isBgTransparent);
		Matrix.invokeActivity(this, intent, mAccountSwitchCallback);
	}
	
	private Intent getSwitchAccountIntent(boolean isLandScape,
			boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 14);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Reads content.ret[0].status when error_code is 0. Status 0 opens the real-name dialog, while
	 * 1 and 2 show a toast and report 1050 with "01" or "02". A nonzero error_code reports "99",
	 * and empty data or a JSON error sends no 1050 reply at all.
	 */
	protected void doSdkAntiAddictionQuery(String qihooUserId,
			String accessToken) {
		Intent intent = getAntiAddictionIntent(qihooUserId, accessToken);
		Matrix.execute(this, intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				Log.d("GameEmpireUniversTag", "demo,anti-addiction query result = " + data);
								
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject json = new JSONObject(data);
						int errCode = json.getInt("error_code");
						if (0 == errCode) {// 成功
							JSONObject contentObj = json.getJSONObject("content");
							JSONArray arr = contentObj.getJSONArray("ret");
							Log.d("GameEmpireUniversTag", "ret data = " + arr);
							int status = arr.getJSONObject(0).getInt("status");
							
							Log.d("GameEmpireUniversTag", "status = " + status);
							
							// The dialog itself reports 1040 rather than 1050 for this case.
							if (status == 0) {// 未实名，执行实名注册接口
								dialogRegisterRealNameShow("您需要进行实名制注册！");
							} else if (status == 1) {
								Toast.makeText(mActivity, getString(R.string.anti_addiction_query_result_1), Toast.LENGTH_LONG).show();
								GameNotifyCenter.androidNotify(String.valueOf(1050), "01");
							} else if (status == 2) {
								Toast.makeText(mActivity, getString(R.string.anti_addiction_query_result_2), Toast.LENGTH_LONG).show();
								GameNotifyCenter.androidNotify(String.valueOf(1050), "02");
							}
						} else {// 失败
							Toast.makeText(mActivity, json.getString("error_msg"), Toast.LENGTH_SHORT).show();
							GameNotifyCenter.androidNotify(String.valueOf(1050), "99");
						}
					} catch (JSONException e) {
						Toast.makeText(mActivity, getString(R.string.anti_addiction_query_exception), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}			
			}
		});
	}
	
	private Intent getAntiAddictionIntent(String qihooUserId,
			String accessToken) {
		Bundle bundle = new Bundle();
		bundle.putString("access_token", accessToken);
		bundle.putString("qihoo_user_id", qihooUserId);
		bundle.putInt("function_code", 11);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Uses function_code 10; qihooUserId is the static QH360userID read when the worker thread
	 * runs.
	 */
	protected void doSdkRealNameRegister(boolean isLandScape,
			boolean isBgTransparent, String qihooUserId) {
		Intent intent = getRealNameRegisterIntent(isLandScape, isBgTransparent, qihooUserId);
		Matrix.invokeActivity(this, intent, mRealNameRegisterCallback);
	}

	private Intent getRealNameRegisterIntent(boolean isLandScape,
			boolean isBgTransparent, String qihooUserId) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("qihoo_user_id", qihooUserId);
		bundle.putInt("function_code", 10);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests a 5/6/5 RGB surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("GameEmpireUniversTag", "GameResume");
        
        isForeground = true;
        
        // Clears pending local and remote notifications each time the game returns to the
        // foreground.
        GameNotifyCenter.removeAllLocalNotify(this, NOTIFICATION_SERVICE);
        GameNotifyCenter.removeAllRemoteNotify(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("GameEmpireUniversTag", "GamePause");
        
        isForeground = false;
    }
    
    /**
     * Confirm calls realNameRegister, which posts 1030 and either registers or shows the log-in
     * toast, while Cancel reports 1030 "00" directly. The game therefore gets 1030 on both
     * buttons, except when Confirm meets a logged-out player.
     */
    private void dialogRegisterRealNameShow(String message) {

		new AlertDialog.Builder(this).setMessage(message)
				.setTitle("星际帝国360版")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("GameEmpireUniversTag", "dialogRegisterRealNameShow");
						realNameRegister(""); // 实名注册
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						GameNotifyCenter.androidNotify(String.valueOf(1030), "00");
					}
				}).show();
		
		// Sent as soon as the dialog is shown, before either button is pressed.
		GameNotifyCenter.androidNotify(String.valueOf(1040), "00");
	}
    
    /*
     * 和登录有关的操作
     * */
    private String parseAuthorizationCode(String data) {
		// Returns data.code only when errno is 0, so {"errno":0,"data":{"code":"abc"}} gives
		// "abc"; empty input, a nonzero errno or bad JSON gives null.
		String authorizationCode = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.getInt("errno");
				if (0 == errCode) {// 成功
					JSONObject content = json.getJSONObject("data");
					if (content != null) {
						authorizationCode = content.getString("code");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Log.d("GameEmpireUniversTag", "parseAuthorizationCode=" + authorizationCode);
		return authorizationCode;
	}

	public void onGotAuthorizationCode(String authorizationCode) {
		Log.d("GameEmpireUniversTag", "获得了用户的Auth Code["+authorizationCode+"]");
		// The login check runs synchronously on the calling thread; a reply of "fail" or an empty
		// reply counts as failure.
		String jsonString = GameHttpCheck.sendLoginCheck("get_info", authorizationCode);
		Log.d("GameEmpireUniversTag", "http response received");
		// Login state is cleared before parsing, so a failed check leaves the player logged out. A
		// JSONException midway keeps only the fields assigned before it.
		mActivity.clearLoginResult();
		
		if (!(jsonString.equals("fail")) && !(TextUtils.isEmpty(jsonString))) {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				JSONObject dataJsonObj = jsonObj.getJSONObject("token");
				QH360AccessToken = dataJsonObj.getString("access_token");
				QH360ExpiresIn = dataJsonObj.getLong("expires_in");
				QH360RefreshToken = dataJsonObj.getString("refresh_token");
				
				// user is read twice: once as a string for the log and once as an object for its
				// fields.
				String user = jsonObj.getString("user");
				dataJsonObj = jsonObj.getJSONObject("user");
				QH360userID = dataJsonObj.getString("id");
				QH360Name = dataJsonObj.getString("name");
				QH360Avator = dataJsonObj.getString("avatar");
				
				Log.d("GameEmpireUniversTag", "--登录成功---user---" + user);
				if (QH360userID == null || (QH360userID.equals("")))
				{
					QH360userID = "FF";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
	
	/**
	 * Resets every static login field to the logged-out values; logout and onGotAuthorizationCode
	 * both rely on it.
	 */
	public void clearLoginResult()
	{
		QH360userID = "FF";
		QH360Name = "";
		QH360Avator = "";
		QH360AccessToken = "";
		QH360RefreshToken = "";
		QH360ExpiresIn = 0L;
	}
	
	/**
	 * Login goes through the account-switch flow (code 555) rather than a separate login request.
	 */
	public static void login()
	{
		Log.d("GameEmpireUniversTag", "Login");
		Message myMsg = Message.obtain();
    	myMsg.what = 555;
        mActivity.mHandler.sendMessage(myMsg);
	}
	
	/**
	 * userInfo is only logged; true means the message was queued, not that registration happened.
	 */
	public static boolean realNameRegister(String userInfo)
	{// 进行实名注册
		Log.d("GameEmpireUniversTag", "appMsgHandle_RealNameRegister : " + userInfo);
		Message myMsg = Message.obtain();
		myMsg.what = 1030;
		mActivity.mHandler.sendMessage(myMsg);
		return true;
	}
	
	public static void anti_addiction_query()
	{// 防沉迷测试
		Log.d("GameEmpireUniversTag", "appMsgHandle_anti_addiction_query");
		Message myMsg = Message.obtain();
		myMsg.what = 1050;
		mActivity.mHandler.sendMessage(myMsg);
	}
	
	/** After clearLoginResult the token is "" and the ID "FF": that is logged out. */
	static boolean isLoggedIn()
	{
		return !TextUtils.isEmpty(getQH360AccessToken()) && getQH360userID()!=null && !getQH360userID().equals("FF");
	}
	
	public static void logout()
	{
		mActivity.clearLoginResult();
	}
	
	/**
	 * Posts 999; the SDK quit screen, not this call, decides whether the activity finishes.
	 */
	public static void gameExit()
	{
		mActivity.sendHandelMsg(999, null);
	}
	
	/*
	 * 辅助功能函数通用
	 * */
	public static String getAndroidMAC()
	{
		// Returns "FF" when no activity is set; otherwise returns whatever WifiInfo.getMacAddress
		// reports.
		String macAddress;
		
		if(mActivity!=null)
		{
			WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macAddress = info.getMacAddress();
		} 
		else 
		{
			macAddress="FF";	
		}
		return macAddress;
	}
	
	public static String getAndroidGameID()
	{
		String gameID;
		
		if(mActivity!=null)
		{
			// Example: user ID "12345" gives "90000612345", while "FF" stays "FF".
			if(QH360userID.equals("FF"))
			{
				gameID = "FF";
			} 
			else
			{
				gameID = "900006" + getQH360userID();
			}	
		} 
		else 
		{
			gameID="FF";	
		}
		return gameID;
	}
	
	/**
	 * Returns "OK" at once; the typed text comes back later through onActivityResult and code
	 * 990001.
	 */
	public static String showInput(String editValue,String inputType)
	{
		Log.d("GameEmpireUniversTag", "edit value:" + editValue + ", type:" + inputType);	
		Bundle bundle=new Bundle();
    	 // 扩展参数
    	bundle.putString("_InputEditValue", editValue);
    	bundle.putString("_InputType", inputType);
		
    	Message myMsg = Message.obtain();
    	myMsg.what = 990001;
    	myMsg.setData(bundle);
        mActivity.mHandler.sendMessage(myMsg);
        
        return "OK";
	}
	
	public static String getQH360userID() {
		return QH360userID;
	}

	public static void setQH360userID(String qH360userID) {
		QH360userID = qH360userID;
	}

	public static String getQH360Name() {
		return QH360Name;
	}

	public static void setQH360Name(String qH360Name) {
		QH360Name = qH360Name;
	}

	public static String getQH360Avator() {
		return QH360Avator;
	}

	public static void setQH360Avator(String qH360Avator) {
		QH360Avator = qH360Avator;
	}

	public static String getQH360AccessToken() {
		return QH360AccessToken;
	}

	public static void setQH360AccessToken(String qH360AccessToken) {
		QH360AccessToken = qH360AccessToken;
	}

	public static String getQH360RefreshToken() {
		return QH360RefreshToken;
	}

	public static void setQH360RefreshToken(String qH360RefreshToken) {
		QH360RefreshToken = qH360RefreshToken;
	}

	public static Long getQH360ExpiresIn() {
		return QH360ExpiresIn;
	}

	public static void setQH360ExpiresIn(Long qH360ExpiresIn) {
		QH360ExpiresIn = qH360ExpiresIn;
	}
	
	/**
	 * 检测网络
	 */
	public static boolean getNetState() {
		// Any exception, including one from an unset mActivity, yields false, as does having no
		// active network.
		try {
			ConnectivityManager connectivity = (ConnectivityManager) mActivity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
				if (networkinfo != null) {
					return networkinfo.isAvailable();
				}
			}
		} catch (Exception ignored) {

		}
		return false;
	}
	
	/* 
	 * 下载新版本操作
	 * */
	public static boolean download(String DownloadURL) {
		// Posts 1010 so that the view intent starts on the handler's thread; true only means
		// queued.
		Log.d("GameEmpireUniversTag", "download: " + DownloadURL);
		
        Bundle bundle=new Bundle();
        bundle.putString("_DownloadURL", DownloadURL);
        mActivity.sendHandelMsg(1010, bundle);
		return true;
	}
	
	/* 
	 * 本地推送相关操作
	 * */
	public static String addLocalMsg(String msg)
	{
		// The "Title|Content|Index|DelayTime" format is checked only when the message is handled,
		// so "OK" does not mean the notification was accepted.
		Log.d("GameEmpireUniversTag", "Add Local Notify: " + msg);
		
        Bundle bundle=new Bundle();
        bundle.putString("_UserInfo", msg);
        mActivity.sendHandelMsg(99902, bundle);
        
		return "OK";
	}
	
	/**
	 * The index string is passed unchanged to the handler's 99903 case.
	 */
	public static String delLocalMsg(String idx)
	{
		Log.d("GameEmpireUniversTag", "Del Local Notify Idx: " + idx);
		
        Bundle bundle=new Bundle();
        bundle.putString("_UserInfo", idx);
        mActivity.sendHandelMsg(99903, bundle);
        
		return "OK";
	}
	
	/**
	 * Expects "tags|alias"; a malformed value is only logged by the handler.
	 */
	public static String setTagAndAlias(String TagAndAlias)
	{
		Log.d("GameEmpireUniversTag", "TagAndAlias: " + TagAndAlias);
		
        Bundle bundle=new Bundle();
        bundle.putString("_UserInfo", TagAndAlias);
        mActivity.sendHandelMsg(99904, bundle);
        
		return "OK";
	}
	
	/*
	 *	发起购买，交由Handler处理
	 * */
	public static boolean buyProduct(String orderID,String productPrice,
			String productID,String productName,
			String ServerName,
			String PlayerID,String PlayerNickname)
	{
        // Only packs the arguments and posts 888; the outcome is reported later as 888 "B0" or
        // "B1" from mPayCallback.
        Bundle bundle=new Bundle();
        bundle.putString("_orderID", orderID);
        bundle.putString("_productPrice", productPrice);
        bundle.putString("_productID", productID);
        bundle.putString("_productName", productName);
        bundle.putString("_ServerName", ServerName);
        bundle.putString("_playerID", PlayerID);
        bundle.putString("_playerNickname", PlayerNickname);
        
        Log.d("GameEmpireUniversTag", "orderID:"+orderID);
		
    	Message myMsg = Message.obtain();
    	myMsg.what = 888;
    	myMsg.setData(bundle);
        mActivity.mHandler.sendMessage(myMsg);
        
    	return true;
	}
    
    /*
     * 输入接口相关操作
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned Intent, whatever its requestCode or resultCode, is taken as input text; an
        // activity that returns no Intent sends nothing back to the game.
        if(data != null) {
        	String result = data.getExtras().getString("_GameInputValue");
            Log.d("GameEmpireUniversTag", "Test : " + "["+resultCode+"]" + result);
            this.isInputFinish = true;
            this.inputValue = result;
            // Hands the text to the game under code 990001, matching the code of the showInput
            // request.
            InputViewActivity.androidNotify(String.valueOf(990001), inputValue);
        }
    }
}
