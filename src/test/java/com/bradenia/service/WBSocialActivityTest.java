/*
 * Opens the social-account screen against the local court service and checks both outcomes of its
 * account lookup. A found account shows a follow button; an empty or malformed reply closes the
 * screen with a toast. open() also checks the court number sent with the lookup.
 */
package com.bradenia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WBSocialActivityTest extends AppTestBase {

	private WBSocialActivity open() {
		WBSocialActivity a = Robolectric.buildActivity(WBSocialActivity.class).setup().get();
		idle();
		// This checks the lookup's courtno field on every open, including the second open in the
		// same test.
		assertEquals("0F2", posted("case/getWBUid.html").get("courtno"));
		return a;
	}

	@Test
	public void accountShownAndFollowFailsWithoutSignIn() {
		WBSocialActivity a = open();
		assertEquals("微博关注", text(a, R.id.tv_title));
		View follow = a.findViewById(R.id.attentionView);
		assertEquals(View.VISIBLE, follow.getVisibility());
		assertEquals("关注 2803301701", text(a, R.id.attentionView));
		assertFalse(a.isFinishing());

		follow.performClick();
		assertEquals("抱歉，关注失败：\n授权失败", toast());
	}

	@Test
	public void noAccountOrBadReplyCloses() {
		File data = server.dataDir;
		// Pointing dataDir at a subfolder makes the same server answer later requests from that
		// folder.
		server.dataDir = new File(data, "none");
		WBSocialActivity a = open();
		assertEquals("未查询到微博账号信息", toast());
		assertTrue(a.isFinishing());

		server.dataDir = new File(data, "bad");
		a = open();
		assertEquals("查询数据出错", toast());
		assertTrue(a.isFinishing());
	}
}
