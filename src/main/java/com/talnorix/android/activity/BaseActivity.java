/*
 * Base screen for the other activities. It hides the soft keyboard when a touch lands outside the
 * focused text field, and it prepares a non-cancelable loading dialog for subclasses to show
 * around requests. A connectivity receiver, built with this activity, is registered in onCreate
 * and unregistered in onDestroy. Subclasses read loadingDialog and the public network flags, and
 * pause and resume are forwarded to the analytics agent.
 */
package com.talnorix.android.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talnorix.android.view.LoadingDialog;

public class BaseActivity extends FragmentActivity  
{
	/**
	 * Created in onCreate, so a subclass can use it only after its own call to super.onCreate.
	 */
	public LoadingDialog loadingDialog;
	/**
	 * Starts true; subclasses check it before sending requests.
	 */
	public boolean networkReady = true;
	public boolean mobileConnected = false;
	public boolean wifiConnected = false;
	private BroadcastReceiver connectionReceiver;

	public BaseActivity() {
		// Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
		// since unregistering a receiver that was never registered throws.
		connectionReceiver = new NetworkReceiver(this);
	}
	
	
	private void hideKeyboard(IBinder token){
		if(token != null){
			InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private boolean isEditText(View view){
		if(view instanceof  EditText){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Returns true only for an EditText whose window box does not strictly contain the touch
	 * point; null or any other view gives false. Example: a 200x50 field at (10,100) with a touch
	 * at x=300 counts as outside.
	 */
	private boolean isTouchOutside(View view, MotionEvent event){
		if(view != null && isEditText(view)){
			int[] location = {0,0};
			view.getLocationInWindow(location);
			int left = location[0], top = location[1],bottom = top + view.getHeight(),right = left + view.getWidth();
			if(event.getX() > left && event.getX() < right && event.getY() >top && event.getY() < bottom){
				return false;
			}

			return true;
		}
				
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// Only the initial press is checked, so a drag that ends outside the field leaves the
		// keyboard open; the event is passed on in every case.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View focused = getCurrentFocus();
			if(isTouchOutside(focused, ev)){
				// focused is non-null here, because isTouchOutside returns false for null.
				hideKeyboard(focused.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = LoadingDialog.create(this);
		loadingDialog.setMessage("正在通信");
		loadingDialog.setCancelable(false);
		registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectionReceiver);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
