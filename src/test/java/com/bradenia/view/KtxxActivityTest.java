/*
 * Exercises the hearing screen: a sliding query menu, a paged XListView in the content fragment
 * and a weekday table tab. Tests call open, fill menu fields, then read the list or table that the
 * content fragment holds. more, pull and network are package-visible so the other list tests reuse
 * the same paging, refresh and offline steps. The stub server's recorded requests show which page
 * and filters each action sent.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradenia.AppTestBase;
import com.bradenia.common.XListView;
import com.bradenia.essfgk.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class KtxxActivityTest extends AppTestBase {
	/**
	 * Set by open and read by every helper, so each test calls open first.
	 */
	private KtxxActivity a;

	private void open() {
		a = Robolectric.buildActivity(KtxxActivity.class).setup().get();
		// Runs the main looper 100 ms ahead so work that setup posted with a short delay has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private View content() {
		return a.getSupportFragmentManager().findFragmentById(0x00ff0001).getView();
	}

	private XListView list() {
		return (XListView) ((ViewGroup) content()).getChildAt(0);
	}

	private int rows() {
		// The adapter also counts a header and a footer, so two are subtracted; data row k sits at
		// position k + 1, as ah uses.
		return list().getAdapter().getCount() - 2;
	}

	private String ah(int row) {
		XListView lv = list();
		return text(lv.getAdapter().getView(row + 1, null, lv), R.id.ah);
	}

	static void more(XListView lv) {
		((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0).performClick();
		idle();
	}

	static void pull(View v, float fromY, float toY) {
		// A down at fromY and an up at toY with no moves between; 0 to 500 is long enough to count
		// as a pull-down refresh.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, toY, 0));
		idle();
	}

	private String pageIndex() {
		return posted("case/getKtxxList.html").get("pageIndex");
	}

	@Test
	public void conditionQueryFromMenuListsHearingsAndLoadsMore() {
		open();
		// Opening sends nothing. This view is visible now and hidden once a query runs, as checked
		// below.
		assertEquals(View.VISIBLE, a.findViewById(0x00ff0002).getVisibility());
		assertTrue(server.requests.isEmpty());
		type(a, R.id.et_caseword, "民初");
		type(a, R.id.et_cbr, "张三");
		click(a, R.id.btn_xxcx);
		Map<String, String> f = posted("case/getKtxxList.html");
		// The year fields default to last year through this year, taken from the clock, so the
		// expected values are computed the same way.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(String.valueOf(year - 1), f.get("bnd"));
		assertEquals(String.valueOf(year), f.get("end"));
		assertEquals("张三", f.get("cbr"));
		// The first page is index 0 with ten rows per page.
		assertEquals("0", f.get("pageIndex"));
		assertEquals("10", f.get("rowsPerPage"));
		assertEquals("0F2", f.get("courtno"));
		assertEquals(View.GONE, a.findViewById(0x00ff0002).getVisibility());
		assertEquals(2, rows());
		assertEquals("(2024)民初2号", ah(1));
		// More asks for page index 1 and appends, so rows grow from 2 to 3.
		more(list());
		assertEquals("1", pageIndex());
		assertEquals(3, rows());
		assertEquals("(2024)民初3号", ah(2));
	}

	@Test
	public void noMoreRowsThenPullDownReplacesThem() {
		open();
		type(a, R.id.et_caseword, "刑初");
		click(a, R.id.btn_xxcx);
		// This caseword's first page is its last, so more toasts without a second request. The
		// pull then refetches page 0, and the one row left shows the rows were replaced.
		more(list());
		assertEquals("没有更多数据", toast());
		assertEquals(1, server.requests.size());
		pull(list(), 0, 500);
		assertEquals(2, server.requests.size());
		assertEquals("0", pageIndex());
		assertEquals(1, rows());
	}

	/** Sets the active network (null: none) and returns the one before. */
	static NetworkInfo network(Context c, NetworkInfo n) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(n);
		return was;
	}

	@Test
	public void offlinePullKeepsRowsAndNextPageAppends() {
		open();
		type(a, R.id.et_caseword, "民初");
		click(a, R.id.btn_xxcx);
		// Offline, the pull toasts and sends nothing. After the network is restored, more asks for
		// page 1 and yields 3 rows, so the two earlier rows were kept.
		NetworkInfo n = network(a, null);
		pull(list(), 0, 500);
		assertEquals("网络不可用", toast());
		network(a, n);
		more(list());
		assertEquals("1", pageIndex());
		assertEquals(3, rows());
	}

	@Test
	public void lateOrMalformedRepliesDoNotCrash() {
		open();
		List<Runnable> held = new ArrayList<>();
		// Every async task is held, so both weekday queries and the condition query are
		// outstanding when they are replayed in order; no toast may appear and the table ends with
		// four children.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		click(a, R.id.btn_xxcxxq);
		click(a, R.id.btn_xxcx);
		((Spinner) a.findViewById(R.id.spinner2)).setSelection(2, false);
		click(a, R.id.btn_xxcxxq);
		for (Runnable r : held) {
			r.run();
			idle();
		}
		assertNull(toast());
		assertEquals(4, ((TableLayout) content().findViewById(R.id.tb1)).getChildCount());
		// Tasks now run at once, so the bad replies for weekday index 4 and for this caseword
		// toast the error straight away.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		((Spinner) a.findViewById(R.id.spinner2)).setSelection(4, false);
		click(a, R.id.btn_xxcxxq);
		assertEquals("查询数据出错", toast());
		type(a, R.id.et_caseword, "坏");
		click(a, R.id.btn_xxcx);
		assertEquals("查询数据出错", toast());
	}

	@Test
	public void yearChecksStopTheQuery() {
		open();
		// Each failed check adds its own line to one toast. From the start year 2020, an end of
		// 2019 fails the order check, and 2023 spans three years, which is more than two. A start
		// of 1800 is rejected as invalid. No request is ever sent.
		type(a, R.id.et_bnd, "");
		type(a, R.id.et_end, "3000");
		click(a, R.id.btn_xxcx);
		assertEquals("请输入开始年度\n请输入正确的结束年度\n", toast());
		type(a, R.id.et_bnd, "2020");
		type(a, R.id.et_end, "2019");
		click(a, R.id.btn_xxcx);
		assertEquals("开始年度不能大于结束年度\n", toast());
		type(a, R.id.et_end, "2023");
		click(a, R.id.btn_xxcx);
		assertEquals("年度范围不能超过两年\n", toast());
		type(a, R.id.et_bnd, "1800");
		type(a, R.id.et_end, "");
		click(a, R.id.btn_xxcx);
		assertEquals("请输入正确的开始年度\n请输入结束年度\n", toast());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void weekdayQueryShowsTableAndMarkedHalfDayOpensList() {
		open();
		((TabHost) a.findViewById(R.id.mytab)).setCurrentTab(1);
		((Spinner) a.findViewById(R.id.spinner2)).setSelection(2, false);
		// The spinner index is sent as a weekday name; index 2 gives the name asserted here.
		click(a, R.id.btn_xxcxxq);
		assertEquals("星期三", posted("case/getAjpqxq.html").get("weekDay"));
		TableRow row = (TableRow) ((TableLayout) content().findViewById(R.id.tb1)).getChildAt(2);
		assertEquals("2024-05-08", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("星期三", ((TextView) row.getChildAt(2)).getText().toString());
		// Column 3, the am cell, is marked and opens the list with the row's date and am; the
		// empty column 4 opens nothing.
		assertEquals("●", ((TextView) row.getChildAt(3)).getText().toString());
		assertEquals("", ((TextView) row.getChildAt(4)).getText().toString());
		row.getChildAt(4).performClick();
		assertNull(next(a));
		row.getChildAt(3).performClick();
		Intent i = next(a);
		assertEquals(KtxxPqListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2024-05-08", i.getStringExtra("ktrq"));
		assertEquals("am", i.getStringExtra("amorpm"));
	}

	@Test
	public void emptyResultsSaySo() {
		open();
		click(a, R.id.btn_xxcx);
		assertEquals("未查询到符合条件的数据", toast());
		assertEquals(0, rows());
		// The sliding menu is shown again before its weekday controls are used.
		a.getSlidingMenu().showMenu();
		((Spinner) a.findViewById(R.id.spinner2)).setSelection(0, false);
		click(a, R.id.btn_xxcxxq);
		assertEquals("星期一", posted("case/getAjpqxq.html").get("weekDay"));
		assertEquals("未查询到符合条件的数据", toast());
	}
}
