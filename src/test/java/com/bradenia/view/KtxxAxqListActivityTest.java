/*
 * Checks the weekly schedule table. On open it fills a table from the stub reply. A half-day cell
 * that has entries opens the schedule list for that date and half. The title-bar button opens the
 * search form for a result, and only an accepted result is forwarded to the results list.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradenia.AppTestBase;
import com.bradenia.bean.Search;
import com.bradenia.essfgk.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class KtxxAxqListActivityTest extends AppTestBase {

	private static String cell(TableRow row, int i) {
		return ((TextView) row.getChildAt(i)).getText().toString();
	}

	@Test
	public void weekTableOpensHalfDayAndSearchOpensResults() {
		KtxxAxqListActivity a = Robolectric.buildActivity(KtxxAxqListActivity.class).setup().get();
		idle();
		assertEquals("开庭排期信息", text(a, R.id.tv_title));
		// The table begins with one child of its own, which is all that is left in the failed
		// case; data rows follow it.
		TableRow row = (TableRow) ((TableLayout) a.findViewById(R.id.tb1)).getChildAt(2);
		assertEquals("2024-05-06", cell(row, 0));
		assertEquals("1", cell(row, 1));
		assertEquals("星期一", cell(row, 2));
		assertEquals("", cell(row, 3));
		// The empty am cell opens nothing, while the pm cell in column 4 opens the list with pm.
		row.getChildAt(3).performClick();
		assertNull(next(a));
		row.getChildAt(4).performClick();
		Intent pq = next(a);
		assertEquals(KtxxPqListActivity.class.getName(), pq.getComponent().getClassName());
		assertEquals("2024-05-06", pq.getStringExtra("ktrq"));
		assertEquals("pm", pq.getStringExtra("amorpm"));
		click(a, R.id.btn_right);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(KtxxMenuSearch.class.getName(), r.intent.getComponent().getClassName());
		// The form is started for a result with request code 10000. The extra next call consumes
		// that start, so the later next calls see only activities started because of a result.
		assertEquals(10000, r.requestCode);
		next(a);
		// Cancel and result code 2 start nothing; only code 1 with a Search extra opens the
		// results list carrying that search.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		shadowOf(a).receiveResult(r.intent, 2, new Intent());
		assertNull(next(a));
		Search s = new Search();
		s.setCaseword("民初");
		shadowOf(a).receiveResult(r.intent, 1, new Intent().putExtra("search", s));
		Intent res = next(a);
		assertEquals(KtxxListResultActivity.class.getName(), res.getComponent().getClassName());
		assertEquals("民初", ((Search) res.getSerializableExtra("search")).getCaseword());
	}

	@Test
	public void failedTableSaysSo() {
		// A folder that does not exist makes the request fail, so the table keeps only its first
		// child; the bad folder serves a malformed reply that also toasts.
		server.dataDir = new File("none");
		KtxxAxqListActivity a = Robolectric.buildActivity(KtxxAxqListActivity.class).setup().get();
		idle();
		assertEquals("查询数据出错", toast());
		assertEquals(1, ((TableLayout) a.findViewById(R.id.tb1)).getChildCount());
		server.dataDir = new File("src/test/data/KtxxAxqListActivityTest/bad");
		ShadowToast.reset();
		Robolectric.buildActivity(KtxxAxqListActivity.class).setup();
		idle();
		assertEquals("查询数据出错", toast());
	}
}
