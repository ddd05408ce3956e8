package com.valtaren.ad.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The ads of the last reply, each a map of its fields, and the app id they were asked for.
 */
public class ListData {

	public static String AppID;

	public static List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
}
