/*
 * Reads each server root from its system property on every call, so a change made while running
 * shows in the next result; an unset property gives the default.
 */
package com.torvedex.www;

/**
 * Settings of the app. The server roots are read from Java system properties, so a run can point
 * the app at any server; by default they name the local server on this machine.
 */
public class Constant {

	public static String GetWebRoot() {
		return System.getProperty("torvedex.root", "http://127.0.0.1:8866/");
	}

	public static String GetWebImageRoot() {
		return System.getProperty("torvedex.image.root", "http://127.0.0.1:8866/?mod=");
	}
}
