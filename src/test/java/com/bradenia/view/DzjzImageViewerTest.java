/*
 * Drives the dossier flow with Robolectric against the stub server. A case query on the detail
 * screen leads to the directory chooser, a tapped directory row leads to the paged image viewer,
 * and failing replies close the viewer or the chooser with a toast. Each activity is built with
 * setup(), so create, start and resume have run before any assertion. The tests then check the
 * requests the stub recorded and the views the activities filled. The viewer helper and awaitPages
 * let tests open a viewer directly and wait for page loads that finish after setup.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;
import com.bradenia.stub.CourtServer.Request;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class DzjzImageViewerTest extends AppTestBase {

	/**
	 * Builds a viewer with the three extras it reads; the court code is fixed so requests can be
	 * matched exactly.
	 */
	private static DzjzImageViewer viewer(String ajsn, String mlxh) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DzjzImageViewer.class);
		i.putExtra("ajsn", ajsn).putExtra("mlxh", mlxh).putExtra("courtnoChoosed", "0F2");
		return Robolectric.buildActivity(DzjzImageViewer.class, i).setup().get();
	}

	/** Waits (10 s at most) until the image loader has answered every page: its spinner hidden. */
	private static void awaitPages(ViewPager p) throws InterruptedException {
		// Polls every 50 ms until the deadline. Each pass runs idle first, so queued main-thread
		// work is applied before the spinners are read. Reaching the deadline does not fail the
		// test, so the later request assertion reports a stalled load.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			idle();
			boolean loading = false;
			for (int k = 0; k < p.getChildCount(); k++) {
				View s = p.getChildAt(k).findViewById(R.id.loading);
				// A page whose layout has no loading view counts as done; only a visible spinner
				// keeps the loop going.
				loading |= s != null && s.getVisibility() == View.VISIBLE;
			}
			if (!loading) {
				return;
			}
		}
	}

	@Test
	public void dossierButtonOpensDirectoryThenItsPages() throws Exception {
		// The dossier button is reached through the real detail screen: the court is fed back as a
		// chooser result, the query fields are filled and the query runs, and the button then
		// starts the chooser with the serial from that reply.
		CaseDetailActivity c = Robolectric.buildActivity(CaseDetailActivity.class).setup().get();
		click(c, R.id.et_court);
		// Answers the court chooser with result code 1, the chosen court code and its full name.
		shadowOf(c).receiveResult(next(c), 1, new Intent().putExtra("courtno", "0F2").putExtra("fullname", "某市中级人民法院"));
		type(c, R.id.et_nd, "2023");
		type(c, R.id.et_caseword, "民初");
		type(c, R.id.et_bh, "1");
		type(c, R.id.et_sfz, "110101199001011234");
		click(c, R.id.btn_ajcx);
		click(c, R.id.btn_dzjz);
		Intent i = next(c);
		assertEquals("S1", i.getStringExtra("casesn"));
		JzmlChooseActivity j = Robolectric.buildActivity(JzmlChooseActivity.class, i).setup().get();
		// Map equality means the chooser posts only the case serial and no other field.
		assertEquals(Map.of("casesn", "S1"), posted("case/jzmlList.html"));
		ExpandableListView list = (ExpandableListView) j.findViewById(R.id.list);
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		assertEquals(2, ad.getGroupCount());
		assertEquals(2, ad.getChildrenCount(0));
		assertEquals(1, ad.getChildrenCount(1));
		// Group 0 starts expanded, so its children take flat positions without any tap.
		assertTrue(list.isGroupExpanded(0));
		assertEquals("副卷", text(ad.getGroupView(1, false, null, list), R.id.textView01));
		View row = ad.getChildView(0, 0, false, null, list);
		assertEquals("起诉状", text(row, R.id.childTo));
		// Flat position 1 is the first child of group 0, because the expanded group's header holds
		// position 0.
		list.performItemClick(row, 1, 0);
		i = next(j);
		assertEquals("J1", i.getStringExtra("ajsn"));
		assertEquals("1", i.getStringExtra("mlxh"));
		assertEquals("0F2", i.getStringExtra("courtnoChoosed"));
		DzjzImageViewer v = Robolectric.buildActivity(DzjzImageViewer.class, i).setup().get();
		idle();
		assertEquals(Map.of("ajsn", "J1"), posted("case/jnwjList.html"));
		ViewPager pager = (ViewPager) v.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		// The viewer opens on index 1 rather than 0, the page whose title matches the tapped row,
		// while the strip still titles all three pages.
		assertEquals(1, pager.getCurrentItem());
		PagerTitleStrip strip = (PagerTitleStrip) v.findViewById(R.id.pagertitle);
		String[] titles = {"封面", "起诉状", "未知"};
		for (int k = 0; k < 3; k++) {
			assertEquals(titles[k], ((TextView) strip.getChildAt(k)).getText().toString());
		}
		// Four children: the three pages (index 1 plus one neighbour on each side) and the title
		// strip, which sits inside the pager.
		assertEquals(4, pager.getChildCount());
		awaitPages(pager);
		// Downloads can finish after setup, so this check comes after awaitPages; the request must
		// carry the court code and a page's file id.
		assertTrue(server.requests.contains(new Request("case/downloadPicture.html", Map.of("courtnoChoosed", "0F2", "wjid", "W1"))));
	}

	@Test
	public void directoryWithoutFilesOrCaseWithoutDossierOpensNothing() {
		// First, a row without files; then the same intent is replayed with other serials, whose
		// replies are an error (S3) or no dossier (S0, S2).
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JzmlChooseActivity.class).putExtra("casesn", "S1");
		JzmlChooseActivity j = Robolectric.buildActivity(JzmlChooseActivity.class, i).setup().get();
		ExpandableListView list = (ExpandableListView) j.findViewById(R.id.list);
		// Flat position 2 is the second child of the expanded group 0, a row whose stub entry has
		// no files; it must toast and start nothing.
		list.performItemClick(null, 2, 1);
		assertEquals("此目录中没有电子卷宗", toast());
		assertNull(next(j));
		// putExtra replaces casesn in the reused intent, so each rebuilt chooser queries a new
		// serial.
		j = Robolectric.buildActivity(JzmlChooseActivity.class, i.putExtra("casesn", "S3")).setup().get();
		assertEquals("查询数据出错", toast());
		// An error reply leaves the chooser open, whereas a reply without a dossier finishes it.
		assertFalse(j.isFinishing());
		for (String sn : new String[] {"S0", "S2"}) {
			j = Robolectric.buildActivity(JzmlChooseActivity.class, i.putExtra("casesn", sn)).setup().get();
			assertEquals("没有电子卷宗数据", toast());
			assertTrue(j.isFinishing());
		}
	}

	@Test
	public void viewerClosesWhenDirectoryHasNoPages() {
		// Each row is ajsn, mlxh and the toast expected. J1 with entry 9 and J3 give the same
		// message, while J4 and J5 give the query error.
		String[][] cases = {{"J1", "9", "此目录中未上传电子卷宗"}, {"J3", "1", "此目录中未上传电子卷宗"}, {"J4", "1", "查询数据出错"}, {"J5", "1", "查询数据出错"}};
		for (String[] c : cases) {
			DzjzImageViewer v = viewer(c[0], c[1]);
			assertEquals(c[2], toast());
			assertTrue(v.isFinishing());
			// A null adapter shows the viewer finishes before it builds any pages.
			assertNull(((ViewPager) v.findViewById(R.id.viewPager)).getAdapter());
		}
	}

	@Test
	public void closingWhileCatalogueLoadsDropsDialogAndRequest() {
		// The executor only stores the task, so the catalogue request is held until after destroy.
		Runnable[] queued = new Runnable[1];
		ShadowPausedAsyncTask.overrideExecutor(r -> queued[0] = r);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DzjzImageViewer.class).putExtra("ajsn", "J4").putExtra("mlxh", "1");
		Robolectric.buildActivity(DzjzImageViewer.class, i).setup().destroy();
		// Destroy must dismiss the progress dialog that setup showed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Running the held task after destroy must send no request.
		queued[0].run();
		idle();
		assertTrue(server.requests.isEmpty());
	}
}
