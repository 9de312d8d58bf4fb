/*
 * Tests the home menu after the start-up version check has posted and its thread has ended. The
 * six entries are read by their labels. Entries 0, 4 and 5 open screens, while entries 1 to 3 ask
 * the server for an address and view it. Switching to the newer-version replies makes the check
 * raise an update dialog instead of nothing.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradenia.AppTestBase;
import com.bradenia.Waits;
import com.bradenia.essfgk.R;
import com.bradenia.service.WBSocialActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestBase {

	/** The home screen once its version check (up to date here) is over and its thread ended. */
	private MainActivity home() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both waits are needed because the check runs on its own thread, so later assertions must
		// only start once its request is made and the thread is gone.
		Waits.versionChecked(server);
		threadsEnd(MainActivity.class);
		return a;
	}

	/** Waits until no thread runs code of the screen's inner classes (its version check thread). */
	static void threadsEnd(Class<?> screen) throws InterruptedException {
		// Scans every live thread's stack for a frame whose class name starts with the screen's
		// name plus '$', which marks a nested or anonymous class. For example, MainActivity$1
		// matches but MainActivity does not.
		Waits.until("the end of " + screen.getSimpleName() + "'s threads", () -> Thread.getAllStackTraces().values().stream()
				.flatMap(Arrays::stream).noneMatch(e -> e.getClassName().startsWith(screen.getName() + "$")));
	}

	private static ViewGroup menu(MainActivity a) {
		return (ViewGroup) a.findViewById(R.id.id_menulayout);
	}

	private static Intent tap(MainActivity a, int pos) {
		menu(a).getChildAt(pos).performClick();
		// Runs pending work so the tap's started intent is recorded before next(a) reads it; next
		// returns null when nothing started.
		idle();
		return next(a);
	}

	@Test
	public void menuItemsOpenTheirScreens() throws Exception {
		MainActivity a = home();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < menu(a).getChildCount(); i++) {
			// Each menu entry is a group whose second child holds its label.
			labels.add(((TextView) ((ViewGroup) menu(a).getChildAt(i)).getChildAt(1)).getText().toString());
		}
		assertEquals(Arrays.asList("流程公开", "文书公开", "庭审公开", "投诉建议", "微博关注", "版本说明"), labels);
		assertEquals(LcgkActivity.class.getName(), tap(a, 0).getComponent().getClassName());
		assertEquals(WBSocialActivity.class.getName(), tap(a, 4).getComponent().getClassName());
		assertEquals(ManagerActivity.class.getName(), tap(a, 5).getComponent().getClassName());
	}

	@Test
	public void items1To3OpenTheAddressTheServiceGives() throws Exception {
		MainActivity a = home();
		String[] paths = { "case/getWsgkUri.html", "case/getTsgkUri.html", "case/getTsjyUri.html" };
		for (int pos = 1; pos <= 3; pos++) {
			Intent view = tap(a, pos);
			assertEquals(paths[pos - 1], server.requests.get(server.requests.size() - 1).path());
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://localhost/page" + pos, view.getDataString());
		}
		// Replies from the bad subdirectory make the address query fail, so no intent starts and
		// the error toast shows.
		server.dataDir = new File(server.dataDir, "bad");
		assertNull(tap(a, 1));
		assertEquals("查询数据出错", toast());
	}

	@Test
	public void upToDateVersionCheckOffersNothing() throws Exception {
		home();
		assertEquals("0F2", posted("case/getVersion.html").get("courtno"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionIsOffered() throws Exception {
		server.dataDir = new File(Waits.NEW_VERSION);
		home();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("软件版本更新", shadowOf(offer).getTitle());
		assertEquals("发现新版本，是否立即更新？", shadowOf(offer).getMessage());
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		MainActivity a = home();
		backTwiceKillsTheProcess(a);
	}
}
