/*
 * Tests the result screen, which queries the result service for court 0F2 with the answers from
 * its results extra and fills seven fields from the reply. An empty reply and a failing one each
 * toast their own message.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SsfxzsResultActivityTest extends AppTestBase {

	private SsfxzsResultActivity open(String results) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SsfxzsResultActivity.class).putExtra("results", results);
		SsfxzsResultActivity a = Robolectric.buildActivity(SsfxzsResultActivity.class, i).setup().get();
		// Runs pending work so the query's reply has filled the screen before it is returned.
		idle();
		return a;
	}

	@Test
	public void resultFieldsShowTheAssessment() {
		SsfxzsResultActivity a = open("离婚纠纷ESSFGK_Z11ESSFGK_A2");
		assertEquals("0F2", posted("tjjz/ssfxResult.html").get("courtno"));
		assertEquals("诉讼风险指数评估结果", text(a, R.id.tv_title));
		assertEquals("低", text(a, R.id.ssfxzs_fxfmresult));
		assertEquals("中", text(a, R.id.ssfxzs_qqfmresult));
		assertEquals("高", text(a, R.id.ssfxzs_sjfmresult));
		assertEquals("无", text(a, R.id.ssfxzs_xyfmresult));
		assertEquals("较高", text(a, R.id.ssfxzs_jjfmresult));
		assertEquals("较低风险", text(a, R.id.ssfxzs_jgresult));
		assertEquals("仅供参考", text(a, R.id.ssfxzs_smresult));
	}

	@Test
	public void emptyOrFailedResultSaysSo() {
		// Here the cause alone selects the reply: 工伤 gets an empty one, leaving the verdict field
		// blank, and 借款纠纷 gets a failing one.
		assertEquals("", text(open("工伤"), R.id.ssfxzs_jgresult));
		assertEquals("查询数据为空", toast());
		open("借款纠纷");
		assertEquals("查询数据出错", toast());
	}
}
