/*
 * Reads the stored "token" preference. Callers send the result as it is, even when nothing is
 * stored.
 */
package com.torvedex.www.utils;

import android.content.Context;

/**
 * The signed-in user's token; "" means nobody is signed in.
 */
public class Token {
	public static String getToken(Context context) {
		return SPUtils.getPrefString(context, "token", "");
	}
}
