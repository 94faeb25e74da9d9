/*
 * Stand-in for the game's native side (libcocos2dcpp), under Robolectric: receives
 * InputViewActivity.androidNotify into the same record as ShadowGameNotifyCenter.
 */
package com.selsaria.gamenative;

import com.selsaria.hoholive.InputViewActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(InputViewActivity.class)
public class ShadowInputViewActivity extends ShadowActivity {

	@Implementation
	protected static void androidNotify(String code, String value) {
		ShadowGameNotifyCenter.androidNotify(code, value);
	}
}
