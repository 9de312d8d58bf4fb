/*
 * Publishes the running Application in the static mApplication and initialises the image loader
 * once. UpdateManager reads serverEncode, which defaults to GBK, from this instance.
 */
package com.bradenia.service;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SfgkApplication extends Application {
	public static SfgkApplication mApplication;
	public String JSESSIONID = "";
	public String serverEncode = "GBK";

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		// 电子卷宗图片的加载器
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
