/*
 * Tests the complaint screen, both when reached from a found case and when opened on its own. A
 * case lookup produces the intent carrying the case data. Sending posts the court number, subject
 * and content, then toasts and closes. Empty fields are refused with one combined toast and no
 * request. Failing replies toast a reason while the screen stays open.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MailActivityTest extends AppTestBase {

	/** The case screen after finding case number bh; its 投诉建议 button's intent. */
	private Intent mailFromCase(String bh) {
		CaseDetailActivity c = Robolectric.buildActivity(CaseDetailActivity.class).setup().get();
		// Tapping the court field starts a chooser. Feeding its result back with code 1 sets court
		// 0F2, which later appears as courtno in the posted mail.
		click(c, R.id.et_court);
		shadowOf(c).receiveResult(next(c), 1, new Intent().putExtra("courtno", "0F2").putExtra("fullname", "某市中级人民法院"));
		type(c, R.id.et_nd, "2023");
		type(c, R.id.et_caseword, "民初");
		type(c, R.id.et_bh, bh);
		type(c, R.id.et_sfz, "110101199001011234");
		click(c, R.id.btn_ajcx);
		click(c, R.id.btn_tsjy);
		return next(c);
	}

	@Test
	public void complaintFromCaseIsSentAndCloses() {
		// Case number 12 yields case serial S12 and the sending form. The subject is prefilled
		// from year, case word and number: (2023)民初12号投诉建议.
		Intent i = mailFromCase("12");
		assertEquals("S12", i.getStringExtra("casesn"));
		MailActivity m = Robolectric.buildActivity(MailActivity.class, i).setup().get();
		assertEquals("投诉", text(m, R.id.tv_title));
		assertEquals("投诉内容", ((EditText) m.findViewById(R.id.et_xjnr)).getHint().toString());
		assertEquals("(2023)民初12号投诉建议", text(m, R.id.et_subject));
		type(m, R.id.et_xjnr, "请尽快开庭");
		click(m, R.id.btn_send);
		assertEquals(Map.of("courtno", "0F2", "subject", "(2023)民初12号投诉建议", "xjnr", "请尽快开庭"), posted("case/sendMail.html"));
		assertEquals("发送成功", toast());
		assertTrue(m.isFinishing());
	}

	@Test
	public void caseWithComplaintOpensAlreadySentPage() {
		// Case 13 carries tsjy=1, which opens a layout with neither a send button nor a subject
		// field, so findViewById returns null for both.
		Intent i = mailFromCase("13");
		assertEquals("1", i.getStringExtra("tsjy"));
		MailActivity m = Robolectric.buildActivity(MailActivity.class, i).setup().get();
		assertEquals("投诉", text(m, R.id.tv_title));
		assertNull(m.findViewById(R.id.btn_send));
		assertNull(m.findViewById(R.id.et_subject));
		click(m, R.id.btn_back);
		assertTrue(m.isFinishing());
	}

	@Test
	public void emptySubjectOrContentIsNotSent() {
		MailActivity m = Robolectric.buildActivity(MailActivity.class).setup().get();
		assertEquals("投诉建议", text(m, R.id.tv_title));
		assertEquals("", text(m, R.id.et_subject));
		click(m, R.id.btn_send);
		// Both messages are joined, each ending in a newline; once a subject is typed, only the
		// content message remains.
		assertEquals("标题不能为空\n内容不能为空\n", toast());
		type(m, R.id.et_subject, "建议");
		click(m, R.id.btn_send);
		assertEquals("内容不能为空\n", toast());
		assertTrue(server.requests.isEmpty());
		assertFalse(m.isFinishing());
	}

	@Test
	public void failedSendingSaysWhyAndStays() {
		MailActivity m = Robolectric.buildActivity(MailActivity.class).setup().get();
		type(m, R.id.et_xjnr, "内容");
		// Each pair is a subject typed in turn and the toast its reply must produce; the screen
		// must stay open after all of them.
		String[][] cases = {{"坏", "发送失败:库忙"}, {"维护", "发送数据出错"}, {"空", "未查询到符合条件的数据"}, {"错", "发送数据出错"}};
		for (String[] c : cases) {
			type(m, R.id.et_subject, c[0]);
			click(m, R.id.btn_send);
			assertEquals(c[1], toast());
		}
		assertFalse(m.isFinishing());
	}
}
