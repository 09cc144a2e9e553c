/*
 * Callback interface with one no-argument method, onComplete, for signalling that work has
 * finished.
 */
package com.talnorix.android.activity;

public interface TaskCallback {
	public void onComplete();
}
