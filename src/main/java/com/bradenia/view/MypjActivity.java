/*
 * Shows the outcome page of a case evaluation and, depending on the launching intent's extras,
 * sends that evaluation to the server. onCreate picks at most one request: updateAjpj when an
 * evaluation type is present with a satisfied or dissatisfied result not yet recorded, or
 * insertAjpjJg when both the evaluation type and sfybp are empty. Both requests run through
 * BaseAsyncTask with a progress indicator and turn the server's saveFlag into a toast.
 */
package com.bradenia.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradenia.essfgk.R;
import com.bradenia.service.AsyncTaskListener;
import com.bradenia.service.BaseAsyncTask;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;

import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * 案件评价详细页面
 *
 */
public class MypjActivity extends Activity {

	private TextView tv_title;

	private Button btn_back, btn_right;
	private String pjlx, pjjg, hfdxsfxs, sfybp,sfypj,caseSn,sfzh;

	private TextView tv_myjg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ajpj_mypj);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("案件评价");

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setText("返回");
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The back button gets a listener but is hidden at once, and the right button is hidden
		// too, so neither title-bar button appears on this page.
		btn_back.setVisibility(View.INVISIBLE);
		tv_myjg = (TextView) findViewById(R.id.myjg);

		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);

		pjlx = getIntent().getStringExtra("pjlx");
		pjjg = getIntent().getStringExtra("pjjg");
		sfybp = getIntent().getStringExtra("sfybp");
		sfypj = getIntent().getStringExtra("sfypj");
		hfdxsfxs = getIntent().getStringExtra("hfdxsfxs");

		// Example: a non-empty pjlx with pjjg "不满意" and sfypj "3" shows the already-evaluated
		// message and sends nothing; any other sfypj keeps the thank-you text and calls
		// updateAjpj. A non-empty pjlx with any other pjjg keeps the layout's own text and sends
		// nothing.
		if (!Tools.isEmpty(pjlx) && "不满意".equals(pjjg)) {
			tv_myjg.setText("\n   谢谢您的支持，我们将\n电话回访，请您配合！\n\n");
			if ("3".equals(sfypj)) {
				tv_myjg.setText("您已经进行过不满意评价:\n谢谢您的支持，我们将\n电话回访，请您配合！\n\n");
			} else {
				updateAjpj();
			}
		} else {
			if (!Tools.isEmpty(pjlx) && "满意".equals(pjjg)) {
				if ("3".equals(sfypj)) {
					tv_myjg.setText("您已经进行过满意评价:\n感谢您的支持和理解\n\n");
				} else {
					updateAjpj();
				}
			}
		}
		// This test needs pjlx to be empty, while both branches above need it non-empty, so one
		// launch never sends both requests.
		if (Tools.isEmpty(pjlx) && Tools.isEmpty(sfybp)) {
			insertAjpjJg();
		}
	}

	/**
	 * 评价结果保存
	 */
	private void insertAjpjJg() {
		// Without a network nothing is sent; Tools.networkIsAvaiable shows its own toast.
		if (Tools.networkIsAvaiable(this)) {
			// 当前案号
			caseSn = getIntent().getStringExtra("caseSn");
			// 身份证号
			sfzh = getIntent().getStringExtra("sfzh");
			// 满意不满意
			pjjg = getIntent().getStringExtra("pjjg");

			// The endpoint address travels in the same map under "url", next to the form fields;
			// hfdxsfxs is sent as "ajjd".
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "case/saveAjpjXX.html";
			url = HttpUtil.getBaseUrl(this) + url;
			params.put("url", url);
			params.put("caseSn", caseSn);
			params.put("sfzh", sfzh);
			params.put("pjjg", pjjg);
			params.put("ajjd", hfdxsfxs);
			new BaseAsyncTask(this, new AsyncTaskListener() {

				@Override
				public void onAsyncTaskOver(String ajpjStr) {
					try {
						JSONObject jsonObject = new JSONObject(ajpjStr);
						// An empty JSON object means the server matched nothing; otherwise only a
						// saveFlag of "1" counts as success.
						if (jsonObject.length() == 0) {
							DialogTool.toast(MypjActivity.this, "未查询到符合条件的数据");
						} else {
							String flag = jsonObject.getString("saveFlag");
							if ("1".equals(flag)) {
								DialogTool.toast(MypjActivity.this, "案件评价成功!");
							} else {
								DialogTool.toast(MypjActivity.this, "案件评价失败,请重新尝试!");
							}
						}
					} catch (Exception e) {
						// A reply that is not a JSON object, or that has no saveFlag, is reported
						// as a failed query.
						DialogTool.toast(MypjActivity.this, "查询数据出错");
					}
				}
			}).setShowProgress(true).execute(params);
		}
	}

	/**
	 * 更新评价结果
	 */
	private void updateAjpj() {
		if (Tools.networkIsAvaiable(this)) {
			// The case number comes from the extra "casesn" in lower case, while insertAjpjJg
			// reads "caseSn". The result is sent as "pjjg2" with the evaluation number pjxh.
			caseSn = getIntent().getStringExtra("casesn");
			String pjxh = getIntent().getStringExtra("pjxh");
			pjjg = getIntent().getStringExtra("pjjg");
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "case/updateAjpj.html";
			url = HttpUtil.getBaseUrl(this) + url;
			params.put("url", url);
			params.put("caseSn", caseSn);
			params.put("pjxh", pjxh);
			params.put("pjjg2", pjjg);
			new BaseAsyncTask(this, new AsyncTaskListener() {

				@Override
				public void onAsyncTaskOver(String ajpjStr) {
					try {
						// The reply is handled as in insertAjpjJg: an empty object, saveFlag "1",
						// any other flag, and a parse failure each give their own toast.
						JSONObject jsonObject = new JSONObject(ajpjStr);
						if (jsonObject.length() == 0) {
							DialogTool.toast(MypjActivity.this, "未查询到符合条件的数据");
						} else {
							String flag = jsonObject.getString("saveFlag");
							if ("1".equals(flag)) {
								DialogTool.toast(MypjActivity.this, "案件评价成功!");
							} else {
								DialogTool.toast(MypjActivity.this, "案件评价失败,请重新尝试!");
							}
						}
					} catch (Exception e) {
						DialogTool.toast(MypjActivity.this, "查询数据出错");
					}
				}
			}).setShowProgress(true).execute(params);
		}
	}

}
