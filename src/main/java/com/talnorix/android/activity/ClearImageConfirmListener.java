/*
 * Deletes one picked picture when the user confirms. It clears the first set flag, checking the
 * index picture and then the second picture. It restores that slot's placeholder image and removes
 * the matching JPEG under picDir if the file exists.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;

import com.talnorix.android.R;

import java.io.File;

class ClearImageConfirmListener implements DialogInterface.OnClickListener {
	final ImagePickerClickListener parent;

	ClearImageConfirmListener(final ImagePickerClickListener imagepickerclicklistener) {
		super();
		parent = imagepickerclicklistener;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {
		File picFile;
		if (parent.releaseDiscounts.indexPicSet) {
			picFile = new File(parent.releaseDiscounts.picDir + "/indexpic.jpg");
			parent.releaseDiscounts.indexPicSet = false;
			parent.releaseDiscounts.indexPicture
					.setImageResource(R.drawable.publish_bt_1stpic);
		} else if (parent.releaseDiscounts.goodsPicSet2) {
			picFile = new File(parent.releaseDiscounts.picDir + "/pic2.jpg");
			parent.releaseDiscounts.goodsPicSet2 = false;
			parent.releaseDiscounts.goodsPicture2
					.setImageResource(R.drawable.publish_bt_2ndpic);
		} else {
			picFile = new File(parent.releaseDiscounts.picDir + "/pic3.jpg");
			parent.releaseDiscounts.goodsPicSet3 = false;
			parent.releaseDiscounts.goodsPicture3
					.setImageResource(R.drawable.publish_bt_2ndpic);
		}
		if (picFile.exists()) {
			picFile.delete();
		}
	}
}
