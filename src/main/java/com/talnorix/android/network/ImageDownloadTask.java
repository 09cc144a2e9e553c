/*
 * Downloads one picture in the background. doInBackground makes sure the folder exists and copies
 * the URL's body into the named file, overwriting any file of that name. It returns the File, or
 * null on a non-200 status or any exception. onPostExecute runs on the UI thread, decodes that
 * file and sets it on the ImageView remembered from the params.
 */
package com.talnorix.android.network;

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
 * 随手淘-图片下载
 * execute(url, fileName, ImageView) saves the picture as "/sdcard/talnorix/images/" + fileName and
 * shows it on the ImageView.
 */
public class ImageDownloadTask extends AsyncTask {
	/**
	 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
	 * visible on the UI thread.
	 */
	private ImageView imageView;

	@Override
	protected Object doInBackground(Object... params) {
		String url = (String) params[0];
		String fileName = (String) params[1];
		imageView = (ImageView) params[2];
		File dir = new File("/sdcard/talnorix/images/");
		// If the folder can't be created, opening the file fails and the catch returns null.
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		File picFile = new File(dir, fileName);
		HttpURLConnection conn = null;
		InputStream input = null;
		FileOutputStream output = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Timeouts are in ms: 5 s to connect and 15 s between reads.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// This return comes before the file is opened, so a non-200 reply creates no file;
				// finally still disconnects.
				return null;
			}
			input = conn.getInputStream();
			output = new FileOutputStream(picFile);
			byte[] data = new byte[1024];
			int length;
			while ((length = input.read(data)) != -1) {
				// Only length bytes are written, since the last read usually fills part of the
				// buffer.
				output.write(data, 0, length);
			}
			return picFile;
		} catch (Exception e) {
			e.printStackTrace();
			// a broken partial copy would otherwise be taken for a cached picture
			picFile.delete();
			return null;
		} finally {
			try {
				if (output != null) output.close();
				if (input != null) input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result != null && imageView != null) {
			// decodeFile returns null for a file it can't decode, and that null is passed to the
			// view as it is.
			Bitmap bitmap = BitmapFactory.decodeFile(((File) result).getPath());
			imageView.setImageBitmap(bitmap);
		}
	}
}
