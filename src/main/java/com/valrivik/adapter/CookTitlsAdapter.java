package com.valrivik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.valrivik.auto.R;
import com.valrivik.model.Model;

import java.util.List;

/**
 * Brand list grouped by letter: each row shows the brand logo and name, and the first row of a
 * letter also shows the letter as a header. The list must already be sorted by letter.
 */
public class CookTitlsAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<Model> list;
	private AQuery aq;

	public CookTitlsAdapter(Context mContext, List<Model> list) {
		this.mContext = mContext;
		this.list = list;
		// One AQuery for the adapter; it loads every row's logo.
		this.aq = new AQuery(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder keeps the three views, found once per inflated row and reused after that.
		ViewHodel hodel = null;
		if (convertView == null) {
			hodel = new ViewHodel();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_selectcar_brand, parent, false);
			hodel.catalog = (TextView) convertView.findViewById(R.id.catalog);
			hodel.img_brand = (ImageView) convertView.findViewById(R.id.img_brand);
			hodel.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(hodel);
		} else {
			hodel = (ViewHodel) convertView.getTag();
		}
		Model model = list.get(position);
		// 该字母的第一行显示字母标题
		if (position == getPositionForSection(getSectionForPosition(position))) {
			hodel.catalog.setVisibility(View.VISIBLE);
			hodel.catalog.setText(model.getSortLetters());
		} else {
			hodel.catalog.setVisibility(View.GONE);
		}
		hodel.title.setText(model.getName());
		// Only web addresses are loaded; otherwise the row keeps the empty placeholder, also when
		// it was recycled from a row that showed a logo.
		String img = model.getImg();
		if (img != null && img.startsWith("http")) {
			// Only the row's own ImageView is targeted, so a recycled row is loaded again with its
			// new address.
			aq.id(hodel.img_brand).image(img);
		} else {
			hodel.img_brand.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * Filled once per inflated row and stored as the row's tag.
	 */
	class ViewHodel {
		TextView catalog;
		ImageView img_brand;
		TextView title;
	}

	/**
	 * First position whose letter is section, or -1 when no row has that letter.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// A linear scan, so each header check costs up to one pass over the list. Every row
			// needs a non-empty sortLetters.
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The letter (as a char value) of the row at position.
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Example: "A" gives 65, the value getPositionForSection expects.
		return list.get(position).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		// Sections are plain char values here, so no section objects are returned.
		return null;
	}
}
