// Stand-in for the Sina Weibo SDK's access token (the SDK is not served here): only what the app calls.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String mUid = "";
	private String mToken = "";
	private long mExpiresTime;

	/**
	 * Reads access_token, uid and expires_in (seconds from now). Missing entries leave the token
	 * empty or already expired, so it is never valid.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (bundle != null) {
			token.setToken(bundle.getString("access_token", ""));
			token.setUid(bundle.getString("uid", ""));
			try {
				token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(bundle.getString("expires_in")) * 1000);
			} catch (NumberFormatException e) {
			}
		}
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
