/*
 * Shows the albums returned by AlbumHelper in a grid, each cell with its name, count and first
 * image's thumbnail. Tapping a cell opens StorePhotoActivity with that album's image list and
 * closes this screen. initCon sets the layout, injects the views, and prepares the cache and
 * helper before calling initAdapter, which reads the bucket list. Thumbnails load through
 * BitmapCache; the source path saved as each ImageView's tag lets the callback ignore bitmaps
 * meant for a recycled cell.
 */
package com.valrivik.storeimg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.auto.R;
import com.valrivik.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有相册
 *
 */
public class StoreAlbumActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.img_back)
	private ImageView img_back;
	@ViewInject(R.id.tv_app_title)
	private TextView tv_app_title;// 标题
	@ViewInject(R.id.gridview)
	private GridView gridview;

	AlbumAdapter adapter;
	List<ImageBucket> mDataList;
	AlbumHelper mHelper;

	BitmapCache mCache;

	/**
	 * Decoded from a drawable in each initCon and held statically, so it outlives this activity
	 * instance.
	 */
	public static Bitmap mBitmap;

	@OnClick(R.id.img_back)
	public void onClickBack(View v) {
		finish();
	}

	/**
	 * Finishes directly, just like the title bar's back button.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.store_activity_album);
		ViewUtils.inject(this);
		tv_app_title.setText(getResources().getString(R.string.storeAlbumAname));

		mCache = new BitmapCache();
		mHelper = AlbumHelper.getHelper();
		mBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		// The helper is initialised before initAdapter queries it for buckets.
		mHelper.init(this);

		initAdapter();
	}

	@Override
	public void initAdapter() {
		super.initAdapter();
		// This empty list is immediately replaced by the helper's result. getCount reads that
		// result's size, so it must not be null.
		mDataList = new ArrayList<ImageBucket>();
		mDataList = mHelper.getImagesBucketList(false);

		adapter = new AlbumAdapter();
		gridview.setAdapter(adapter);
	}

	@OnItemClick(R.id.gridview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(StoreAlbumActivity.this,
				StorePhotoActivity.class);
		// Passes the tapped bucket's list under the "piclist" key. The list itself must be
		// Serializable for this cast to succeed, and ImageItem already is.
		intent.putExtra("piclist",
				(Serializable) mDataList.get(position).imageList);
		startActivity(intent);
		// Finishing here means going back from the photo screen does not return to this grid.
		finish();
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			// The adapter exposes no items or ids; the click handler indexes mDataList directly
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View con, ViewGroup parent) {
			ViewHodel hodel;
			// Inflates the cell and caches its views in a holder only when no recycled view is
			// passed in.
			if (con == null) {
				hodel = new ViewHodel();
				con = LayoutInflater.from(StoreAlbumActivity.this).inflate(
						R.layout.store_item_image_bucket, null);
				hodel.iv = (ImageView) con.findViewById(R.id.image);
				hodel.name = (TextView) con.findViewById(R.id.name);
				hodel.count = (TextView) con.findViewById(R.id.count);
				con.setTag(hodel);
			} else {
				hodel = (ViewHodel) con.getTag();
			}
			ImageBucket item = mDataList.get(position);
			// The count is turned into a string because setText(int) would treat the number as a
			// resource id.
			hodel.count.setText("" + item.count);
			hodel.name.setText(item.bucketName);

			if (item.imageList != null && item.imageList.size() > 0) {
				String thumbPath = item.imageList.get(0).thumbnailPath;
				String sourcePath = item.imageList.get(0).imagePath;
				// The tag is set before loading so the callback can match the bitmap against this
				// cell's current path.
				hodel.iv.setTag(sourcePath);
				mCache.displayBmp(hodel.iv, thumbPath, sourcePath, callback);
			} else {
				// Clears the image for an empty album so a recycled cell does not keep the
				// previous thumbnail.
				hodel.iv.setImageBitmap(null);
			}
			return con;
		}

		class ViewHodel {
			ImageView iv;
			TextView name;
			TextView count;
		}
	}

	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if (imageView != null && bitmap != null) {
				// params[0] is expected to be the source path. The bitmap is applied only when it
				// still equals the view's tag, so a cell reused for another album keeps the right
				// image.
				String url = (String) params[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};

}
