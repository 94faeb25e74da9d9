/*
 * Runs the input page the way GameEmpireUniverse.showInput starts it. It takes the intent started
 * for a result, builds InputViewActivity from that intent and passes the result back to the game
 * by hand.
 */
package com.selsaria.GameEmpireUniverse.qh360;

import static com.selsaria.gamenative.ShadowGameNotifyCenter.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.widget.EditText;

import com.selsaria.hoholive.InputViewActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Text input: from showInput to the game's answer. */
public class InputViewActivityTest extends GameTestBase {

	private static InputViewActivity showInput(GameEmpireUniverse game, String value, String type) {
		GameEmpireUniverse.showInput(value, type);
		idle();
		// showInput must start the page for a result, and its intent carries the value and type
		// extras.
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		return Robolectric.buildActivity(InputViewActivity.class, request.intent).setup().get();
	}

	@Test
	public void confirmedTextReachesTheGame() {
		GameEmpireUniverse game = startGame("123");
		InputViewActivity input = showInput(game, "hello", "text");
		EditText edit = input.findViewById(R.id.input_edit);
		assertEquals("hello", edit.getText().toString());

		edit.setText("world");
		input.findViewById(R.id.input_ok).performClick();
		assertTrue(input.isFinishing());
		// Robolectric does not deliver the result by itself, so the result code and data are
		// handed to the game, which must report 990001:world.
		shadowOf(game).receiveResult(input.getIntent(), shadowOf(input).getResultCode(),
				shadowOf(input).getResultIntent());
		assertEquals(Arrays.asList("990001:world"), received);
	}

	@Test
	public void theFieldTakesTheGamesInputType() {
		GameEmpireUniverse game = startGame("123");
		EditText password = showInput(game, "", "password").findViewById(R.id.input_edit);
		assertEquals("", password.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

		// A second showInput on the same game starts a new request, which is read as the next
		// started activity.
		EditText number = showInput(game, "7", "number").findViewById(R.id.input_edit);
		assertEquals(InputType.TYPE_CLASS_NUMBER, number.getInputType());
	}
}
