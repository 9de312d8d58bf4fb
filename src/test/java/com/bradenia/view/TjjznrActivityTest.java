/*
 * Robolectric tests for TjjznrActivity, which shows one article chosen by the ccbh extra in a
 * WebView. open() launches it, waits with idle(), checks that the title extra reached tv_title,
 * and returns the WebView's shadow so tests can read what was loaded. The tests cover the fields
 * posted for an article and its HTML, a ccbh that loads a page address with no request, and the
 * toasts for an empty or failing answer.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class TjjznrActivityTest extends AppTestBase {

	private ShadowWebView open(String ccbh) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TjjznrActivity.class).putExtra("ccbh", ccbh).putExtra("title", "交费须知");
		TjjznrActivity a = Robolectric.buildActivity(TjjznrActivity.class, i).setup().get();
		idle();
		assertEquals("交费须知", text(a, R.id.tv_title));
		return shadowOf((WebView) a.findViewById(R.id.webView));
	}

	@Test
	public void articleShowsTitleAndContent() {
		ShadowWebView web = open("010701");
		assertEquals("010701", posted("tjjz/tjjznr.html").get("ccbh"));
		assertEquals("0F2", posted("tjjz/tjjznr.html").get("courtNo"));
		// The title comes first as a centred h2 and a line break, with the content after it.
		assertEquals("<h2 align=\"center\">收费标准</h2></br><p>按件收费 #1 50%</p>", web.getLastLoadDataWithBaseURL().data);
		assertEquals("text/html", web.getLastLoadDataWithBaseURL().mimeType);
		assertEquals("UTF-8", web.getLastLoadDataWithBaseURL().encoding);
	}

	@Test
	public void processPageLoadsItsAddressInstead() {
		ShadowWebView web = open("010603");
		// For 010603 the address carries the courtno as a query parameter, and the activity posts
		// nothing to the server.
		assertEquals("http://localhost:18080/essfgk/tjjz/sslcjs.html?courtno=0F2", web.getLastLoadedUrl());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void emptyOrFailedArticleSaysSo() {
		// A null last load means an empty or failed answer puts nothing into the WebView.
		assertNull(open("0100").getLastLoadDataWithBaseURL());
		assertEquals("未查询到符合条件的数据", toast());
		assertNull(open("0101").getLastLoadDataWithBaseURL());
		assertEquals("查询数据出错", toast());
	}
}
