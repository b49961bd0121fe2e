/*
 * One-method callback that hands a single string result back to its caller.
 */
package com.pelledor.geshang.activity;

interface StringCallback {
	void onResult(String result);
}
