package com.valtaren.ad.Icallback;

/**
 * Told by the ad screens when the user closes them.
 */
public interface IDispatcherCallback {

	void onClosed();
}
