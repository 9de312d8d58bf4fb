/*
 * Robolectric tests for TjjzActivity, which shows a grid of tiles fetched from tjjz/tjjzList.html
 * for the mdlevel extra. open() launches the activity with a title and waits with idle() before
 * any check. tap() clicks a grid position and returns the next started intent, or null when a tile
 * only changes the grid in place. The tests cover opening a tile's children and going back, tiles
 * that launch a screen by ccbh or a web address, and the toasts for an empty or failing list.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TjjzActivityTest extends AppTestBase {

	private TjjzActivity open(String mdlevel) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TjjzActivity.class).putExtra("mdlevel", mdlevel).putExtra("title", "诉讼费用");
		TjjzActivity a = Robolectric.buildActivity(TjjzActivity.class, i).setup().get();
		idle();
		return a;
	}

	private static GridView grid(TjjzActivity a) {
		return (GridView) a.findViewById(R.id.gridview);
	}

	private static Intent tap(TjjzActivity a, int pos) {
		// The view argument is null, and the same index is passed as both position and row id.
		grid(a).performItemClick(null, pos, pos);
		return next(a);
	}

	private static void assertOpens(Intent i, Class<?> screen, String ccbh, String title) {
		assertEquals(screen.getName(), i.getComponent().getClassName());
		assertEquals(ccbh, i.getStringExtra("ccbh"));
		assertEquals(title, i.getStringExtra("title"));
	}

	@Test
	public void tileWithChildrenShowsThemAndBackReturnsToLevelOne() {
		TjjzActivity a = open("0107");
		assertEquals("0107", posted("tjjz/tjjzList.html").get("mdlevel"));
		assertEquals("0F2", posted("tjjz/tjjzList.html").get("courtno"));
		assertEquals(4, grid(a).getAdapter().getCount());
		// A tile with children starts no screen: the grid is replaced by its two children, and the
		// title becomes the tile's text.
		assertNull(tap(a, 0));
		assertEquals("收费办法", text(a, R.id.tv_title));
		assertEquals(2, grid(a).getAdapter().getCount());
		assertEquals("交费须知", ((Map<?, ?>) grid(a).getAdapter().getItem(1)).get("itemText"));
		assertOpens(tap(a, 0), SsfcsActivity.class, "010703", "诉讼费测算");
		assertOpens(tap(a, 1), TjjznrActivity.class, "010701", "交费须知");
		// At the child level the Back key restores the four top-level tiles and the original title
		// without finishing; only btn_back then finishes.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("诉讼费用", text(a, R.id.tv_title));
		assertEquals(4, grid(a).getAdapter().getCount());
		assertFalse(a.isFinishing());
		click(a, R.id.btn_back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void tileWithoutChildrenOpensScreenByCcbh() {
		TjjzActivity a = open("0107");
		assertOpens(tap(a, 1), SsfxzsActivity.class, "010604", "风险评估");
		// Tile 2 gives an ACTION_VIEW intent for a web address rather than an app screen.
		Intent view = tap(a, 2);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith("http://promo.example/"));
		assertOpens(tap(a, 3), SsfcsActivity.class, "010304", "费用测算");
		// Tiles without children leave the grid unchanged.
		assertEquals(4, grid(a).getAdapter().getCount());
	}

	@Test
	public void emptyOrFailedListSaysSo() {
		// With an empty list the grid gets no adapter at all, not an empty one.
		TjjzActivity a = open("00");
		assertEquals("未查询到符合条件的数据", toast());
		assertNull(grid(a).getAdapter());
		open("01");
		assertEquals("查询数据出错", toast());
	}
}
