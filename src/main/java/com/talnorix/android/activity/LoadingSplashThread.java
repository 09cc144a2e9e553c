/*
 * Background thread that waits 1500 ms and then sends message 520 to the splash handler; if
 * interrupted during the sleep, it prints the trace and sends nothing.
 */
package com.talnorix.android.activity;

class LoadingSplashThread extends Thread {
	final LoadingActivity loadingActivity;

	LoadingSplashThread(LoadingActivity loadingActivity)
	{
		this.loadingActivity = loadingActivity;
	}
	
	@Override
	public void run() {
		super.run();
		try{
			Thread.sleep(1500);
			this.loadingActivity.handler.sendEmptyMessage(520);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}
}
