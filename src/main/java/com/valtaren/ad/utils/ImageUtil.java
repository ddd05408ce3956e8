package com.valtaren.ad.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ImageUtil {

	/**
	 * Opens the url in whatever app views it, such as the browser.
	 */
	public static void goBrowser(Context ctx, String url) {
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
