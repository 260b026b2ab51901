/*
 * Integer division drops the milliseconds, e.g. 12345678 ms gives "12345".
 */
package com.torvedex.www.utils;

/**
 * Now, in Unix seconds, as text (the server's times are in the same unit).
 */
public class SystemTime {
	public static String getTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
