/*
 * Touch handler that hides MainActivity's publish menu and returns true, consuming the event so
 * the views beneath never receive it.
 */
package com.talnorix.android.activity;

import android.view.MotionEvent;
import android.view.View;

class TouchConsumeListener implements View.OnTouchListener {
	final MainActivity activity;
	
	TouchConsumeListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.hidePublishMenu();
		return true;
	}
}
