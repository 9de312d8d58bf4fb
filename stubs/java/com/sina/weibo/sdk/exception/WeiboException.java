// Stand-in for the Sina Weibo SDK's error type (the SDK is not served here).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
