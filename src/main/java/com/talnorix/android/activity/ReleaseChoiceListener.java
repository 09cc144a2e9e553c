/*
 * Click handler for the publish menu entries. A tag equal to publishTypeTags[0] opens
 * ReleaseGoods, and any other tag opens ReleaseDiscounts. The menu is hidden afterwards either
 * way. The clicked view must carry a non-null tag.
 */
package com.talnorix.android.activity;

import android.content.Intent;
import android.view.View;

class ReleaseChoiceListener implements View.OnClickListener {
	final MainActivity activity;
	
	ReleaseChoiceListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if(tag.equals(activity.publishTypeTags[0])){
			activity.startActivity(new Intent(activity, ReleaseGoods.class));
		}else{
			activity.startActivity(new Intent(activity, ReleaseDiscounts.class));
		}
		activity.hidePublishMenu();
	}
}
