/*
 * Produces the sign value that every request posted by the screens carries.
 */
package com.torvedex.www.utils;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Request signature: each part is a param's name followed by its value. The parts are sorted,
 * joined and followed by the key that the server shares, then hashed with MD5.
 */
public class Sign {
	public static final String KEY = "torvedex-local-key";

	public static String getSign(String... parts) {
		String[] sorted = parts.clone();
		// Sorts a copy, so the caller's array is left alone. The result does not depend on part
		// order: ("tokenabc", "keyworddress") joins as "keyworddresstokenabc".
		Arrays.sort(sorted);
		StringBuilder sb = new StringBuilder();
		for (String part : sorted) {
			sb.append(part);
		}
		sb.append(KEY);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, keeping leading zeros, so the result
				// is always 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Checked exceptions from getInstance and getBytes are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
