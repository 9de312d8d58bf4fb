/*
 * Robolectric tests for CaseDetailActivity_bak, a lookup screen with no court picker. Its case
 * word comes from AjxzChooseActivity, which lists case natures; after a nature is tapped it posts
 * case/casewordList.html and lists case words. The query posts courtno 0F2 with the year, case
 * word, number and ID to case/caseInfo.html. After a hit, btn_sfws posts case/getSfwsList.html. A
 * single document is fetched through case/getSfwsDoc.html to external storage and offered to a
 * viewer, and several documents open SfwsActivity. found runs a query with the given number, and
 * that number picks the reply: 1 and 2 find cases, 9 finds none and 8 gets an error.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CaseDetailActivity_bakTest extends AppTestBase {

	private static CaseDetailActivity_bak found(String bh) {
		// The year is left at its default, the current year.
		CaseDetailActivity_bak a = Robolectric.buildActivity(CaseDetailActivity_bak.class).setup().get();
		type(a, R.id.et_caseword, "某民初");
		type(a, R.id.et_bh, bh);
		type(a, R.id.et_sfz, "110101199001011234");
		click(a, R.id.btn_ajcx);
		return a;
	}

	private static String row(ListView lv, int pos) {
		return text(lv.getAdapter().getView(pos, null, lv), R.id.ajxz_dispval);
	}

	@Test
	public void caseWordFromChooserFindsCase() {
		CaseDetailActivity_bak a = Robolectric.buildActivity(CaseDetailActivity_bak.class).setup().get();
		click(a, R.id.et_caseword);
		Intent pick = next(a);
		AjxzChooseActivity x = Robolectric.buildActivity(AjxzChooseActivity.class, pick).setup().get();
		ListView lv = (ListView) x.findViewById(R.id.ajxz_listview);
		assertEquals("民事", row(lv, 1));
		// Tapping the nature at position 1 posts ajxz 2 with courtno 0F2, and idle lets that reply
		// refill the list with case words.
		lv.performItemClick(null, 1, 1);
		idle();
		assertEquals(Map.of("ajxz", "2", "courtno", "0F2"), posted("case/casewordList.html"));
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("某民终", row(lv, 1));
		// Picking a case word finishes the chooser, and its result is fed back to the form.
		lv.performItemClick(null, 0, 0);
		assertTrue(x.isFinishing());
		shadowOf(a).receiveResult(pick, shadowOf(x).getResultCode(), shadowOf(x).getResultIntent());
		assertEquals("某民初", text(a, R.id.et_caseword));
		type(a, R.id.et_nd, "2023");
		type(a, R.id.et_bh, "1");
		type(a, R.id.et_sfz, "110101199001011234");
		click(a, R.id.btn_ajcx);
		// With no court picker, the form posts no courtnoChoosed, zzjgdm or password field.
		assertEquals(Map.of("courtno", "0F2", "nd", "2023", "caseword", "某民初", "bh", "1", "sfz", "110101199001011234"),
				posted("case/caseInfo.html"));
		assertEquals("(2023)某民初1号", text(a, R.id.et_ah));
		assertEquals("合同纠纷", text(a, R.id.et_ay));
		assertEquals("李四", text(a, R.id.et_cbr));
		assertEquals("3", text(a, R.id.et_sxycts));
		assertEquals(View.GONE, a.findViewById(R.id.ll_searchAj).getVisibility());
		// btn_right appears once a case is shown.
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_right).getVisibility());
	}

	@Test
	public void chooserBackReturnsToNaturesThenCloses() {
		AjxzChooseActivity x = Robolectric.buildActivity(AjxzChooseActivity.class).setup().get();
		ListView lv = (ListView) x.findViewById(R.id.ajxz_listview);
		// The nature at position 0 gets an error reply, and the list keeps showing natures.
		lv.performItemClick(null, 0, 0);
		idle();
		assertEquals("查询数据出错", toast());
		assertEquals("刑事", row(lv, 0));
		lv.performItemClick(null, 1, 1);
		idle();
		assertEquals("某民初", row(lv, 0));
		// Back from the case words returns to natures; back from natures closes with
		// RESULT_CANCELED.
		click(x, R.id.btn_back);
		assertFalse(x.isFinishing());
		assertEquals("刑事", row(lv, 0));
		click(x, R.id.btn_back);
		assertTrue(x.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(x).getResultCode());
		// With bad replies the chooser shows the query error as it starts and is left with no
		// adapter, so the nature list itself comes from the server.
		server.dataDir = new File(server.dataDir, "bad");
		ShadowToast.reset();
		x = Robolectric.buildActivity(AjxzChooseActivity.class).setup().get();
		assertEquals("查询数据出错", toast());
		assertNull(((ListView) x.findViewById(R.id.ajxz_listview)).getAdapter());
	}

	@Test
	public void formChecksAndUnknownCase() {
		CaseDetailActivity_bak a = Robolectric.buildActivity(CaseDetailActivity_bak.class).setup().get();
		// The year starts at the current calendar year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "", text(a, R.id.et_nd));
		// Only the three empty fields are reported, because the prefilled year passes.
		click(a, R.id.btn_ajcx);
		assertEquals("案字不能为空\n编号不能为空\n身份证号不能为空\n", toast());
		type(a, R.id.et_nd, "1899");
		type(a, R.id.et_caseword, "某民初");
		// The leading zero in 01 is rejected and 1 is not accepted as an ID number, along with the
		// 1899 year.
		type(a, R.id.et_bh, "01");
		type(a, R.id.et_sfz, "1");
		click(a, R.id.btn_ajcx);
		assertEquals("请输入正确的年度\n请输入正确的编号\n请输入正确的身份证号\n", toast());
		// An empty year changes its message from invalid to empty; nothing has been sent so far.
		type(a, R.id.et_nd, "");
		click(a, R.id.btn_ajcx);
		assertEquals("年度不能为空\n请输入正确的编号\n请输入正确的身份证号\n", toast());
		assertTrue(server.requests.isEmpty());
		a = found("9");
		assertEquals("未查询到符合条件的数据", toast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_searchAj).getVisibility());
		a = found("8");
		assertEquals("查询数据出错", toast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_searchAj).getVisibility());
	}

	@Test
	public void singleDocumentIsDownloadedAndViewerOffered() throws Exception {
		CaseDetailActivity_bak a = found("1");
		click(a, R.id.btn_sfws);
		assertEquals(Map.of("casesn", "S1"), posted("case/getSfwsList.html"));
		// The document is saved as sfws.doc at the root of external storage, and that path is
		// posted as sjurl with i 0.
		File doc = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sfws.doc");
		assertEquals(Map.of("casesn", "S1", "sjurl", doc.getPath(), "i", "0"), posted("case/getSfwsDoc.html"));
		assertEquals("DOC", new String(Files.readAllBytes(doc.toPath())));
		// No app under Robolectric can open the file, so the screen asks whether to go and
		// download one.
		assertEquals("没有打开该文件的应用，是否前往下载应用？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(a, R.id.btn_ajpj);
		assertEquals(AjpjActivity.class.getName(), next(a).getComponent().getClassName());
		// a document listing started while a download's reply is still to come
		a.getSfws("0");
		// idle lets both replies run, and neither one raises a toast.
		a.getSfws("1");
		idle();
		assertNull(toast());
		// With bad replies the listing ends in the query-error toast.
		server.dataDir = new File(server.dataDir, "bad");
		a.getSfws("1");
		idle();
		assertEquals("查询数据出错", toast());
	}

	@Test
	public void severalDocumentsOpenTheList() {
		CaseDetailActivity_bak a = found("2");
		click(a, R.id.btn_sfws);
		Intent i = next(a);
		assertEquals(SfwsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("S2", i.getStringExtra("casesn"));
		SfwsActivity list = Robolectric.buildActivity(SfwsActivity.class, i).setup().get();
		// The list screen loads both documents for S2.
		assertEquals(2, ((ListView) list.findViewById(R.id.sfws_listview)).getAdapter().getCount());
	}
}
