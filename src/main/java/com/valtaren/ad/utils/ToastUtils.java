package com.valtaren.ad.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * Shows a toast of the text at once, for the given duration.
	 */
	public static void showToast(String text, Context ctx, int duration) {
		Toast.makeText(ctx, text, duration).show();
	}
}
