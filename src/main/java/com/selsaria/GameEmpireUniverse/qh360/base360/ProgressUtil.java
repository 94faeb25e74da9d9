/*
 * Dismisses a progress dialog only when it exists and is showing.
 */
package com.selsaria.GameEmpireUniverse.qh360.base360;

import android.app.ProgressDialog;

public class ProgressUtil {

	public static void dismiss(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
