/*
 * Checks the results list opened with a Search. The search fields become the form of the paged
 * list request, and more loads pages until the stub has no more. Empty, error, timeout and
 * malformed replies each toast. The paging and network helpers come from KtxxActivityTest, and
 * every open replaces a and lv.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.NetworkInfo;

import com.bradenia.AppTestBase;
import com.bradenia.bean.Search;
import com.bradenia.common.XListView;
import com.bradenia.essfgk.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class KtxxListResultActivityTest extends AppTestBase {
	private KtxxListResultActivity a;
	private XListView lv;

	private void open(Search s) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), KtxxListResultActivity.class);
		// A null search leaves the extra out; the activity then sends nothing, as the second test
		// checks.
		if (s != null) {
			i.putExtra("search", s);
		}
		a = Robolectric.buildActivity(KtxxListResultActivity.class, i).setup().get();
		idle();
		lv = (XListView) a.findViewById(R.id.ktxxlist);
	}

	private static Search search(String caseword) {
		Search s = new Search();
		s.setCaseword(caseword);
		return s;
	}

	@Test
	public void searchResultsArePaged() {
		Search s = search("民初");
		s.setBtime("2024-03-05");
		s.setCbbm("民一庭");
		open(s);
		Map<String, String> f = posted("case/getKtxxList.html");
		assertEquals("2024-03-05", f.get("btime"));
		assertEquals("民一庭", f.get("cbbm"));
		assertEquals("0", f.get("pageIndex"));
		assertEquals("10", f.get("rowsPerPage"));
		assertEquals("0F2", f.get("courtno"));
		// Position 1 is the first data row, because position 0 is the list header.
		assertEquals("(2023)民初7号", text(lv.getAdapter().getView(1, null, lv), R.id.ah));
		KtxxActivityTest.more(lv);
		assertEquals("1", posted("case/getKtxxList.html").get("pageIndex"));
		assertEquals("(2023)民初8号", text(lv.getAdapter().getView(2, null, lv), R.id.ah));
		// Page 1 was the last, so this attempt toasts and the request count stays at two.
		KtxxActivityTest.more(lv);
		assertEquals("没有更多数据", toast());
		assertEquals(2, server.requests.size());
	}

	@Test
	public void noSearchNoRowsAndFailuresSaySo() {
		open(null);
		assertTrue(server.requests.isEmpty());
		open(search("无"));
		assertEquals("未查询到符合条件的数据", toast());
		open(search("错"));
		assertEquals("查询数据出错", toast());
		open(search("超时"));
		assertEquals("您未登录或登录超时，请重新登录", toast());
		// Two adapter rows are just the header and the footer, so the timeout reply added no data
		// rows.
		assertEquals(2, lv.getAdapter().getCount());
		open(search("坏"));
		assertEquals("查询数据出错", toast());
	}

	@Test
	public void offlinePullsKeepPageAndRows() {
		// Offline, neither the pull nor more reaches the server. Back online, more still asks for
		// page 1, so the failed attempts did not advance the page. The count of 4 is the header,
		// the footer and one row from each page.
		open(search("民初"));
		NetworkInfo n = KtxxActivityTest.network(a, null);
		KtxxActivityTest.pull(lv, 0, 500);
		KtxxActivityTest.more(lv);
		assertEquals(1, server.requests.size());
		KtxxActivityTest.network(a, n);
		KtxxActivityTest.more(lv);
		assertEquals("1", posted("case/getKtxxList.html").get("pageIndex"));
		assertEquals(4, lv.getAdapter().getCount());
	}
}
