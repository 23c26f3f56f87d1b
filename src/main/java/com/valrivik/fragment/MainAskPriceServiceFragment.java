/*
 * Shows three grids of car brands for online consultation, each filled by its own adapter from two
 * parallel arrays: a name string resource and a logo drawable. Tapping a cell opens ChatActivity
 * with a user string taken from a third array at the same position. Each of the groups AB, CK and
 * LZ keeps its name, image and user arrays index-aligned, so position n in a grid names, draws and
 * chats with the same entry. Views are injected in onCreateView, and adapters and click listeners
 * are attached in initView.
 */
package com.valrivik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.auto.R;
import com.valrivik.base.BaseFragment;
import com.valrivik.base.CustomAdapter;
import com.valrivik.view.AdaptiveGridview;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/***
 * 在线咨询
 *
 *
 */
public class MainAskPriceServiceFragment extends BaseFragment{
	
	/**
	 * Logos for the first grid, read by Adapter1 at the same index as StrAB; it needs at least as
	 * many entries as StrAB, because the grid's count comes from StrAB.
	 */
	public int[] imgAB = new int[]{
			R.drawable.img_car_ad,R.drawable.img_car_bc,R.drawable.img_car_bk,R.drawable.img_car_bm,
			R.drawable.img_car_bsj,R.drawable.img_car_bt,R.drawable.img_car_byd,R.drawable.img_car_bz
			};
	public int[] StrAB = new int[]{
			R.string.car_ad,R.string.car_bc,R.string.car_bk,R.string.car_bm,
			R.string.car_bsj,R.string.car_bt,R.string.car_byd,R.string.car_bz
			};
	/**
	 * Chat user string resources for the first grid; the gv_one click listener reads the entry at
	 * the tapped position, so each of the 8 entries must match the brand at the same index in
	 * StrAB.
	 */
	public int[] userAB = new int[]{
			R.string.user_ad,R.string.user_bc,R.string.user_bk,R.string.user_bm,
			R.string.user_bsj,R.string.user_bt,R.string.user_byd,R.string.user_bz
			};public int[] imgCK = new int[]{
				R.drawable.img_car_cc,R.drawable.img_car_dz,R.drawable.img_car_dz,R.drawable.img_car_df,
				R.drawable.img_car_dnqc,R.drawable.img_car_yqdt,R.drawable.img_car_ft,R.drawable.img_car_fut,
				R.drawable.img_car_jb,R.drawable.img_car_jh,R.drawable.img_car_kdlk,R.drawable.img_car_mzd
				};
	/**
	 * Names for the second grid; these 12 entries set Adapter2's count, so imgCK and userCK need
	 * an entry for every index from 0 to 11.
	 */
	public int[] StrCK = new int[]{
			R.string.car_cc,R.string.car_yqdz,R.string.car_sqdz,R.string.car_df,
			R.string.car_dnqc,R.string.car_yqdt,R.string.car_ft,R.string.car_fut,
			R.string.car_jb,R.string.car_jh,R.string.car_kdlk,R.string.car_mzd
						};
	public int[] userCK = new int[]{
			R.string.user_cc,R.string.user_yqdz,R.string.user_sqdz,R.string.user_df,
			R.string.user_dnqc,R.string.user_yqdt,R.string.user_ft,R.string.user_fut,
			R.string.user_jb,R.string.user_jh,R.string.user_kdlk,R.string.user_mzd
						};
	/**
	 * Third group, used by Adapter3 and gv_shree under the same index rule as the other two.
	 */
	public int[] imgLZ = new int[]{
			R.drawable.img_car_qy,R.drawable.img_car_rc,R.drawable.img_car_rw,R.drawable.img_car_sbl,
			R.drawable.img_car_sl,R.drawable.img_car_xd,R.drawable.img_car_xfl,R.drawable.img_car_xtl
				};
	public int[] StrLZ = new int[]{
					R.string.car_qy,R.string.car_rc,R.string.car_rw,R.string.car_sbl,
					R.string.car_sl,R.string.car_xd,R.string.car_xfl,R.string.car_xtl
								};
	public int[] userLZ = new int[]{
					R.string.user_qy,R.string.user_rc,R.string.user_rw,R.string.user_sbl,
					R.string.user_sl,R.string.user_xd,R.string.user_xfl,R.string.user_xtl
								};
	/**
	 * Filled by ViewUtils.inject in onCreateView from the inflated layout, and null until that has
	 * run.
	 */
	@ViewInject(R.id.gv_one)
	private AdaptiveGridview gv_one;
	@ViewInject(R.id.gv_two)
	private AdaptiveGridview gv_two;
	@ViewInject(R.id.gv_shree)
	private AdaptiveGridview gv_shree;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.fragment_main_newinquiry, container,false);
		// Binding has to run on the freshly inflated view before any grid field is used, or those
		// fields are still null.
		ViewUtils.inject(this,view);		
		return view;
	}
	@Override
	public void initCon() {
		super.initCon();
	}

	@Override
	public void initView() {
		super.initView();
		// Each grid gets its own adapter and listener, and the listener uses the position to index
		// the user array of the same group; for example, tapping the third cell of gv_one
		// (position 2) sends the text of R.string.user_bk through str.
		gv_one.setAdapter(new Adapter1());
		gv_one.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {		
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", str(userAB[position]));
				startActivity(intent);			
			}	
		});
		
		
		gv_two.setAdapter(new Adapter2());
		gv_two.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {	
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", str(userCK[position]));
				startActivity(intent);			
				
			}			
		});
		gv_shree.setAdapter(new Adapter3());
		gv_shree.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", str(userLZ[position]));
				startActivity(intent);
			}			
		});
	}
	/**
	 * Adapter for the first grid; the count comes from StrAB, and getView reads StrAB and imgAB at
	 * the same position.
	 */
	class Adapter1 extends CustomAdapter{
		
		@Override
		public int getCount() {
			return StrAB.length;
		}
		
		@Override
		public View getView( int position,View con, ViewGroup parent) {
			ViewHodel hodel;
			
			// A null con means there is no recycled cell, so a new one is inflated, its two child
			// views are looked up once, and they are kept in a holder set as the view's tag; a
			// recycled cell gets its holder back from the tag and skips findViewById.
			if (con == null) {
				hodel = new ViewHodel();
				con = getLayout().inflate(R.layout.item_fragment_newinquery_grid,
						parent, false);
				hodel.img_carPic = (ImageView) con.findViewById(R.id.img_carPic);
				hodel.tv_catName = (TextView) con.findViewById(R.id.tv_catName);
				con.setTag(hodel);
			} else {
				hodel = (ViewHodel) con.getTag();
			}
			
			// Text and image are set on every call, for new and reused cells alike, so a recycled
			// cell never keeps the previous brand's content.
			hodel.tv_catName.setText(getResources().getString(StrAB[position]));
			hodel.img_carPic.setImageDrawable(getResources().getDrawable(imgAB[position]));
			
			return con;
		}

		/**
		 * Holds the two child views of one cell, so a reused cell does not search its layout
		 * again.
		 */
		class ViewHodel {
			TextView tv_catName;
			ImageView img_carPic;
		}
	}
	
	/**
	 * Same recycling scheme as Adapter1, over the 12-entry CK arrays.
	 */
	class Adapter2 extends CustomAdapter{	
		@Override
		public int getCount() {
			return StrCK.length;
		}
		@Override
		public View getView(int position,View con, ViewGroup parent) {
			ViewHodel hodel;
			
			if (con == null) {
				hodel = new ViewHodel();
				con = getLayout().inflate(R.layout.item_fragment_newinquery_grid,
						parent, false);
				hodel.img_carPic = (ImageView) con.findViewById(R.id.img_carPic);
				hodel.tv_catName = (TextView) con.findViewById(R.id.tv_catName);
				con.setTag(hodel);
			} else {
				hodel = (ViewHodel) con.getTag();
			}
			
			hodel.tv_catName.setText(getResources().getString(StrCK[position]));
			hodel.img_carPic.setImageDrawable(getResources().getDrawable(imgCK[position]));
			
			return con;
		}

		class ViewHodel {
			TextView tv_catName;
			ImageView img_carPic;
		}
	}
	
	/**
	 * Same scheme again, for the LZ arrays shown in gv_shree.
	 */
	class Adapter3 extends CustomAdapter{	
		@Override
		public int getCount() {
			return StrLZ.length;
		}
		@Override
		public View getView(int position,View con, ViewGroup parent) {
			ViewHodel hodel;
			
			if (con == null) {
				hodel = new ViewHodel();
				con = getLayout().inflate(R.layout.item_fragment_newinquery_grid,
						parent, false);
				hodel.img_carPic = (ImageView) con.findViewById(R.id.img_carPic);
				hodel.tv_catName = (TextView) con.findViewById(R.id.tv_catName);
				con.setTag(hodel);
			} else {
				hodel = (ViewHodel) con.getTag();
			}
			
			hodel.tv_catName.setText(getResources().getString(StrLZ[position]));
			hodel.img_carPic.setImageDrawable(getResources().getDrawable(imgLZ[position]));
			
			return con;
		}

		class ViewHodel {
			TextView tv_catName;
			ImageView img_carPic;
		}
	}
	
}
