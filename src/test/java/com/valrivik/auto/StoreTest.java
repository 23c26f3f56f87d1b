/*
 * Drives the shop registration screen end to end against the server replacement: form checks,
 * photo picking through the album and photo screens, submitting, skipping, and leaving by back.
 * Media answers as the device's media store, so the album screens list real small JPEG files
 * written to the camera folder. freshScreenState empties the statically held chosen photos, the
 * two static dialogs and Media's rows before each test, because they outlive activities. Results
 * are read from the server's User record, the user preferences and the activities that were
 * started.
 */
package com.valrivik.auto;

import static com.valrivik.auto.AddressTest.comeBack;
import static com.valrivik.auto.AddressTest.pickRegion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.valrivik.app.ThisApplication;
import com.valrivik.server.User;
import com.valrivik.storeimg.AlbumHelper;
import com.valrivik.storeimg.Bimp;
import com.valrivik.storeimg.StoreAlbumActivity;
import com.valrivik.storeimg.StoreImgActivity;
import com.valrivik.storeimg.StorePhotoActivity;
import com.valrivik.view.CustomDialogLogoutAlert;
import com.valrivik.view.CustomProgressDialog2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Store data and photos after registering. */
public class StoreTest extends AppTest {

	/** The device's media store: one row per picture (path, album). */
	public static class Media extends ContentProvider {
		/**
		 * Rows returned by the media query, each { file path, album name }; the list is static so
		 * the provider instance built by Robolectric sees what a test added.
		 */
		static final List<String[]> pictures = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && i < pictures.size(); i++) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					String column = projection[c];
					// _ID is the 1-based row number, DATA is the path, and BUCKET_ID is "b" plus
					// the album name's hash so that pictures of one album share an id; any other
					// requested column gets the album name. For example, the third Camera picture
					// gets _ID "3".
					row[c] = column.equals(MediaStore.Images.Media._ID) ? String.valueOf(i + 1)
							: column.equals(MediaStore.Images.Media.DATA) ? pictures.get(i)[0]
							: column.equals(MediaStore.Images.Media.BUCKET_ID) ? "b" + pictures.get(i)[1].hashCode()
							: pictures.get(i)[1];
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void freshScreenState() throws Exception {
		// Chosen photos and the dialogs are static in the app; start each test without any.
		Bimp.mPaths.clear();
		Bimp.mBmps.clear();
		Bimp.mLoadedCount = 0;
		// Sets both static dialog fields to null by reflection, so each test's first dialog starts
		// with no instance held from an earlier test.
		for (Object[] f : new Object[][] { { CustomDialogLogoutAlert.class, "mDialog" },
				{ CustomProgressDialog2.class, "customProgressDialog" } }) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// Without this, an earlier test's rows would still be listed by the album screen.
		Media.pictures.clear();
	}

	/** A real small picture in the device's camera folder. */
	static File picture(String name, int color) throws IOException {
		// The camera folder under the Robolectric external storage directory; mkdirs returns false
		// when the folder already exists, and that result is ignored.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// A 40x30 bitmap of one colour saved as JPEG; different colours give files with different
		// bytes, which the upload check relies on.
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static ActivityController<StoreImgActivity> storeScreen(String phone) {
		// setup runs create, start and resume, so the screen's welcome dialog and photo loading
		// have already begun when this returns.
		return Robolectric.buildActivity(StoreImgActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StoreImgActivity.class).putExtra("phoneNum", phone))
				.setup();
	}

	static void submit(StoreImgActivity store) {
		store.findViewById(R.id.tv_update_store).performClick();
	}

	private static Set<String> contents(List<byte[]> files) {
		Set<String> set = new HashSet<>();
		for (byte[] bytes : files) {
			// ISO-8859-1 maps each byte to exactly one char, so equal strings mean equal bytes;
			// the set makes the comparison ignore order.
			set.add(new String(bytes, StandardCharsets.ISO_8859_1));
		}
		return set;
	}

