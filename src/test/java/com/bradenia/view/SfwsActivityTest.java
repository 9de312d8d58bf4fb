/*
 * Tests how the case screen fetches and opens served documents. Search criteria are saved to
 * preferences, so one tap finds the case. With one document, the button downloads it into the
 * storage directory and opens it in a registered viewer. With several, it opens a list screen
 * instead. Without the viewer, the app offers to download and install one. Saved documents are
 * removed when the case screen is destroyed.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;
import com.bradenia.util.Tools;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class SfwsActivityTest extends AppTestBase {
	/**
	 * Kept so a test can destroy the case screen and then check that the saved document is gone.
	 */
	private ActivityController<CaseDetailActivity> screen;

	@Before
	public void sdCard() {
		// Reports external storage as mounted for each test, since documents are written under
		// Tools.getStorageDir().
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The case screen, started with criteria saved for case number bh, after its query. */
	private CaseDetailActivity found(String bh) {
		Context c = RuntimeEnvironment.getApplication();
		// The case screen uses these saved criteria, so btn_ajcx queries without any typing; bh
		// alone selects which case the server returns.
		Tools.editPre(c, "selectContent", "fullnameChoosed", "甲市乙区人民法院");
		Tools.editPre(c, "selectContent", "nd", "2024");
		Tools.editPre(c, "selectContent", "caseword", "民初");
		Tools.editPre(c, "selectContent", "bh", bh);
		Tools.editPre(c, "selectContent", "sfz", "110101199001011234");
		screen = Robolectric.buildActivity(CaseDetailActivity.class).setup();
		click(screen.get(), R.id.btn_ajcx);
		return screen.get();
	}

	/**
	 * Expected document files are named serial_index_sfws.doc in the storage directory, for
	 * example C1_7_sfws.doc for case C1, document 7.
	 */
	private static File doc(String name) {
		return new File(Tools.getStorageDir(), name);
	}

	/** Installs the document viewer app the app looks for (by its class name), able to open f. */
	private static void viewer(File f) {
		// A resolve entry whose application class name matches, registered for a view intent on f
		// with the Word mime type, is what the app's viewer lookup finds.
		ResolveInfo r = new ResolveInfo();
		r.activityInfo = new ActivityInfo();
		r.activityInfo.applicationInfo = new ApplicationInfo();
		r.activityInfo.applicationInfo.className = "cn.wps.moffice.OfficeApp";
		Intent i = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT)
				.setDataAndType(Uri.fromFile(f), "application/msword");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(i, r);
	}

	private static void assertOpens(Intent it, File f) throws Exception {
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(Uri.fromFile(f), it.getData());
		assertEquals("application/msword", it.getType());
		assertEquals("DOC1", new String(Files.readAllBytes(f.toPath())));
	}

	@Test
	public void oneDocumentIsSavedOpenedAndDeletedWhenTheCaseScreenCloses() throws Exception {
		File f = doc("C1_7_sfws.doc");
		viewer(f);
		CaseDetailActivity a = found("1");
		click(a, R.id.btn_sfws);
		// With a single document the screen fetches it directly, posting the serial, the document
		// index 7, and the local path as sjurl.
		assertEquals("C1", posted("case/getSfwsList.html").get("casesn"));
		Map<String, String> p = posted("case/getSfwsDoc.html");
		assertEquals("C1", p.get("casesn"));
		assertEquals("7", p.get("xh"));
		assertEquals(f.getPath(), p.get("sjurl"));
		assertOpens(next(a), f);
		// 案件评价 right after 送达文书 is not taken for a repeat tap
		click(a, R.id.btn_ajpj);
		assertEquals(AjpjActivity.class.getName(), next(a).getComponent().getClassName());
		// Destroying the case screen deletes the file it saved.
		screen.destroy();
		assertFalse(f.exists());
	}

	@Test
	public void severalDocumentsAreListedAndATapOpensThatOne() throws Exception {
		File f = doc("C2_9_sfws.doc");
		viewer(f);
		CaseDetailActivity a = found("2");
		click(a, R.id.btn_sfws);
		Intent it = next(a);
		assertEquals(SfwsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("C2", it.getStringExtra("casesn"));
		// Several documents open SfwsActivity with the case serial instead, and nothing is
		// downloaded until a row is tapped.
		assertNull(posted("case/getSfwsDoc.html"));
		SfwsActivity s = Robolectric.buildActivity(SfwsActivity.class, it).setup().get();
		ListView lv = (ListView) s.findViewById(R.id.sfws_listview);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("举证通知书", text(lv.getAdapter().getView(1, null, lv), R.id.sfws_title));
		lv.performItemClick(null, 1, 1);
		idle();
		assertEquals("C2", posted("case/getSfwsDoc.html").get("casesn"));
		assertEquals("9", posted("case/getSfwsDoc.html").get("xh"));
		assertOpens(next(s), f);
		// A file saved through the list screen is still removed when the case screen is destroyed.
		screen.destroy();
		assertFalse(f.exists());
	}

	@Test
	public void withoutTheViewerItsDownloadIsOfferedAndInstalled() throws Exception {
		CaseDetailActivity a = found("1");
		click(a, R.id.btn_sfws);
		// No viewer is registered in this test, so a download offer appears instead of a view
		// intent.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("需要下载打开该文件的应用，大概需要20M的流量，是否下载应用？", shadowOf(d).getMessage());
		assertNull(next(a));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("正在下载"));
		Intent it;
		// The install intent follows a download on another thread, so this polls for up to ten
		// seconds, idling every 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while ((it = next(a)) == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertNotNull(it);
		assertEquals("application/vnd.android.package-archive", it.getType());
		File apk = new File(it.getData().getPath());
		// The package is written into the storage directory, and its bytes must equal the DOC1
		// reply.
		assertEquals(new File(Tools.getStorageDir()), apk.getParentFile());
		assertEquals("DOC1", new String(Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void emptyDocumentListSaysNotFound() {
		CaseDetailActivity a = found("3");
		click(a, R.id.btn_sfws);
		// Case 3 has an empty document list, so it produces only a toast and no started screen.
		assertEquals("您查询的数据不存在！", toast());
		assertNull(next(a));
	}
}
