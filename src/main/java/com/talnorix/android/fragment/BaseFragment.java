/*
 * Shared base for the app's fragments. Once the activity exists, it takes the application context
 * and registers a connectivity receiver that writes network state back into the public flags
 * below. It also prepares a non-cancelable loading dialog. Resume and pause are reported to
 * MobclickAgent, and destruction unregisters the receiver. Subclasses must call
 * super.onActivityCreated first, because context and loadingDialog stay null until it has run.
 */
package com.talnorix.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talnorix.android.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment{
	
	protected Context context;
	
	public LoadingDialog loadingDialog;
	
	/**
	 * Starts true so that ConnectivityReceiver shows its no-network toast only when this changes
	 * from true to false.
	 */
	public boolean networkAvailable = true;
	public boolean mobileConnected = false;
	public boolean wifiConnected = false;
	
	/**
	 * Shared by ConnectivityReceiver and the response listeners, so at most one network error
	 * toast appears for each fragment instance.
	 */
	public boolean errorShown = false;
	
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();
        
        //注册网络状态监听广播
        IntentFilter filter = new IntentFilter();  
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
        // Registered on the application context, so it is paired with the unregister in onDestroy
        // on that same context.
        context.registerReceiver(connectivityReceiver, filter);
        
        loadingDialog = LoadingDialog.create(getActivity());
        loadingDialog.setMessage("正在通信");
        loadingDialog.setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	context.unregisterReceiver(connectivityReceiver);
    }
}
