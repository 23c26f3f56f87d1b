/*
 * Builds a per-album list of the device's pictures from two media store queries: first thumbnails
 * by image id, then every picture, joined through that id. A lazily created singleton holds the
 * ContentResolver and the cached map, so init must be called before the first getImagesBucketList.
 * Later calls return a fresh list copy of the cached albums unless refresh forces a rebuild.
 */
package com.valrivik.storeimg;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册帮助类: reads the device's pictures from the media store and groups them by album (bucket).
 * The list is built once and reused until a refresh is asked for.
 */
public class AlbumHelper {

	/**
	 * Created on the first getHelper call and kept in this static field from then on.
	 */
	private static AlbumHelper instance;

	private ContentResolver cr;
	/**
	 * Albums by bucket id, in the order the media store lists their first picture.
	 */
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Set at the end of each build, even when the query returns null, so an empty result is not
	 * rebuilt unless refresh is asked for.
	 */
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * 得到相册列表; never null, empty when the device has no pictures.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A copy, so callers can change the list without touching the cache; the ImageBucket
		// objects inside are shared.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	private void buildImagesBucketList() {
		// Cleared first so a refresh does not add each picture a second time to its album.
		bucketList.clear();
		// Thumbnails are read before the picture query so each picture can look its thumbnail up
		// while the cursor is walked.
		HashMap<String, String> thumbnailList = getThumbnail();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cur != null) {
			int idIndex = cur.getColumnIndex(MediaStore.Images.Media._ID);
			int pathIndex = cur.getColumnIndex(MediaStore.Images.Media.DATA);
			int bucketIdIndex = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int bucketNameIndex = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			while (cur.moveToNext()) {
				String bucketId = cur.getString(bucketIdIndex);
				// Example: pictures in buckets A, B, A give A with count 2 and B with count 1,
				// with A first because the map keeps insertion order.
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(bucketNameIndex);
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem imageItem = new ImageItem();
				imageItem.imageId = cur.getString(idIndex);
				imageItem.imagePath = cur.getString(pathIndex);
				// Null when the media store has no thumbnail for this id.
				imageItem.thumbnailPath = thumbnailList.get(imageItem.imageId);
				bucket.imageList.add(imageItem);
				bucket.count++;
			}
			cur.close();
		}
		hasBuildImagesBucketList = true;
	}

	/**
	 * 缩略图路径 by image id.
	 */
	private HashMap<String, String> getThumbnail() {
		HashMap<String, String> thumbnailList = new HashMap<String, String>();
		String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cur != null) {
			int imageIdIndex = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			int dataIndex = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			while (cur.moveToNext()) {
				// A later thumbnail row with the same image id replaces an earlier one.
				thumbnailList.put(cur.getString(imageIdIndex), cur.getString(dataIndex));
			}
			cur.close();
		}
		return thumbnailList;
	}
}
