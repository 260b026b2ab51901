/*
 * Helps tests run against the local server and Robolectric's paused main looper: starting the
 * server, cutting it off for some steps, and polling a condition while the looper runs posted
 * callbacks.
 */
package com.torvedex.www;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * Test support: starts the local server, makes it unreachable for a while, and runs the main looper until the replies that a
 * screen waits for have come back.
 */
final class Wait {
	private Wait() {
	}

	static void server() {
		server.AppServer.ensureRunning();
	}

	/** Runs the steps with the server unreachable: every request goes to a closed port through a proxy setting. */
	static void withoutServer(Runnable steps) {
		int closed;
		// Port 0 gets a free port; the socket closes at once, so nothing listens there and
		// connections are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed));
		System.setProperty("http.nonProxyHosts", ""); // empty: not even 127.0.0.1 goes direct
		try {
			steps.run();
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
	}

	/**
	 * Runs due main-looper tasks, then tests the condition, sleeping 10 ms between passes while
	 * replies arrive on other threads; after 15 seconds it throws.
	 */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the server's replies");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
