/*
 * Tests the fee calculator. Two fields are filled from FyzlOrAyChooseActivity results. The amount
 * and the three boxes are posted to the fee service, and the reply fills the fee field. Resetting
 * clears everything, so the next calculation posts defaults. Error or text replies toast instead.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SsfcsActivityTest extends AppTestBase {

	/**
	 * Taps the field and checks that the chooser started with d_id and request code 10000. It then
	 * returns the given code; a cancelled result carries no data.
	 */
	private static void pick(SsfcsActivity a, int field, String d_id, int code, String disp) {
		click(a, field);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(FyzlOrAyChooseActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(d_id, r.intent.getStringExtra("d_id"));
		assertEquals(10000, r.requestCode);
		Intent data = code == Activity.RESULT_CANCELED ? null : new Intent().putExtra("dispval", disp).putExtra("storeval", "9");
		shadowOf(a).receiveResult(r.intent, code, data);
	}

	private static void check(SsfcsActivity a, int id, boolean on) {
		((CheckBox) a.findViewById(id)).setChecked(on);
	}

	@Test
	public void choosersAndBoxesGiveTheComputedFee() {
		SsfcsActivity a = Robolectric.buildActivity(SsfcsActivity.class).setup().get();
		assertEquals("诉讼费测算", text(a, R.id.tv_title));
		pick(a, R.id.ssf_fyzl, "FEENAME", 1, "案件受理费");
		pick(a, R.id.ssf_ay, "SSFSFAY", 2, "离婚纠纷");
		assertEquals("案件受理费", text(a, R.id.ssf_fyzl));
		assertEquals("离婚纠纷", text(a, R.id.ssf_ay));
		// Surrounding spaces are dropped before posting, so bde is sent as 10000.
		type(a, R.id.ssf_sabd, " 10000 ");
		check(a, R.id.zscq, true);
		check(a, R.id.hshs, true);
		click(a, R.id.ssf_js);
		Map<String, String> f = posted("tjjz/getSsfCmp.html");
		assertEquals("10000", f.get("bde"));
		assertEquals("案件受理费", f.get("parm"));
		assertEquals("离婚纠纷", f.get("ay"));
		assertEquals("", f.get("ajxz"));
		// lb has one digit per box in the order zscq, hyaj, hshs. Here zscq and hshs give 101,
		// hyaj alone gives 010, and no box gives 000.
		assertEquals("101", f.get("lb"));
		assertEquals("50", text(a, R.id.ssf_yjssf));
	}

	@Test
	public void failedQueryCancelledPickAndResetThenDefaults() {
		SsfcsActivity a = Robolectric.buildActivity(SsfcsActivity.class).setup().get();
		pick(a, R.id.ssf_fyzl, "FEENAME", 1, "申请费");
		// A cancelled pick leaves the earlier choice in place.
		pick(a, R.id.ssf_fyzl, "FEENAME", Activity.RESULT_CANCELED, null);
		assertEquals("申请费", text(a, R.id.ssf_fyzl));
		check(a, R.id.hyaj, true);
		type(a, R.id.ssf_sabd, "5");
		click(a, R.id.ssf_js);
		assertEquals("010", posted("tjjz/getSsfCmp.html").get("lb"));
		assertEquals("查询数据出错", toast());
		click(a, R.id.ssf_cz);
		assertEquals("", text(a, R.id.ssf_fyzl));
		assertEquals("", text(a, R.id.ssf_sabd));
		assertFalse(((CheckBox) a.findViewById(R.id.hyaj)).isChecked());
		click(a, R.id.ssf_js);
		Map<String, String> f = posted("tjjz/getSsfCmp.html");
		// After the reset, an empty amount is posted as 0 and an unchosen fee kind as an empty
		// string.
		assertEquals("0", f.get("bde"));
		assertEquals("000", f.get("lb"));
		assertEquals("", f.get("parm"));
		assertEquals("0", text(a, R.id.ssf_yjssf));
	}

	@Test
	public void emptyReplyLeavesTheFeeEmptyAndTextReplyToasts() {
		// With the empty subdirectory's replies, a query with no amount leaves the fee blank, and
		// a query with amount 1 gets a reply that toasts the error.
		server.dataDir = new File(server.dataDir, "empty");
		SsfcsActivity a = Robolectric.buildActivity(SsfcsActivity.class).setup().get();
		click(a, R.id.ssf_js);
		assertEquals("000", posted("tjjz/getSsfCmp.html").get("lb"));
		assertEquals("", text(a, R.id.ssf_yjssf));
		assertFalse(a.isFinishing());
		type(a, R.id.ssf_sabd, "1");
		click(a, R.id.ssf_js);
		assertEquals("查询数据出错", toast());
	}
}
