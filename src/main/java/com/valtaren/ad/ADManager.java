/*
 * Starts the two ad screens for a host app. Both calls first set up the shared ImageLoader with
 * default settings from the application context. showADWall registers the callback with
 * ActivityCallbackManager and sends its id and the app id as intent extras to ADWallActivity.
 * showSingleAD passes the callback straight to SingleImageActivity.loadSingleWall.
 */
package com.valtaren.ad;

import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valtaren.ad.Icallback.ActivityCallbackManager;
import com.valtaren.ad.Icallback.IDispatcherCallback;
import com.valtaren.ad.ui.ADWallActivity;
import com.valtaren.ad.ui.SingleImageActivity;

/**
 * What a host app calls to show ads. The callback hears when the user closes them.
 */
public class ADManager {

	public static void showADWall(Context ctx, String appid, IDispatcherCallback callback) {
		initImageLoader(ctx);
		Intent intent = new Intent(ctx, ADWallActivity.class);
		// The intent carries only a numeric id; the activity takes the callback back out of the
		// manager by that id.
		intent.putExtra("callback_id", ActivityCallbackManager.addCallback(callback));
		intent.putExtra("appid", appid);
		ctx.startActivity(intent);
	}

	public static void showSingleAD(Context ctx, String appid, IDispatcherCallback callback) {
		initImageLoader(ctx);
		SingleImageActivity.loadSingleWall(ctx, appid, callback);
	}

	private static void initImageLoader(Context ctx) {
		// ImageLoader is a singleton, so checking first stops a second call from initializing it
		// again.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(ctx.getApplicationContext()));
		}
	}
}
