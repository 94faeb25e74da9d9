/*
 * Stand-in for the game's native side (libcocos2dcpp, which exists only on a device), under
 * Robolectric: receives GameNotifyCenter.androidNotify and keeps what it received in order.
 */
package com.selsaria.gamenative;

import com.selsaria.GameEmpireUniverse.qh360.GameNotifyCenter;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(GameNotifyCenter.class)
public class ShadowGameNotifyCenter extends ShadowBroadcastReceiver {
	/** What the game received, as "code:value", in order. */
	public static final List<String> received = new ArrayList<String>();

	@Implementation
	protected static void androidNotify(String code, String value) {
		received.add(code + ":" + value);
		System.out.println("game received " + code + ":" + value);
	}
}
