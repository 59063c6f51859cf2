/*
 * loadImage tags the view with the URL and shows a cached bitmap at once. Otherwise it shows the
 * loading bitmap and downloads on an AsyncTask. The downloaded bitmap is cached, and it is set on
 * the view only if the view's tag still names that URL. The exit and pause flags stop a task
 * before its download starts. Without addImageCache, nothing is cached.
 */
package com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL into an ImageView in the background, scaled down to about the given
 * size, through the memory cache. The loading image shows until the download is in.
 */
public class ImageFetcher {
	private final Context context;
	private final int imageSize;
	private Bitmap loadingBitmap;
	private ImageCache cache;
	private boolean exitTasksEarly;
	private boolean pauseWork;

	public ImageFetcher(Context context, int imageSize) {
		this.context = context;
		this.imageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
		cache = new ImageCache(params);
	}

	public void loadImage(Object data, final ImageView imageView) {
		if (data == null)
			return;
		final String url = String.valueOf(data);
		Bitmap cached = cache == null ? null : cache.get(url);
		// The tag marks this URL as the view's latest request, so a download started earlier for a
		// reused view finds a different tag in onPostExecute and leaves the view alone.
		imageView.setTag(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageBitmap(loadingBitmap);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// The flags are read only when the task starts, so a download already under way
				// still finishes and is cached.
				if (exitTasksEarly || pauseWork)
					return null;
				try {
					InputStream in = new URL(url).openStream();
					Bitmap full = BitmapFactory.decodeStream(in);
					in.close();
					if (full == null)
						return null;
					// The longer side is brought down to imageSize and never enlarged: 1600×1200
					// with imageSize 400 gives scale 0.25 and 400×300, while a 300×200 image keeps
					// scale 1.
					float scale = Math.min(1f, (float) imageSize / Math.max(full.getWidth(), full.getHeight()));
					// Math.max keeps each side at least one pixel for very thin images, since a
					// bitmap cannot have a zero dimension.
					return Bitmap.createScaledBitmap(full, Math.max(1, Math.round(full.getWidth() * scale)),
							Math.max(1, Math.round(full.getHeight() * scale)), true);
				} catch (Exception e) {
					// Any failure here, whether the URL, the network or the decoding, gives null,
					// which onPostExecute ignores, so the loading image stays.
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null)
					return;
				if (cache != null)
					cache.put(url, bitmap);
				if (url.equals(imageView.getTag()))
					imageView.setImageBitmap(bitmap);
			}
		}.execute();
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	public void setPauseWork(boolean pauseWork) {
		this.pauseWork = pauseWork;
	}

	/** The cache lives in memory only, so there is nothing to write out. */
	public void flushCache() {
	}

	/**
	 * Only empties the entries; the cache object is kept and fills again on later loads.
	 */
	public void closeCache() {
		if (cache != null)
			cache.clear();
	}
}
