package com.valtaren.ad.http;

import android.content.Context;

import com.loopj.android.http.RequestParams;

/**
 * The ad server's addresses. They default to the stand-in in stubs/ on this machine; a host
 * points them at its own server.
 */
public class UrlParams {

	/** True when the embedding app's own resources are used in place of this SDK's. */
	public static final boolean isLocationResource = false;

	public static String s_ListUrl = "http://localhost:8080/list";
	public static String s_SingleUrl = "http://localhost:8080/single";
	public static String s_ClickUrl = "http://localhost:8080/click";

	public static RequestParams listP(Context ctx, String appid) {
		RequestParams params = new RequestParams();
		params.put("appid", appid);
		return params;
	}
}
