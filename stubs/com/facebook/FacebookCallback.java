// Stand-in for the Facebook SDK's FacebookCallback: the outcome of a log-in.
package com.facebook;

/**
 * Lacks the SDK's onError.
 */
public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();
}
