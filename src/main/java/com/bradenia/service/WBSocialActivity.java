/*
 * Shows a Weibo follow panel for an account whose uid comes from the server. onCreate sets up the
 * title and close button, then getWBUid posts the court number to case/getWBUid.html through
 * AsyncWBUid. When the reply carries PARMVALUE, that value is stored in mWBUid and toAttention is
 * called. toAttention reads the saved access token and configures the AttentionComponentView with
 * it. Being offline, a failed query or a missing uid each close the activity, so the panel is only
 * configured after a uid is known.
 */
package com.bradenia.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bradenia.essfgk.R;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.component.view.AttentionComponentView;
import com.sina.weibo.sdk.component.view.CommentComponentView;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WBSocialActivity extends Activity {
	
	private TextView tv_title;
	private Button btn_right, btn_back;
	private ProgressDialog pdialog = null;
	private AttentionComponentView mAttentionView;
	private CommentComponentView mCommentView;
	private Oauth2AccessToken mAccessToken;
	/**
	 * Set only by the reply handler, just before toAttention runs, which passes it as the uid to
	 * follow.
	 */
	private String mWBUid = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("微博关注");
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setText("关闭");
		btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		// Starts the chain; toAttention is reached only from AsyncWBUid once the uid has arrived.
		this.getWBUid();
	}
	
	/**
	 * 关注操作
	 */
	public void toAttention(){
		// 读取已保存的 AccessToken
		mAccessToken = AccessTokenKeeper.readAccessToken(this);

		mAttentionView = (AttentionComponentView) findViewById(R.id.attentionView);
		mAttentionView.setVisibility(View.VISIBLE);
		// The request carries the saved token and the fetched uid. If authorization completes, the
		// token parsed from the bundle replaces mAccessToken. A valid session is saved through
		// AccessTokenKeeper so later readAccessToken calls see it. An invalid one produces a
		// toast, with any returned code appended.
		mAttentionView.setAttentionParam(
				AttentionComponentView.RequestParam.createRequestParam("YOUR_WEIBO_APP_KEY", mAccessToken.getToken(), mWBUid, "", new WeiboAuthListener(){

					public void onWeiboException(WeiboException e) {	}

					public void onComplete(Bundle bundle) {
						mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
	                    if (mAccessToken != null) {
	                        if (mAccessToken.isSessionValid()) {
	                            AccessTokenKeeper.writeAccessToken(WBSocialActivity.this, mAccessToken);
	                        }else {
	                            String code = bundle.getString("code");
	                            String message = getString(R.string.weibosdk_demo_toast_auth_failed);
	                            if (!TextUtils.isEmpty(code)) {
	                                message = message + "\nObtained the code: " + code;
	                            }
	                            Toast.makeText(WBSocialActivity.this, "抱歉，关注失败：\n" + message, Toast.LENGTH_LONG).show();
	                        }
	                    }
					}

					public void onCancel() { }
					
				}));
	}
	
	/**
	 * 获取微博账号
	 */
	public void getWBUid(){
		// Without a network the activity closes at once and shows no message.
		if (!Tools.networkIsAvaiable(this)) {
            this.finish();
        } else {
            WeakHashMap<String, String> pMap = new WeakHashMap<String, String>();
            String url = "case/getWBUid.html"; 
            url = HttpUtil.getBaseUrl(this) + url;
            pMap.put("url", url);
            // HttpUtil strips the "url" entry, so courtno is the only form field posted.
            pMap.put("courtno",Tools.getCourtNo(this));
            new AsyncWBUid().execute(pMap);
        }
	}
	
	/**
	 * Runs the uid query; it writes to the outer pdialog and mWBUid and calls toAttention on
	 * success.
	 */
	private class AsyncWBUid extends AsyncTask<WeakHashMap<String, String>, Integer, String> {
		@Override
		protected String doInBackground(WeakHashMap<String, String>... p) {
			return HttpUtil.queryStringForPost(p[0]);// 返回JSON字符串
		}
		@Override
        protected void onPreExecute() {
			pdialog = DialogTool.showLoadingDialog(WBSocialActivity.this);
			pdialog.show();
        }
		@Override
        protected void onPostExecute(String retJson) {
			
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
            
            // Only the error marker is checked; any other reply is parsed as JSON, and one that
            // does not parse is a failed query too.
            if (HttpUtil.getHttp_error().equals(retJson)){
				DialogTool.toast(WBSocialActivity.this, "查询数据出错");
				finish();
			}else{
				 try {
					 JSONObject obj = new JSONObject(retJson);
					 // A reply without a PARMVALUE key, or with PARMVALUE set to JSON null, counts
					 // as no account.
					 if(obj == null || obj.isNull("PARMVALUE")){//查询到的微博账号为空
						 DialogTool.toast(WBSocialActivity.this, "未查询到微博账号信息");
						 finish();
					 }else{
						/**
						 * 获取成功
						 */
						mWBUid = obj.getString("PARMVALUE");
						// The uid must be set before this call, because toAttention reads mWBUid
						// when building the request.
						toAttention();
					 }
				 } catch (JSONException e) {
					 DialogTool.toast(WBSocialActivity.this, "查询数据出错");
					 finish();
				 }
			 }
		}
	}
}
