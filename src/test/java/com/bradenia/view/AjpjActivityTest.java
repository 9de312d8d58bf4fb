/*
 * Robolectric tests for AjpjActivity, a screen that posts a star rating and a trimmed comment for
 * a case to case/saveSfgkAjpj.html. It is reached from CaseDetailActivity's btn_ajpj once a case
 * has been found. openCase drives the case screen through a court choice and a query, and
 * CaseSatisfactionTest reuses it. start opens the rating screen directly with case S1 and an ID
 * number. Each test checks the posted form, the toast for the outcome and whether the screen
 * finishes, which happens here after a successful post and not otherwise.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.RatingBar;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AjpjActivityTest extends AppTestBase {

	/** The case screen with case S1 found (court 0F2, 2024 民初 12) by ID or organisation code. */
	static CaseDetailActivity openCase(String sfz, String org) {
		// The court is set by handing a result straight to the case screen with code 1, the code
		// CourtChooseActivity returns, so the chooser itself never runs.
		CaseDetailActivity a = Robolectric.buildActivity(CaseDetailActivity.class).setup().get();
		click(a, R.id.et_court);
		shadowOf(a).receiveResult(next(a), 1, new Intent().putExtra("courtno", "0F2").putExtra("fullname", "第二中级人民法院").putExtra("abbrname", "二中"));
		type(a, R.id.et_nd, "2024");
		type(a, R.id.et_caseword, "民初");
		type(a, R.id.et_bh, "12");
		type(a, R.id.et_sfz, sfz);
		type(a, R.id.et_zzjgdm, org);
		click(a, R.id.btn_ajcx);
		// Fails early if the query did not fill in the case number, so later tests can rely on a
		// found case whose serial is S1.
		assertEquals("(2024)民初12号", text(a, R.id.et_ah));
		return a;
	}

	private AjpjActivity start() {
		// casesn and zjhm are the extras the rating screen reads; zjhm comes back unchanged as the
		// zjhm field of the posted form.
		return Robolectric.buildActivity(AjpjActivity.class, new Intent().putExtra("casesn", "S1").putExtra("zjhm", "110101199001011234")).setup().get();
	}

	@Test
	public void ratedCommentFromCaseScreenIsPostedAndCloses() {
		CaseDetailActivity c = openCase("110101199001011234", "");
		click(c, R.id.btn_ajpj);
		Intent i = next(c);
		assertEquals(AjpjActivity.class.getName(), i.getComponent().getClassName());
		AjpjActivity a = Robolectric.buildActivity(AjpjActivity.class, i).setup().get();
		((RatingBar) a.findViewById(R.id.ratingbar_default)).setRating(3.5f);
		// The padding spaces are trimmed before posting, so pjnr arrives as the bare text, and the
		// 3.5 rating is posted as the string "3.5".
		type(a, R.id.ajpj_editText, " 审理及时 ");
		click(a, R.id.ajpj_tijiao);
		assertEquals(Map.of("caseSn", "S1", "score", "3.5", "pjnr", "审理及时", "zjhm", "110101199001011234"), posted("case/saveSfgkAjpj.html"));
		assertEquals("评论发布成功！", toast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void emptyCommentRefusedAndQuickRetapIgnored() {
		AjpjActivity a = start();
		// A comment of only spaces counts as empty after trimming, so the first tap shows the
		// refusal toast and sends nothing.
		type(a, R.id.ajpj_editText, "  ");
		click(a, R.id.ajpj_tijiao);
		assertEquals("评论内容不能为空", toast());
		// The second tap comes right after the first with real text, yet no request is recorded
		// and the screen stays open, so a quick repeat tap is dropped.
		type(a, R.id.ajpj_editText, "审理及时");
		click(a, R.id.ajpj_tijiao);
		assertEquals(0, server.requests.size());
		assertFalse(a.isFinishing());
	}

	@Test
	public void noNetworkSendsNothing() {
		AjpjActivity a = start();
		// Clearing the active network makes the screen report that no network is available before
		// any request is built.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(a, R.id.ajpj_editText, "审理及时");
		click(a, R.id.ajpj_tijiao);
		assertEquals("网络不可用", toast());
		assertEquals(0, server.requests.size());
	}

	@Test
	public void otherReplyIsFailureAndKeepsScreen() {
		AjpjActivity a = start();
		type(a, R.id.ajpj_editText, "差");
		click(a, R.id.ajpj_tijiao);
		// The rating bar is left alone, so its starting value of 5.0 is posted; the reply for this
		// comment is not the success one, so the failure toast shows and the screen stays open.
		assertEquals("5.0", posted("case/saveSfgkAjpj.html").get("score"));
		assertEquals("评论发布失败！", toast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void serverErrorSaysSaveFailed() {
		AjpjActivity a = start();
		// This comment gets the reply that leads to the save-error toast rather than the failure
		// toast, and the screen again stays open.
		type(a, R.id.ajpj_editText, "一般");
		click(a, R.id.ajpj_tijiao);
		assertEquals("保存数据出错", toast());
		assertFalse(a.isFinishing());
	}
}
