/*
 * Shows the result of an assessment whose answers arrive as the "results" string extra. onCreate
 * binds seven result text views and calls getResult, which posts that string with the court number
 * to the ssfxResult endpoint on a background task. The task shows a loading dialog first, then
 * fills each view from the matching key of the returned JSON object. It shows a toast instead when
 * the reply equals HttpUtil's error marker, is an empty object or cannot be parsed.
 */
package com.bradenia.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradenia.essfgk.R;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;

import java.util.WeakHashMap;

import org.json.JSONObject;

public class SsfxzsResultActivity extends Activity{
	private SsfxzsResultActivity mContext;
	private TextView ssfxzs_fxfmresult,ssfxzs_qqfmresult,ssfxzs_sjfmresult,ssfxzs_xyfmresult,ssfxzs_jjfmresult,ssfxzs_jgresult,ssfxzs_smresult;
	private TextView tv_title;
	private Button btn_back;
	private ProgressDialog pdialog = null;
	/**
	 * Taken unchanged from the launching intent and forwarded as the request's results parameter,
	 * so this screen never interprets it.
	 */
	private String results;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ssfxzsresult);
		mContext = this;
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		ssfxzs_fxfmresult = (TextView)findViewById(R.id.ssfxzs_fxfmresult);
		ssfxzs_qqfmresult = (TextView)findViewById(R.id.ssfxzs_qqfmresult);
		ssfxzs_sjfmresult = (TextView)findViewById(R.id.ssfxzs_sjfmresult);
		ssfxzs_xyfmresult = (TextView)findViewById(R.id.ssfxzs_xyfmresult);
		ssfxzs_jjfmresult = (TextView)findViewById(R.id.ssfxzs_jjfmresult);
		ssfxzs_jgresult = (TextView)findViewById(R.id.ssfxzs_jgresult);
		ssfxzs_smresult = (TextView)findViewById(R.id.ssfxzs_smresult);
		tv_title.setText("诉讼风险指数评估结果");
		
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_back.setText("关闭");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				finish();
			}
		});
		
		Intent intent = getIntent();
		results = intent.getStringExtra("results");
		getResult();
	}
	/**
	 * When the network check fails nothing is sent and no dialog appears, so the result views keep
	 * their layout text.
	 */
	public void getResult() {
		if (Tools.networkIsAvaiable(this)) {
			// The endpoint URL travels in the same map as the form fields, under the key url,
			// which is how a single map reaches HttpUtil.queryStringForPost.
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "tjjz/ssfxResult.html";
			url = HttpUtil.getBaseUrl(this) + url;
			params.put("url", url);
			params.put("courtno", Tools.getCourtNo(this));
			params.put("results", results);
			new AsyncSsfxResult().execute(params);
		}
	}
	
	private class AsyncSsfxResult extends AsyncTask<WeakHashMap<String, String>, Integer, String> {
		@Override
		protected String doInBackground(WeakHashMap<String, String>... params) {
			return HttpUtil.queryStringForPost(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// onPreExecute runs on the main thread before doInBackground and assigns pdialog, so
			// it is already set when this runs.
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			if (HttpUtil.getHttp_error().equals(result)) {
				DialogTool.toast(mContext, "查询数据出错");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					// An empty object such as {} counts as no data, not as an error.
					if (jo.length() == 0) {
						DialogTool.toast(mContext, "查询数据为空");
					}else{
						// getString throws if any of the seven keys is missing. The catch below
						// then shows the error toast, and views filled before the missing key keep
						// their new text.
						ssfxzs_fxfmresult.setText(jo.getString("fxfm"));
						ssfxzs_qqfmresult.setText(jo.getString("qqfm"));
						ssfxzs_sjfmresult.setText(jo.getString("sjfm"));
						ssfxzs_xyfmresult.setText(jo.getString("xyfm"));
						ssfxzs_jjfmresult.setText(jo.getString("jjfm"));
						ssfxzs_jgresult.setText(jo.getString("jgresult"));
						ssfxzs_smresult.setText(jo.getString("sm"));
					}
				} catch (Exception e) {
					DialogTool.toast(mContext, "查询数据出错");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			pdialog = DialogTool.showLoadingDialog(mContext);
			pdialog.show();
		}
	}
	
}
