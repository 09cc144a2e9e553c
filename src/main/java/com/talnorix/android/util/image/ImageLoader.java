/*
 * Binds ImageViews to picture URLs. loadImage tags the view with its URL and shows a cached bitmap
 * at once; otherwise it shows the placeholder and either starts a LoadTask on the shared thread
 * pool or parks the view while paused. LoadTask runs download in the background, caches the bitmap
 * and sets it only if the view's tag still holds that URL. setPaused(false) replays parked views
 * with whatever URL they carry by then, and everything except download runs on the UI thread.
 */
package com.talnorix.android.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片加载器: loads a picture from its URL on a background thread, scaled down to about size
 * pixels, and keeps it in a small memory cache. An ImageView shows the picture of the URL it was
 * last bound to.
 */
public class ImageLoader {

	/**
	 * Minimum edge in pixels that sampling keeps; pictures smaller than this are decoded at full
	 * size.
	 */
	private final int size;
	private int loadingImage;
	/**
	 * While this is true, no download starts; views wait in pendingViews instead.
	 */
	private boolean paused;
	// views bound while paused; loaded once unpaused
	private final List<ImageView> pendingViews = new ArrayList<ImageView>();
	private final LruCache<String, Bitmap> cache;

	public ImageLoader(Context context, int size) {
		this.size = size;
		// One eighth of the maximum heap, in bytes, e.g. a 256 MB heap gives a 32 MB cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Sizes are counted in bytes, matching the byte-based limit above.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			// The copy lets loadImage change pendingViews without disturbing the iteration.
			List<ImageView> views = new ArrayList<ImageView>(pendingViews);
			pendingViews.clear();
			for (ImageView view : views) {
				// The current tag is used, so a view rebound while parked loads its newest URL.
				loadImage((String) view.getTag(), view);
			}
		}
	}

	public void loadImage(String url, ImageView imageView) {
		// The tag is set first, even for an empty URL, so a task still running for an older URL
		// cannot overwrite this view.
		imageView.setTag(url);
		if (url == null || url.length() == 0) {
			showLoadingImage(imageView);
			return;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		showLoadingImage(imageView);
		if (paused) {
			// Each view is parked once; a view rebound twice while paused loads only its latest
			// tag.
			if (!pendingViews.contains(imageView)) {
				pendingViews.add(imageView);
			}
			return;
		}
		new LoadTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showLoadingImage(ImageView imageView) {
		// Zero means no placeholder was set; clearing the drawable keeps a recycled row from
		// showing its old picture.
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// A status other than 200 returns null, so the task does nothing and the placeholder
			// stays.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();
			// decode at the smallest power-of-two step that still keeps about size pixels
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only pass fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sampleSize = 1;
			// e.g. 1000x800 at size 200: step 2 gives 500x400, step 4 gives 250x200, and step 8
			// would give 125, so 4 is kept. Undecodable data leaves the bounds negative, the loop
			// never runs and the final decode returns null.
			while (options.outWidth / (sampleSize * 2) >= size
					&& options.outHeight / (sampleSize * 2) >= size) {
				sampleSize *= 2;
			}
			// Fresh options make sure the real decode is not bounds-only.
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			Log.e("ImageLoader", "load " + url + " failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		LoadTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return download(url);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null) {
				return;
			}
			// The bitmap is cached even when the view has moved on, so a later bind to this URL
			// hits the cache.
			cache.put(url, bitmap);
			// the view may have been recycled for another row meanwhile
			if (url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
