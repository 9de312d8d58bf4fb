/*
 * Checks the schedule list for one date and half day. It posts the date, the half and the paging
 * fields; a pull refetches page 0, more appends the next page, and a malformed reply toasts. A
 * horizontal fling in one direction only finishes the screen. open and row follow the other list
 * tests.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.bradenia.AppTestBase;
import com.bradenia.common.XListView;
import com.bradenia.essfgk.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class KtxxPqListActivityTest extends AppTestBase {
	private KtxxPqListActivity a;
	private XListView lv;

	private void open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), KtxxPqListActivity.class).putExtra("ktrq", "2024-05-08").putExtra("amorpm", "am");
		a = Robolectric.buildActivity(KtxxPqListActivity.class, i).setup().get();
		idle();
		lv = (XListView) a.findViewById(R.id.ktxxlist1);
	}

	private String row(int pos, int id) {
		// pos + 1 skips the list header row.
		return text(lv.getAdapter().getView(pos + 1, null, lv), id);
	}

	private static void swipe(View v, float fromX, float toX) {
		// A down, one move at the midpoint and an up, 10 ms apart at one height, make a horizontal
		// fling for the list's gesture handling.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void dayAndHalfListRefreshesOnPullAndLoadsMore() {
		open();
		assertEquals("案件排期列表", text(a, R.id.tv_title));
		Map<String, String> f = posted("case/getKtxxListByrq.html");
		assertEquals("2024-05-08", f.get("ktrq"));
		assertEquals("am", f.get("amorpm"));
		assertEquals("0", f.get("pageIndex"));
		assertEquals("10", f.get("rowsPerPage"));
		assertEquals("0F2", f.get("courtno"));
		assertEquals("第一法庭", row(0, R.id.ktdd));
		// After the pull there are 3 adapter views, the header, the footer and page 0's single row
		// again, so the refresh replaced the rows rather than appending.
		KtxxActivityTest.pull(lv, 0, 500);
		assertEquals(2, server.requests.size());
		assertEquals(3, lv.getAdapter().getCount());
		KtxxActivityTest.more(lv);
		assertEquals("1", posted("case/getKtxxListByrq.html").get("pageIndex"));
		// The index column counts across pages, so the first row of page 1 shows 2.
		assertEquals("2", row(1, R.id.index));
		assertEquals("(2024)民初5号", row(1, R.id.ah));
	}

	@Test
	public void malformedReplySaysSo() {
		// This date, sent without amorpm, selects a stub reply that ends in the error toast.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), KtxxPqListActivity.class).putExtra("ktrq", "2024-05-09");
		Robolectric.buildActivity(KtxxPqListActivity.class, i).setup();
		idle();
		assertEquals("查询数据出错", toast());
	}

	@Test
	public void rightFlingClosesLeftDoesNot() {
		open();
		// Swiping right to left (300 to 20) leaves the screen open; left to right closes it.
		swipe(lv, 300, 20);
		assertFalse(a.isFinishing());
		swipe(lv, 20, 300);
		assertTrue(a.isFinishing());
	}
}
