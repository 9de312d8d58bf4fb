/*
 * Compares the server's version code with the installed app's and, if the server's is newer,
 * offers an update, downloads the apk on a worker thread and launches the package installer.
 * checkVersion may run off the main thread; it and the download thread touch the UI only through
 * mHandler, which runs on the main looper. Accepting the offer calls showDownloadDialog, which
 * resets the cancel flag, shows a progress bar and starts downloadApk. That thread posts progress,
 * completion or failure, and the handler turns these into bar updates, the install or a toast. The
 * apk path, file name and title can be changed before a download starts.
 */
package com.bradenia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;

import com.bradenia.service.SfgkApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 检查版本并下载安装 apk（本软件或打开文书所需的应用）
 */
public class UpdateManager {
	private static final int SHOW_NOTICE = 0;
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context mContext;
	private String apkUrl = "apkfile/essfgk.apk";
	private String saveFileName = "essfgk.apk";
	private String progressTile = "软件版本更新";
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	/**
	 * Set by the Cancel button on the main thread and read by the download loop, hence volatile;
	 * it stops the copy between reads.
	 */
	private volatile boolean interceptFlag = false;

	// 下载线程和检查版本的线程都经此回到主线程
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_NOTICE:
				showNoticeDialog();
				break;
			case DOWN_UPDATE:
				// arg1 carries the percentage, 0 to 100, computed in downloadApk.
				mProgress.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				DialogTool.toast(mContext, "下载失败");
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}

	public void setProgressTile(String progressTile) {
		this.progressTile = progressTile;
	}

	/**
	 * 已是最新版本返回 true；有新版本时提示更新并返回 false；连接超时时抛出 ConnectTimeoutException，其他失败返回 false
	 */
	public boolean checkVersion() throws ConnectTimeoutException {
		try {
			String encode = SfgkApplication.mApplication.serverEncode;
			HttpPost request = HttpUtil.getHttpPost(HttpUtil.getBaseUrl(mContext) + "case/getVersion.html");
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("courtno", Tools.getCourtNo(mContext)));
			// The form is encoded with the same server charset that is used to decode the reply.
			request.setEntity(new UrlEncodedFormEntity(params, encode));
			HttpResponse response = HttpUtil.getHttpResponse(request);
			String body = EntityUtils.toString(response.getEntity(), encode);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return false;
			}
			// Versions compare as integers: server 2 against installed 1 shows the offer and
			// returns false, while an equal or lower server version returns true.
			int serverCode = new JSONObject(body).getInt("versionCode");
			int localCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			if (serverCode > localCode) {
				// Dialogs must be built on the main thread, so a call from a worker thread posts
				// SHOW_NOTICE instead.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					showNoticeDialog();
				} else {
					mHandler.sendEmptyMessage(SHOW_NOTICE);
				}
				return false;
			}
			return true;
		} catch (ConnectTimeoutException e) {
			// Rethrown here, before the general catch, which would otherwise turn it into false.
			throw e;
		} catch (Exception e) {
			return false;
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage("发现新版本，是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", null).show();
	}

	public void showDownloadDialog() {
		// Each call builds a new bar and dialog and replaces the fields that the handler updates.
		mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setMax(100);
		interceptFlag = false;
		downloadDialog = new AlertDialog.Builder(mContext).setTitle(progressTile)
				.setView(mProgress)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						interceptFlag = true;
					}
				}).create();
		// Back and outside touches do not close the dialog, so the only way out is the Cancel
		// button, which sets interceptFlag.
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		new Thread(new Runnable() {
			public void run() {
				downloadApk();
			}
		}).start();
	}

	private void downloadApk() {
		// installApk builds this same path again, so saveFileName must not change between the
		// download and the install.
		File apkFile = new File(Tools.getStorageDir() + "/" + saveFileName);
		HttpPost request = HttpUtil.getHttpPost(HttpUtil.getBaseUrl(mContext) + apkUrl);
		boolean ok = false;
		try {
			HttpResponse response = HttpUtil.getHttpResponse(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[1024 * 8];
				long count = 0;
				int len, last = -1;
				while (!interceptFlag && (len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
					count += len;
					// The percentage is count*100/length in long arithmetic and stays 0 when the
					// length is unknown (0 or less); for example, 8192 of 40960 bytes gives 20.
					int progress = length > 0 ? (int) (count * 100 / length) : 0;
					// Only a changed percentage is posted, so the main thread gets at most one
					// message per percent value.
					if (progress != last) {
						last = progress;
						mHandler.obtainMessage(DOWN_UPDATE, progress, 0).sendToTarget();
					}
				}
				fos.close();
				// A cancel during the copy counts as not ok, so the partial file is deleted below
				// and no failure toast is shown.
				ok = !interceptFlag;
				if (ok) {
					is.close();
				}
			}
		} catch (Exception e) {
		}
		if (ok) {
			mHandler.sendEmptyMessage(DOWN_OVER);
		} else {
			// 未读完的连接直接中止，不回收到共享连接池
			request.abort();
			// A bad status, an exception or a cancel all remove the file, so no partial apk is
			// left for installApk.
			apkFile.delete();
			if (!interceptFlag) {
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}
		}
	}

	private void installApk() {
		File apkFile = new File(Tools.getStorageDir() + "/" + saveFileName);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
