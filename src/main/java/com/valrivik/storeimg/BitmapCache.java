package com.valrivik.storeimg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 相册缩略图缓存. Pictures are decoded small on a background thread and kept by path in soft
 * references; the callback always runs on the main thread with the source path as params[0].
 */
public class BitmapCache {
	/**
	 * Neither side of a cached picture is larger than this (px).
	 */
	private static final int THUMB_SIZE = 256;

	/**
	 * Bound to the main looper, so decoded pictures reach the views on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Soft references let the system reclaim pictures when memory runs low; a reclaimed entry is
	 * decoded again. Entries are only put through the main-thread handler.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		// The thumbnail is preferred; without one the picture itself is decoded.
		final String path = !TextUtils.isEmpty(thumbPath) ? thumbPath : sourcePath;
		// With no path at all there is no callback, and the view keeps what it showed.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// The key is the path tried first, so a picture decoded from sourcePath after a failed
		// thumbnail is stored under the thumbnail path.
		SoftReference<Bitmap> reference = imageCache.get(path);
		Bitmap cached = reference != null ? reference.get() : null;
		if (cached != null) {
			callback.imageLoad(iv, cached, sourcePath);
			return;
		}
		// Clears what a recycled view showed until the picture is ready.
		iv.setImageBitmap(null);
		// One new thread per uncached request; two requests for the same path both decode it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap decoded = decode(path);
				// A thumbnail that cannot be read falls back to the picture itself.
				if (decoded == null && !path.equals(sourcePath) && !TextUtils.isEmpty(sourcePath)) {
					decoded = decode(sourcePath);
				}
				final Bitmap bitmap = decoded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							imageCache.put(path, new SoftReference<Bitmap>(bitmap));
							callback.imageLoad(iv, bitmap, sourcePath);
						} else {
							// A picture that cannot be read shows the album placeholder.
							callback.imageLoad(iv, StoreAlbumActivity.mBitmap, sourcePath);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Decodes the file at the largest power-of-two reduction that keeps both sides within
	 * THUMB_SIZE; null when it is not a readable picture.
	 */
	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Example: 1024x768 gives sampleSize 4 and a 256x192 bitmap.
		while (options.outWidth / sampleSize > THUMB_SIZE || options.outHeight / sampleSize > THUMB_SIZE) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public interface ImageCallback {
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}
}
