/*
 * Lets the user pick a star rating and type a comment, then posts both with the case and id
 * numbers from the launching intent. A submit tap passes the debounce and empty-text checks, then
 * saveAjpj checks the network, builds the request map and starts AsyncAjpj. The task shows a
 * loading dialog before the request, posts it off the main thread and afterwards dismisses the
 * dialog and reports the outcome. The rating listener keeps the score field up to date, and
 * pdialog is set in onPreExecute and read back in onPostExecute.
 */
package com.bradenia.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bradenia.essfgk.R;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;

import java.util.WeakHashMap;

/** Screen for rating a case and posting a comment on it. */
public class AjpjActivity extends Activity{

		/** back button **/
		private Button btn_back;
		/** page title **/
		private TextView tv_title;
		private Button btn_right;
		
		/** comment input */
		private EditText et_pjnr;
		private Button ajpj_tijiao;
		/**
		 * Sent as is if the rating bar is never touched; otherwise it holds String.valueOf of the
		 * float rating, so 3.5 stars becomes "3.5".
		 */
		private String score = "5.0";
		//jindu
		private ProgressDialog pdialog = null;
			
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.ajpj_detail);
	        tv_title= (TextView) findViewById(R.id.tv_title);
	        tv_title.setText("\u6848\u4ef6\u8bc4\u4ef7");
	        btn_back = (Button) findViewById(R.id.btn_back);
	        btn_back.setText("\u8fd4\u56de");
	        btn_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AjpjActivity.this.finish();
				}
			});
	        // INVISIBLE hides the button but keeps its space in the layout.
	        btn_back.setVisibility(View.INVISIBLE);
	        btn_right = (Button) findViewById(R.id.btn_right);
	        btn_right.setVisibility(View.INVISIBLE);
	        RatingBar ratingBar_default= (RatingBar)findViewById(R.id.ratingbar_default);
	        ratingBar_default.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					score = String.valueOf(rating);
				}
			});
	        et_pjnr = (EditText) findViewById(R.id.ajpj_editText);
	        ajpj_tijiao = (Button) findViewById(R.id.ajpj_tijiao);
	        ajpj_tijiao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// checkClickRepeat returns false only when more than 1000 ms have passed since
					// the last accepted click on this button id, so a second tap within a second
					// is dropped.
					if(!Tools.checkClickRepeat(AjpjActivity.this,R.id.ajpj_tijiao)){
						String pjnr = et_pjnr.getText().toString().trim();
						// The text was trimmed, so a comment of only spaces counts as empty.
						if ("".equals(pjnr)) {
							DialogTool.toast(AjpjActivity.this,"\u8bc4\u8bba\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
						}else{
							saveAjpj();
						}
					}
				}
			});
	    }
		
		
		/**
		 * Submits the rating and comment to the server.
		 */
		public void saveAjpj(){
			// networkIsAvaiable shows its own toast when there is no network, so returning
			// silently is enough.
			if(!Tools.networkIsAvaiable(this)){
				return ;
			}
			String pjnr = et_pjnr.getText().toString().trim();
			// The endpoint goes in the same map as the form fields, under the key "url".
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			Intent i = getIntent();
			String casesn = i.getStringExtra("casesn");
			String zjhm = i.getStringExtra("zjhm");
			String url = "case/saveSfgkAjpj.html";
			url = HttpUtil.getBaseUrl(AjpjActivity.this) + url;
			params.put("url", url);
			params.put("caseSn", casesn);
			params.put("score",score);
			params.put("pjnr", pjnr);
			params.put("zjhm", zjhm);
			new AsyncAjpj().execute(params);
		}
		
		private class AsyncAjpj extends AsyncTask<WeakHashMap<String, String>, Integer, String> {
			@Override
			protected String doInBackground(WeakHashMap<String, String>[] params) {
				return HttpUtil.queryStringForPost(params[0]);
			}

			@Override
			protected void onPostExecute(String body) {
				// onPreExecute runs before doInBackground, so pdialog has already been assigned by
				// this point.
				if(pdialog.isShowing()){
					pdialog.dismiss();
				}
				// The HTTP error marker is checked first; after that, only a body of exactly "1"
				// counts as success, and any other body counts as failure.
				if(HttpUtil.getHttp_error().equals(body)){
					DialogTool.toast(AjpjActivity.this,"\u4fdd\u5b58\u6570\u636e\u51fa\u9519");
				}else{
					try {
						if("1".equals(body)){
							AjpjActivity.this.finish();
							DialogTool.toast(AjpjActivity.this,"\u8bc4\u8bba\u53d1\u5e03\u6210\u529f\uff01");
						}else {
							DialogTool.toast(AjpjActivity.this,"\u8bc4\u8bba\u53d1\u5e03\u5931\u8d25\uff01");
						}
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}

			@Override
			protected void onPreExecute() {
				pdialog = DialogTool.showLoadingDialog(AjpjActivity.this);
				pdialog.show();
			}
		}
		
}
