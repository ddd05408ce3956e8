package com.valtaren.ad.ui.helper;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogHelper {

	/**
	 * A progress dialog with this message, not yet shown.
	 */
	public static ProgressDialog showProgressDialog(Context ctx, String text) {
		ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setMessage(text);
		return dialog;
	}
}
