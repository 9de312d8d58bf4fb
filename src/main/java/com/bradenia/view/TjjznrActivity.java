/*
 * Shows one content page in a WebView, chosen by the ccbh and title extras. For ccbh "010603" it
 * loads a server page directly, with the court number in the query string, and the chrome client
 * dismisses the loading dialog when progress reaches 100. For any other ccbh, AsyncTjjznr posts
 * ccbh and the court number, then renders the returned MAINTITLE as a centred heading above the
 * CONTEXT HTML. Both paths create pdialog before loading starts.
 */
package com.bradenia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.bradenia.essfgk.R;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;

import java.util.WeakHashMap;

import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class TjjznrActivity extends Activity {
	private Button btn_back, btn_right;
	private String ccbh;
	private String title;
	private TextView tv_title;
	private WebView mWebView;
	private ProgressDialog pdialog = null;
	/**
	 * Created during activity construction on the main thread, so runnables posted to it run on
	 * the UI thread, where WebView calls must happen.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tjjznr);
		Intent intent = getIntent();
		ccbh = intent.getStringExtra("ccbh");
		title = intent.getStringExtra("title");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);

		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_back.setText("返回");
		btn_back.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_right = (Button) this.findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);

		mWebView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 缓存模式
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false); // 保存表单数据
		webSettings.setJavaScriptEnabled(true);// 设置支持Js
		webSettings.setSupportZoom(false);// 设置支持放大或缩小
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// The object is exposed to page JavaScript as the global name my.
		mWebView.addJavascriptInterface(new MyJsInterface(), "my");
		// This code loads a complete server page instead of fetching JSON, so the dialog is shown
		// here rather than in a task's onPreExecute.
		if ("010603".equals(ccbh)) {
			pdialog = DialogTool.showLoadingDialog(this);
			pdialog.show();
			String url = "tjjz/sslcjs.html?courtno=" + Tools.getCourtNo(this);
			url = HttpUtil.getBaseUrl(this) + url;
			mWebView.loadUrl(url);
		} else {
			tjjznr();
		}
	}

	public void tjjznr() {
		if (Tools.networkIsAvaiable(this)) {
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "tjjz/tjjznr.html";
			url = HttpUtil.getBaseUrl(this) + url;
			params.put("url", url);
			params.put("ccbh", ccbh);
			params.put("courtNo", Tools.getCourtNo(this));
			new AsyncTjjznr().execute(params);
		}
	}

	private class AsyncTjjznr extends AsyncTask<WeakHashMap<String, String>, Integer, String> {
		@Override
		protected String doInBackground(WeakHashMap<String, String>... params) {
			return HttpUtil.queryStringForPost(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			if (HttpUtil.getHttp_error().equals(result)) {
				DialogTool.toast(TjjznrActivity.this, "查询数据出错");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.length() == 0) {
						DialogTool.toast(TjjznrActivity.this, "未查询到符合条件的数据");
					} else {
						// Either key missing throws and ends in the error toast below.
						String maintitle = jo.getString("MAINTITLE");
						String content = jo.getString("CONTEXT");
						// The title is prepended as a centred heading so the page starts with it.
						content = "<h2 align=\"center\">" + maintitle + "</h2></br>" + content;
						// With a null base URL, relative links in the content resolve against
						// about:blank; the text is declared as UTF-8 HTML.
						mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
					}
				} catch (Exception e) {
					DialogTool.toast(TjjznrActivity.this, "查询数据出错");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			pdialog = DialogTool.showLoadingDialog(TjjznrActivity.this);
			pdialog.show();
		}
	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Confirms every alert at once and returns true, so no dialog is shown and page script
			// continues as if OK had been pressed.
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Also fires for content loaded through loadDataWithBaseURL; pdialog has been assigned
			// on both paths by then, and the isShowing check avoids a second dismiss.
			if (newProgress == 100) {
				if (pdialog.isShowing()) {
					pdialog.dismiss();
				}
			}
		}
	};

	final class DemoJavaScriptInterface {

		DemoJavaScriptInterface() {
		}

		public void clickOnAndroid() {
			mHandler.post(new Runnable() {
				public void run() {
					// Calls the page function wave with two fixed string arguments, posted through
					// mHandler so the WebView is touched on the main thread.
					mWebView.loadUrl("javascript:wave('123','456')");
				}
			});
		}
	}

	/**
	 * The instance of this class is the one registered with the WebView under the name my.
	 */
	class MyJsInterface {
		public void show() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

}
