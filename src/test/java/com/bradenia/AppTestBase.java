package com.bradenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bradenia.stub.CourtServer;
import com.bradenia.util.Tools;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test: the court service stand-in on the app's address (localhost:18080), answering from
 * src/test/data/<test class name>; AsyncTasks run their background part inline, and idle() runs
 * what they post to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected CourtServer server;

	@Before
	public void startServer() throws Exception {
		server = CourtServer.start(18080, new File("src/test/data/" + getClass().getSimpleName()));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Tools.checkClickRepeat remembers clicks across tests for a second of real time.
		Field clicks = Tools.class.getDeclaredField("lastClickTimes");
		clicks.setAccessible(true);
		((Map<?, ?>) clicks.get(null)).clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The home screens: the first back hints, a second one within 2 s ends the process. */
	protected static void backTwiceKillsTheProcess(Activity a) {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", toast());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// Robolectric's killProcess only records the pid.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** The fields the app posted last to the path. */
	protected Map<String, String> posted(String path) {
		return server.lastFields(path);
	}
}
