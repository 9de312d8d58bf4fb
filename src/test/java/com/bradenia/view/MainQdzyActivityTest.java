/*
 * Tests the nine-tile home screen after its start-up version check. Each tile must open its
 * screen, with the expected mdlevel extra or none. Each of the four tabs must view an address:
 * three are fetched from the server and the 执行信息 tab's is fixed. A newer-version reply must raise
 * the update dialog.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.bradenia.AppTestBase;
import com.bradenia.Waits;
import com.bradenia.essfgk.R;
import com.bradenia.service.WBSocialActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainQdzyActivityTest extends AppTestBase {

	/** The home screen once its version check (up to date here) is over. */
	private MainQdzyActivity home() throws Exception {
		MainQdzyActivity a = Robolectric.buildActivity(MainQdzyActivity.class).setup().get();
		Waits.versionChecked(server);
		// Reuses the thread wait from MainActivityTest, matched against this screen's nested
		// classes.
		MainActivityTest.threadsEnd(MainQdzyActivity.class);
		return a;
	}

	/**
	 * Clicks the view with that id and returns the intent the click started, or null if nothing
	 * started.
	 */
	private static Intent tap(MainQdzyActivity a, int id) {
		click(a, id);
		return next(a);
	}

	@Test
	public void tilesOpenTheirScreens() throws Exception {
		MainQdzyActivity a = home();
		int[] tiles = { R.id.nine_one, R.id.nine_two, R.id.nine_three, R.id.nine_four, R.id.nine_five,
				R.id.nine_six, R.id.nine_seven, R.id.nine_eight, R.id.nine_nine };
		Class<?>[] screens = { CaseJyDetailActivity.class, CaseDetailActivity.class, KtxxActivity.class,
				BwzfgActivity.class, TjjzActivity.class, TjjzActivity.class, TjjzActivity.class,
				WBSocialActivity.class, ManagerActivity.class };
		// A null entry means the intent carries no mdlevel extra; only tiles five to seven pass
		// one.
		String[] mdlevels = { null, null, null, null, "0107", "0103", "04", null, null };
		for (int i = 0; i < tiles.length; i++) {
			Intent intent = tap(a, tiles[i]);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(mdlevels[i], intent.getStringExtra("mdlevel"));
		}
	}

	@Test
	public void tabsOpenTheirAddresses() throws Exception {
		MainQdzyActivity a = home();
		int[] tabs = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3 };
		String[] labels = { "文书公开", "庭审公开", "执行信息", "投诉建议" };
		String[] paths = { "case/getWsgkUri.html", "case/getTsgkUri.html", null, "case/getTsjyUri.html" };
		String[] addresses = { "http://localhost/page1", "http://localhost/page2",
				"http://zhixing.court.gov.cn/search", "http://localhost/page3" };
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(labels[i], text(a, tabs[i]));
			// This is the request count before the tap. If it is unchanged afterwards the tab
			// asked nothing; otherwise the request at that index is the one the tap caused.
			int asked = server.requests.size();
			Intent view = tap(a, tabs[i]);
			// 执行信息 opens its fixed address without asking the service.
			assertEquals(paths[i], asked == server.requests.size() ? null : server.requests.get(asked).path());
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(addresses[i], view.getDataString());
		}
		// This directory's replies make the address query fail, so tapping the first tab starts
		// nothing and toasts the error.
		server.dataDir = new File("src/test/data/MainActivityTest/bad");
		assertNull(tap(a, R.id.radio_button0));
		assertEquals("查询数据出错", toast());
	}

	@Test
	public void versionCheckOnStart() throws Exception {
		home();
		assertEquals("0F2", posted("case/getVersion.html").get("courtno"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		server.dataDir = new File(Waits.NEW_VERSION);
		// The request log is emptied before a second screen starts its check against the
		// newer-version replies.
		server.requests.clear();
		home();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("发现新版本，是否立即更新？", shadowOf(offer).getMessage());
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		MainQdzyActivity a = home();
		backTwiceKillsTheProcess(a);
	}
}
