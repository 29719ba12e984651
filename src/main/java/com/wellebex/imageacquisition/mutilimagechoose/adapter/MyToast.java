/*
 * Shares one Toast, so each message replaces the one showing instead of queuing.
 */
package com.wellebex.imageacquisition.mutilimagechoose.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyToast {
	/**
	 * Created with the first caller's context and reused afterwards.
	 */
	private static Toast toast;

	public static void showTextToast(Context context, String message) {
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	public static void showCenterTextToast(Context context, String message) {
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		// Gravity stays centred for later showTextToast calls, as the Toast is reused.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
