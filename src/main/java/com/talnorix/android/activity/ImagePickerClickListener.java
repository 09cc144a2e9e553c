/*
 * Acts on the choice made in an image-source dialog for one picture slot of ReleaseDiscounts. Item
 * 0 opens the camera, item 1 opens a gallery pick, and item 2 asks for confirmation before
 * clearing a picture. The type given at construction picks the request code, so each slot and
 * source starts its activity with its own code.
 */
package com.talnorix.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

class ImagePickerClickListener implements DialogInterface.OnClickListener {
	final ReleaseDiscounts releaseDiscounts;
	private final Uri imageUri;
	private final int type;

	ImagePickerClickListener(final ReleaseDiscounts releasediscounts, final Uri uri, final int flag) {
		super();
		releaseDiscounts = releasediscounts;
		imageUri = uri;
		type = flag;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
		case 0: // 拍照
			// 指定调用相机拍照后照片的储存路径
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// Camera codes: type 1 gives 1, type 2 gives 2, and any other type keeps 3.
			int requestCode = 3;
			if (type == 1) {
				requestCode = 1;
			} else if (type == 2) {
				requestCode = 2;
			}
			releaseDiscounts.startActivityForResult(intent, requestCode);
			break;

		case 1: // 从相册选择
			final Intent loadIntent = new Intent(Intent.ACTION_GET_CONTENT);
			loadIntent.setType("image/*");
			loadIntent.putExtra("output", imageUri);
			loadIntent.putExtra("return-data", true);
			// Gallery codes are offset: type 1 gives 10, type 2 gives 11 and anything else gives
			// 12, so they never collide with camera codes 1 to 3.
			if (type == 1) {
				requestCode = 10;
			} else if (type == 2) {
				requestCode = 11;
			} else {
				requestCode = 12;
			}
			releaseDiscounts.startActivityForResult(loadIntent, requestCode);
			break;

		case 2: // 删除本张图片
			final AlertDialog.Builder builder = new AlertDialog.Builder(releaseDiscounts);
			builder.setMessage("确定删除吗？");
			builder.setPositiveButton("确定", new ClearImageConfirmListener(this));
			builder.setNegativeButton("取消", null);
			builder.create();
			builder.show();
			break;
		default:
			break;
		}
	}
}
