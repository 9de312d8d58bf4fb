/*
 * Robolectric tests for CaseJyDetailActivity, a search by court, year, case word, number and party
 * name whose results open in CaseJyResultActivity. The court chooser is started with flag 1 and
 * lists an all-courts row before the courts; choosing that row leaves courtnoChoosed empty. The
 * result screen posts the criteria to case/caseInfoJy.html and shows at most 50 rows, with a
 * warning when more come back. It shows a toast when nothing or an error comes back. The criteria
 * are restored the next time the search screen starts.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CaseJyDetailActivityTest extends AppTestBase {

	@Test
	public void allCourtsSearchListsCasesAndIsRemembered() {
		CaseJyDetailActivity a = Robolectric.buildActivity(CaseJyDetailActivity.class).setup().get();
		click(a, R.id.et_court_jy);
		Intent pick = next(a);
		// The search screen starts the court chooser with flag 1.
		assertEquals("1", pick.getStringExtra("flag"));
		CourtChooseActivity c = Robolectric.buildActivity(CourtChooseActivity.class, pick).setup().get();
		ListView courts = (ListView) c.findViewById(R.id.court_listview);
		assertEquals(2, courts.getAdapter().getCount());
		assertEquals("全部法院", text(courts.getAdapter().getView(0, null, courts), R.id.court_fullname));
		assertEquals("某市中级人民法院", text(courts.getAdapter().getView(1, null, courts), R.id.court_fullname));
		// Row 0 is the all-courts entry; it returns an empty court code, which is posted below as
		// courtnoChoosed.
		courts.performItemClick(null, 0, 0);
		shadowOf(a).receiveResult(pick, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("全部法院", text(a, R.id.et_court_jy));
		type(a, R.id.et_nd_jy, "2023");
		type(a, R.id.et_caseword_jy, "民初");
		type(a, R.id.et_bh_jy, "1");
		type(a, R.id.et_dsrmc_jy, "张三");
		click(a, R.id.btn_ajcx_jy);
		// The query is sent by the result screen, so that screen is built before posted is
		// checked.
		CaseJyResultActivity r = Robolectric.buildActivity(CaseJyResultActivity.class, next(a)).setup().get();
		assertEquals(Map.of("courtno", "0F2", "courtnoChoosed", "", "nd", "2023", "caseword", "民初", "bh", "1", "dsrmc", "张三"),
				posted("case/caseInfoJy.html"));
		ListView list = (ListView) r.findViewById(R.id.list_case_jy);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("(2023)民初1号", text(row, R.id.ah_result_jy));
		assertEquals("张三", text(row, R.id.dsr_result_jy));
		assertEquals("合同纠纷", text(row, R.id.ay_result_jy));
		// A new search screen shows the last court and party name again.
		a = Robolectric.buildActivity(CaseJyDetailActivity.class).setup().get();
		assertEquals("全部法院", text(a, R.id.et_court_jy));
		assertEquals("张三", text(a, R.id.et_dsrmc_jy));
	}

	@Test
	public void courtYearAndNumberAreChecked() {
		CaseJyDetailActivity a = Robolectric.buildActivity(CaseJyDetailActivity.class).setup().get();
		click(a, R.id.btn_ajcx_jy);
		// With no court chosen, the court is the only fault listed; the empty year, case word and
		// number raise nothing.
		assertEquals("请选择法院\n", toast());
		click(a, R.id.et_court_jy);
		shadowOf(a).receiveResult(next(a), 1,
				new Intent().putExtra("courtno", "0F2").putExtra("fullname", "某市中级人民法院"));
		type(a, R.id.et_nd_jy, "1899");
		click(a, R.id.btn_ajcx_jy);
		assertEquals("请输入正确的年度\n", toast());
		type(a, R.id.et_nd_jy, "2023");
		// The leading zero makes 012 invalid, and the search screen starts nothing.
		type(a, R.id.et_bh_jy, "012");
		click(a, R.id.btn_ajcx_jy);
		assertEquals("请输入正确的编号\n", toast());
		assertNull(next(a));
		// An empty year and number pass, and the picked court is sent as courtnoChoosed.
		type(a, R.id.et_nd_jy, "");
		type(a, R.id.et_bh_jy, "");
		click(a, R.id.btn_ajcx_jy);
		assertEquals("0F2", next(a).getStringExtra("courtnoChoosed"));
	}

	private static ListView results(String bh) {
		// The result screen is opened with just a bh extra, whose value selects the stub reply in
		// these tests.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CaseJyResultActivity.class).putExtra("bh", bh);
		return (ListView) Robolectric.buildActivity(CaseJyResultActivity.class, i).setup().get().findViewById(R.id.list_case_jy);
	}

	@Test
	public void atMost50RowsAreShownAndNoneIsSaid() {
		// 51 results are cut to 50 with a warning toast; the first row's case number reads 1.
		ListView list = results("51");
		assertEquals("您查询的结果大于50条,只能显示50条,请输入更准确的查询条件！", toast());
		assertEquals(50, list.getAdapter().getCount());
		assertEquals("1", text(list.getAdapter().getView(0, null, list), R.id.ah_result_jy));
		list = results("7");
		assertEquals("您查询的数据不存在！", toast());
		// A reply with no rows leaves the list with no adapter, as does an error reply.
		assertNull(list.getAdapter());
		list = results("8");
		assertEquals("查询数据出错", toast());
		assertNull(list.getAdapter());
	}
}
