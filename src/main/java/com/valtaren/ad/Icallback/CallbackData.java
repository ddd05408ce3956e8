package com.valtaren.ad.Icallback;

/**
 * The callback of the ad wall that is showing, taken from ActivityCallbackManager.
 */
public class CallbackData {

	public static IDispatcherCallback wallCallback;
}
