/*
 * Reads and writes string preferences in one private file. Token reads the "token" key, and the
 * tests store it with setPrefString.
 */
package com.torvedex.www.utils;

import android.content.Context;

/**
 * The app's preferences, all in one file.
 */
public class SPUtils {
	private static final String NAME = "torvedex";

	public static void setPrefString(Context context, String key, String value) {
		// apply writes to disk in the background, but a following getPrefString already sees the
		// new value.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).apply();
	}

	public static String getPrefString(Context context, String key, String defValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key,
				defValue);
	}
}
