/*
 * Checks that the fixed three-row list toasts the tapped row's position and then finishes.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class JypjActivityTest extends AppTestBase {

	@Test
	public void tapOnRowSaysWhichAndCloses() {
		JypjActivity a = Robolectric.buildActivity(JypjActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.program_listview);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		// The toast carries the position passed to performItemClick, here 1.
		assertEquals("你点击了第1行", toast());
		assertTrue(a.isFinishing());
	}
}
