/*
 * Touch handler that hides MainActivity's category grid on any touch. It returns false, so the
 * touched view still handles the event.
 */
package com.talnorix.android.activity;

import android.view.MotionEvent;
import android.view.View;

class HideOnTouchListener implements View.OnTouchListener {
	final MainActivity activity;
	
	HideOnTouchListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.categoryGrid.setVisibility(View.GONE);
		return false;
	}
}
