/*
 * Sends the SDK's GET requests through one shared AsyncHttpClient, whose handler receives the
 * reply asynchronously.
 */
package com.valtaren.ad.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.ad.data.ListData;

public class QhttpClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	/**
	 * Reports a click on the ad at this position of ListData.dataList, by its id.
	 */
	public static void sendCilickData(Context ctx, String appid, int position) {
		RequestParams params = UrlParams.listP(ctx, appid);
		// position indexes the shared list, so it must still hold the ads on screen. For example,
		// position 1 sends the id of the second ad, which the tests expect to be 2.
		params.put("id", ListData.dataList.get(position).get("id"));
		get(UrlParams.s_ClickUrl, params, new JsonHttpResponseHandler());
	}
}
