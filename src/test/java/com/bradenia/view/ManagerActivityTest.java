/*
 * Tests the settings list's update check. The third row starts a version request for court 0F2. An
 * up-to-date reply ends in a toast and no dialog. A newer one raises an offer whose negative
 * button dismisses it without fetching the package.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.bradenia.AppTestBase;
import com.bradenia.Waits;
import com.bradenia.essfgk.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ManagerActivityTest extends AppTestBase {

	/**
	 * Set by checkForUpdate so each test works on the screen that method built.
	 */
	private ManagerActivity a;

	private void checkForUpdate() throws Exception {
		a = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.manager_listview);
		assertEquals("管理设置", text(a, R.id.tv_title));
		assertEquals("软件名称：司法为民服务平台", text(list.getAdapter().getView(0, null, list), R.id.manager_title));
		assertEquals("当前版本 V1.0", text(list.getAdapter().getView(1, null, list), R.id.manager_title));
		assertEquals("检查版本更新", text(list.getAdapter().getView(2, null, list), R.id.manager_title));
		// Row 2 is the 检查版本更新 entry; its check runs off the main thread, hence the two waits
		// before the posted request is read.
		list.performItemClick(null, 2, 2);
		Waits.versionChecked(server);
		MainActivityTest.threadsEnd(ManagerActivity.class);
		assertEquals("0F2", posted("case/getVersion.html").get("courtno"));
	}

	@Test
	public void upToDate() throws Exception {
		checkForUpdate();
		// The toast is polled for, because the waits above cover only the request and the thread,
		// not the toast.
		Waits.until("the toast", () -> "已经是最新版本".equals(toast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionOfferedAndPutOff() throws Exception {
		server.dataDir = new File(Waits.NEW_VERSION);
		checkForUpdate();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("软件版本更新", shadowOf(offer).getTitle());
		assertEquals("发现新版本，是否立即更新？", shadowOf(offer).getMessage());
		assertEquals("立即更新", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertNull(toast());

		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(offer.isShowing());
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
		// Declining posts nothing for the package path, so no download started.
		assertNull(posted("apkfile/essfgk.apk"));
	}
}
