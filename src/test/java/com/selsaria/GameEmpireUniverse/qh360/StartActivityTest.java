/*
 * Checks StartActivity's sign-in. Matrix supplies an auth code, the server turns it into a token
 * and a user, and the game starts with those as extras. Every failure must show a dialog or a
 * toast and start nothing.
 */
package com.selsaria.GameEmpireUniverse.qh360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.qihoopay.insdk.matrix.Matrix;
import com.selsaria.GameEmpireUniverse.qh360.base360.TokenInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartActivityTest extends GameTestBase {

	@Test
	public void signsInAndStartsTheGameWithTheServersUser() throws Exception {
		// setup runs the full lifecycle, which must initialise Matrix and call function code 1.
		// idle then delivers the posted answers.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		idle();

		assertEquals(1, Matrix.intents.get(0).getIntExtra("function_code", 0));
		Intent game = shadowOf(start).getNextStartedActivity();
		assertEquals(GameEmpireUniverse.class.getName(), game.getComponent().getClassName());
		// The expected user is fetched from the server with the token the game received, then
		// compared with the game's id and name extras.
		JSONObject user = new JSONObject(GameHttpCheck.sendRequest("get_user", "access_token",
				game.getStringExtra("_QH360AccessToken")));
		assertEquals(user.getString("id"), game.getStringExtra("_QH360ID"));
		assertEquals(user.getString("name"), game.getStringExtra("_QH360Name"));
		assertEquals(3600L, game.getLongExtra("_QH360ExpiresIn", 0));
		assertTrue(start.isFinishing());
	}

	@Test
	public void failedSignInEndsInTheDialogThatDestroysMatrix() {
		String[][] cases = {
				{ "", "360账号登录失败，无法进入游戏！" }, // empty SDK answer
				{ "{\"errno\":0,\"data\":{\"code\":\"\"}}", "登录失败，无法进入游戏" }, // the server's "fail"
		};
		for (String[] c : cases) {
			// In both rows Matrix stays initialised until the dialog's positive button is pressed.
			// That press must destroy it and finish the activity without starting the game.
			Matrix.setAnswer(1, c[0]);
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			idle();
			assertTrue(Matrix.initialized);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(c[1], shadowOf(dialog).getMessage().toString());

			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertFalse(Matrix.initialized);
			assertTrue(start.isFinishing());
			assertNull(shadowOf(start).getNextStartedActivity());
		}
	}

	@Test
	public void signsInFromAToken() throws Exception {
		final StartActivity start = Robolectric.buildActivity(StartActivity.class).create(new Bundle()).get();
		// A real access token is obtained by exchanging auth_code_9 under get_info, then handed in
		// as if the token request had returned it.
		start.onGotTokenInfo(token(new JSONObject(GameHttpCheck.sendLoginCheck("get_info", "auth_code_9"))
				.getJSONObject("token").getString("access_token")));
		// The user lookup runs on a background thread, so the test idles until the activity
		// finishes.
		idleUntil(start::isFinishing);

		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(GameEmpireUniverse.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noTokenOrAnUnknownOneStartsNothing() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).create(new Bundle()).get();
		// A null token and a token the server never issued must both end in the login failure
		// toast, without starting the game.
		start.onGotTokenInfo(null);
		start.onGotTokenInfo(token("not-given-out"));
		idleUntil(() -> ShadowToast.shownToastCount() > 0);

		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void selfCheckToastsTheSdksMessage() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).create(new Bundle()).get();
		// Code 12 is answered with a non-zero error_code, and its error_msg must appear as a
		// toast.
		Matrix.setAnswer(12, "{\"error_code\":3,\"error_msg\":\"网络不可用\"}");
		start.doSdkSelfCheck();
		idle();

		assertEquals(12, Matrix.intents.get(0).getIntExtra("function_code", 0));
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
	}

	private static TokenInfo token(String accessToken) {
		TokenInfo tokenInfo = new TokenInfo();
		tokenInfo.setAccessToken(accessToken);
		return tokenInfo;
	}
}
