// Stand-in for the Sina Weibo SDK's comment view (the SDK is not served here): the app only declares it.
package com.sina.weibo.sdk.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CommentComponentView extends View {

	public CommentComponentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
