/*
 * Shows an image from a URL through the shared ImageLoader, which SfgkApplication initialises when
 * the app starts.
 */
package com.bradenia.view;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** 显示网络图片 */
public class ImageViewOnline extends ImageView {

	public ImageViewOnline(Context context) {
		super(context);
	}

	public void load(String url, int width, int height) {
		ImageLoader.getInstance().displayImage(url, this);
	}
}
