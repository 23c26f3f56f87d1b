package com.valrivik.storeimg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选门店图片. mPaths holds the chosen file paths, mBmps their bitmaps in the same order, and
 * mLoadedCount how many of the paths already have a bitmap.
 */
public class Bimp {
	/**
	 * Neither side of a loaded picture is larger than this (px).
	 */
	private static final int MAX_SIZE = 1000;

	/**
	 * Shared by all screens. mPaths and mBmps go by the same index and have to change together;
	 * mLoadedCount stays at most mPaths.size().
	 */
	public static List<String> mPaths = new ArrayList<String>();
	public static List<Bitmap> mBmps = new ArrayList<Bitmap>();
	public static int mLoadedCount = 0;

	/**
	 * 压缩图片: decodes the file at the largest power-of-two reduction that keeps both sides within
	 * MAX_SIZE.
	 *
	 * @throws IOException when the file cannot be opened or is not a picture
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads the size only, without pixels; the stream is used up, so the file is opened again
		// for the real decode.
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int sampleSize = 1;
		// Example: 3000x2000 gives sampleSize 4 and a bitmap of about 750x500.
		while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		// decodeStream returns null when the file is not a picture.
		if (bitmap == null) {
			throw new IOException("not a picture: " + path);
		}
		return bitmap;
	}
}
