/*
 * Lets a registering user turn the account into a store by checking user name, store name,
 * contact, region and detailed address, and by collecting at least one shop-front picture.
 * Pictures come from the camera (shot, then cropped) or from StoreAlbumActivity, and their file
 * paths go into the shared Bimp.mPaths list. A background loader turns each new path into a bitmap
 * in Bimp.mBmps and posts to a handler that refreshes the grid. Submitting runs two POSTs in
 * sequence: the pictures first, then the store details only after the first reply parses as
 * success. After that the user name is saved and the login or main screen opens.
 */
package com.valrivik.storeimg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.auto.GetShopGetAddressStrActivity;
import com.valrivik.auto.LoginActivity;
import com.valrivik.auto.MainActivity;
import com.valrivik.auto.R;
import com.valrivik.base.BaseActivity;
import com.valrivik.init.CloseStoreAcDialog;
import com.valrivik.view.CustomDialogLogoutAlert;
import com.valrivik.view.CustomEditText;
import com.valrivik.view.CustomProgressDialog;
import com.valrivik.view.CustomProgressDialog2;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Listens for grid taps, where only the trailing add tile reacts, and for CloseStoreAcDialog's
 * close callback, which dismisses the loading dialog shown in initCon.
 */
public class StoreImgActivity extends BaseActivity implements AdapterView.OnItemClickListener,CloseStoreAcDialog.OnCloseDialogListener {
	@ViewInject(R.id.img_back)
	private ImageView img_back;
	@ViewInject(R.id.anchor)
	private LinearLayout anchor;
	@ViewInject(R.id.tv_pleaseSelect)
	private TextView tv_pleaseSelect;
	@ViewInject(R.id.tv_app_title)
	private TextView tv_app_title;
	@ViewInject(R.id.grid_pic)
	private NoScrollGridView grid_pic;
	@ViewInject(R.id.tv_update_store)
	private TextView tv_update_store;
	@ViewInject(R.id.tv_skip)
	private TextView tv_skip;
	
	@ViewInject(R.id.edt_rgst_storeNameTxt)
	private CustomEditText edt_rgst_storeNameTxt;
	@ViewInject(R.id.edt_rgst_contactPerson) 
	private CustomEditText edt_rgst_contactPerson;
	@ViewInject(R.id.edt_storeAddressTxt) 
	private TextView edt_storeAddressTxt;
	@ViewInject(R.id.edt_add_detailsAddress)
	private CustomEditText edt_add_detailsAddress;
	@ViewInject(R.id.edt_rgst_userName)
	private CustomEditText edt_rgst_userName;
	
	
	ArrayList <String>listUrl=null;
	Adapter mAdapter=null;
	StringBuffer stringBuffer=null;
	
	/**
	 * The six region fields are filled together from the region picker's result in
	 * onActivityResult and sent unchanged as the provinceid to countyname body parameters in
	 * httpUpgradeStore.
	 */
	String province_id=null;
	String	province_name=null;
	String city_id=null; 
	String  city_name=null;
	String	county_id=null;
	String	county_name=null;
	
