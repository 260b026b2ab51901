/*
 * Info logging shortcuts: one form uses the app's fixed tag, the other the caller's own tag.
 */
package com.torvedex.www.utils;

import android.util.Log;

public class L {
	private static final String TAG = "torvedex";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
