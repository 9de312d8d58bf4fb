/*
 * Checks the list screen for court 0F2. For each of its seven rows, a fresh screen is built and
 * the list size and the row's title are checked. The row is then tapped, and the started intent is
 * compared with the matching entries of the screens and extras arrays. Finally the screen must be
 * finishing.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LcgkActivityTest extends AppTestBase {

	@Test
	public void eachRowOfTheShippedCourtOpensItsScreen() {
		// Court 0F2: the full list of seven rows (no 律师服务平台).
		String[] titles = { "案件信息查询", "拍卖评估机构查询", "诉讼指南", "调解机制", "诉讼风险评估机制", "简要案件查询", "帮我找法官" };
		Class<?>[] screens = { CaseDetailActivity.class, TjjznrActivity.class, TjjzActivity.class, TjjzActivity.class,
				TjjzActivity.class, CaseJyDetailActivity.class, BwzfgActivity.class };
		// Each extra is a key=value pair split on '=', and null means no extra is checked for that
		// row; for example "mdlevel=04" expects getStringExtra("mdlevel") to return "04".
		String[] extras = { null, "ccbh=0206", "mdlevel=0103", "mdlevel=04", "mdlevel=0106", null, null };
		for (int i = 0; i < titles.length; i++) {
			// A new screen is built for each row, because every tap leaves the screen it came from
			// finishing.
			LcgkActivity a = Robolectric.buildActivity(LcgkActivity.class).setup().get();
			assertEquals("流程公开", text(a, R.id.tv_title));
			ListView list = (ListView) a.findViewById(R.id.program_listview);
			assertEquals(titles.length, list.getAdapter().getCount());
			assertEquals(titles[i], text(list.getAdapter().getView(i, null, list), R.id.program_title));
			list.performItemClick(null, i, i);
			Intent intent = next(a);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			if (extras[i] != null) {
				String[] kv = extras[i].split("=");
				assertEquals(kv[1], intent.getStringExtra(kv[0]));
			}
			assertTrue(a.isFinishing());
		}
	}
}
