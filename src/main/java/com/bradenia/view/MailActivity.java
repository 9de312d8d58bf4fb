/*
 * Collects a subject and content, checks that neither is empty, then posts them with the court
 * number to the server's sendMail endpoint on a background task and closes the screen when the
 * reply's flag is "success". The "tsjy" extra picks the layout: "1" shows only the title bar with
 * a close button, and any other value shows the full form, prefilled from "ah" when it is given.
 * initComponent must run after setContentView because it looks up views in that layout.
 * AsyncSendMail opens a loading dialog before the request, and its result handler dismisses that
 * dialog before reporting the outcome.
 */
package com.bradenia.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradenia.essfgk.R;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;

import java.util.WeakHashMap;

import org.json.JSONObject;

public class MailActivity extends Activity implements View.OnClickListener{
	private EditText et_subject;
	private EditText et_xjnr;
	private Button btn_send;
	private String ah;
	private String casesn;
	private String tsjy;
	private Button btn_right;
	private Button btn_back;
	private TextView tv_title;
	private ProgressDialog pdialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=this.getIntent();
		ah = intent.getStringExtra("ah");
		casesn = intent.getStringExtra("casesn");
		tsjy = intent.getStringExtra("tsjy");
		// With tsjy "1" initComponent is not called, so et_subject, et_xjnr and btn_send stay null
		// and nothing can be sent from this layout.
		if ("1".equals(tsjy)) {
			this.setContentView(R.layout.mail_detail1);
			tv_title=(TextView)findViewById(R.id.tv_title);
			btn_back=(Button)findViewById(R.id.btn_back);
			btn_back.setText("关闭");
			btn_back.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						finish();
					}
			});
			btn_right=(Button)findViewById(R.id.btn_right);
			btn_right.setText("查询");
			btn_right.setVisibility(View.INVISIBLE);
			tv_title.setText("投诉");
		} else {
			this.setContentView(R.layout.mail_detail);
			initComponent();
			// Keeps the soft keyboard from opening on its own when the form appears, even though
			// it has focusable fields.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			if (!Tools.isEmpty(ah)) {
				// For example, ah "A1" gives the subject "A1投诉建议" and the content "A1", so both
				// checks in checkData already pass.
				et_subject.setText(ah+"投诉建议");
				et_xjnr.setText(ah);
			}
		}
	}
	
	private void initComponent(){
		et_subject=(EditText)findViewById(R.id.et_subject);
		et_xjnr=(EditText)findViewById(R.id.et_xjnr);
		btn_send=(Button)findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The keyboard is hidden once validation passes, whether or not sendMail sent anything.
				if (checkData()) {
					sendMail();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(btn_send.getApplicationWindowToken(), 0);
				}
			}
		});
		tv_title=(TextView)findViewById(R.id.tv_title);
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setText("关闭");
		btn_back.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					finish();
				}
		});
		btn_right=(Button)findViewById(R.id.btn_right);
		btn_right.setText("查询");
		btn_right.setVisibility(View.INVISIBLE);
		// The title and the content hint depend on whether ah was passed, matching the prefill
		// done in onCreate.
		if (!Tools.isEmpty(ah)) {
			tv_title.setText("投诉");
			et_xjnr.setHint("投诉内容");
		} else {
			tv_title.setText("投诉建议");
			et_xjnr.setHint("投诉建议内容");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){				
		    case R.id.et_caseword:// 案件字
				Intent intent = new Intent(this, AjxzChooseActivity.class);
				startActivityForResult(intent, 10000);
		        break;
		}
	}
	
	/**
	 * Adds one line per empty field, so two empty fields give a two-line toast. Only an exactly
	 * empty string fails, so a field holding only spaces passes. Returns false whenever any line
	 * was added.
	 */
	public boolean checkData(){
		boolean flag = true;
		StringBuffer msg = new StringBuffer("");
		if(et_subject.getText().toString().equals(""))
			msg.append("标题不能为空\n");
		if(et_xjnr.getText().toString().equals(""))
			msg.append("内容不能为空\n");
		if(!msg.toString().equals("")){
			flag = false;
			DialogTool.toast(this,msg.toString());
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void sendMail(){
		// Without a network nothing is sent and no message is shown, although the click handler
		// still hides the keyboard.
		if (Tools.networkIsAvaiable(this)) {
			// The map carries the target URL under "url" together with the form fields, and
			// queryStringForPost receives the whole map.
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "case/sendMail.html";
			String subject = et_subject.getText().toString();
			String xjnr = et_xjnr.getText().toString();
			url = HttpUtil.getBaseUrl(this)+url;
			params.put("url", url);
			params.put("courtno", Tools.getCourtNo(this));
			params.put("subject", subject);
			params.put("xjnr", xjnr);
			new AsyncSendMail().execute(params);
		}
	}
	
	private class AsyncSendMail extends AsyncTask<WeakHashMap<String, String>, Integer, String> {
		@Override
		protected String doInBackground(
				WeakHashMap<String, String>... params) {
			return HttpUtil.queryStringForPost(params[0]);
		}
	
		@Override
		protected void onPostExecute(String body) {// 执行完后执行
			// pdialog is set in onPreExecute, which AsyncTask runs before the request, so it is
			// assigned by the time this runs.
			if(pdialog.isShowing())
					pdialog.dismiss();
			// A body equal to HttpUtil's error marker means the request itself failed, so it is
			// not parsed.
			if (HttpUtil.getHttp_error().equals(body)) {
				DialogTool.toast(MailActivity.this, "发送数据出错");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(body);
					// An empty object such as {} counts as no data; otherwise "flag" must equal
					// "success" exactly, and any other value shows the server's "message".
					if (jsonObject.length() == 0) {
						DialogTool.toast(MailActivity.this, "未查询到符合条件的数据");
					} else	{
						String flag = jsonObject.getString("flag");
						if ("success".equals(flag)) {
							DialogTool.toast(MailActivity.this, "发送成功");
							// The screen closes only on success, so after a failure the typed
							// subject and content stay for another try.
							finish();
						} else {
							DialogTool.toast(MailActivity.this, "发送失败:" + jsonObject.getString("message"));
						}
					}
				} catch (Exception e) {
					// A parse failure or a missing key is reported as a failed send.
					DialogTool.toast(MailActivity.this, "发送数据出错");
				}
			}
		}
	
		@Override
		protected void onPreExecute() {
			pdialog=DialogTool.showLoadingDialog(MailActivity.this);
			pdialog.show();
		}
	}
}
