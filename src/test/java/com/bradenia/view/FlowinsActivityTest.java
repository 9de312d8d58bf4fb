/*
 * Checks the case-progress list. The activity posts the case serial with the court code and
 * renders one row per step, each with its title, time span and handler. Empty, error and text
 * replies are checked separately; list builds a fresh activity per serial and row renders one
 * adapter view.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FlowinsActivityTest extends AppTestBase {

	private static ListView list(String casesn) {
		Intent it = new Intent().putExtra("casesn", casesn);
		// Each call builds a new activity, so one test can open several serials in turn.
		return (ListView) Robolectric.buildActivity(FlowinsActivity.class, it).setup().get().findViewById(R.id.lcjz_listview);
	}

	private static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	@Test
	public void rowsShowEachStepWithItsTimesAndHandler() {
		ListView lv = list("S1");
		assertEquals("S1", posted("case/getFlowins.html").get("casesn"));
		assertEquals("0F2", posted("case/getFlowins.html").get("courtno"));
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("立案", text(row(lv, 0), R.id.lcjz_title));
		// A step with an end time shows start and end joined by the padded separator; row 1, which
		// has none, shows only its start.
		assertEquals("2024-01-02  至   2024-01-03", text(row(lv, 0), R.id.lcjz_datetime));
		assertEquals("张三", text(row(lv, 0), R.id.lcjz_jbr));
		assertEquals("审理", text(row(lv, 1), R.id.lcjz_title));
		assertEquals("2024-01-04", text(row(lv, 1), R.id.lcjz_datetime));
		assertEquals("李四", text(row(lv, 1), R.id.lcjz_jbr));
	}

	@Test
	public void emptyReplyShowsNoDataRow() {
		ListView lv = list("S0");
		// An empty reply still yields one placeholder row, not an empty list, as well as a toast.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("暂无数据", text(row(lv, 0), R.id.lcjz_title));
		assertEquals("查询数据为空！", toast());
	}

	@Test
	public void errorStatusToastsQueryErrorAndShowsNoList() {
		ListView lv = list("E");
		assertEquals("查询数据出错", toast());
		assertNull(lv.getAdapter());
		// Resetting the toasts means the second check cannot pass on the first case's toast.
		ShadowToast.reset();
		lv = list("T");
		assertEquals("查询数据出错", toast());
		assertNull(lv.getAdapter());
	}
}
