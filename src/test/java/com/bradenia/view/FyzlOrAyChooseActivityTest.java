/*
 * Checks one chooser that serves both fee types and case causes, selected by the d_id extra. The
 * same list request is sent for both, and the title follows d_id. A pick returns the shown and
 * stored values with result code 1 for a fee type or 2 for a cause. Choosing a cause takes two
 * steps, a case nature first and then the causes under it.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FyzlOrAyChooseActivityTest extends AppTestBase {

	/**
	 * Every open checks that the list request carried d_id; idle lets the reply reach the list
	 * before it is read.
	 */
	private FyzlOrAyChooseActivity open(String d_id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FyzlOrAyChooseActivity.class).putExtra("d_id", d_id);
		FyzlOrAyChooseActivity a = Robolectric.buildActivity(FyzlOrAyChooseActivity.class, i).setup().get();
		idle();
		assertEquals(d_id, posted("tjjz/getFyzlOrAyList.html").get("d_id"));
		return a;
	}

	private static String row(ListView lv, int pos) {
		return text(lv.getAdapter().getView(pos, null, lv), R.id.ajxz_dispval);
	}

	@Test
	public void feeTypeTapReturnsItWithCodeOne() {
		FyzlOrAyChooseActivity a = open("FEENAME");
		assertEquals("选择费用种类", text(a, R.id.tv_title));
		ListView lv = (ListView) a.findViewById(R.id.ajxz_listview);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("申请费", row(lv, 1));
		// Row 1 is returned with both its shown text and its stored code.
		lv.performItemClick(null, 1, 1);
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("申请费", shadowOf(a).getResultIntent().getStringExtra("dispval"));
		assertEquals("02", shadowOf(a).getResultIntent().getStringExtra("storeval"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void causeChooserTitleCancelWithoutResultAndTextReply() {
		FyzlOrAyChooseActivity a = open("SSFSFAY");
		assertEquals("选择案由", text(a, R.id.tv_title));
		click(a, R.id.btn_back);
		assertTrue(a.isFinishing());
		// Back finishes without setting a result, which leaves RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		// The text folder serves a reply that ends in the error toast.
		server.dataDir = new File(server.dataDir, "text");
		open("SSFSFAY");
		assertEquals("查询数据出错", toast());
	}

	@Test
	public void causeChooserGoesThroughCaseNatureToCauseWithCodeTwo() {
		FyzlOrAyChooseActivity a = open("SSFSFAY");
		assertEquals("选择案由", text(a, R.id.tv_title));
		ListView lv = (ListView) a.findViewById(R.id.ajxz_listview);
		// Tapping row 1 runs a sub-query whose stub reply is an error; the nature rows stay, so
		// row 1 still shows the same text.
		lv.performItemClick(null, 1, 1);
		idle();
		assertEquals("查询数据出错", toast());
		assertEquals("刑事", row(lv, 1));
		// Tapping row 0 posts its nature code 2 to the caseword list and replaces the rows with
		// causes; a second tap on row 0 returns that cause with code 2.
		lv.performItemClick(null, 0, 0);
		idle();
		assertEquals("2", posted("case/casewordList.html").get("ajxz"));
		assertEquals("民事-离婚纠纷", row(lv, 0));
		lv.performItemClick(null, 0, 0);
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals("201", shadowOf(a).getResultIntent().getStringExtra("storeval"));
	}
}
