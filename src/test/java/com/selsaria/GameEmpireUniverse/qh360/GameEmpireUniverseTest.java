/*
 * Drives each static entry point of GameEmpireUniverse against Matrix and the test server. Each
 * test then checks the intents Matrix recorded, the static login fields and the codes in
 * ShadowGameNotifyCenter.received. Answers arrive through main-looper posts, so the tests idle, or
 * idle until received fills, before they assert.
 */
package com.selsaria.GameEmpireUniverse.qh360;

import static com.selsaria.gamenative.ShadowGameNotifyCenter.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;

import com.qihoopay.insdk.matrix.Matrix;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The game's calls into the 360 SDK and the device, each from its entry point. */
public class GameEmpireUniverseTest extends GameTestBase {

	private static Intent lastSdkIntent() {
		return Matrix.intents.get(Matrix.intents.size() - 1);
	}

	@Test
	public void startsWithTheSignInsUser() {
		// startGame passes _QH360ID and an access token of token-<id>, so id 123 gives token-123.
		GameEmpireUniverse game = startGame("123");

		assertEquals("123", GameEmpireUniverse.QH360userID);
		assertEquals("token-123", GameEmpireUniverse.QH360AccessToken);
		assertEquals(20, lastSdkIntent().getIntExtra("function_code", 0));
		assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);

