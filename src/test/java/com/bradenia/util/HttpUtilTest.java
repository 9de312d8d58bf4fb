/*
 * Exercises HttpUtil's error paths through the case detail screen and through a direct document
 * download. The cases are a relogin reply, a failed download, an unreachable server and no
 * network. The screen tests fill the form with caseScreen and read the toast that follows; the
 * no-network case also checks that the server received no requests.
 */
package com.bradenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;
import com.bradenia.view.CaseDetailActivity;

import java.io.File;
import java.util.Arrays;
import java.nio.file.Files;
import java.util.WeakHashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HttpUtilTest extends AppTestBase {

	/** The case screen with a filled form; the password stays required while the mode is unknown. */
	private static CaseDetailActivity caseScreen() {
		CaseDetailActivity a = Robolectric.buildActivity(CaseDetailActivity.class).setup().get();
		type(a, R.id.et_court, "甲市乙区人民法院");
		type(a, R.id.et_nd, "2024");
		type(a, R.id.et_caseword, "民初");
		type(a, R.id.et_bh, "12");
		type(a, R.id.et_ajmm, "8899");
		return a;
	}

	@Test
	public void reloginHeaderToastsNotLoggedInAndSkipsTheReply() {
		CaseDetailActivity a = caseScreen();
		// No button was clicked, so this toast comes from a request the screen makes while it is
		// being set up.
		assertEquals("您未登录或登录超时，请重新登录", toast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ifshow).getVisibility());
	}

	@Test
	public void failedDownloadKeepsTheFile() throws Exception {
		File doc = File.createTempFile("sfws", ".doc");
		Files.write(doc.toPath(), new byte[] { 7 });
		// The map holds the request url, the local target path and the document number xh; xh 1
		// and 2 get the error and not-logged-in answers from this test's data.
		WeakHashMap<String, String> p = new WeakHashMap<String, String>();
		p.put("url", HttpUtil.getBaseUrl(RuntimeEnvironment.getApplication()) + "case/getSfwsDoc.html");
		p.put("sjurl", doc.getPath());
		p.put("xh", "1");
		assertEquals(HttpUtil.getHttp_error(), HttpUtil.queryInputStreamForPost(p));
		p.put("xh", "2");
		assertEquals(HttpUtil.getHttp_notlogin(), HttpUtil.queryInputStreamForPost(p));
		// The file still holds its single original byte after both failures, so a failed download
		// leaves it untouched.
		assertEquals("[7]", Arrays.toString(Files.readAllBytes(doc.toPath())));
	}

	@Test
	public void noServerToastsQueryError() {
		// With the server stopped, both the request made during setup and the query button fail to
		// connect and show the same toast.
		server.stop();
		CaseDetailActivity a = caseScreen();
		assertEquals("查询数据出错", toast());
		// Clearing the toast record makes the next assertion prove that the click itself raised a
		// new toast.
		ShadowToast.reset();
		click(a, R.id.btn_ajcx);
		assertEquals("查询数据出错", toast());
	}

	@Test
	public void noNetworkToastsAndSendsNothing() {
		Context c = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CaseDetailActivity a = caseScreen();
		assertEquals("网络不可用", toast());
		ShadowToast.reset();
		click(a, R.id.btn_ajcx);
		assertEquals("网络不可用", toast());
		// Nothing reached the server, so the connectivity check happens before any request is
		// sent.
		assertTrue(server.requests.isEmpty());
	}
}
