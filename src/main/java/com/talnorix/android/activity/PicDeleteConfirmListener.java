/*
 * Runs when the user confirms a delete. It picks the picture slot from the parent dialog
 * listener's sourceIndex and marks that slot empty. It then restores the slot's placeholder image,
 * hides its reset control, and removes its saved file under goods.saveDir.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;
import android.view.View;

import com.talnorix.android.R;

import java.io.File;

/**
 * 随手淘-删除图片
 *
 */

class PicDeleteConfirmListener implements DialogInterface.OnClickListener {
	final PicSourceDialogListener listener;
	PicDeleteConfirmListener (PicSourceDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * The slot is the one whose menu was opened: sourceIndex 1 is the index picture, 2 pic2 and
	 * any other value pic3.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		File picFile = null;

		// 根据当前的图片状态确定要删除的文件名
		if (listener.sourceIndex == 1) {
			// File names are fixed per slot, so deleting always targets the copy saved for that
			// slot.
			picFile = new File(listener.goods.saveDir + "/indexpic.jpg");
			listener.goods.hasIndexPic = false;
			listener.goods.indexImage.setImageResource(R.drawable.publish_bt_1stpic);
			listener.goods.resetIndex.setVisibility(View.GONE);
		}
		else if (listener.sourceIndex == 2) {
			picFile = new File(listener.goods.saveDir + "/pic2.jpg");
			listener.goods.hasPic2 = false;
			listener.goods.pic2Image.setImageResource(R.drawable.publish_bt_2ndpic);
			listener.goods.resetPic2.setVisibility(View.GONE);
		}
		else {
			picFile = new File(listener.goods.saveDir + "/pic3.jpg");
			listener.goods.hasPic3 = false;
			listener.goods.pic3Image.setImageResource(R.drawable.publish_bt_2ndpic);
			listener.goods.resetPic3.setVisibility(View.GONE);
		}

		// The flag and view are reset before this check, so the slot shows as empty even when no
		// file was ever saved.
		if (picFile.exists())
			picFile.delete();
	}
}
