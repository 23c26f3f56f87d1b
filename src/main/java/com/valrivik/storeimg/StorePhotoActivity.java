/*
 * Lets the user tick photos from a list of ImageItem objects passed in the intent, and adds the
 * ticked paths to the shared static list Bimp.mPaths. initCon sets the layout and injects the
 * views, then initAdapter reads the list and binds the grid, so initAdapter depends on initCon
 * having run first. The adapter tracks ticks in three places: each item's isSelected flag, a count
 * and a path map. It reports the count to the button label through TextCallback. Pressing the
 * button copies the map's paths and closes; back closes without copying.
 */
package com.valrivik.storeimg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.auto.R;
import com.valrivik.base.BaseActivity;
import com.valrivik.base.CustomAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Grid picker for the photos passed in the "piclist" extra. Ticked paths are appended to
 * Bimp.mPaths, which this screen keeps at no more than 6 entries.
 */
public class StorePhotoActivity extends BaseActivity {

	@ViewInject(R.id.img_back)
	private ImageView img_back;

	@ViewInject(R.id.tv_app_title)
	private TextView tv_app_title;

	@ViewInject(R.id.bt)
	private Button bt;

	@ViewInject(R.id.gridview)
	private GridView gridview;

	BitmapCache mCache;

	List<ImageItem> mDataList;

	Adapter ada;

	@OnClick(R.id.img_back)
	public void onClickBack(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.store_activity_photo);
		ViewUtils.inject(this);
		tv_app_title.setText(getResources().getString(R.string.storePhotoAname));
	}

	@Override
	public void initAdapter() {
		super.initAdapter();
		mDataList = new ArrayList<ImageItem>();
		mDataList = (List<ImageItem>) getIntent().getSerializableExtra("piclist");

		ada = new Adapter();
		gridview.setAdapter(ada);

		// Each tick or untick passes the new count here, so after three ticks the button reads
		// 完成(3).
		ada.setTextCallback(new TextCallback() {
			@Override
			public void onListen(int count) {
				bt.setText("完成" + "(" + count + ")");
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rebinding the grid redraws every cell from its item's isSelected flag.
				ada.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Copies the ticked paths into Bimp.mPaths and stops adding once it holds 6, then closes the
	 * screen. Because mMap is keyed by path, a path ticked twice is copied once.
	 */
	@OnClick(R.id.bt)
	public void bt(View v) {
		// The map's values are copied to a list first so the loop below can index them; their
		// order follows the HashMap, not the grid.
		ArrayList<String> list = new ArrayList<String>();
		Collection<String> c = ada.mMap.values();
		Iterator<String> it = c.iterator();
		for (; it.hasNext();) {
			list.add(it.next());
		}

		for (int i = 0; i < list.size(); i++) {
			if (Bimp.mPaths.size() < 6) {
				Bimp.mPaths.add(list.get(i));
			}
		}
		// No result is set, so the picked paths reach other code only through Bimp.mPaths.
		finish();
	}

	/**
	 * Sets a loaded bitmap only if the view's tag still equals the path passed as the first extra
	 * parameter. A cell reused for another photo while loading therefore keeps its new image.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};

	class Adapter extends CustomAdapter {

		/**
		 * Number of items ticked on this screen. It is added to Bimp.mPaths.size() to enforce the
		 * limit of 6.
		 */
		private int mSelectTotal = 0;

		public void setTextCallback(TextCallback listener) {
			mTextcallback = listener;
		}

		/**
		 * Ticked paths keyed by themselves; bt reads the values, and unticking removes the key.
		 */
		public Map<String, String> mMap = new HashMap<String, String>();

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View con, ViewGroup parent) {
			ViewHode hodel = null;
			// Inflated cells keep their holder in the tag, so a recycled cell skips the view
			// lookups.
			if (con == null) {
				hodel = new ViewHode();
				con = LayoutInflater.from(StorePhotoActivity.this).inflate(R.layout.store_item_image_grid, null);
				hodel.iv = (ImageView) con.findViewById(R.id.image);
				hodel.selected = (ImageView) con.findViewById(R.id.isselected);
				hodel.text = (TextView) con.findViewById(R.id.item_image_grid_text);
				con.setTag(hodel);
			} else {
				hodel = (ViewHode) con.getTag();
			}

			final ImageItem item = mDataList.get(position);
			File file = new File(item.imagePath);
			query().id(hodel.iv).image(file, 500);
			// Cells are reused, so the ticked look is set from the item's flag on every bind
			// rather than left over from the previous photo.
			if (item.isSelected) {
				hodel.selected.setImageResource(R.drawable.icon_data_select);
				hodel.text.setBackgroundResource(R.drawable.store_bgd_relatly_line);
			} else {
				hodel.selected.setImageResource(-1);
				hodel.text.setBackgroundColor(Color.TRANSPARENT);
			}

			final ViewHode hode = hodel;
			// A new listener replaces the old one on each bind, capturing this position's item and
			// holder.
			hodel.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = mDataList.get(position).imagePath;
					// A toggle is allowed only while the already chosen count plus the ticked
					// count is under 6. For example, 4 in Bimp.mPaths plus 1 ticked gives 5, so one
					// more tick is accepted.
					if (Bimp.mPaths.size() + mSelectTotal < 6) {
						item.isSelected = !item.isSelected;
						if (item.isSelected) {
							hode.selected.setImageResource(R.drawable.icon_data_select);
							hode.text.setBackgroundResource(R.drawable.store_bgd_relatly_line);
							mSelectTotal++;
							if (mTextcallback != null) {
								mTextcallback.onListen(mSelectTotal);
							}
							mMap.put(path, path);
						} else if (!item.isSelected) {
							hode.selected.setImageResource(-1);
							hode.text.setBackgroundColor(Color.TRANSPARENT);
							mSelectTotal--;
							if (mTextcallback != null) {
								mTextcallback.onListen(mSelectTotal);
							}
							mMap.remove(path);
						}
					} else if (Bimp.mPaths.size() + mSelectTotal >= 6) {
						if (item.isSelected == true) {
							item.isSelected = !item.isSelected;
							hode.selected.setImageResource(-1);
							hode.text.setBackgroundColor(Color.TRANSPARENT);
							mSelectTotal--;
							if (mTextcallback != null) {
								mTextcallback.onListen(mSelectTotal);
							}
							mMap.remove(path);
						} else {
							toaButtomCustom("最多只能选择6张图片");
						}
					}
				}
			});
			return con;
		}

		TextCallback mTextcallback = null;

		class ViewHode {
			ImageView iv;
			ImageView selected;
			TextView text;
		}
	}

	interface TextCallback {
		public void onListen(int count);
	}
}
