package com.bradenia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradenia.stub.CourtServer;

import java.util.function.BooleanSupplier;

/** Waiting for what the app does on its own threads (the version check, the download). */
public final class Waits {
	/** UpdateManagerTest's data: the service offers version 2 and serves apkfile/essfgk.apk. */
	public static final String NEW_VERSION = "src/test/data/UpdateManagerTest";

	private Waits() {
	}

	/** Runs the main looper until cond holds, then once more (for what was posted before); fails after 10 s. */
	public static void until(String what, BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			boolean met = cond.getAsBoolean();
			shadowOf(Looper.getMainLooper()).idle();
			if (met) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for a version check started on another thread: the service got case/getVersion.html
	 * and no thread is still in UpdateManager.checkVersion; then runs what it posted.
	 */
	public static void versionChecked(CourtServer server) throws InterruptedException {
		until("the version check", () -> server.lastFields("case/getVersion.html") != null && !checking());
	}

	private static boolean checking() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals("com.bradenia.util.UpdateManager") && e.getMethodName().equals("checkVersion")) {
					return true;
				}
			}
		}
		return false;
	}
}