	@Test
	public void shopSendsItsDataAndAlbumPhotosThenGoesToMain() throws Exception {
		User user = signedIn();
		List<File> camera = new ArrayList<>();
		// Seven pictures, one more than the limit of six; a red channel of 30*i (0 to 180) keeps
		// every file different.
		for (int i = 0; i < 7; i++) {
			camera.add(picture("IMG_" + i + "_" + user.phone + ".jpg", Color.rgb(30 * i, 80, 160)));
			Media.pictures.add(new String[] { camera.get(i).getPath(), "Camera" });
		}
		// A second album, so the album screen lists two buckets.
		Media.pictures.add(new String[] { picture("shot.png", Color.GREEN).getPath(), "Screenshots" });
		// Registers Media under the "media" authority, which MediaStore's image URI uses, so the
		// app's image queries reach it.
		Robolectric.setupContentProvider(Media.class, "media");
		AlbumHelper.getHelper().init(RuntimeEnvironment.getApplication());
		AlbumHelper.getHelper().getImagesBucketList(true);

		ActivityController<StoreImgActivity> controller = storeScreen(user.phone);
		StoreImgActivity store = controller.get();
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing());
		// The dialog shown on opening is dismissed by its button before the form is used.
		welcome.findViewById(R.id.tv_understand).performClick();
		assertFalse(welcome.isShowing());
		assertEquals("", text(store, R.id.edt_storeAddressTxt));

		// Each missing field shows the form's own message and nothing is sent.
		int shown = ShadowToast.shownToastCount();
		// Each submit stops at the first failing check, in this order: user name, store name,
		// contact, region, detail address, photos.
		submit(store);
		assertEquals("请输入3-25位英文或数字", toast());
		type(store, R.id.edt_rgst_userName, "carhome01");
		submit(store);
		assertEquals("请输入1-25位汉字或英文或数字", toast());
		type(store, R.id.edt_rgst_storeNameTxt, "车之家汽修");
		submit(store);
		assertEquals("请输入2-15位汉字或英文", toast());
		type(store, R.id.edt_rgst_contactPerson, "刘强");
		submit(store);
		assertEquals("请选择地区", toast());
		store.findViewById(R.id.tv_pleaseSelect).performClick();
		// Positions of the province, city and county in the picker's lists.
		pickRegion(store, 2, 0, 2);
		assertEquals("江苏省南京市鼓楼区", text(store, R.id.edt_storeAddressTxt));
		type(store, R.id.edt_add_detailsAddress, "中山路");
		submit(store);
		// "中山路" has 3 characters, below the 5 to 35 range; the next value, with 6, passes.
		assertEquals("请输入5-35位中文或英文", toast());
		type(store, R.id.edt_add_detailsAddress, "中山北路1号");
		submit(store);
		assertEquals("请至少上传一张门脸照片", toast());
		settle();
		// Six toasts, one per failed submit, and a User still without photos or shop name show
		// that no request went out.
		assertEquals(shown + 6, ShadowToast.shownToastCount());
		assertTrue(user.photos.isEmpty());
		assertEquals("", user.shopname);

