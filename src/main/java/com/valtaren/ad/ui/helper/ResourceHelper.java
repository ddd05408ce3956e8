package com.valtaren.ad.ui.helper;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so that the SDK needs no R of its own.
 */
public class ResourceHelper {

	public static int getLayout(Context ctx, String name) {
		return getIdentifier(ctx, name, "layout");
	}

	public static int getId(Context ctx, String name) {
		return getIdentifier(ctx, name, "id");
	}

	public static int getString(Context ctx, String name) {
		return getIdentifier(ctx, name, "string");
	}

	public static int getDrawable(Context ctx, String name) {
		return getIdentifier(ctx, name, "drawable");
	}

	private static int getIdentifier(Context ctx, String name, String type) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}
}
