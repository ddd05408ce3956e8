/*
 * Copies the ad list of a server reply into the shared ListData.dataList, turning each JSON object
 * into a map from its field names to their string values.
 */
package com.valtaren.ad.http;

import com.valtaren.ad.data.ListData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {

	/**
	 * Adds each object of the reply's "data" array to ListData.dataList, in order.
	 */
	public static void SaveJSONArray(JSONObject response) throws JSONException {
		JSONArray data = response.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			for (Iterator<String> keys = item.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, item.getString(key));
			}
			// This appends without clearing, so ads from earlier calls stay ahead of these unless
			// the caller empties the list first.
			ListData.dataList.add(map);
		}
	}
}
