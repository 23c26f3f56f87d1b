/*
 * Shows the car brands as a list indexed by the first letter of each name, and records the tapped
 * brand for the next step. When the network is up the brands come from the server; when it is down
 * or the request fails, they come from a local table. A successful response is also written back
 * to that table on a background thread. Every load path turns brandList into SourceDateList
 * through filledData, sorts it with pinyinComparator and builds a new CookTitlsAdapter on it, and
 * both the sidebar and item taps index that sorted list.
 */
package com.valrivik.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.adapter.CookTitlsAdapter;
import com.valrivik.auto.R;
import com.valrivik.base.BaseFragment;
import com.valrivik.constant.ThisConstant;
import com.valrivik.db.DBManger;
import com.valrivik.init.ChangeFragSetFrag;
import com.valrivik.model.CarBrandModel;
import com.valrivik.model.Model;
import com.valrivik.tools.CharacterParser;
import com.valrivik.tools.PinyinComparator;
import com.valrivik.view.CustomProgressDialog;
import com.valrivik.view.SideBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *         品牌选择fragment
 */
public class CarBrandFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * 请求回来的数据实体类
	 */

	CarBrandModel brandModel;

	/**
	 * 适配器
	 */
	private CookTitlsAdapter adapter;

	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.sidebar)
	private SideBar sidebar;
	@ViewInject(R.id.txt_dialog)
	private TextView txt_dialog;
	/**
	 * 请求回来的品牌, in server or table order; the list shows SourceDateList, sorted by letter
	 */
	ArrayList<CarBrandModel.result> brandList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_brand, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initCon() {
		super.initCon();
		// 实例化汉字转拼音类
		characterParser = new CharacterParser();
		// filledData converts each name through characterParser and every load path sorts with
		// pinyinComparator, so both must be set before any list is built.
		pinyinComparator = new PinyinComparator();

		sidebar.setTextView(txt_dialog);

		// 设置右侧触摸监听
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no row has that letter, and then the list
				// stays where it is.
				if (position != -1) {
					listView.setSelection(position);
				}

			}
		});

		listView.setOnItemClickListener(this);
		// data() refills this same list in place, while the offline and failure paths replace it
		// with the result of the table query.
		brandList = new ArrayList<CarBrandModel.result>();
	}

	@Override
	public void initData() {
		super.initData();
		// With a connection the server is asked first and the table is read only if that request
		// fails; without one the table is read directly.
		if (isNetworkConnected(getActivity())) {
			getData();
		} else {
			brandList.clear();
			brandList = DBManger.getInstance(getActivity())
					.queryBrandData();
			// An empty table hides the letter sidebar and sets no new adapter.
			if (brandList.size() == 0) {
				sidebar.setVisibility(View.GONE);
			} else {
				// Rows are built from brandList but shown from SourceDateList, so after sorting
				// the two are in different orders.
				SourceDateList = filledData(brandList);
				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				adapter = new CookTitlsAdapter(getActivity(), SourceDateList);
				listView.setAdapter(adapter);
			}
		}
	}

	/**
	 * 获取品牌列表
	 */
	public void getData() {
		// The dialog is dismissed in both callbacks; on success only after data() has rebuilt the
		// list.
		CustomProgressDialog.show(getActivity(), "加载中..");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept",
				"image/gif.image/jpeg.*/*");
		pm.addBodyParameter("token_id", getToken());
		pm.addBodyParameter("appver", getAppNo());
		pm.addBodyParameter("device", getDevice());
		http().send(HttpRequest.HttpMethod.POST, url(R.string.pingPai), pm,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						data(responseInfo.result);
						CustomProgressDialog.dismss();
						System.out.println("品牌数据" + responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request falls back to the same table read as the offline branch
						// of initData.
						toaButtomCustom(getResources().getString(
								R.string.netWorkErrors));
						CustomProgressDialog.dismss();
						// 查询数据
						brandList.clear();
						brandList = DBManger.getInstance(getActivity())
								.queryBrandData();
						if (brandList.size() == 0) {
							sidebar.setVisibility(View.GONE);
						} else {
							SourceDateList = filledData(brandList);
							// 根据a-z进行排序源数据
							Collections.sort(SourceDateList, pinyinComparator);
							adapter = new CookTitlsAdapter(getActivity(),
									SourceDateList);
							listView.setAdapter(adapter);
						}

					}
				});
	}

	/**
	 * jsonUtils decides which callback runs; onFailure gets a message string that is passed to
	 * toaCenterCustom.
	 */
	public void data(String json) {
		jsonUtils(json, new JsonUtilsListener() {
			@Override
			public void onSuccess() {
				brandModel = gson().fromJson(json, CarBrandModel.class);
				brandList.clear();
				brandList.addAll(brandModel.getResult());
				SourceDateList = filledData(brandList);
				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				adapter = new CookTitlsAdapter(getActivity(), SourceDateList);
				listView.setAdapter(adapter);
				// The table write runs on its own thread after the list is already on screen, and
				// it reads brandList, which was filled just above.
				new Thread(new Runnable() {
					@Override
					public void run() {
						dbData();
					}
				}).start();
			}

			@Override
			public void onFailure(String data) {
				toaCenterCustom(data);
			}
		});
	}

	List<Model> SourceDateList;
	CharacterParser characterParser;
	PinyinComparator pinyinComparator;

	@SuppressLint("DefaultLocale")
	private List<Model> filledData(ArrayList<CarBrandModel.result> list) {
		List<Model> mSortList = new ArrayList<Model>();
		for (int i = 0; i < list.size(); i++) {
			Model sortModel = new Model();
			sortModel.setName(list.get(i).getBrand_name());
			sortModel.setId(list.get(i).getBrand_id());
			sortModel.setImg(list.get(i).getImage());
			// 汉字转换成拼音
			String sortString = characterParser
					.getSelling(list.get(i).getBrand_name()).substring(0, 1)
					.toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * position indexes SourceDateList because the adapter was built on that sorted list.
	 * CarRoverFragment reads the stored id and name for its request and title.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 品牌id
		ThisConstant.brand_id = SourceDateList.get(position).getId();
		ThisConstant.brand_name = SourceDateList.get(position).getName();
		ChangeFragSetFrag.selectFrag(2);
	}

	/**
	 * 请求回来的数据放数据库
	 */
	public void dbData() {
		// 清空表
		DBManger.getInstance(getActivity()).delateAllData();
		// The table is emptied first, so afterwards it holds only the latest response, one
		// addBrand row per brand with four columns.
		for (int i = 0; i < brandList.size(); i++) {
			ContentValues va = new ContentValues();
			va.put("brand_id", brandList.get(i).getBrand_id());
			va.put("brand_name", brandList.get(i).getBrand_name());
			va.put("image", brandList.get(i).getImage());
			va.put("brand_char", brandList.get(i).getBrand_char());
			DBManger.getInstance(getActivity()).addBrand(va);
		}
	}

}
