/*
 * Stand-in for the 360 SDK's own activity (the SDK is served by no registry): a plain Activity that
 * the project's intents name; the stand-in Matrix answers them without showing it.
 */
package com.qihoopay.insdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
