/*
 * Builds the "my" tab, which shows the user's balances. On activity creation it sets up the views,
 * then reads the isRegUser preference. If it is false, the phone number is registered as a member
 * (action 10); otherwise account info is loaded (action 1). MyResponseListener stores isRegUser
 * after registering and then loads account info, so registration happens only once. Clicks open
 * list screens, sign in (action 2, which reloads the balances), or fetch invitation settings
 * (action 3) before opening the invite screen. onComplete repeats the register-or-load choice.
 */
package com.talnorix.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnorix.android.R;
import com.talnorix.android.activity.Exchange;
import com.talnorix.android.activity.MyDiscount;
import com.talnorix.android.activity.MySellBuy;
import com.talnorix.android.activity.TaskCallback;
import com.talnorix.android.network.PostRequestTask;
import com.talnorix.android.util.PhoneNumberHelper;
import com.talnorix.android.util.SharedPrefs;
import com.talnorix.android.view.LoadingDialog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener, TaskCallback{
	
	private ImageView signButton;
	private ImageView classifyButton;
	
	/**
	 * Package-private so that MyResponseListener can write the balances from the action 1 reply
	 * straight into them.
	 */
	TextView cashAmountView, signAmountView, awardAmountTotalView,
			awardAmountView;
	private TextView updateTimeView;

	private RelativeLayout releaseLayout;
	private RelativeLayout favorLayout;
	private RelativeLayout findLayout;
	private RelativeLayout rewardLayout;
	private RelativeLayout inviteLayout;
	private RelativeLayout exchangeLayout;
	
	Context appContext;
	
	private TaskCallback listener;
	
	/**
	 * Cached from the last successful action 1 reply and forwarded to the invite screen; it stays
	 * empty until that reply arrives.
	 */
	String invitationCode = "";
	/**
	 * Filled from the action 3 reply just before the invite screen starts.
	 */
	String invitationFumi = "";
	/**
	 * False until an action 1 reply sets it.
	 */
	boolean invitationCodeEnabled;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view =inflater.inflate(R.layout.fragment_my, container, false);
        return view;
    }
	
	/**
	 * Makes the same register-or-load decision as onActivityCreated, reading the isRegUser
	 * preference afresh each time.
	 */
	@Override
	public void onComplete() {
		// 检查是否已经注册为网批会员
		boolean isRegUser = SharedPrefs.getBoolean(getActivity(),
				"isRegUser", false);
		if (!isRegUser) {
			registerMember();
		} else {
			loadAccountInfo();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		appContext = getActivity().getApplication();
		
		// Must run before any request is sent, since the response listener writes into the text
		// views looked up here.
		initViews();
		
		// The cast throws ClassCastException if the hosting activity does not implement
		// TaskCallback.
		listener = (TaskCallback) this.getActivity();
		
		// 检查是否已经注册为网批会员
		boolean isRegUser = SharedPrefs.getBoolean(getActivity(),
				"isRegUser", false);
		if (!isRegUser) {
			registerMember();
		} else {
			loadAccountInfo();
		}
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		// 设置签到按钮
		signButton = (ImageView) getView().findViewById(R.id.home_bt_entry);
		signButton.setImageResource(R.drawable.bt_title_sign);
		signButton.setOnClickListener(this);
		
		classifyButton = (ImageView)getView().findViewById(R.id.home_bt_classify);
    	classifyButton.setVisibility(View.GONE);

		// 设置Fragment标题
		((TextView) getView().findViewById(R.id.home_title)).setText("我的");

		cashAmountView = (TextView) getView().findViewById(
				R.id.cashAmount);
		signAmountView = (TextView) getView().findViewById(R.id.signAmount);
		awardAmountTotalView = (TextView) getView().findViewById(
				R.id.awardAmountTotal);
		awardAmountView = (TextView) getView()
				.findViewById(R.id.awardAmount);

		updateTimeView = (TextView) getView().findViewById(
				R.id.updateTime);

		// 设置系统日期
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so one is added; e.g. March 7 shows as "3-7", without zero
		// padding.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		updateTimeView.setText(month + "-" + day);
		
		releaseLayout = (RelativeLayout)getView().findViewById(R.id.relayout_release);
		releaseLayout.setOnClickListener(this);
		
		favorLayout = (RelativeLayout)getView().findViewById(R.id.relayout_favor);
		favorLayout.setOnClickListener(this);
		
		findLayout = (RelativeLayout)getView().findViewById(R.id.relayout_find);
		findLayout.setOnClickListener(this);
		
		rewardLayout = (RelativeLayout)getView().findViewById(R.id.relayout_reward);
		rewardLayout.setOnClickListener(this);
		
		inviteLayout = (RelativeLayout)getView().findViewById(R.id.relayout_invite);
		inviteLayout.setOnClickListener(this);
		
		exchangeLayout = (RelativeLayout)getView().findViewById(R.id.relayout_exchange);
		exchangeLayout.setOnClickListener(this);

		// 设置loadingdialog
		loadingDialog = LoadingDialog.create(getActivity()
				.getApplicationContext());
		loadingDialog.setMessage("正在通信");
		loadingDialog.setCancelable(false);
	}
	
	/**
	 * 注册网批会员
	 */
	private void registerMember() {
		JSONObject json = new JSONObject();

		try {
			// Action 10 request. On success the listener saves isRegUser and chains to
			// loadAccountInfo. A JSONException is only logged, and the request is still sent.
			json.put("serviceFunction", "addShMember");
			
			PhoneNumberHelper phoneNumberHelper = new PhoneNumberHelper(getActivity());
		    String phoneNo = phoneNumberHelper.getPhoneNumber().toString();
			
		    json.put("phoneNo", phoneNo);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PostRequestTask postRequestTask = new PostRequestTask(
				getActivity(), 10,
				new MyResponseListener(this));
		postRequestTask.execute("secondhandService", json, null);
	}
	
	/**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
    	Intent intent;
        switch (v.getId()) {
        
        //我发布的
        case R.id.relayout_release:
        	intent = new Intent(appContext, MySellBuy.class);
			intent.putExtra("comeFrom", "release");
			startActivity(intent);
			break;
			
		//我收藏的
        case R.id.relayout_favor:
        	intent = new Intent(appContext, MySellBuy.class);
			intent.putExtra("comeFrom", "favor");
			startActivity(intent);
			break;
			
		//我找到的
        case R.id.relayout_find:
        	intent = new Intent(appContext, MyDiscount.class);
			// Sends the same "release" extra as the released-items row, but to MyDiscount rather
			// than MySellBuy.
			intent.putExtra("comeFrom", "release");
			startActivity(intent);
			break;
			
		//我领取的
        case R.id.relayout_reward:
        	intent = new Intent(appContext, MyDiscount.class);
			intent.putExtra("comeFrom", "reward");
			startActivity(intent);
			break;
			
		//我邀请的
        case R.id.relayout_invite:
        	// 请求分享信息
        	requestInvitation();
			break;

		//我兑换的
        case R.id.relayout_exchange:
        	intent = new Intent(appContext, Exchange.class);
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
	 * 加载账户信息
	 */
	public void loadAccountInfo() {
		// serviceFunction: findShMemberInfo
		JSONObject json = new JSONObject();
		try {
			// The amountParam and invitationCodeParam flags ask for the balance and invitation
			// fields that the action 1 branch reads from returnObj.
			json.put("serviceFunction", "findShMemberInfo");
			json.put("amountParam", true);
			json.put("invitationCodeParam", true);
			
			PhoneNumberHelper phoneNumberHelper = new PhoneNumberHelper(appContext);
		    String phoneNo = phoneNumberHelper.getPhoneNumber().toString();
			
		    json.put("phoneNo", phoneNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PostRequestTask postRequestTask = new PostRequestTask(
				appContext, 1,
				new MyResponseListener(this));
		postRequestTask.execute("secondhandService", json, null);
	}
	
	/**
	 * 签到领富米
	 */
	public void signIn(){
		JSONObject json = new JSONObject();
		try {
			json.put("serviceFunction", "signGiveFuMi");
			json.put("amountParam", true);
			
			PhoneNumberHelper phoneNumberHelper = new PhoneNumberHelper(getActivity());
		    String phoneNo = phoneNumberHelper.getPhoneNumber().toString();
			
		    json.put("phoneNo", phoneNo);
		    
		} catch (JSONException e) {
			e.printStackTrace();
		}
				
		// Action 2. On success the listener shows the amount toast and calls loadAccountInfo, so
		// the balances refresh.
		PostRequestTask postRequestTask = new PostRequestTask(appContext, 2, new MyResponseListener(this));
		postRequestTask.execute("secondhandService", json, null);
	}
	
	//我邀请的
	public void requestInvitation(){
		JSONObject json = new JSONObject();
		try {
			// Only serviceFunction is sent. The action 3 reply supplies invitationFumi, while the
			// code and the enabled flag come from the earlier action 1 reply, so a click before
			// that reply arrives passes an empty code and false.
			json.put("serviceFunction", "findShFavorableParam");
		} catch (JSONException e) {
			e.printStackTrace();
		}
				
		PostRequestTask postRequestTask = new PostRequestTask(appContext, 3, new MyResponseListener(this));
		postRequestTask.execute("secondhandService", json, null);
	}
	
}
