/*
 * Adds no behaviour to ImageView; the three constructors cover creation from code and inflation
 * from XML, with or without a default style.
 */
package com.bradenia.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 电子卷宗图片 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}
}
