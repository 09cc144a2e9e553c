/*
 * Hides the invite box once its animation ends, so it no longer takes layout space or touches; the
 * repeat and start callbacks do nothing.
 */
package com.talnorix.android.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class InviteAnimationListener implements AnimationListener {
	final Invite invite;

	InviteAnimationListener(Invite invite)
	{
		this.invite = invite;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		this.invite.inviteBox.setVisibility(View.GONE);
	}
	@Override
	public void onAnimationRepeat(Animation animation) {}
	
	@Override
	public void onAnimationStart(Animation animation) {}
	
}
