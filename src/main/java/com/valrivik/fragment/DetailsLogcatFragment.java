/*
 * Lists stored request log entries from DBManger and lets the user wipe them. initCon loads the
 * entries once into list and attaches an adapter that binds id, time, URL and content for each
 * row. The delete button clears both the database and the in-memory list.
 */
package com.valrivik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.auto.R;
import com.valrivik.base.BaseFragment;
import com.valrivik.base.CustomAdapter;
import com.valrivik.db.DBManger;
import com.valrivik.db.LogcatModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 日志Fragment
 */
public class DetailsLogcatFragment extends BaseFragment {

	@ViewInject(R.id.logcatListView)
	private ListView logcatListView;
	
	@ViewInject(R.id.tv_delete_logcat)
	private TextView tv_delete_logcat;
	
	LogcatModel model;
	/**
	 * Loaded only in initCon; rows added to the database later appear only after initCon runs
	 * again.
	 */
	ArrayList<LogcatModel> list = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_details_logcat, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initCon() {
		super.initCon();
		list = DBManger.getInstance(getActivity()).queryLogCatData();
		logcatListView.setAdapter(new Adapter());
	}
	
	@OnClick({R.id.tv_delete_logcat})
	public void onClickLogcat(View view){
		// The adapter reads list directly, so without the clear() below the deleted rows would
		// still be shown.
		DBManger.getInstance(getActivity()).delateAllLogCat();
		list.clear();
		((Adapter) logcatListView.getAdapter()).notifyDataSetChanged();
	}

	class Adapter extends CustomAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(int position, View con, ViewGroup parent) {
			// A recycled row is reused as it is; each bind looks up all four TextViews again with
			// findViewById.
			if (con == null) {
				con = getLayout().inflate(R.layout.item_logcat, parent, false);
			}
			// model is shared scratch state, overwritten on every bind.
			model = list.get(position);
			((TextView) con.findViewById(R.id.tv_httpNo)).setText(model.getId());
			((TextView) con.findViewById(R.id.tv_httpTime)).setText(model.getTime());
			((TextView) con.findViewById(R.id.tv_httpUrl)).setText(model.getUrl());
			((TextView) con.findViewById(R.id.tv_httpContent)).setText(model.getLogcat());
			return con;
		}
	}
}
