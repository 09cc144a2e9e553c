/*
 * Shows the member's own invitation code and reward, both passed in as intent extras, and offers a
 * box for entering an inviter's code. A tap on send posts addShInvitation under action 1 to
 * InviteResponseListener. showMessageDialog and fadeOutInviteBox are public so that the listener
 * classes can call them. The dialog's OK button goes to InviteDialogListener, and the fade ends in
 * InviteAnimationListener. The box is hidden from the start when the server disallows codes or the
 * "invited" preference is already true.
 */
package com.talnorix.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnorix.android.R;
import com.talnorix.android.network.PostRequestTask;
import com.talnorix.android.util.PhoneNumberHelper;
import com.talnorix.android.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我邀请的：显示自己的邀请码和邀请奖励，未被邀请过时可以填写邀请人的邀请码
 */
public class Invite extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the code input and the send button; InviteAnimationListener hides it after the fade.
	 */
	public LinearLayout inviteBox;
	/**
	 * The inviter's code typed by the user. It is trimmed before sending.
	 */
	private EditText codeEdit;
	private ImageView backButton;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_invitation:
			sendInvitationCode();
			break;
		case R.id.home_bt_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invite);
		TextView titleView = (TextView) findViewById(R.id.home_title);
		titleView.setText("我邀请的");
		backButton = (ImageView) findViewById(R.id.home_bt_back);
		backButton.setOnClickListener(this);

		// MyFragment passes the own code and enabled flag (findShMemberInfo) and the reward
		// (findShFavorableParam).
		String invitationCode = getIntent().getStringExtra("invitationCode");
		String invitationFumi = getIntent().getStringExtra("invitationFumi");
		// A missing extra reads as false, which hides the entry box.
		boolean codeEnabled = getIntent().getBooleanExtra("invitationCodeParam", false);

		((TextView) findViewById(R.id.tv_invitation_code)).setText(invitationCode);
		((TextView) findViewById(R.id.tv_invitation_fumi)).setText(invitationFumi + "富米");

		inviteBox = (LinearLayout) findViewById(R.id.invite_box);
		codeEdit = (EditText) findViewById(R.id.et_invitation_code);
		Button sendButton = (Button) findViewById(R.id.btn_send_invitation);
		sendButton.setOnClickListener(this);

		// The box is offered only while the server allows entering a code and none was accepted
		// on this device.
		if (!codeEnabled || SharedPrefs.getBoolean(this, "invited", false)) {
			inviteBox.setVisibility(View.GONE);
		}
	}

	/**
	 * 提交邀请人的邀请码
	 */
	private void sendInvitationCode() {
		JSONObject json = new JSONObject();
		try {
			json.put("serviceFunction", "addShInvitation");
			PhoneNumberHelper phoneNumberHelper = new PhoneNumberHelper(this);
			json.put("phoneNo", phoneNumberHelper.getPhoneNumber().toString());
			// There is no empty check here, so an empty code is sent as it is.
			json.put("invitationCode", codeEdit.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No loading dialog is shown for this request.
		new PostRequestTask(this, 1, new InviteResponseListener(this))
				.execute("secondhandService", json, null);
	}

	/**
	 * 显示提示框，点击按钮后收起邀请码输入框
	 */
	public void showMessageDialog(Context context, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		// Not cancelable, so the dialog closes only through OK, and InviteDialogListener always
		// gets the click.
		alert.setCancelable(false);
		alert.setTitle(R.string.kind_tip);
		alert.setMessage(message);
		alert.setPositiveButton(R.string.ok, new InviteDialogListener(this));
		alert.show();
	}

	/**
	 * 淡出邀请码输入框
	 */
	public void fadeOutInviteBox() {
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		// Fades from full to no opacity over 500 ms. The alpha returns when the animation ends, so
		// the listener hiding the box is what keeps it gone.
		fadeOut.setDuration(500);
		fadeOut.setAnimationListener(new InviteAnimationListener(this));
		inviteBox.startAnimation(fadeOut);
	}
}
