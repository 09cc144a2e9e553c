/*
 * Dialog button handler that starts the invite box fade-out on Invite, whichever button it is
 * attached to.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;

class InviteDialogListener implements DialogInterface.OnClickListener {
	final Invite invite;

	InviteDialogListener(Invite invite)
	{
		this.invite = invite;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.invite.fadeOutInviteBox();
	}
	
}
