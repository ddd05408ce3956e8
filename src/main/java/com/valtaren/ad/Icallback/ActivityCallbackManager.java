package com.valtaren.ad.Icallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the hosts' callbacks by id, so that an activity started with that id in its intent can
 * take its callback out. Ids start at 1, because a missing extra reads as 0.
 */
public class ActivityCallbackManager {

	private static final Map<Long, IDispatcherCallback> callbacks = new HashMap<Long, IDispatcherCallback>();
	private static long lastId;

	public static synchronized long addCallback(IDispatcherCallback callback) {
		callbacks.put(++lastId, callback);
		return lastId;
	}

	public static synchronized boolean isCallbackExist(long id) {
		return callbacks.containsKey(id);
	}

	public static synchronized IDispatcherCallback removeCallback(long id) {
		return callbacks.remove(id);
	}
}