		// The add cell opens the window; the album lists the buckets; six pictures at most.
		GridView grid = (GridView) store.findViewById(R.id.grid_pic);
		// With no photo chosen, the grid holds only the add cell.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		window.getContentView().findViewById(R.id.tv_bendiphotos).performClick();
		assertFalse(window.isShowing());
		StoreAlbumActivity album = Robolectric
				.buildActivity(StoreAlbumActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
		GridView buckets = (GridView) album.findViewById(R.id.gridview);
		assertEquals(2, buckets.getAdapter().getCount());
		View bucket = buckets.getAdapter().getView(0, null, buckets);
		// Bucket 0 is Camera with its seven pictures; Screenshots is the second bucket.
		assertEquals("Camera 7", text(bucket, R.id.name) + " " + text(bucket, R.id.count));
		buckets.performItemClick(bucket, 0, 0);
		// Picking a bucket finishes the album screen and starts the photo screen for that bucket.
		assertTrue(album.isFinishing());
		StorePhotoActivity photos = Robolectric
				.buildActivity(StorePhotoActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
		GridView images = (GridView) photos.findViewById(R.id.gridview);
		assertEquals(7, images.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			// Clicks all seven tiles; the seventh is refused with a toast, leaving six chosen.
			images.getAdapter().getView(i, null, images).findViewById(R.id.image).performClick();
		}
		assertEquals("最多只能选择6张图片", toast());
		assertEquals("完成(6)", text(photos, R.id.bt));
		View ticked = images.getAdapter().getView(0, null, images);
		assertEquals(R.drawable.icon_data_select,
				shadowOf(((android.widget.ImageView) ticked.findViewById(R.id.isselected)).getDrawable()).getCreatedFromResId());
		photos.findViewById(R.id.bt).performClick();
		assertTrue(photos.isFinishing());
		// The done button leaves the six paths in Bimp, the static list the store screen reads
		// when it comes back.
		assertEquals(6, Bimp.mPaths.size());

		comeBack(controller);
		// The grid fills asynchronously; six photos plus the add cell make 7.
		waitFor(() -> grid.getAdapter().getCount() == 7);
		// With six photos chosen, the cell at index 6 has its image view gone.
		assertEquals(View.GONE, grid.getAdapter().getView(6, null, grid).findViewById(R.id.item_grida_image).getVisibility());

		submit(store);
		assertEquals(MainActivity.class.getName(), awaitStarted(store));
		assertEquals("门店信息提交成功", toast());
		assertTrue(store.isFinishing());
		Set<String> sent = new HashSet<>();
		// Reads each chosen file's bytes; equal sets mean every file reached the server unchanged.
		for (String path : Bimp.mPaths) {
			sent.add(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1));
		}
		assertEquals(6, user.photos.size());
		assertEquals(sent, contents(user.photos));
		// The region is sent both as codes and as names: 320000, 320100 and 320106 for the three
		// levels the picker chose.
		assertEquals("carhome01 车之家汽修 刘强 320000 江苏省 320100 南京市 320106 鼓楼区 中山北路1号",
				user.username + " " + user.shopname + " " + user.contacter + " " + user.provinceid + " "
						+ user.provincename + " " + user.cityid + " " + user.cityname + " " + user.countyid + " "
						+ user.countyname + " " + user.shopAddress);
		// The entered user name is also kept in the user preferences.
		assertEquals("carhome01", ThisApplication.getInstance().getUserSp().getString("userName", null));
	}

	@Test
	public void skipSendsNothingAndBackAsksThenForgetsThePhotos() throws Exception {
		// Skip: on to login without a token, to the main screen with one; nothing is sent.
		User user = server.accounts.addAccount(newPhone(), "secret1");
		// Emptied user preferences mean there is no token, which sends skip to login.
		ThisApplication.getInstance().getUserSp().edit().clear().commit();
		StoreImgActivity store = storeScreen(user.phone).get();
		store.findViewById(R.id.tv_skip).performClick();
		assertEquals(LoginActivity.class.getName(), awaitStarted(store));
		assertTrue(store.isFinishing());
		// signedIn leaves a token, so this time skip leads to the main screen.
		User signed = signedIn();
		store = storeScreen(signed.phone).get();
		store.findViewById(R.id.tv_skip).performClick();
		assertEquals(MainActivity.class.getName(), awaitStarted(store));
		settle();
		assertTrue(user.photos.isEmpty() && signed.photos.isEmpty());
		assertEquals("", user.shopname + signed.shopname);

		// Back asks first; cancel stays, confirm leaves and forgets the chosen photos.
		Bimp.mPaths.add(picture("back.jpg", Color.RED).getPath());
		StoreImgActivity leaving = storeScreen(signed.phone).get();
		GridView grid = (GridView) leaving.findViewById(R.id.grid_pic);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		leaving.findViewById(R.id.img_back).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出当前页面将注册为个人用户,是否确认退出?", text(dialog.getWindow().getDecorView(), R.id.tv_logout_datails));
		// Cancel closes the question and keeps both the screen and its one photo.
		dialog.findViewById(R.id.tv_logout_canle).performClick();
		assertFalse(leaving.isFinishing());
		assertEquals(1, Bimp.mPaths.size());
		leaving.findViewById(R.id.img_back).performClick();
		// Confirm finishes the screen without starting another one and empties the paths, the
		// bitmaps and the load count.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_logout_confirm).performClick();
		assertTrue(leaving.isFinishing());
		assertTrue(Bimp.mPaths.isEmpty() && Bimp.mBmps.isEmpty());
		assertEquals(0, Bimp.mLoadedCount);
		assertEquals(null, shadowOf(leaving).getNextStartedActivity());
	}

