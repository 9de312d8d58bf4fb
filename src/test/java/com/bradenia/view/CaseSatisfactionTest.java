/*
 * Robolectric tests for the evaluation flow that btn_ajpj1 starts on CaseDetailActivity. The case
 * screen posts case/getAjpjZt.html with the ID number, or with the organisation code when the ID
 * is empty, as sfzh. It then either shows a choice dialog or opens an earlier evaluation. A
 * satisfied choice opens MypjActivity, which saves it to case/saveAjpjXX.html. A dissatisfied
 * choice opens BmypjActivity, a problem form that posts to the same address. BmypjActivity also
 * loads an earlier record from case/getAjpjXX.html, shows it according to its mode extras, and
 * sends a second verdict through case/updateAjpj.html. Each test passes its own ID to get a
 * different reply.
 */
package com.bradenia.view;

import static com.bradenia.view.AjpjActivityTest.openCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class CaseSatisfactionTest extends AppTestBase {

	private static void requery(CaseDetailActivity c, String bh, String sfz) {
		// btn_right returns the case screen to its search panel, so the next query can run with
		// the new number and ID.
		click(c, R.id.btn_right);
		type(c, R.id.et_bh, bh);
		type(c, R.id.et_sfz, sfz);
		click(c, R.id.btn_ajcx);
	}

	/** Picks the item of the latest choice dialog (null: none) and taps 提交. */
	private static AlertDialog submit(Integer item) {
		// Acts on the newest alert dialog, which is the one the last action opened.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (item != null) {
			shadowOf(d).clickOnItem(item);
		}
		// The submit action is wired to BUTTON_NEGATIVE; idle lets any request it starts finish
		// before the test goes on.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		return d;
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// Checks that the intent targets the expected screen before building it, so a wrong target
		// fails here with a clear message.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** BmypjActivity as the case screen opens it for an earlier evaluation (pjxh 7). */
	private static Intent bmypj(String sfzh, String hfdxsfxs, String sfypj, String ecpjyj) {
		// caseSn S1, pjjg 不满意 and pjxh 7 are fixed; sfzh picks the reply, and the three mode
		// extras decide what the form shows.
		return new Intent(RuntimeEnvironment.getApplication(), BmypjActivity.class).putExtra("caseSn", "S1").putExtra("sfzh", sfzh).putExtra("pjjg", "不满意")
				.putExtra("pjxh", "7").putExtra("hfdxsfxs", hfdxsfxs).putExtra("sfypj", sfypj).putExtra("ecpjyj", ecpjyj);
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void firstEvaluationSatisfiedIsSaved() {
		// With the ID empty, ORG1 is sent as sfzh, and ajjd is 2.
		CaseDetailActivity c = openCase("", "ORG1");
		click(c, R.id.btn_ajpj1);
		assertEquals(Map.of("caseSn", "S1", "ajjd", "2", "sfzh", "ORG1"), posted("case/getAjpjZt.html"));
		// Submitting with nothing chosen shows a warning and keeps the dialog open.
		AlertDialog d = submit(null);
		assertEquals("请先选择您的评价意见!", toast());
		assertTrue(d.isShowing());
		// Item 0 is the satisfied choice; it closes the dialog and opens MypjActivity.
		submit(0);
		assertFalse(d.isShowing());
		Intent i = next(c);
		assertEquals("ORG1", i.getStringExtra("sfzh"));
		// MypjActivity saves the verdict itself when it starts, with pjjg 满意 and ajjd 2.
		open(MypjActivity.class, i);
		assertEquals(Map.of("caseSn", "S1", "sfzh", "ORG1", "pjjg", "满意", "ajjd", "2"), posted("case/saveAjpjXX.html"));
		assertEquals("案件评价成功!", toast());
	}

	@Test
	public void dissatisfiedFormNeedsAProblemThenSaves() {
		CaseDetailActivity c = openCase("110101199001011234", "");
		click(c, R.id.btn_ajpj1);
		submit(1);
		BmypjActivity b = open(BmypjActivity.class, next(c));
		// For a new evaluation the form shows the problem labels and hides the court reply field.
		assertEquals("裁判不公", text(b, R.id.wt1));
		assertEquals("司法不廉", text(b, R.id.wt2));
		assertEquals(View.GONE, visibility(b, R.id.et_yjhf));
		// With every problem field empty, nothing is saved.
		click(b, R.id.btn_tj);
		assertEquals("请至少输入一个问题", toast());
		assertNull(posted("case/saveAjpjXX.html"));
		type(b, R.id.et_xlwt, "拖延");
		click(b, R.id.btn_tj);
		// Every problem field is posted, with the empty ones as empty strings.
		assertEquals(Map.of("caseSn", "S1", "sfzh", "110101199001011234", "pjjg", "不满意", "ajjd", "2", "sfbg", "", "ljwt", "", "zfwt", "", "xlwt", "拖延", "qtwt", ""),
				posted("case/saveAjpjXX.html"));
		assertEquals("案件评价成功!", toast());
		assertTrue(b.isFinishing());
	}

	@Test
	public void earlierEvaluationOpensByMode() {
		CaseDetailActivity c = openCase("A1", "");
		click(c, R.id.btn_ajpj1);
		Intent i = next(c);
		// For A1 the case screen opens MypjActivity with sfybp 1, and MypjActivity shows its
		// message without sending any request.
		assertEquals("1", i.getStringExtra("sfybp"));
		int requests = server.requests.size();
		MypjActivity m = open(MypjActivity.class, i);
		assertEquals("感谢您的支持和理解", text(m, R.id.myjg));
		assertEquals(requests, server.requests.size());
		// Each row holds an ID, the expected sfypj and the expected ecpjyj; every one of these IDs
		// opens BmypjActivity for earlier record 7 with the verdict 不满意.
		String[][] modes = { { "A2", "2", "" }, { "A3", "1", "" }, { "A4", "3", "1" }, { "A5", "0", "" } };
		for (String[] mode : modes) {
			requery(c, "12", mode[0]);
			click(c, R.id.btn_ajpj1);
			i = next(c);
			assertEquals(BmypjActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(mode[1], i.getStringExtra("sfypj"));
			assertEquals("不满意", i.getStringExtra("pjjg"));
			assertEquals("7", i.getStringExtra("pjxh"));
			assertEquals(mode[2], i.getStringExtra("ecpjyj"));
		}
		// For A6 no screen opens, and the choice dialog is shown instead.
		requery(c, "12", "A6");
		click(c, R.id.btn_ajpj1);
		assertNull(next(c));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择您对案件的评价", shadowOf(d).getTitle());
		assertTrue(d.isShowing());
	}

	@Test
	public void readOnlyRecordShowsCourtReply() {
		BmypjActivity b = open(BmypjActivity.class, bmypj("A3", "0", "1", ""));
		// Loading the earlier record posts ajjd 0, unlike the 2 used when saving.
		assertEquals(Map.of("caseSn", "S1", "sfzh", "A3", "pjjg", "不满意", "ajjd", "0"), posted("case/getAjpjXX.html"));
		assertEquals("态度差", text(b, R.id.et_zfwt));
		assertEquals("已批评教育", text(b, R.id.et_zfwt_hf));
		// Loaded problems are shown disabled, the court's reply is visible and the submit button
		// is hidden.
		assertFalse(b.findViewById(R.id.et_zfwt).isEnabled());
		assertEquals(View.VISIBLE, visibility(b, R.id.et_yjhf));
		assertEquals(View.GONE, visibility(b, R.id.btn_tj));
		// In this mode four problem labels are shown and the fifth is hidden.
		assertEquals("其他问题", text(b, R.id.wt4));
		assertEquals(View.GONE, visibility(b, R.id.wt5));
	}

	@Test
	public void secondEvaluationUpdatesTheRecord() {
		BmypjActivity b = open(BmypjActivity.class, bmypj("A3", "2", "1", ""));
		// btn_hfjgmy opens the choice dialog; item 1 gives 不满意, which is sent as pjjg2 for record
		// 7.
		click(b, R.id.btn_hfjgmy);
		submit(1);
		MypjActivity m = open(MypjActivity.class, next(b));
		assertEquals(Map.of("caseSn", "S1", "pjxh", "7", "pjjg2", "不满意"), posted("case/updateAjpj.html"));
		assertEquals("案件评价成功!", toast());
		assertTrue(text(m, R.id.myjg).contains("电话回访"));
	}

	@Test
	public void modeTwoHidesReplyAndModeThreeShowsSecondResult() {
		// With sfypj 2 the labels change, and both the reply field and btn_hfjgmy are hidden.
		BmypjActivity b = open(BmypjActivity.class, bmypj("A2", "1", "2", ""));
		assertEquals("拖延", text(b, R.id.et_xlwt));
		assertEquals("过程不公", text(b, R.id.wt1));
		assertEquals(View.GONE, visibility(b, R.id.et_yjhf));
		assertEquals(View.GONE, visibility(b, R.id.btn_hfjgmy));
		// With sfypj 3 and ecpjyj 1 the reply is shown, and btn_hfjgmy goes straight to
		// MypjActivity with 满意 without posting an update.
		b = open(BmypjActivity.class, bmypj("A3", "3", "3", "1"));
		assertEquals("力度不够", text(b, R.id.wt1));
		assertEquals(View.VISIBLE, visibility(b, R.id.et_yjhf));
		click(b, R.id.btn_hfjgmy);
		Intent i = next(b);
		assertEquals("满意", i.getStringExtra("pjjg"));
		MypjActivity m = open(MypjActivity.class, i);
		assertTrue(text(m, R.id.myjg).startsWith("您已经进行过满意评价"));
		assertNull(posted("case/updateAjpj.html"));
	}

	@Test
	public void failedSavesAndMissingRecordAreReported() {
		// With hfdxsfxs 2, the sfzh values F0, F2 and F1 give a failed save, an error reply and an
		// empty reply in turn.
		Intent i = new Intent().putExtra("caseSn", "S1").putExtra("sfzh", "F0").putExtra("pjjg", "满意").putExtra("hfdxsfxs", "2");
		Robolectric.buildActivity(MypjActivity.class, i).setup();
		assertEquals("案件评价失败,请重新尝试!", toast());
		Robolectric.buildActivity(MypjActivity.class, i.putExtra("sfzh", "F2")).setup();
		assertEquals("查询数据出错", toast());
		Robolectric.buildActivity(MypjActivity.class, i.putExtra("sfzh", "F1")).setup();
		assertEquals("未查询到符合条件的数据", toast());
		// A start with pjlx and pjxh extras also ends in the query-error toast.
		Robolectric.buildActivity(MypjActivity.class, new Intent().putExtra("casesn", "S1").putExtra("pjlx", "1").putExtra("pjjg", "满意").putExtra("pjxh", "8")).setup();
		assertEquals("查询数据出错", toast());
		// With no sfypj the form accepts a typed problem and submits it; a failed save keeps the
		// form open.
		BmypjActivity b = open(BmypjActivity.class, bmypj("F0", "2", null, null));
		type(b, R.id.et_qtwt, "其他");
		click(b, R.id.btn_tj);
		assertEquals("案件评价失败,请重新尝试", toast());
		assertFalse(b.isFinishing());
		b = open(BmypjActivity.class, bmypj("F2", "2", null, null));
		type(b, R.id.et_qtwt, "其他");
		click(b, R.id.btn_tj);
		assertEquals("查询数据出错", toast());
		assertFalse(b.isFinishing());
		// With sfypj 2 the form loads the earlier record as it starts, so the load's empty or
		// error reply is shown as a toast.
		open(BmypjActivity.class, bmypj("F1", "2", "2", ""));
		assertEquals("未查询到符合条件的数据", toast());
		open(BmypjActivity.class, bmypj("F2", "2", "2", ""));
		assertEquals("查询数据出错", toast());
	}

	@Test
	public void caseFlagsSetEvaluationButtonsAndReplyNotice() {
		CaseDetailActivity c = openCase("A1", "");
		// Number 13 returns a case that hides btn_ajpj and btn_tsjy, shows btn_ajpj1 and raises a
		// notice that a reply is waiting.
		requery(c, "13", "A1");
		assertEquals(View.GONE, visibility(c, R.id.btn_ajpj));
		assertEquals(View.GONE, visibility(c, R.id.btn_tsjy));
		assertEquals(View.VISIBLE, visibility(c, R.id.btn_ajpj1));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您评价的案件有回复,请您点击案件评价进行查看!", shadowOf(notice).getMessage());
		notice.dismiss();
		// Number 14 hides btn_ajpj1 and raises no new notice, since the latest dialog is still the
		// dismissed one.
		requery(c, "14", "A1");
		assertEquals(View.GONE, visibility(c, R.id.btn_ajpj1));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
