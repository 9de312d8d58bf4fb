// Stand-in for the Sina Weibo SDK's follow view (the SDK is not served here): it shows the account it
// was given and, since nobody can sign in here, a tap reports an authorisation without a token.
package com.sina.weibo.sdk.component.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class AttentionComponentView extends TextView {

	public AttentionComponentView(Context context) {
		this(context, null);
	}

	public AttentionComponentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAttentionParam(final RequestParam param) {
		setText("关注 " + param.uid);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (param.listener != null) {
					param.listener.onComplete(new Bundle());
				}
			}
		});
	}

	public static class RequestParam {

		private String uid;
		private WeiboAuthListener listener;

		/** Only the account and the listener are used here. */
		public static RequestParam createRequestParam(String appKey, String token, String uid, String screenName, WeiboAuthListener listener) {
			RequestParam param = new RequestParam();
			param.uid = uid;
			param.listener = listener;
			return param;
		}
	}
}
