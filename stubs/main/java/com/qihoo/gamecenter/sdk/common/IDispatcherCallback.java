/*
 * Stand-in for the 360 SDK's callback type (the SDK is served by no registry): the answer of a
 * Matrix call, as JSON text.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
