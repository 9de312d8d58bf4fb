/*
 * Shows one image that slides in from the right edge of the screen when the activity is created.
 * myAnimation builds four slides from each screen edge to the image's place, sized from the
 * screen's pixel dimensions, and addAnimation starts only the right-hand one.
 */
package com.bradenia.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bradenia.essfgk.R;

public class OneActivity extends Activity {
	private TranslateAnimation myAnimation_Left;// 从左边移入动画
	private TranslateAnimation myAnimation_Right;// 从右边移入动画
	private TranslateAnimation myAnimation_Top; // 从上边移入动画
	private TranslateAnimation myAnimation_Bottom; // 从下边移入动画
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qdzy_bj);
		imageView = (ImageView) findViewById(R.id.iv);
		myAnimation();
		addAnimation();
	}

	private void myAnimation() {
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		// 获取屏幕的宽和高
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		// 从屏幕右侧水平移入
		myAnimation_Right = new TranslateAnimation(screenWidth, 0, 0, 0);
		// Offsets are pixels relative to the image's place, so on a 1080-pixel-wide screen the
		// image starts 1080 pixels to the right and reaches its place after 1.8 seconds.
		myAnimation_Right.setDuration(1800);
		// 从屏幕底部向上移入
		myAnimation_Bottom = new TranslateAnimation(0, 0, screenHeight, 0);
		myAnimation_Bottom.setDuration(1500);

		myAnimation_Left = new TranslateAnimation(-screenWidth, 0, 0, 0);
		myAnimation_Left.setDuration(2000);

		myAnimation_Top = new TranslateAnimation(0, 0, -screenHeight, 0);
		myAnimation_Top.setDuration(2500);
	}

	private void addAnimation() {
		imageView.startAnimation(myAnimation_Right);

	}

}
