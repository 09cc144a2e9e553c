/*
 * A long press on a discount row opens a delete confirmation dialog. The positive button passes
 * the pressed position to DeleteConfirmListener; the negative button just closes the dialog.
 */
package com.talnorix.android.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class DiscountItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final MyDiscount discount;
	
	DiscountItemLongClickListener(MyDiscount discount){
		this.discount = discount;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(discount);  
        builder.setMessage("删除这条信息？");  
        builder.setPositiveButton("确定", new DeleteConfirmListener(this, position));  
        builder.setNegativeButton("取消", null);  
        builder.create();  
		builder.show();
		// Returning true consumes the long press, so no regular item click follows it.
		return true;
	}
}
