package com.selsaria.GameEmpireUniverse.qh360;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selsaria.gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start under Robolectric: the game's server stand-in answers, StartActivity signs
 * in through the 360 SDK stand-in and GameEmpireUniverse starts with the signed-in user.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		// Log output goes to stdout so that the run's Log.d lines can be seen.
		ShadowLog.stream = System.out;
		GameServer server = new GameServer();
		GameHttpCheck.serverUrl = server.start();

		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent game = shadowOf(start).getNextStartedActivity();
		// Robolectric only records the started intent, so the game is built from it by hand.
		Robolectric.buildActivity(GameEmpireUniverse.class, game).setup();
		System.out.println("signed in, game id: " + GameEmpireUniverse.getAndroidGameID());
		server.stop();
	}
}
