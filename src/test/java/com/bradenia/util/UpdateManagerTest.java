/*
 * Drives the whole update path from the manager screen. A list item starts a version check on
 * another thread, the offer dialog appears, accepting it opens the download dialog, and the test
 * waits until the install intent starts. It then checks the requested path, the closed dialog,
 * full progress, the stored file's bytes against the served apk, and the install intent's URI and
 * type.
 */
package com.bradenia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bradenia.AppTestBase;
import com.bradenia.Waits;
import com.bradenia.essfgk.R;
import com.bradenia.view.ManagerActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class UpdateManagerTest extends AppTestBase {

	@Test
	public void acceptedOfferDownloadsAndInstalls() throws Exception {
		// Robolectric's external storage (a temporary folder) instead of /data/data/essfgk/files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ManagerActivity a = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.manager_listview);
		// Position 2 of the manager list starts the version check; Waits.versionChecked then runs
		// the offer dialog it posts.
		list.performItemClick(null, 2, 2);
		Waits.versionChecked(server);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否立即更新？", shadowOf(offer).getMessage());

		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(offer.isShowing());
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(offer, download);
		assertEquals("软件版本更新", shadowOf(download).getTitle());
		ProgressBar progress = (ProgressBar) shadowOf(download).getView();
		assertEquals("取消", download.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

		// The download runs on its own thread, so the test polls the main looper until installApk
		// has started an activity.
		Waits.until("the install", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("apkfile/essfgk.apk", server.requests.get(server.requests.size() - 1).path());
		assertFalse(download.isShowing());
		// 100 means the served length was known and the last posted percentage reached the end of
		// the file.
		assertEquals(100, progress.getProgress());
		File apk = new File(Tools.getStorageDir(), "essfgk.apk");
		assertTrue(apk.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		assertArrayEquals(Files.readAllBytes(new File(server.dataDir, "apkfile/essfgk.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		Intent install = next(a);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
