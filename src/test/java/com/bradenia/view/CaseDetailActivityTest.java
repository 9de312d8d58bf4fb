/*
 * Robolectric tests for CaseDetailActivity, the case lookup screen. On start it requests
 * case/getIfshowBz.html, which decides whether the identity fields or a password field is shown.
 * It takes a court from CourtChooseActivity and checks the year, case word, number and identity
 * fields. It then posts them to case/caseInfo.html and swaps the search panel for the case
 * details. The tests cover the combined validation toast, password mode, the red or black hearing
 * time, criteria restored on the next start, error toasts for bad replies, and the one-second hold
 * on reopening the progress screen. fill hands the court result straight in with code 1 instead of
 * running the chooser.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CaseDetailActivityTest extends AppTestBase {
	/**
	 * Full name that fill returns for court 0F21; the court field displays it.
	 */
	private static final String COURT = "甲市乙区人民法院";

	private static CaseDetailActivity start() {
		return Robolectric.buildActivity(CaseDetailActivity.class).setup().get();
	}

	/** Taps the court field, gets the chooser's answer (result 1), types the case number and ID. */
	private static void fill(CaseDetailActivity a, String nd, String word, String bh, String sfz) {
		click(a, R.id.et_court);
		shadowOf(a).receiveResult(next(a), 1,
				new Intent().putExtra("courtno", "0F21").putExtra("fullname", COURT).putExtra("abbrname", "甲乙"));
		type(a, R.id.et_nd, nd);
		type(a, R.id.et_caseword, word);
		type(a, R.id.et_bh, bh);
		type(a, R.id.et_sfz, sfz);
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void foundCaseIsShownWithRedFutureHearingAndOpensProgressOncePerSecond() throws Exception {
		CaseDetailActivity a = start();
		// The start-up request is sent with courtno 0F2 before any court is picked.
		assertEquals("0F2", posted("case/getIfshowBz.html").get("courtno"));
		fill(a, "2024", "民初", "12", "110101199001011234");
		click(a, R.id.btn_ajcx);
		Map<String, String> f = posted("case/caseInfo.html");
		assertEquals("0F2", f.get("courtno"));
		// courtno stays 0F2 while the picked court is sent separately as courtnoChoosed.
		assertEquals("0F21", f.get("courtnoChoosed"));
		assertEquals("2024", f.get("nd"));
		assertEquals("民初", f.get("caseword"));
		assertEquals("12", f.get("bh"));
		assertEquals("110101199001011234", f.get("sfz"));
		// An empty organisation code is still sent, as an empty field.
		assertEquals("", f.get("zzjgdm"));
		assertEquals("(2024)乙民初12号", text(a, R.id.et_ah));
		assertEquals("借款合同纠纷", text(a, R.id.et_ay));
		assertEquals("张法官", text(a, R.id.et_cbr));
		assertEquals("2024-01-02", text(a, R.id.et_sxksrq));
		assertEquals("2024-07-02", text(a, R.id.et_sxjmrq));
		assertEquals("10", text(a, R.id.et_sxycts));
		assertEquals("3", text(a, R.id.et_sxzzts));
		assertEquals("第一法庭", text(a, R.id.et_ktdd));
		assertEquals("2999-12-31 09:30:00", text(a, R.id.et_ktsj));
		// A hearing time in the future is drawn in the red colour resource.
		assertEquals(a.getColor(R.color.color_red), ((TextView) a.findViewById(R.id.et_ktsj)).getCurrentTextColor());
		// After a hit the search panel is removed from layout and the detail scroll view is shown.
		assertEquals(View.GONE, visibility(a, R.id.ll_searchAj));
		assertEquals(View.VISIBLE, visibility(a, R.id.sv_ajxx));

		// t0 marks the first tap so the loop below can measure how long repeat taps are held back.
		long t0 = System.currentTimeMillis();
		click(a, R.id.btn_lcjz);
		Intent it = next(a);
		assertEquals(FlowinsActivity.class.getName(), it.getComponent().getClassName());
		// The progress screen receives the found case's serial number.
		assertEquals("S12", it.getStringExtra("casesn"));
		// A tap right after the first opens nothing.
		click(a, R.id.btn_lcjz);
		assertNull(next(a));
		// Taps every 50 ms until one opens the screen again, giving up after five seconds; the
		// check below then requires at least a second to have passed since the first tap.
		while ((it = next(a)) == null && System.currentTimeMillis() - t0 < 5000) {
			Thread.sleep(50);
			click(a, R.id.btn_lcjz);
		}
		assertNotNull(it);
		assertTrue(System.currentTimeMillis() - t0 >= 1000);
	}

	@Test
	public void formChecksListEveryFaultAndSendNothing() {
		CaseDetailActivity a = start();
		// With the year cleared every field is empty, so the toast lists all five faults in order,
		// court first.
		type(a, R.id.et_nd, "");
		click(a, R.id.btn_ajcx);
		assertEquals("请选择法院\n年度不能为空\n案字不能为空\n编号不能为空\n身份证号或组织机构不能同时为空\n", toast());
		// 1899 is out of range, the case word 甲乙 draws the same message as an empty one, and the
		// leading zero in 012 is rejected; the organisation code takes the place of the empty ID
		// number, so that check passes.
		fill(a, "1899", "甲乙", "012", "");
		type(a, R.id.et_zzjgdm, "MA1");
		click(a, R.id.btn_ajcx);
		assertEquals("请输入正确的年度\n案字不能为空\n请输入正确的编号\n", toast());
		// 2901 fails while 2900 below passes, so together with 1899 this pins the year's upper
		// limit.
		type(a, R.id.et_nd, "2901");
		type(a, R.id.et_caseword, "民初");
		type(a, R.id.et_bh, "12");
		click(a, R.id.btn_ajcx);
		assertEquals("请输入正确的年度\n", toast());
		// None of the failed checks sent a query.
		assertNull(posted("case/caseInfo.html"));
		type(a, R.id.et_nd, "2900");
		click(a, R.id.btn_ajcx);
		assertEquals("MA1", posted("case/caseInfo.html").get("zzjgdm"));
	}

	@Test
	public void passwordModeNeedsPasswordAndEmptyReplySaysNothingFound() {
		// Pointing the stub server at the pwd subdirectory gives a start-up reply that hides both
		// identity rows and shows the password row.
		server.dataDir = new File(server.dataDir, "pwd");
		CaseDetailActivity a = start();
		assertEquals(View.GONE, visibility(a, R.id.ifshow));
		assertEquals(View.GONE, visibility(a, R.id.ifshow1));
		assertEquals(View.VISIBLE, visibility(a, R.id.ifshow2));
		fill(a, "2024", "民初", "12", "");
		click(a, R.id.btn_ajcx);
		// In this mode the query password is required, and the empty ID number raises no fault.
		assertEquals("查询密码不能为空\n", toast());
		type(a, R.id.et_ajmm, "8899");
		click(a, R.id.btn_ajcx);
		assertEquals("8899", posted("case/caseInfo.html").get("ajmm"));
		// An empty result leaves the search panel showing.
		assertEquals("未查询到符合条件的数据", toast());
		assertEquals(View.VISIBLE, visibility(a, R.id.ll_searchAj));
	}

	@Test
	public void pastHearingIsBlackAndCriteriaComeBackOnNextStart() {
		CaseDetailActivity a = start();
		fill(a, "2023", "民终", "13", "110101199001011234");
		click(a, R.id.btn_ajcx);
		assertEquals("2000-01-01 09:00:00", text(a, R.id.et_ktsj));
		// A past hearing time is drawn in the black colour resource.
		assertEquals(a.getColor(R.color.color_black), ((TextView) a.findViewById(R.id.et_ktsj)).getCurrentTextColor());
		// btn_right goes back to searching; the details become invisible rather than gone.
		click(a, R.id.btn_right);
		assertEquals(View.VISIBLE, visibility(a, R.id.ll_searchAj));
		assertEquals(View.INVISIBLE, visibility(a, R.id.sv_ajxx));

		// A fresh screen refills every criterion from the last query, including the chosen court,
		// which is sent again as courtnoChoosed.
		CaseDetailActivity b = start();
		assertEquals(COURT, text(b, R.id.et_court));
		assertEquals("2023", text(b, R.id.et_nd));
		assertEquals("民终", text(b, R.id.et_caseword));
		assertEquals("13", text(b, R.id.et_bh));
		assertEquals("110101199001011234", text(b, R.id.et_sfz));
		click(b, R.id.btn_ajcx);
		assertEquals("0F21", posted("case/caseInfo.html").get("courtnoChoosed"));
	}

	/** The latest toast, forgotten once read. */
	private static String took() {
		// Resetting after each read means the next call sees only a toast shown after this one.
		String t = toast();
		ShadowToast.reset();
		return t;
	}

	@Test
	public void plainTextRepliesToastQueryError() {
		File ok = server.dataDir, bad = new File(ok, "bad");
		// From here the stub server answers from the bad subdirectory, so even the start-up
		// request ends in the query-error toast.
		server.dataDir = bad;
		CaseDetailActivity a = start();
		assertEquals("查询数据出错", took());
		click(a, R.id.et_court);
		CourtChooseActivity c = Robolectric.buildActivity(CourtChooseActivity.class, next(a)).setup().get();
		assertEquals("查询数据出错", took());
		// A failed court list leaves the chooser with no adapter at all.
		assertNull(((ListView) c.findViewById(R.id.court_listview)).getAdapter());
		fill(a, "2024", "民初", "12", "");
		type(a, R.id.et_ajmm, "1");
		click(a, R.id.btn_ajcx);
		assertEquals("查询数据出错", took());
		assertEquals(View.VISIBLE, visibility(a, R.id.ll_searchAj));
		// Switching back to the good replies makes the same criteria succeed.
		server.dataDir = ok;
		click(a, R.id.btn_ajcx);
		assertEquals("(2024)乙民初12号", text(a, R.id.et_ah));
		server.dataDir = bad;
		// The document request fails too, and the dialog shown for it is no longer showing
		// afterwards.
		click(a, R.id.btn_sfws);
		assertEquals("查询数据出错", took());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The evaluation button also reports the query error.
		click(a, R.id.btn_ajpj1);
		assertEquals("查询数据出错", took());
	}

	@Test
	public void courtChooserReturnsThePickedCourtToTheCaseScreen() {
		CaseDetailActivity a = start();
		click(a, R.id.et_court);
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// The court field starts the chooser for a result with request code 10000.
		assertEquals(10000, req.requestCode);
		CourtChooseActivity c = Robolectric.buildActivity(CourtChooseActivity.class, req.intent).setup().get();
		// While loading its list, the chooser posts courtno 0F2.
		assertEquals("0F2", posted("court/courtList.html").get("courtno"));
		ListView lv = (ListView) c.findViewById(R.id.court_listview);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("甲市中级人民法院", text(lv.getAdapter().getView(0, null, lv), R.id.court_fullname));
		// Tapping row 1 finishes the chooser with result code 1 and the court's fields as extras.
		lv.performItemClick(null, 1, 1);
		assertTrue(c.isFinishing());
		assertEquals(1, shadowOf(c).getResultCode());
		Intent res = shadowOf(c).getResultIntent();
		assertEquals("甲乙", res.getStringExtra("abbrname"));
		shadowOf(a).receiveResult(req.intent, 1, res);
		assertEquals(COURT, text(a, R.id.et_court));

		click(a, R.id.et_court);
		// A cancelled chooser with no data leaves the earlier court in place, and the query still
		// posts 0F21.
		shadowOf(a).receiveResult(next(a), Activity.RESULT_CANCELED, null);
		assertEquals(COURT, text(a, R.id.et_court));
		type(a, R.id.et_nd, "2024");
		type(a, R.id.et_caseword, "民初");
		type(a, R.id.et_bh, "12");
		type(a, R.id.et_sfz, "110101199001011234");
		click(a, R.id.btn_ajcx);
		assertEquals("0F21", posted("case/caseInfo.html").get("courtnoChoosed"));
	}
}