	@Test
	public void theShopDataSentShowAfterTheNextLogin() throws Exception {
		User user = server.accounts.addAccount(newPhone(), "secret1");
		// With no token, a successful submit leads to login instead of the main screen.
		ThisApplication.getInstance().getUserSp().edit().clear().commit();
		Bimp.mPaths.add(picture("front.jpg", Color.GRAY).getPath());
		StoreImgActivity store = storeScreen(user.phone).get();
		type(store, R.id.edt_rgst_userName, "ningbo88");
		type(store, R.id.edt_rgst_storeNameTxt, "甬城汽修");
		type(store, R.id.edt_rgst_contactPerson, "陈刚");
		store.findViewById(R.id.tv_pleaseSelect).performClick();
		pickRegion(store, 1, 1, 0);
		type(store, R.id.edt_add_detailsAddress, "中山西路9号");
		submit(store);
		assertEquals(LoginActivity.class.getName(), awaitStarted(store));
		// The one photo chosen beforehand was uploaded.
		assertEquals(1, user.photos.size());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		type(login, R.id.edt_userName, user.phone);
		type(login, R.id.edt_userPwd, "secret1");
		login.findViewById(R.id.tv_mainLogin).performClick();
		assertEquals(MainActivity.class.getName(), awaitStarted(login));
		SharedPreferences sp = ThisApplication.getInstance().getUserSp();
		// After login the store data come back from the server. The store name fills both toppic
		// and repair_name, the contact phone is the account's phone, and the address joins
		// province, city, county and detail.
		assertEquals("ningbo88 甬城汽修 甬城汽修 陈刚 " + user.phone + " 浙江省宁波市海曙区中山西路9号",
				sp.getString("userName", "") + " " + sp.getString("toppic", "") + " " + sp.getString("repair_name", "") + " "
						+ sp.getString("rlegal", "") + " " + sp.getString("repair_contact", "") + " "
						+ sp.getString("repair_address", ""));
		// The profile screen shows the same stored values.
		MaterialActivity material = Robolectric.buildActivity(MaterialActivity.class).setup().get();
		assertEquals(user.phone + " 甬城汽修 陈刚 " + user.phone + " 浙江省宁波市海曙区中山西路9号",
				text(material, R.id.tv_mpf_account) + " " + text(material, R.id.tv_mpf_shopName) + " "
						+ text(material, R.id.tv_mpf_name) + " " + text(material, R.id.tv_mpf_phoneNumber) + " "
						+ text(material, R.id.tv_mpf_address));
	}

	@Test
	public void aPictureThatCannotBeReadIsDroppedAndTheRestLoad() throws Exception {
		User user = signedIn();
		// A path with no file behind it, placed ahead of a real picture.
		Bimp.mPaths.add(new File(Environment.getExternalStorageDirectory(), "gone.jpg").getPath());
		Bimp.mPaths.add(picture("kept.jpg", Color.BLUE).getPath());
		GridView grid = (GridView) storeScreen(user.phone).get().findViewById(R.id.grid_pic);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// Loading drops the unreadable path from both lists, so the grid shows the kept picture
		// plus the add cell.
		assertEquals(1, Bimp.mBmps.size());
		assertEquals(1, Bimp.mPaths.size());
		assertTrue(Bimp.mPaths.get(0).endsWith("kept.jpg"));
	}
}
