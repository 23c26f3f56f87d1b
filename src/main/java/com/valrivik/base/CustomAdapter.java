package com.valrivik.base;

import android.widget.BaseAdapter;

/**
 * Base of the app's list adapters. Only getCount and getView are left to the subclasses; they are
 * inner classes that reach their fragment's or activity's members by simple name, so nothing else
 * is declared here.
 */
public abstract class CustomAdapter extends BaseAdapter {

	public CustomAdapter() {
		super();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read from the enclosing class's lists, never through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable when rows move.
		return position;
	}
}
