/*
 * Checks the judge chooser. It queries the judges for the court, lists one row per judge and
 * returns the tapped row with result code 1. The second test points the stub's data directory at
 * sibling folders to get empty, missing and text replies.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FgChooseActivityTest extends AppTestBase {

	@Test
	public void tapReturnsTheJudge() {
		FgChooseActivity f = Robolectric.buildActivity(FgChooseActivity.class).setup().get();
		// The activity is built without an intent, so the court code is not read from extras.
		assertEquals(Map.of("courtno", "0F2"), posted("tjjz/fgList.html"));
		ListView lv = (ListView) f.findViewById(R.id.fg_listview);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("李法官", text(lv.getAdapter().getView(1, null, lv), R.id.fg_fullname));
		// Position 1 picks the second judge, the row whose name was checked just above; id and
		// name come back as extras.
		lv.performItemClick(null, 1, 1);
		assertTrue(f.isFinishing());
		assertEquals(1, shadowOf(f).getResultCode());
		Intent r = shadowOf(f).getResultIntent();
		assertEquals("F2", r.getStringExtra("fgId"));
		assertEquals("李法官", r.getStringExtra("fgname"));
	}

	@Test
	public void noJudgesOrFailedQueryLeaveTheListEmpty() {
		// Keeps the base directory so each case swaps in a sibling folder. An empty list gives no
		// adapter and no toast, a missing reply gives the error toast and leaves the screen open,
		// and a text reply toasts again.
		File data = server.dataDir;
		server.dataDir = new File(data, "none");
		FgChooseActivity f = Robolectric.buildActivity(FgChooseActivity.class).setup().get();
		assertNull(((ListView) f.findViewById(R.id.fg_listview)).getAdapter());
		assertEquals(0, ShadowToast.shownToastCount());
		server.dataDir = new File(data, "missing");
		f = Robolectric.buildActivity(FgChooseActivity.class).setup().get();
		assertEquals("查询数据出错", toast());
		assertNull(((ListView) f.findViewById(R.id.fg_listview)).getAdapter());
		assertFalse(f.isFinishing());
		server.dataDir = new File(data, "text");
		Robolectric.buildActivity(FgChooseActivity.class).setup();
		// The count includes the earlier error toast, so the text reply added exactly one.
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
