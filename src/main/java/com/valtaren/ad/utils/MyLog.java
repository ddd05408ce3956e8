/*
 * Writes info and error lines to the Android log, each as a message, a value and the caller's line
 * number.
 */
package com.valtaren.ad.utils;

import android.util.Log;

public class MyLog {

	public static void LogI(String tag, String msg, String value, int line) {
		Log.i(tag, msg + value + " (line " + line + ")");
	}

	public static void LogE(String tag, String msg, String value, int line) {
		Log.e(tag, msg + value + " (line " + line + ")");
	}

	/**
	 * The line of the code that calls this.
	 */
	public static int getLineNumber() {
		// Index 0 of the stack trace is this method, so index 1 is its caller.
		return new Throwable().getStackTrace()[1].getLineNumber();
	}
}
