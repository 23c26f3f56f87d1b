/*
 * Guides the user through choosing a car in four steps, each with a tab label, an underline view
 * and a fragment in R.id.frame. selectFragmetn hides every fragment created so far and shows or
 * adds the one for the chosen step, while selectColor and lineShow highlight the matching tab.
 * Forward moves arrive through setFrag, the ChangeFragSetFrag listener callback, which also starts
 * the data load for the new step. Tab clicks only lead back, since a tab is clickable only when
 * its step comes before the current one. The static listeners on the three NetData loaders are
 * cleared on back and on destroy.
 */
package com.valrivik.auto;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.base.BaseActivity;
import com.valrivik.fragment.CarBrandFragment;
import com.valrivik.fragment.CarRoverFragment;
import com.valrivik.fragment.CarSeriesFragment;
import com.valrivik.fragment.CarTypeFragment;
import com.valrivik.init.ChangeFragSetFrag;
import com.valrivik.init.NetDataCarRover;
import com.valrivik.init.NetDataCarSeries;
import com.valrivik.init.NetDataCarType;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SelectCarAvtivity extends BaseActivity implements ChangeFragSetFrag.OnFragChangeListener{
	@ViewInject(R.id.img_back)
	private ImageView img_back;
	@ViewInject(R.id.tv_app_title)
	private TextView app_title;
	
	@ViewInject(R.id.line_scr_brand)
	private View line_brand;
	@ViewInject(R.id.line_scr_series)
	private View line_series;
	@ViewInject(R.id.line_scr_rover)
	private View line_rover;
	@ViewInject(R.id.line_scr_type)
	private View line_type;
	
	/**
	 * These are color resource ids, resolved on each use.
	 */
	int unselectedLineColor=R.color.CFFFFFF;
	int selectedColor=R.color.CC22414;
	int unselectedTextColor= R.color.C838383;
	
	@OnClick(R.id.img_back)
	public void back(View view){
		// Drops the three static listener fields before finishing; onDestroy repeats the same
		// clearing.
		NetDataCarRover.onCarRoverNetDataListener=null;
		NetDataCarSeries.onCarSeriesNetDataListener=null;
		NetDataCarType.onCarTypeNetDataListener=null;
		finish();
	}
	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.activity_selectcar);
		ViewUtils.inject(this);
		ThisApplication.getInstance().addActivity(this);
		app_title.setText(getResources().getString(R.string.selectBrand));
		manager =getSupportFragmentManager();
		// After a recreation the manager has brought back the fragments already added; they are
		// taken up again by tag, so that they are shown and hidden, not added a second time.
		brandFrag = (CarBrandFragment) manager.findFragmentByTag("brandFrag");
		roverFrag = (CarRoverFragment) manager.findFragmentByTag("roverFrag");
		seriesFrag = (CarSeriesFragment) manager.findFragmentByTag("seriesFrag");
		typeFrag = (CarTypeFragment) manager.findFragmentByTag("typeFrag");
		 // Step 1 is shown at start: a restored brandFrag is shown again, otherwise a new one is
		 // added under the tag looked up above.
		 selectFragmetn(1);
		 // setFrag is called back through the listener registered on this new ChangeFragSetFrag;
		 // the instance itself is not kept in a field.
		 ChangeFragSetFrag sg=new ChangeFragSetFrag();
		 sg.setOnFragChangeListener(this);
	}
	@Override
	public void initView() {
		super.initView();
		// All four tabs start unclickable because step 1 is current and there is no earlier step
		// to return to.
		tv_scr_brand.setClickable(false);
		tv_scr_series.setClickable(false);
		tv_scr_rover.setClickable(false);
		tv_scr_type.setClickable(false);
	}
	/**
	 * 品牌
	 * @param view
	 */
	@ViewInject(R.id.tv_scr_brand)
	private TextView tv_scr_brand;
	@OnClick(R.id.tv_scr_brand)
	public void onClickBrand(View view){
		selectColor(selectedColor, unselectedTextColor, unselectedTextColor, unselectedTextColor);
		lineShow(selectedColor, unselectedLineColor, unselectedLineColor, unselectedLineColor);
		 selectFragmetn(1);
		 app_title.setText(getResources().getString(R.string.selectBrand));
		 // Going back to the brand step makes every tab unclickable again, so the later steps can
		 // only be reached through setFrag.
		 tv_scr_brand.setClickable(false);	
		 tv_scr_series.setClickable(false);
		 tv_scr_rover.setClickable(false);
		 tv_scr_type.setClickable(false);
	}
	
	/**
	 * 车系
	 * @param view
	 */
	@ViewInject(R.id.tv_scr_series)
	private TextView tv_scr_series;
	@OnClick(R.id.tv_scr_series)
	public void onClickSeries(View view){
		selectColor(unselectedTextColor, selectedColor, unselectedTextColor, unselectedTextColor);
		lineShow(unselectedLineColor, selectedColor, unselectedLineColor, unselectedLineColor);
		 selectFragmetn(2);
		 app_title.setText(getResources().getString(R.string.selectSeries));
		 // Only the brand tab stays clickable, being the single earlier step.
		 tv_scr_brand.setClickable(true);	
		 tv_scr_series.setClickable(false);
		 tv_scr_rover.setClickable(false);
		 tv_scr_type.setClickable(false);
	}
	/**
	 * 车款
	 * @param view
	 */
	@ViewInject(R.id.tv_scr_rover)
	private TextView tv_scr_rover;
	@OnClick(R.id.tv_scr_rover)
	public void onClickRover(View view){
		selectColor(unselectedTextColor, unselectedTextColor, selectedColor, unselectedTextColor);
		lineShow(unselectedLineColor, unselectedLineColor, selectedColor, unselectedLineColor);
		 selectFragmetn(3);
		 app_title.setText(getResources().getString(R.string.selectRover));
		 tv_scr_brand.setClickable(true);	
		 tv_scr_series.setClickable(true);
		 tv_scr_rover.setClickable(false);
		 tv_scr_type.setClickable(false);
	}
	/**
	 * 车型 
	 * @param view
	 */
	@ViewInject(R.id.tv_scr_type)
	private TextView tv_scr_type;
	@OnClick(R.id.tv_scr_type)
	public void onClickType(View view){
		selectColor(unselectedTextColor, unselectedTextColor, unselectedTextColor, selectedColor);
		lineShow(unselectedLineColor, unselectedLineColor, unselectedLineColor, selectedColor);
		selectFragmetn(4);
		app_title.setText(getResources().getString(R.string.selectType));
		tv_scr_brand.setClickable(true);	
		tv_scr_series.setClickable(true);
		tv_scr_rover.setClickable(true);
		tv_scr_type.setClickable(false);
	}
	
	/**
	 * Takes color resource ids, not color values, and resolves each one with getColor. Each tab
	 * handler and setFrag pass selectedColor for one tab and unselectedTextColor for the rest.
	 */
	public void selectColor(int colorBrand,int colorSeries,int colorRover,int colorType){
		tv_scr_brand.setTextColor(getResources().getColor(colorBrand));
		tv_scr_series.setTextColor(getResources().getColor(colorSeries));
		tv_scr_rover.setTextColor(getResources().getColor(colorRover));
		tv_scr_type.setTextColor(getResources().getColor(colorType));
	}
	
	/**
	 * Same scheme for the underline views, with unselectedLineColor for the tabs not chosen.
	 */
	public void lineShow(int colorBrand,int colorSeries,int colorRover,int colorType){
		line_brand.setBackgroundColor(getResources().getColor(colorBrand));
		line_series.setBackgroundColor(getResources().getColor(colorSeries));
		line_rover.setBackgroundColor(getResources().getColor(colorRover));
		line_type.setBackgroundColor(getResources().getColor(colorType));
	}
	
	  /**
	   * 选中碎片
	   * @param num
	   */
	CarBrandFragment brandFrag=null;
	/**
	 * Each of these stays null until its step is first shown or until initCon finds it by tag;
	 * selectFragmetn reuses a non-null one instead of adding a duplicate.
	 */
	CarRoverFragment roverFrag=null;
	CarSeriesFragment seriesFrag=null;
	CarTypeFragment typeFrag=null;
	FragmentManager manager=null;
		public void selectFragmetn(int num){
			// Every existing fragment is hidden first, so at most one is visible after commit; a
			// num outside 1 to 4 leaves all of them hidden.
			FragmentTransaction transaction=manager.beginTransaction();
			if(brandFrag!=null){
				transaction.hide(brandFrag);
			}
			if(roverFrag!=null){
				transaction.hide(roverFrag);
			}
			if(seriesFrag!=null){
				transaction.hide(seriesFrag);
			}
			if(typeFrag!=null){
				transaction.hide(typeFrag);
			}
			if(num==1){
				if(brandFrag!=null){
					transaction.show(brandFrag);
				}else {
					brandFrag=new CarBrandFragment();
					 // The tag must equal the one initCon looks up, or a recreated activity would
					 // add a second brand fragment.
					 transaction.add(R.id.frame, brandFrag, "brandFrag");
				}
			}else if(num==2){
				// num 2 uses the fragment held in roverFrag and num 3 the one in seriesFrag;
				// setFrag's loader calls follow the same pairing, NetDataCarRover for 2 and
				// NetDataCarSeries for 3.
				if(roverFrag!=null){
					transaction.show(roverFrag);
				}else {
					roverFrag=new CarRoverFragment();
					 transaction.add(R.id.frame, roverFrag, "roverFrag");
				}
			}else if(num==3){
				if(seriesFrag!=null){
					transaction.show(seriesFrag);
				}else {
					seriesFrag=new CarSeriesFragment();
					 transaction.add(R.id.frame, seriesFrag, "seriesFrag");
				}
			}else if(num==4){
				if(typeFrag!=null){
					transaction.show(typeFrag);
				}else {
					typeFrag=new CarTypeFragment();
					 transaction.add(R.id.frame, typeFrag, "typeFrag");
				}
			}
			// commit schedules the transaction on the main thread rather than running it at once.
			transaction.commit();
		}
		
		@Override
		public void setFrag(int num) {
			switch (num) {
			// Case 1 only resets the title and the highlight; unlike cases 2 to 4, it switches no
			// fragment, loads nothing and leaves tab clickability unchanged.
			case 1:
				app_title.setText(getResources().getString(R.string.selectBrand));
				selectColor(selectedColor, unselectedTextColor, unselectedTextColor, unselectedTextColor);
				lineShow(selectedColor, unselectedLineColor, unselectedLineColor, unselectedLineColor);
				break;
			case 2:
				app_title.setText(getResources().getString(R.string.selectSeries));
				selectColor(unselectedTextColor, selectedColor, unselectedTextColor, unselectedTextColor);
				lineShow(unselectedLineColor, selectedColor, unselectedLineColor, unselectedLineColor);
				 // Each forward case switches the fragment, then starts that step's loader, then
				 // enables the tabs of all earlier steps.
				 selectFragmetn(num);
				 NetDataCarRover.loadData();
				 tv_scr_brand.setClickable(true);	
				 tv_scr_series.setClickable(false);
				 tv_scr_rover.setClickable(false);
				 tv_scr_type.setClickable(false);
				break;
			case 3:
				app_title.setText(getResources().getString(R.string.selectRover));
				selectColor(unselectedTextColor, unselectedTextColor, selectedColor, unselectedTextColor);
				lineShow(unselectedLineColor, unselectedLineColor, selectedColor, unselectedLineColor);
				selectFragmetn(num);
				NetDataCarSeries.loadData();
				tv_scr_brand.setClickable(true);	
				tv_scr_series.setClickable(true);
				tv_scr_rover.setClickable(false);
				tv_scr_type.setClickable(false);
				break;
			case 4:
				app_title.setText(getResources().getString(R.string.selectType));
				selectColor(unselectedTextColor, unselectedTextColor, unselectedTextColor, selectedColor);
				lineShow(unselectedLineColor, unselectedLineColor, unselectedLineColor, selectedColor);
				selectFragmetn(num);
				NetDataCarType.loadData();
				tv_scr_brand.setClickable(true);	
				tv_scr_series.setClickable(true);
				tv_scr_rover.setClickable(true);
				tv_scr_type.setClickable(false);
				break;

			// Any other num is ignored.
			default:
				break;
			}
			
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Cleared here as well, so the loaders stop referencing the listeners even when the
			// screen closes without img_back, such as through the system back key.
			NetDataCarRover.onCarRoverNetDataListener=null;
			NetDataCarSeries.onCarSeriesNetDataListener=null;
			NetDataCarType.onCarTypeNetDataListener=null;
		}

}
