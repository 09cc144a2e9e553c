/*
 * Binds each DiscountInfo in the fragment's discountList to a recycled list row showing its
 * thumbnail, brief, reward total and comment count. The thumbnail is read from a local file named
 * after the last path segment of its URL. When no such file exists, an ImageDownloadTask fetches
 * it, and the task's handle is kept in the ImageView's tag so a later bind of the same row can
 * cancel it.
 */
package com.talnorix.android.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorix.android.R;
import com.talnorix.android.model.DiscountInfo;
import com.talnorix.android.network.ImageDownloadTask;

import java.io.File;

class DiscountAdapter extends BaseAdapter {

	final DiscountFragment fragment;

	DiscountAdapter(DiscountFragment discountFragment) {
		this.fragment = discountFragment;
	}

	@Override
	public int getCount() {
		return fragment.discountList.size();
	}

	@Override
	public Object getItem(int index) {
		// No item object is exposed; callers read discountList directly.
		return null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		if (convertView == null) {
			convertView = LayoutInflater.from(fragment.appContext).inflate(
					R.layout.list_item_discount, null);
		}

		DiscountInfo discount = (DiscountInfo) fragment.discountList.get(position);

		ImageView icon = (ImageView) convertView.findViewById(R.id.img);

		String filePath = discount.getThumbnailUrl();
		// Takes the text after the last slash, e.g. a/b/x.jpg gives x.jpg; a URL with no slash is
		// used whole, since lastIndexOf returns -1 and substring starts at 0.
		String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
		String localImagePath = "/sdcard/talnorix/images/" + fileName;

		File imageFile = new File(localImagePath);

		boolean localImageExsiting = imageFile.exists();

		// A download still running for the item this recycled row showed before must not paint it.
		if (icon.getTag() != null)
			((ImageDownloadTask) icon.getTag()).cancel(false);
		// A missing file is fetched in the background and delivered to this row's ImageView; the
		// empty photo shows until then.
		if (!localImageExsiting) {
			ImageDownloadTask imageDownloadTask = new ImageDownloadTask();
			icon.setImageResource(R.drawable.empty_photo);
			icon.setTag(imageDownloadTask);
			imageDownloadTask.execute(filePath, fileName, icon);
		} else {
			// decodeFile returns null for a file it cannot decode, which leaves the ImageView
			// without an image.
			Bitmap bm = BitmapFactory.decodeFile(localImagePath);
			icon.setImageBitmap(bm);
		}

		TextView brief = (TextView) convertView.findViewById(R.id.brief);
		TextView rewardnum = (TextView) convertView
				.findViewById(R.id.rewardnum);

		TextView commentnum = (TextView) convertView
				.findViewById(R.id.commentnum);

		brief.setText(discount.getBrief());
		rewardnum.setText(" " + discount.getAwardTotal());
		commentnum.setText(" " + discount.getCommentNum());

		return convertView;
	}
}
