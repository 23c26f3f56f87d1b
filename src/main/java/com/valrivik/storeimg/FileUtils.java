package com.valrivik.storeimg;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 门店图片的本地副本, kept in one folder of the external storage.
 */
public class FileUtils {
	/**
	 * Folder under the external storage root.
	 */
	private static final String FOLDER = "formats";

	/**
	 * Saves the bitmap as FOLDER/picName.JPEG, replacing a file of that name.
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		// The folder and the external storage root are looked up on every call, never cached.
		File dir = new File(Environment.getExternalStorageDirectory(), FOLDER);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// picName is given without an extension, since ".JPEG" is always appended.
		File f = new File(dir, picName + ".JPEG");
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// Quality 90 on the 0 to 100 scale of Bitmap.compress.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除本地副本: removes the folder with the files in it.
	 */
	public static void deleteDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), FOLDER);
		// listFiles gives null when the folder does not exist, so deleting twice does nothing.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			file.delete();
		}
		dir.delete();
	}
}
