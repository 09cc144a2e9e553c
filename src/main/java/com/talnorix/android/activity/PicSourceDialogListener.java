/*
 * Handles the three-item menu for one picture slot of ReleaseGoods: item 0 starts the camera, item
 * 1 the content picker, and item 2 a delete confirmation. The slot number passed in selects the
 * request code, so the result that comes back can be matched to both slot and source.
 * PicDeleteConfirmListener later reads the same sourceIndex.
 */
package com.talnorix.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 随手淘-选择图片来源与删除三个按钮的监听器
 *
 */

class PicSourceDialogListener implements DialogInterface.OnClickListener {
	final ReleaseGoods goods;

	/**
	 * Location the camera or picker is asked to write the image to.
	 */
	private final Uri outputUri;

	final int sourceIndex;

	PicSourceDialogListener (ReleaseGoods goods, Uri outputUri, int sourceIndex) {
		this.goods = goods;
		this.outputUri = outputUri;
		this.sourceIndex = sourceIndex;
	}

	/**
	 * 监听事件，根据相机、相册、删除按钮分别处理
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = null;
		switch (which) {
			case 0:// 来自相机
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
				// Camera request codes are 1 for slot 1, 2 for slot 2, and 3 for any other slot.
				goods.startActivityForResult(intent, sourceIndex == 1 ? 1 : (sourceIndex == 2 ? 2 : 3));

				break;
			case 1:// 来自相册
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
				intent.putExtra("return-data", true);
				// Picker codes are 10, 11 and 12, kept apart from the camera codes; for example,
				// sourceIndex 2 gives 11.
				goods.startActivityForResult(intent, sourceIndex == 1 ? 10 : (sourceIndex == 2 ? 11 : 12));

				break;
			case 2:// 删除图片
				AlertDialog.Builder builder = new AlertDialog.Builder(goods);
				builder.setMessage("确定删除吗？");
				builder.setPositiveButton("确定", new PicDeleteConfirmListener(PicSourceDialogListener.this));
				builder.setNegativeButton("取消", null);
				builder.create();
				builder.show();
				break;
		}
	}
}