	/**
	 * Read from the launching intent's "phoneNum" extra and sent as phone_num in both upload
	 * requests.
	 */
	String phoneNum=null;
	/**
	 * 拍照标识
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	/**
	 * 裁剪标识
	 */
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * Built once, when the class is initialized, so every camera shot in the process is written to
	 * and read back from the same file name.
	 */
	private static final String PHOTO_FILE_NAME = System.currentTimeMillis()
			+ "temp_photo.jpg";
	/**
	 * Set to the camera output file just before cropping; imgpath holds the path of the last
	 * cropped picture saved by setPicToView.
	 */
	File tempFile;
	String imgpath;
	@Override
	public void initCon() {
		super.initCon();
		setContentView(R.layout.store_activity_main);
		ViewUtils.inject(this);
		tv_app_title.setText(getResources().getString(R.string.storeAname));
		// The listener is held statically by CloseStoreAcDialog, so onDestroy sets it back to
		// null.
		CloseStoreAcDialog.setOnCloseDialogListener(this);
		stringBuffer= new StringBuffer();
		listUrl=new ArrayList<>();
		phoneNum = getIntent().getStringExtra("phoneNum");
		// Stays visible until CloseStoreAcDialog calls close() on this screen.
		CustomProgressDialog2.show(this);
	}
	@Override
	public void initAdapter() {
		super.initAdapter();
		// mAdapter is assigned before the loader thread starts, so a refresh message from that
		// thread always finds an adapter to notify.
		mAdapter=new Adapter();
		loading();
		grid_pic.setAdapter(mAdapter);
	}
	@OnClick(R.id.tv_update_store)
	public void updateStore(View view){
		// Checks run in screen order and stop at the first failure, which shows a hint and focuses
		// that field; the region check has no field to focus. Only when every check passes,
		// including at least one picture path, does the upload start.
		if (edt_rgst_userName.getText().toString().trim().length()<3) {
			toaButtomCustom("请输入3-25位英文或数字");
			edt_rgst_userName.requestFocus();
		}else  if (edt_rgst_storeNameTxt.getText().toString().trim().length()<1) {
			toaButtomCustom("请输入1-25位汉字或英文或数字");
			edt_rgst_storeNameTxt.requestFocus();
		}else if (edt_rgst_contactPerson.getText().toString().trim().length()<2) {
			toaButtomCustom("请输入2-15位汉字或英文");
			edt_rgst_contactPerson.requestFocus();
		}else if (TextUtils.isEmpty(edt_storeAddressTxt.getText().toString().trim())){
			toaButtomCustom("请选择地区");
		}else if (edt_add_detailsAddress.getText().toString().trim().length()<5) {
			toaButtomCustom("请输入5-35位中文或英文");
			edt_add_detailsAddress.requestFocus();
		}else if (Bimp.mPaths.size()<=0) {
			toaButtomCustom("请至少上传一张门脸照片");
		}else{
			httpSubmitImage();
		}
	}
	@OnClick(R.id.img_back)
	public void back(View view){
		CustomDialogLogoutAlert.showDialog(this, "提示", "退出当前页面将注册为个人用户,是否确认退出?", new CustomDialogLogoutAlert.OnCallbackListener() {
			
			@Override
			public void onConfrim() {
				// Leaving clears the saved files and the shared picture lists and resets mLoadedCount,
				// so the next visit starts with an empty grid.
				FileUtils.deleteDir();
				Bimp.mBmps.clear();
				Bimp.mPaths.clear();
				Bimp.mLoadedCount=0;
				finish();
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	}
	/**
	 * 图片加载后刷新网格
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread, because the Handler was created with the activity, so the
		// loader thread can ask for a grid refresh without touching views itself.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	@OnItemClick(R.id.grid_pic)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid always has one more cell than there are bitmaps, and that last cell is the add
		// tile that opens the photo-source popup; taps on pictures do nothing.
		if (position == Bimp.mBmps.size()) {
			showWindow();
		} 
	}
	
	
	@Override
	protected void onRestart() {
		// Pictures picked in StoreAlbumActivity are added to Bimp.mPaths while this screen is
		// hidden, so they are loaded here when it comes back.
		loading();
		super.onRestart();
	}
	/**
	 * Starts a new thread on each call, from initAdapter and from every onRestart, so bitmap
	 * decoding and file saving stay off the main thread.
	 */
	public void loading() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// One loader at a time: a screen that comes back while an earlier loader still runs
				// waits for it, so no path is loaded twice and mLoadedCount stays within mPaths.
				synchronized (Bimp.class) {
					// Bimp.mLoadedCount counts how many paths in Bimp.mPaths already have a bitmap in
					// Bimp.mBmps; the loop runs until both match, so each new path is loaded once, in
					// order. If mPaths is empty while mLoadedCount is not zero the loop returns without
					// the final refresh.
					while (Bimp.mLoadedCount != Bimp.mPaths.size()) {
						try {
							if (Bimp.mPaths.size() > 0) {
								// mLoadedCount is used as the index of the next unloaded path, so mBmps
								// and mPaths must stay in the same order and grow together.
								String path = Bimp.mPaths.get(Bimp.mLoadedCount);
								Bitmap bm = Bimp.revitionImageSize(path);
								Bimp.mBmps.add(bm);
								// Takes the file name between the last "/" and the last "." of the
								// path; for example "/sdcard/123store.jpg" gives "123store", which
								// names the copy saved by FileUtils.
								String fileName = path.substring(
										path.lastIndexOf("/") + 1,
										path.lastIndexOf("."));
								FileUtils.saveBitmap(bm, fileName);
								Bimp.mLoadedCount += 1;
								handler.sendMessage(msg(1));
								continue;
							}
						} catch (IOException e) {
							e.printStackTrace();
							// A picture that cannot be read is dropped, so the loop goes on with the
							// next path instead of retrying this one.
							Bimp.mPaths.remove(Bimp.mLoadedCount);
							continue;
						}
						return;
					}
					handler.sendMessage(msg(1));
				}
			}
		}).start();
	}


	/**
	 * The cropper's answer comes back to onActivityResult under PHOTO_REQUEST_CUT.
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);

		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		// With return-data set, the cropped bitmap is returned in the result extras under "data",
		// which is where setPicToView reads it.
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_REQUEST_CAMERA) {
			// A cancelled camera took no photo, so there is nothing to crop.
			if (hasSdcard() && resultCode == RESULT_OK) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				// 从文件中创建uri
				Uri uri = Uri.fromFile(tempFile);
				// 裁剪图片
				crop(uri);
			} 
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				setPicToView(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (requestCode ==44444) {
			if (resultCode==22222) {
				province_id = data.getStringExtra("province_id");
				province_name = data.getStringExtra("province_name");
				city_id= data.getStringExtra("city_id");
				city_name = data.getStringExtra("city_name");
				county_id= data.getStringExtra("county_id");
				county_name = data.getStringExtra("county_name");
				StringBuffer buffer = new StringBuffer();
				buffer.append(province_name).append(city_name).append(county_name);
				edt_storeAddressTxt.setText(buffer.toString());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("InflateParams")
	public void showWindow() {
		// A fresh copy of this screen's layout is inflated and handed to CustomWindow along with
		// the callbacks.
		View rootview = getLayout().inflate(R.layout.store_activity_main, null);
		CustomWindow.showWindow(this, rootview, new CustomWindow.OnWindowCallbackListener() {

			@Override
			public void takePhoto() {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可以用，可用进行存储
				if (hasSdcard()) {

					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									PHOTO_FILE_NAME)));
				}
				// The photo comes back through onActivityResult with PHOTO_REQUEST_CAMERA, where
				// it is read from the same fixed file name and passed to crop().
				startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
			}

			@Override
			public void onShow() {
				// The popup's onShow and onDismiss pass 0.6 and then 1.0 to bgAfalf, so the screen
				// behind changes while the popup is open and returns to 1.0 when it closes.
				bgAfalf(0.6f);
			}

			@Override
			public void onDismiss(PopupWindow window) {
				bgAfalf(1.0f);
			}

			@Override
			public void localPhoto() {
				// Started without a result code; pictures picked there are loaded by onRestart
				// when this screen returns.
				startActivity(new Intent(StoreImgActivity.this,
						StoreAlbumActivity.class));
			}

			@Override
			public void canle() {
			}
		});
	}

	// 照片处理---------------
	private void setPicToView(Intent picdata) {
		// Extras are null when the cropper returns no data; then nothing is added. A sixth path is
		// still accepted, since the check counts paths before adding, and the seventh picture is
		// refused with a hint.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			try {
				Bitmap photo = (Bitmap) extras.getParcelable("data");
				imgpath = StoreImgActivity.setPicToView(photo);
				if (Bimp.mPaths.size()<6) {
					Bimp.mPaths.add(imgpath);
				}else{
					toaButtomCustom("图片不能超过6张");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 保存方法 */
	public static String setPicToView(Bitmap mBitmap) {
		String sdPath = Environment.getExternalStorageDirectory().toString();
		// The name combines external storage root, current milliseconds and "store.jpg", for
		// example "/storage/emulated/0/1700000000000store.jpg". The path is returned whether or
		// not the write succeeded.
		String fname = sdPath + "/" + System.currentTimeMillis() + "store.jpg";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fname);
			// Quality 100 keeps the JPEG at full quality; the returned path is added to Bimp.mPaths
			// by the caller.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fname;
	}

	@OnClick(R.id.tv_pleaseSelect)
	public void onClickPleaseSelect(View view) {
		Intent intent=new Intent(this,GetShopGetAddressStrActivity.class);
		// Uses the same 44444 request code that onActivityResult checks for the region result.
		startActivityForResult(intent, 44444);
	}
	
	/**
	 * Reads Bimp.mBmps directly on each call, so the grid shows whatever the loader has added by
	 * the time the handler's refresh arrives.
	 */
	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One cell per loaded bitmap plus the add tile; two bitmaps give three cells, with
			// positions 0 and 1 as pictures and 2 as the add tile.
			return (Bimp.mBmps.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(StoreImgActivity.this)
						.inflate(R.layout.store_item_published_grida, parent,
								false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == Bimp.mBmps.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.img_add_pic));
				// Position 6 as the add tile means six bitmaps are already shown, so the add tile
				// is hidden once six pictures fill the grid.
				if (position == 6) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.mBmps.get(position));
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView image;
		}
	}
	public void httpSubmitImage() {
		// The progress dialog stays up across both requests. It is dismissed on a network failure
		// or a failed reply from either step, or when the details request succeeds.
		CustomProgressDialog.show(this, "正在上传资料");
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept","image/gif.image/jpeg.*/*");
		// Each picture is sent as its own part named "file0", "file1" and so on, in the order of
		// Bimp.mPaths.
		for (int i = 0; i < Bimp.mPaths.size(); i++) {
			pm.addBodyParameter("file" + i, new File(Bimp.mPaths.get(i)));
		}
		// Every part is sent as a multipart body parameter together with the files; flag is fixed
		// at "0" in both requests.
		pm.addBodyParameter("flag", "0");
		pm.addBodyParameter("phone_num", phoneNum);
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		http().send(HttpRequest.HttpMethod.POST, url(R.string.httpSubmitImage), pm,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dataHttpSubmitImage(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgressDialog.dismss();
						toaButtomCustom(getResources().getString(R.string.netWorkErrors));
					}
				});
	}
	// 处理门店图片上传结果
	public void dataHttpSubmitImage(String data) {
		jsonUtils(data, new JsonUtilsListener() {

			@Override
			public void onSuccess() {
				// The store details are sent only after the picture upload is reported as
				// successful, so a failed upload never leaves details without pictures.
				httpUpgradeStore();
			}

			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);
				CustomProgressDialog.dismss();
			}
		});
	}
	public void httpUpgradeStore() {//门店资料上传
		RequestParams pm = new RequestParams();
		pm.addHeader("Accept","image/gif.image/jpeg.*/*");
		pm.addBodyParameter("device", getDevice());
		pm.addBodyParameter("appver", getAppNo());
		pm.addBodyParameter("flag", "0");
		pm.addBodyParameter("phone_num", phoneNum);
		// Text values are trimmed the same way updateStore trimmed them when it checked their
		// lengths.
		pm.addBodyParameter("username", edt_rgst_userName.getText().toString().trim());
		pm.addBodyParameter("shopname", edt_rgst_storeNameTxt.getText().toString().trim());
		pm.addBodyParameter("contacter", edt_rgst_contactPerson.getText().toString().trim());
		pm.addBodyParameter("provinceid", province_id);
		pm.addBodyParameter("provincename", province_name);
		pm.addBodyParameter("cityid", city_id);
		pm.addBodyParameter("cityname", city_name);
		pm.addBodyParameter("countyid", county_id);
		pm.addBodyParameter("countyname", county_name);
		pm.addBodyParameter("address", edt_add_detailsAddress.getText().toString().trim());
		http().send(HttpRequest.HttpMethod.POST, url(R.string.httpStoreDetails), pm,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CustomProgressDialog.dismss();
						dataHttpUpgradeStore(responseInfo.result);
						System.out.println("升级为门店资料"+responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						toaButtomCustom(getResources().getString(R.string.netWorkErrors));
						CustomProgressDialog.dismss();
					}
				});
	}

	/**
	 * 门店资料提交成功后保存用户名并跳转
	 */
	public void dataHttpUpgradeStore(String data) {
		jsonUtils(data, new JsonUtilsListener() {

			@Override
			public void onSuccess() {
				// commit() writes the user name synchronously, so it is stored before the next
				// screen starts.
				SharedPreferences.Editor editor = ThisApplication
						.getInstance().getUserSp().edit();
				editor.putString("userName", edt_rgst_userName.getText().toString().trim());
				editor.commit();
				toaButtomCustom("门店信息提交成功");
				// An empty token sends the user to log in, otherwise to the main screen. finish()
				// removes this screen so Back cannot return to it. onClickSkip uses the same
				// choice.
				if (TextUtils.isEmpty(getToken())) {
					Intent intent = new Intent(StoreImgActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(StoreImgActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void onFailure(String data) {
				toaButtomCustom(data);
			}
		});
	}
	@OnClick(R.id.tv_skip)
	public void onClickSkip(View view) {
		// Skipping sends nothing and leaves Bimp's lists and saved files as they are, unlike the
		// Back confirmation.
		if (TextUtils.isEmpty(getToken())) {
			Intent intent = new Intent(StoreImgActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(StoreImgActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public void close() {
		CustomProgressDialog2.dismss();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static listener so CloseStoreAcDialog no longer refers to a destroyed screen.
		CloseStoreAcDialog.onCloseDialogListener=null;
	}
	
}
