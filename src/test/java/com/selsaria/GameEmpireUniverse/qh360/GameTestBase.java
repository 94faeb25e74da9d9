package com.selsaria.GameEmpireUniverse.qh360;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qihoopay.insdk.matrix.Matrix;
import com.selsaria.gamenative.ShadowGameNotifyCenter;
import com.selsaria.gameserver.GameServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the game's server stand-in for each test and clears what the stand-ins kept. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	private final GameServer server = new GameServer();

	@Before
	public void startServer() throws Exception {
		// Each test gets a fresh server, and the code under test is pointed at it.
		GameHttpCheck.serverUrl = server.start();
		// Matrix and the native shadow keep static state. Clearing it keeps one test's calls from
		// showing up in the next.
		Matrix.intents.clear();
		ShadowGameNotifyCenter.received.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** GameEmpireUniverse as StartActivity starts it for user id (no id: no extras). */
	static GameEmpireUniverse startGame(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameEmpireUniverse.class);
		if (id != null) {
			intent.putExtra("_QH360ID", id).putExtra("_QH360AccessToken", "token-" + id);
		}
		return Robolectric.buildActivity(GameEmpireUniverse.class, intent).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for work that other threads post to it. */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		idle();
		// Up to 250 rounds of 20 ms, about 5 s. It then returns without failing, and the caller's
		// assertions report the timeout.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			Thread.sleep(20);
			idle();
		}
	}
}
