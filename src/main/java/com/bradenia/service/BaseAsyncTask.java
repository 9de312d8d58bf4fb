/*
 * Posts a form map on a background thread through HttpUtil.queryStringForPost and hands the reply
 * text to an AsyncTaskListener on the UI thread. A loading dialog covers the request unless
 * setShowProgress(false) was called before execute. A not-logged-in marker produces a toast, and
 * the error marker produces a toast only when progress is shown. Every other reply goes to the
 * listener.
 */
package com.bradenia.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;

import java.util.WeakHashMap;

public class BaseAsyncTask extends AsyncTask<WeakHashMap<String, String>, Integer, String> {
	private Context mContext = null;
	private AsyncTaskListener mAsyncTaskListener = null;
	private ProgressDialog mPdialog = null;
	private boolean mShowProgress = true;
	
	public BaseAsyncTask() {}
	
	public BaseAsyncTask(Context context, AsyncTaskListener asyncTaskListener) {
		mContext = context;
		mAsyncTaskListener = asyncTaskListener;
	}
	
	public boolean isShowProgress() {
		return mShowProgress;
	}

	/**
	 * Returns this so it can be chained before execute, for example new BaseAsyncTask(ctx,
	 * listener).setShowProgress(false).execute(map).
	 */
	public BaseAsyncTask setShowProgress(boolean isShowProgress) {
		mShowProgress = isShowProgress;
		return this;
	}

	@Override
	protected String doInBackground(WeakHashMap<String, String>... p) {
		// Only the first map is posted; its "url" entry names the target and every other entry
		// becomes a form field.
		return HttpUtil.queryStringForPost(p[0]);
	}
	
	@Override
    protected void onPreExecute() {
		if(mShowProgress){
			mPdialog = DialogTool.showLoadingDialog(mContext);
			mPdialog.show();
		}
    }
	
	@Override
    protected void onPostExecute(String retJson) {
		if(mShowProgress){
			if (mPdialog.isShowing()) {
				mPdialog.dismiss();
			}
		}
        
        // Both markers are matched first, so the listener only ever receives reply text that is
        // neither marker.
        if (HttpUtil.getHttp_notlogin().equals(retJson)){
			DialogTool.toast(mContext, "您未登录或登录超时，请重新登录");
		}else if (HttpUtil.getHttp_error().equals(retJson)){
			if(mShowProgress){
				DialogTool.toast(mContext, "查询数据出错");
			}
		}else{
			mAsyncTaskListener.onAsyncTaskOver(retJson);
		}
	}
}
