/*
 * Small helpers: one builds a cancellable loading dialog and returns it unshown, so the caller
 * decides when to show and dismiss it; the other shows a short toast.
 */
package com.bradenia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class DialogTool {

	/** 返回加载中对话框，由调用者 show() */
	public static ProgressDialog showLoadingDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("正在加载，请稍候...");
		dialog.setCancelable(true);
		return dialog;
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
