/*
 * Builds the "more" tab. It inflates the layout and reuses the shared title bar, turning the entry
 * button into a sign-in button and hiding the classify button. Four rows share one click handler
 * that starts the service items, app-market rating, version update or help screens. The sign-in
 * button posts a signGiveFuMi request with action code 2, and MoreResponseListener handles the
 * reply. A "new" badge stays visible only when the need_update preference is true.
 */
package com.talnorix.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnorix.android.R;
import com.talnorix.android.activity.ServiceItems;
import com.talnorix.android.activity.VersionUpdate;
import com.talnorix.android.activity.WebActivity;
import com.talnorix.android.network.PostRequestTask;
import com.talnorix.android.util.CommonUtils;
import com.talnorix.android.util.PhoneNumberHelper;
import com.talnorix.android.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends BaseFragment implements View.OnClickListener{
	
	private ImageView classifyButton;
	
	private RelativeLayout versionUpdateLayout;
	private RelativeLayout helpLayout;
	private RelativeLayout scoreLayout;
	private RelativeLayout serviceItemLayout;
	
	/**
	 * Set from the Application in onActivityCreated; MoreResponseListener reads it to show the
	 * sign-in amount toast.
	 */
	Context appContext;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view =inflater.inflate(R.layout.fragment_more, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Must be set before any click, since onClick and signIn build intents and requests from
    	// appContext.
    	appContext = getActivity().getApplication();
    	
    	// Views are looked up here, after onCreateView has returned the inflated layout, so
    	// getView() is non-null at this point.
    	ImageView signButton = (ImageView)getView().findViewById(R.id.home_bt_entry);
        //设置签到图片
        signButton.setImageResource(R.drawable.bt_title_sign);
        signButton.setOnClickListener(this);
        
    	classifyButton = (ImageView)getView().findViewById(R.id.home_bt_classify);
    	classifyButton.setVisibility(View.GONE);
    	
    	((TextView)getView().findViewById(R.id.home_title)).setText("更多");
    	
    	serviceItemLayout = (RelativeLayout)getView().findViewById(R.id.relayout_serviceitem);
    	serviceItemLayout.setOnClickListener(this);
    	
    	scoreLayout = (RelativeLayout)getView().findViewById(R.id.relayout_toscore);
    	scoreLayout.setOnClickListener(this);
    	
    	versionUpdateLayout = (RelativeLayout)getView().findViewById(R.id.relayout_versionupdate);
    	versionUpdateLayout.setOnClickListener(this);
    	
    	helpLayout = (RelativeLayout)getView().findViewById(R.id.relayout_tohelp);
    	helpLayout.setOnClickListener(this);
    	
    	//显示版本更新提示
        boolean needUpdate = SharedPrefs.getBoolean(appContext, "need_update", false);
        ImageView newImage = (ImageView)getView().findViewById(R.id.img_new);
        if(!needUpdate){
        	newImage.setVisibility(View.GONE);
        }
    }
    
    @Override
	public void onClick(View v) {
    	Intent intent;
		switch (v.getId()) {
		//服务项目
		case R.id.relayout_serviceitem:
			intent = new Intent(getActivity().getApplicationContext(), ServiceItems.class);
			startActivity(intent);
			break;
		
		//去评分
		case R.id.relayout_toscore:
			try {
				// A market: URI built from this app's own package name; if no activity can handle
				// it, startActivity throws and the catch below shows a toast instead.
				Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName());
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Throwable t) {
				t.printStackTrace();
				CommonUtils.showToast(this.getActivity(), "亲，你的手机中没有安装应用市场，无法评分");
			}
			break;
			
		//版本更新	
		case R.id.relayout_versionupdate:
			intent = new Intent(appContext, VersionUpdate.class);
			startActivity(intent);
			break;
			
		//如何帮助   	
		case R.id.relayout_tohelp:
			intent = new Intent(getActivity().getApplicationContext(), WebActivity.class);
			startActivity(intent);
			break;
			
		//签到领富米	
		case R.id.home_bt_entry:
			signIn();
			break;

		default:
			break;
		}
	}
	/**
	 * 签到领富米
	 */
	public void signIn(){
		JSONObject json = new JSONObject();
		try {
			// Request body: serviceFunction selects the server operation, amountParam asks for the
			// amount in the reply, and phoneNo identifies the user. A JSONException is only
			// logged, and the possibly partial object is still sent.
			json.put("serviceFunction", "signGiveFuMi");
			json.put("amountParam", true);
			
			PhoneNumberHelper phoneNumberHelper = new PhoneNumberHelper(getActivity());
		    String phoneNo = phoneNumberHelper.getPhoneNumber().toString();
			
		    json.put("phoneNo", phoneNo);
		    
		} catch (JSONException e) {
			e.printStackTrace();
		}
				
		// Action code 2 comes back to MoreResponseListener.onResult, where it selects the sign-in
		// branch for both success and error replies.
		PostRequestTask postRequestTask = new PostRequestTask(appContext, 2, new MoreResponseListener(this));
		postRequestTask.execute("secondhandService", json, null);
	}
	
}