		// Without extras, the user id must be "FF", the same value that logout leaves.
		startGame(null);
		assertEquals("FF", GameEmpireUniverse.QH360userID);
	}

	@Test
	public void payHandsTheOrderToTheSdkAndAnswersTheGame() throws Exception {
		startGame("123");
		GameEmpireUniverse.buyProduct("order-1", "6", "gold", "金币", "s1", "p9", "星空");
		// The pay answer is posted to the main looper, so the test waits for the game's report
		// before reading the recorded intent.
		idleUntil(() -> !received.isEmpty());

		Intent pay = lastSdkIntent();
		assertEquals(2, pay.getIntExtra("function_code", 0));
		assertEquals("token-123", pay.getStringExtra("access_token"));
		assertEquals("123", pay.getStringExtra("qihoo_user_id"));
		assertEquals("6", pay.getStringExtra("amount"));
		assertEquals("gold", pay.getStringExtra("product_id"));
		assertEquals("order-1", pay.getStringExtra("app_order_id"));
		assertEquals("p9", pay.getStringExtra("app_user_id"));
		// Unless an answer is set, Matrix answers code 2 with error_code 1, and the game must then
		// report 888:B1.
		assertEquals(Arrays.asList("888:B1"), received);

		// setAnswer holds only for the next call with that code. Text that is not JSON must
		// produce 888:B0.
		Matrix.setAnswer(2, "not json");
		GameEmpireUniverse.buyProduct("order-2", "6", "gold", "金币", "s1", "p9", "星空");
		idleUntil(() -> received.size() == 2);
		assertEquals("888:B0", received.get(1));
	}

	@Test
	public void realNameRegistrationAnswersTheGame() throws Exception {
		startGame("123");
		// Matrix answers code 10 with error_code 0 and marks the user registered, so a later code
		// 11 query reports status 2.
		GameEmpireUniverse.realNameRegister("");
		idleUntil(() -> !received.isEmpty());

		assertEquals(10, lastSdkIntent().getIntExtra("function_code", 0));
		assertEquals("123", lastSdkIntent().getStringExtra("qihoo_user_id"));
		assertEquals(Arrays.asList("1030:00"), received);
	}

	@Test
	public void antiAddictionQueryOfAnUnregisteredUserAsksForRegistration() throws Exception {
		startGame("123");
		// Status 0 in the first ret entry must bring up the registration dialog as well as the
		// report.
		Matrix.setAnswer(11, "{\"error_code\":0,\"content\":{\"ret\":[{\"status\":0}]}}");
		GameEmpireUniverse.anti_addiction_query();
		idleUntil(() -> !received.isEmpty());

		assertEquals("token-123", lastSdkIntent().getStringExtra("access_token"));
		assertEquals("您需要进行实名制注册！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(Arrays.asList("1040:00"), received);
	}

	@Test
	public void antiAddictionQueryReportsTheAgeOrTheError() throws Exception {
		GameEmpireUniverse game = startGame("123");
		// Each row holds the Matrix answer, the expected report and the expected toast. A non-zero
		// error_code must toast its error_msg.
		String[][] cases = {
				{ "{\"error_code\":0,\"content\":{\"ret\":[{\"status\":1}]}}", "1050:01",
						game.getString(R.string.anti_addiction_query_result_1) },
				{ "{\"error_code\":0,\"content\":{\"ret\":[{\"status\":2}]}}", "1050:02",
						game.getString(R.string.anti_addiction_query_result_2) },
				{ "{\"error_code\":5,\"error_msg\":\"令牌过期\"}", "1050:99", "令牌过期" },
		};
		for (String[] c : cases) {
			// received is cleared for each row, so idleUntil waits for this row's report and not
			// an earlier one.
			received.clear();
			Matrix.setAnswer(11, c[0]);
			GameEmpireUniverse.anti_addiction_query();
			idleUntil(() -> !received.isEmpty());
			assertEquals(Arrays.asList(c[1]), received);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void switchAccountReplacesTheLoginStateWithTheServersUser() throws Exception {
		startGame("123");
		// Matrix answers code 14 by moving to the next account's auth code, so the signed-in user
		// must differ from 123.
		GameEmpireUniverse.login();
		idle();

		assertEquals(14, lastSdkIntent().getIntExtra("function_code", 0));
		// The expected user is read back from the server with the new token, so the test does not
		// depend on how the server names users.
		JSONObject user = new JSONObject(GameHttpCheck.sendRequest("get_user", "access_token",
				GameEmpireUniverse.QH360AccessToken));
		assertEquals(user.getString("id"), GameEmpireUniverse.QH360userID);
		assertEquals(user.getString("name"), GameEmpireUniverse.QH360Name);
		assertNotEquals("123", GameEmpireUniverse.QH360userID);
	}

	@Test
	public void logoutClearsTheLoginState() {
		startGame("123");
		// The game id must contain the user id and must become "FF" after logout.
		assertEquals("900006123", GameEmpireUniverse.getAndroidGameID());
		GameEmpireUniverse.logout();

		assertEquals("FF", GameEmpireUniverse.QH360userID);
		assertEquals("FF", GameEmpireUniverse.getAndroidGameID());
	}

	@Test
	public void exitFinishesTheGameUnlessTheUserStays() {
		GameEmpireUniverse game = startGame("123");
		// An exit answer of which 0 keeps the game open. The default answer, which 2, finishes it.
		Matrix.setAnswer(9, "{\"which\":0}");
		GameEmpireUniverse.gameExit();
		idle();
		assertEquals(9, lastSdkIntent().getIntExtra("function_code", 0));
		assertFalse(game.isFinishing());

		GameEmpireUniverse.gameExit();
		idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void downloadOpensTheUrl() {
		GameEmpireUniverse game = startGame("123");
		GameEmpireUniverse.download("http://gamestudio.example/game.apk");
		idle();

		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://gamestudio.example/game.apk", view.getDataString());
	}

	@Test
	public void deviceHelpersAnswerFromTheDevice() {
		GameEmpireUniverse game = startGame("123");
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		// The MAC address and the network state come from shadowed system services, so the helpers
		// are checked against values the test sets.
		shadowOf(wifiInfo).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

		assertEquals("aa:bb:cc:dd:ee:ff", GameEmpireUniverse.getAndroidMAC());
		assertTrue(GameEmpireUniverse.getNetState());
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(GameEmpireUniverse.getNetState());
	}
}
