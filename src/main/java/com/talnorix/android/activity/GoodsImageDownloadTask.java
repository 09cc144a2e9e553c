/*
 * Fetches one goods image for ReleaseGoods off the UI thread and then displays it. The task takes
 * two arguments: a URL string, then the File to write. On a 200 response the body is copied into
 * the file 1024 bytes at a time. The File is returned even when the request fails, and
 * onPostExecute decodes it into imageView only if it exists.
 */
package com.talnorix.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 随手淘-商品图片下载
 *
 */

class GoodsImageDownloadTask extends AsyncTask {
	final ReleaseGoods goods;
	ImageView imageView;

	public GoodsImageDownloadTask (ReleaseGoods goods, ImageView imageView) {
		this.goods = goods;
		this.imageView = imageView;
	}

	@Override
	protected Object doInBackground(Object... obj) {
		HttpURLConnection conn = null;
		FileOutputStream stream = null;
		InputStream input = null;
		URL urlObj = null;
		File picFile = null;

		try {
			picFile = (File) obj[1];
			urlObj = new URL((String) obj[0]);

			conn = (HttpURLConnection) urlObj.openConnection();
			// The 5000 ms limit covers only connecting, not reading.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");

			input = conn.getInputStream();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				stream = new FileOutputStream(picFile);
				byte[] data = new byte[1024];
				int length = 0;

				while ((length = input.read(data)) != -1)
					stream.write(data, 0, length);

				stream.close();
				input.close();
			}
		}
		catch (Exception e) {
			// Failures are printed only; control falls through to return the same File.
			e.printStackTrace();
		}

		return picFile;
	}

	@Override
	protected void onPostExecute(Object obj) {
		super.onPostExecute(obj);

		File picFile = (File) obj;

		// A file left at this path by an earlier run also passes this check and is shown.
		if (picFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(picFile.getPath());
			imageView.setImageBitmap(bitmap);
		}
	}
}
