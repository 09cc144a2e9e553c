/*
 * A long press on a MySellBuy row opens a delete confirmation whose positive button passes the
 * pressed position to SellBuyDeleteConfirmListener. Returning true consumes the press, so no item
 * click follows.
 */
package com.talnorix.android.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class SellBuyItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final MySellBuy buy;
	
	SellBuyItemLongClickListener(MySellBuy buy){
		this.buy = buy;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(buy);  
        builder.setMessage("删除这条信息？");  
        builder.setPositiveButton("确定", new SellBuyDeleteConfirmListener(this, position));  
        builder.setNegativeButton("取消", null);  
        builder.create();
		builder.show();
		return true;
	}
}
