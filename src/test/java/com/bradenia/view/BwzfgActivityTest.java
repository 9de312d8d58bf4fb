/*
 * Robolectric tests for BwzfgActivity, a form that sends a message from a party to a chosen judge
 * by posting to tjjz/saveBnzfg.html. The judge is picked in two steps. First CourtChooseActivity
 * returns a court. Then OfficeUserChooseActivity posts that court to case/officeList.html, lists
 * departments, and after a department tap lists that department's people. Each chooser's result is
 * handed back with receiveResult, as the system would do. The tests also cover the combined
 * validation toast, the mobile-number check, the server's refusal and error replies, and the
 * chooser's back button, which steps from people to departments before it closes.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BwzfgActivityTest extends AppTestBase {

	private static String row(ListView lv, int pos) {
		// Draws the row at pos with no recycled view and reads its label, so the test sees exactly
		// what the list would show.
		return text(lv.getAdapter().getView(pos, null, lv), R.id.office_user_dispval);
	}

	@Test
	public void messageToChosenJudgeIsSent() {
		BwzfgActivity a = Robolectric.buildActivity(BwzfgActivity.class).setup().get();
		click(a, R.id.szfy);
		Intent pick = next(a);
		CourtChooseActivity c = Robolectric.buildActivity(CourtChooseActivity.class, pick).setup().get();
		ListView courts = (ListView) c.findViewById(R.id.court_listview);
		assertEquals(2, courts.getAdapter().getCount());
		// Position 1 is the second court; the judge chooser is later asked for court 0F3.
		courts.performItemClick(null, 1, 1);
		shadowOf(a).receiveResult(pick, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("某区人民法院", text(a, R.id.szfy));
		click(a, R.id.fgxm);
		pick = next(a);
		OfficeUserChooseActivity o = Robolectric.buildActivity(OfficeUserChooseActivity.class, pick).setup().get();
		// The chooser requests the list for the picked court with an empty roles field as soon as
		// it starts.
		assertEquals(Map.of("courtno", "0F3", "roles", ""), posted("case/officeList.html"));
		ListView lv = (ListView) o.findViewById(R.id.office_user__listview);
		assertEquals("民一庭", row(lv, 1));
		// Tapping a department starts a second load, and idle lets its reply run so the list then
		// shows people instead of departments.
		lv.performItemClick(null, 1, 1);
		idle();
		assertEquals("王法官", row(lv, 0));
		lv.performItemClick(null, 0, 0);
		// Picking a person finishes the chooser at once with that person as its result.
		assertTrue(o.isFinishing());
		shadowOf(a).receiveResult(pick, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
		assertEquals("王法官", text(a, R.id.fgxm));
		type(a, R.id.dsrxm, " 张三 ");
		type(a, R.id.sjhm, "13812345678");
		type(a, R.id.xxnr, "请问何时开庭");
		click(a, R.id.fsdx);
		// fgId U7 comes from the chosen person and the party name is trimmed; courtno is 0F2, not
		// the picked court's 0F3.
		assertEquals(Map.of("dsrmc", "张三", "dsrsjh", "13812345678", "fgId", "U7", "fgname", "王法官", "dxnr", "请问何时开庭", "courtno", "0F2"),
				posted("tjjz/saveBnzfg.html"));
		assertEquals("发送成功", toast());
	}

	@Test
	public void formChecksThenServerRefusal() {
		BwzfgActivity a = Robolectric.buildActivity(BwzfgActivity.class).setup().get();
		click(a, R.id.fgxm);
		// Asking for a judge before a court is chosen shows a toast and starts no chooser.
		assertEquals("请先选择法院", toast());
		assertNull(next(a));
		click(a, R.id.fsdx);
		// Every empty field is reported in one toast, one line each with a trailing newline, in
		// the order name, phone, judge, message.
		assertEquals("当事人姓名不能为空\n手机号码不能为空\n请选择法官姓名\n短信内容不能为空\n", toast());
		type(a, R.id.dsrxm, "张三");
		// Typing into fgxm fills the judge name directly, which is enough to pass that check
		// without a chooser.
		type(a, R.id.fgxm, "王法官");
		type(a, R.id.xxnr, "拒");
		// Ten digits, twelve digits, a leading 2 and a letter each fail the number check, while
		// 13812345678 below passes it.
		for (String m : new String[] {"1381234567", "138123456789", "23812345678", "1381234567a"}) {
			type(a, R.id.sjhm, m);
			click(a, R.id.fsdx);
			assertEquals("发送短信时，" + m + "手机号码不合法,请与系统管理员联系!", toast());
		}
		// No bad number reaches the network.
		assertTrue(server.requests.isEmpty());
		type(a, R.id.sjhm, "13812345678");
		click(a, R.id.fsdx);
		// Only the message text changes between these two sends, and that alone changes the reply
		// from a refusal to an error reply.
		assertEquals("法官不接收短信", toast());
		type(a, R.id.xxnr, "维护");
		click(a, R.id.fsdx);
		assertEquals("查询数据出错", toast());
	}

	@Test
	public void judgeChooserBackStepsOutWithEmptyChoice() {
		// The judge chooser is started directly with the two extras it reads, flag 2 and a court
		// code.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OfficeUserChooseActivity.class).putExtra("flag", "2").putExtra("courtno", "0F3");
		OfficeUserChooseActivity o = Robolectric.buildActivity(OfficeUserChooseActivity.class, i).setup().get();
		ListView lv = (ListView) o.findViewById(R.id.office_user__listview);
		lv.performItemClick(null, 1, 1);
		idle();
		// Back from the people list returns to departments without closing and without a new
		// request; the two requests are the department load and the people load.
		click(o, R.id.btn_back);
		assertFalse(o.isFinishing());
		assertEquals("立案庭", row(lv, 0));
		assertEquals(2, server.requests.size());
		lv.performItemClick(null, 0, 0);
		idle();
		assertEquals("查询数据出错", toast());
		// A second back, at the department level, closes the chooser with result code 2 and an
		// empty storeval.
		click(o, R.id.btn_back);
		assertTrue(o.isFinishing());
		assertEquals(2, shadowOf(o).getResultCode());
		assertEquals("", shadowOf(o).getResultIntent().getStringExtra("storeval"));
		// Reusing the intent with another court code shows that the chooser asks for whichever
		// court it is given.
		Robolectric.buildActivity(OfficeUserChooseActivity.class, i.putExtra("courtno", "0F4")).setup();
		assertEquals(Map.of("courtno", "0F4", "roles", ""), posted("case/officeList.html"));
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
