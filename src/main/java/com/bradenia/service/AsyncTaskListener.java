/*
 * Callback contract through which a finished background request hands its reply text back.
 */
package com.bradenia.service;

public interface AsyncTaskListener {
	public void onAsyncTaskOver(String result);
}
