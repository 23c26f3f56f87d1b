/*
 * Drives the receiving-address screens on Robolectric against the in-JVM server, building each
 * activity by hand from the intent the previous screen started. Tests seed addresses straight into
 * the server-side User with address(), then check three places: the screens, the server's objects
 * and the stored default in the user preferences. row() and mark() read list rows through the
 * adapter. pickRegion() plays the region picker and hands its result back to the form. comeBack()
 * replays the lifecycle of a list screen after the screen it opened has finished, which is when
 * the tests expect the list to show the change.
 */
package com.valrivik.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrivik.app.ThisApplication;
import com.valrivik.model.ShopCartModel;
import com.valrivik.server.User;
import com.valrivik.view.CustomDialogConfirmCancel;
import com.valrivik.view.CustomDialogLogoutAlert;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Receiving addresses: manage, add, edit, delete, default, region picker, choosing one for an order. */
public class AddressTest extends AppTest {

	/**
	 * Shared by all tests in the JVM and only ever incremented, so two addresses with the same
	 * name still get different addr_id values.
	 */
	private static int ids;

	@Before
	public void noDialogLeftOpen() throws Exception {
		// The dialog helpers keep one static dialog; one left from another test would swallow the next.
		for (Class<?> c : new Class<?>[] { CustomDialogConfirmCancel.class, CustomDialogLogoutAlert.class }) {
			// getDeclaredField throws if either class has no field of that name, which fails every
			// test in the class at setup.
			Field f = c.getDeclaredField("mDialog");
			f.setAccessible(true);
			// Passing null as the target works because the field is static; setAccessible above
			// lets the write through whatever the field's access modifier is.
			f.set(null, null);
		}
	}

	/** An address kept on the server, in 广东省深圳市南山区. */
	static User.Address address(User user, String name, boolean isdefault) {
		User.Address a = new User.Address();
		// The counter is incremented before use, so the first address gets "a1" followed by the
		// name's hash digits; hashCode can be negative, leaving a minus sign inside the id.
		a.addr_id = "a" + (++ids) + name.hashCode();
		a.addr_name = name;
		a.addr_phone = newPhone();
		// Every seeded address gets the same fixed region ids and names, so its full address text
		// is known in advance, as the edit-form check in the edit-then-delete test expects.
		a.province_id = "440000";
		a.province_name = "广东省";
		a.city_id = "440300";
		a.city_name = "深圳市";
		a.county_id = "440305";
		a.county_name = "南山区";
		a.address = name + "路8号";
		a.isdefault = isdefault;
		// Added on the server side only, bypassing the app; the select test assumes the server
		// lists addresses in the order they were added here.
		user.addresses.add(a);
		return a;
	}

	static View row(ListView list, int position) {
		// Builds a fresh row from the adapter instead of taking a laid-out child, so it works
		// without layout and for any position; clicks on it reach whatever listeners the adapter
		// sets.
		return list.getAdapter().getView(position, null, list);
	}

	/** How a row's default mark looks: "ok" (red text) or "no" (grey text). */
	static String mark(ListView list, int position) {
		View row = row(list, position);
		ImageView icon = (ImageView) row.findViewById(R.id.img_check_default_address);
		// Robolectric's shadow reports the drawable resource the icon was created from, which is
		// how the row's state is told apart.
		int res = shadowOf(icon.getDrawable()).getCreatedFromResId();
		int color = ((TextView) row.findViewById(R.id.tv_gsp_defaultText)).getCurrentTextColor();
		// The icon and the text colour must agree; any mix gives "?", so a half-updated row fails
		// the string comparison. The colours are ARGB ints with full alpha.
		if (res == R.drawable.img_getshop_address_ok && color == 0xFFC22414) {
			return "ok";
		}
		return res == R.drawable.img_getshop_address_no && color == 0xFF333333 ? "no" : "?";
	}

	/** Opens the region picker the form asked for, taps the given row at each level and hands its result back. */
	static void pickRegion(Activity form, int... rows) {
		pickRegion(form, list -> {
		}, rows);
	}

	/** The same, with a first step on the picker's loaded list before the rows are tapped. */
	static void pickRegion(Activity form, Consumer<ListView> before, int... rows) {
		// Takes the start-for-result record that the form made; the following call consumes the
		// next plain start record so it is not left for a later check.
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).getNextStartedActivity();
		// The picker is built with the form's own request intent, so it sees whatever extras the
		// form put there.
		GetShopGetAddressStrActivity picker = Robolectric.buildActivity(GetShopGetAddressStrActivity.class, request)
				.setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lv_getAddressStr);
		// Waits for the first level to arrive from the server before anything is tapped.
		waitFor(() -> list.getAdapter().getCount() > 0);
		before.accept(list);
		for (int position : rows) {
			// Row 0's text is noted before each tap. The tap either loads the next level, which
			// changes row 0, or finishes the picker at the last level; the wait ends on whichever
			// comes first. For example, rows 0, 0, 3 tap province row 0, city row 0 and county row
			// 3.
			String first = text(row(list, 0), R.id.tv_addressStr);
			list.performItemClick(null, position, position);
			waitFor(() -> picker.isFinishing() || !first.equals(text(row(list, 0), R.id.tv_addressStr)));
		}
		// If fewer rows were given than the picker has levels, it is still open here and the test
		// fails.
		assertTrue(picker.isFinishing());
		// Delivers the picker's result code and intent to the form's onActivityResult, as the
		// system would after the picker closes.
		shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Brings a screen back to the front, as after the screen it opened has closed. */
	static void comeBack(ActivityController<?> controller) {
		// Walks the screen from resumed back to resumed, running onRestart, onStart and onResume
		// in order.
		controller.pause().stop().restart().start().resume();
	}

	private static SharedPreferences prefs() {
		// The user preferences also hold the login token; the tests read the stored default's
		// addr_name, addr_phone and address from them.
		return ThisApplication.getInstance().getUserSp();
	}

	@Test
	public void addThroughRegionPickerBecomesTheDefault() {
		User user = signedIn();
		ActivityController<GetShopManageAddressActivity> controller = Robolectric
				.buildActivity(GetShopManageAddressActivity.class).setup();
		GetShopManageAddressActivity manage = controller.get();
		ListView list = (ListView) manage.findViewById(R.id.lv_spad);
		// With no addresses the manage screen shows this toast once its list request has been
		// answered.
		assertEquals("暂无收货地址", awaitToast());
		manage.findViewById(R.id.tv_spad_add).performClick();
		GetShopAddAddressActivity add = Robolectric
				.buildActivity(GetShopAddAddressActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		assertEquals("", text(add, R.id.tv_add_address));

		// Each missing field shows the form's own message and nothing is sent.
		int shown = ShadowToast.shownToastCount();
		add.findViewById(R.id.tv_add_save).performClick();
		assertEquals("请输入收货人1~5个字符", toast());
		type(add, R.id.edt_add_name, "张三");
		// A number the form rejects, so the phone message comes next and focus moves to the phone
		// field.
		type(add, R.id.edt_add_no, "1380013");
		add.findViewById(R.id.tv_add_save).performClick();
		assertEquals("请输入收货人手机或固话", toast());
		assertTrue(add.findViewById(R.id.edt_add_no).isFocused());
		type(add, R.id.edt_add_no, "13800138000");
		add.findViewById(R.id.tv_add_save).performClick();
		assertEquals("请选择省市", toast());
		add.findViewById(R.id.tv_pleaseSelect).performClick();
		pickRegion(add, 0, 0, 3);
		assertEquals("广东省广州市天河区", text(add, R.id.tv_add_address));
		type(add, R.id.edt_add_detailsAddress, "天河路");
		add.findViewById(R.id.tv_add_save).performClick();
		assertEquals("请输入详细地址5~35个字符", toast());
		// Idles long enough that any request sent by a failed save would have been answered,
		// before the toast count and server list are checked.
		settle();
		assertEquals(shown + 4, ShadowToast.shownToastCount());
		assertTrue(user.addresses.isEmpty());
		assertFalse(add.isFinishing());

		type(add, R.id.edt_add_detailsAddress, "天河路100号");
		add.findViewById(R.id.tv_add_save).performClick();
		// Saving goes through the server, so the form finishes only after the reply.
		waitFor(add::isFinishing);
		assertEquals(1, user.addresses.size());
		User.Address saved = user.addresses.get(0);
		// The first address becomes the default even though the form never asked for it.
		assertTrue(saved.isdefault);
		// The ids come from the rows tapped in the picker, not from the seeded region.
		assertEquals("440106 天河区 440100 广州市 张三 13800138000 天河路100号", saved.county_id + " " + saved.county_name
				+ " " + saved.city_id + " " + saved.city_name + " " + saved.addr_name + " " + saved.addr_phone + " " + saved.address);

		// The manage screen shows the new address only after it has been brought back to the
		// front.
		comeBack(controller);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		assertEquals("张三", text(row, R.id.tv_gsp_name));
		assertEquals("13800138000", text(row, R.id.tv_gsp_phone));
		assertEquals("广东省广州市天河区天河路100号", text(row, R.id.tv_gsp_address));
		assertEquals("ok", mark(list, 0));
		// The new default is also written to the preferences, which is where other screens would
		// read it.
		assertEquals("张三 13800138000 天河路100号", prefs().getString("addr_name", null) + " "
				+ prefs().getString("addr_phone", null) + " " + prefs().getString("address", null));
	}

	@Test
	public void editThenDeleteFromTheListAndFromTheEditScreen() {
		User user = signedIn();
		User.Address home = address(user, "李四", true);
		User.Address shop = address(user, "王五", false);
		ActivityController<GetShopManageAddressActivity> controller = Robolectric
				.buildActivity(GetShopManageAddressActivity.class).setup();
		GetShopManageAddressActivity manage = controller.get();
		ListView list = (ListView) manage.findViewById(R.id.lv_spad);
		waitFor(() -> list.getAdapter().getCount() == 2);

		// Edit: the form starts with the address, a new region and name are saved and listed.
		row(list, 1).findViewById(R.id.tv_gsp_update).performClick();
		ActivityController<GetShopUpdateAddressActivity> edit = Robolectric
				.buildActivity(GetShopUpdateAddressActivity.class, shadowOf(manage).getNextStartedActivity()).setup();
		GetShopUpdateAddressActivity update = edit.get();
		// The edit form must start filled from the address it was opened for.
		assertEquals("王五 " + shop.addr_phone + " 广东省深圳市南山区 王五路8号",
				text(update, R.id.edt_ud_gsp_name) + " " + text(update, R.id.edt_ud_gsp_no) + " "
						+ text(update, R.id.tv_ud_gsp_address) + " " + text(update, R.id.edt_ud_gsp_addressDetails));
		type(update, R.id.edt_ud_gsp_name, "王小五");
		type(update, R.id.edt_ud_gsp_addressDetails, "文三路20号");
		update.findViewById(R.id.tv_pleaseSelect).performClick();
		pickRegion(update, 1, 0, 1);
		assertEquals("浙江省杭州市西湖区", text(update, R.id.tv_ud_gsp_address));
		update.findViewById(R.id.tv_ads_updateConfirm).performClick();
		waitFor(update::isFinishing);
		// The check reads the same server object seeded above, so it passes only if the server
		// changes that address in place.
		assertEquals("王小五 330106 文三路20号", shop.addr_name + " " + shop.county_id + " " + shop.address);
		comeBack(controller);
		waitFor(() -> "王小五".equals(text(row(list, 1), R.id.tv_gsp_name)));
		assertEquals("浙江省杭州市西湖区文三路20号", text(row(list, 1), R.id.tv_gsp_address));

		// Closed with back, the confirm dialog comes again on the next tap.
		row(list, 0).findViewById(R.id.tv_gsp_delete).performClick();
		// Back closes the dialog, and pass(20) lets the dismissal run before the next tap.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		pass(20);
		// Delete the default from the list, after the confirm dialog: the other one becomes the default.
		row(list, 0).findViewById(R.id.tv_gsp_delete).performClick();
		// The next tap must show a dialog again, even though the previous one was closed with back
		// rather than a button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否确认删除这个收货地址?", text(dialog.getWindow().getDecorView(), R.id.tv_confirm_cance_));
		dialog.findViewById(R.id.tv_logout_confirm).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertFalse(user.addresses.contains(home));
		// Deleting the default makes the remaining address the default, both on the server and in
		// the list mark.
		assertTrue(shop.isdefault);
		assertEquals("ok", mark(list, 0));
		// The stored default in the preferences follows the change.
		assertEquals("王小五", prefs().getString("addr_name", null));

		// Delete the last one from the edit screen: the list empties and the stored default is blanked.
		row(list, 0).findViewById(R.id.tv_gsp_update).performClick();
		update = Robolectric.buildActivity(GetShopUpdateAddressActivity.class, shadowOf(manage).getNextStartedActivity())
				.setup().get();
		// On the edit screen the title bar's right button deletes, and its dialog has its own text
		// and view ids.
		update.findViewById(R.id.tv_app_right).performClick();
		AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
		closed.onBackPressed();
		pass(20);
		update.findViewById(R.id.tv_app_right).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A fresh dialog each time: reusing the closed one would leave it hidden.
		assertNotSame(closed, dialog);
		assertEquals("是否确认删除这个收获地址?", text(dialog.getWindow().getDecorView(), R.id.tv_logout_datails));
		dialog.findViewById(R.id.tv_logout_confirm).performClick();
		// update was reassigned above, so the lambda needs an effectively final copy.
		GetShopUpdateAddressActivity last = update;
		waitFor(last::isFinishing);
		assertTrue(user.addresses.isEmpty());
		comeBack(controller);
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("暂无收货地址", toast());
		// The concatenation is "" only if both stored values are empty strings; a null would read
		// "null".
		assertEquals("", prefs().getString("addr_name", null) + prefs().getString("address", null));
	}

	@Test
	public void aFailedPickerStepIsTakenAgainAndAPartRegionIsLeftToTheServer() {
		User user = signedIn();
		GetShopAddAddressActivity add = Robolectric.buildActivity(GetShopAddAddressActivity.class).setup().get();
		add.findViewById(R.id.tv_pleaseSelect).performClick();
		// A tap whose request failed leaves the provinces up, and the next tap is read as a province.
		pickRegion(add, list -> offline(() -> list.performItemClick(null, 1, 1)), 0, 0, 3);
		assertEquals("广东省广州市天河区", text(add, R.id.tv_add_address));

		// A region the picker gave only in part (a lookup failed after the province) is sent for the
		// server to judge.
		add.findViewById(R.id.tv_pleaseSelect).performClick();
		// The picker is not opened here: the result is delivered directly, with only the province
		// extras, as if the later lookups had failed.
		Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(request, 22222,
				new Intent().putExtra("province_id", "440000").putExtra("province_name", "广东省"));
		type(add, R.id.edt_add_name, "张三");
		type(add, R.id.edt_add_no, "13800138000");
		type(add, R.id.edt_add_detailsAddress, "天河路100号");
		// Reset so that awaitToast waits for a toast from this save and not from an earlier one.
		ShadowToast.reset();
		add.findViewById(R.id.tv_add_save).performClick();
		assertEquals("请选择省市", awaitToast());
		// The server keeps nothing, so the partial region is refused before any address is stored.
		assertTrue(user.addresses.isEmpty());
	}

	@Test
	public void settingAnotherDefaultMovesTheMark() {
		User user = signedIn();
		User.Address first = address(user, "赵一", true);
		User.Address second = address(user, "钱二", false);
		GetShopManageAddressActivity manage = Robolectric.buildActivity(GetShopManageAddressActivity.class).setup().get();
		ListView list = (ListView) manage.findViewById(R.id.lv_spad);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("ok no", mark(list, 0) + " " + mark(list, 1));

		// Tapping the check area of the second row asks the server to make it the default; the
		// wait below ends when the list shows the change.
		row(list, 1).findViewById(R.id.ll_gsp_check).performClick();
		waitFor(() -> "ok".equals(mark(list, 1)));
		assertEquals("no", mark(list, 0));
		assertTrue(second.isdefault);
		assertFalse(first.isdefault);
		// The stored default moves with the mark.
		assertEquals("钱二 钱二路8号", prefs().getString("addr_name", null) + " " + prefs().getString("address", null));
	}

	@Test
	public void choosingAnAddressForAnOrderReturnsItToTheOrder() {
		User user = signedIn();
		// The default is seeded in the middle, so the select screen has to lift it out of its
		// place to show it on top.
		address(user, "甲", false);
		User.Address home = address(user, "乙", true);
		User.Address other = address(user, "丙", false);
		// A one-line cart, parsed with Gson into the model the order screen expects; the extra key
		// "goosList" is used as the screen reads it.
		ShopCartModel cart = new Gson().fromJson("{\"result\":[{\"shoppingid\":\"1\",\"partname\":\"刹车片\","
				+ "\"number\":\"1\",\"price\":\"80.00\"}]}", ShopCartModel.class);
		ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class,
				new Intent().putExtra("goosList", cart.getResult()).putExtra("goodsCount", "共1件")).setup().get();

		// No address stored yet: adding one opens the choice, whose default is on top and the others below.
		order.findViewById(R.id.tv_cfd_not_find_address).performClick();
		Intent request = shadowOf(order).getNextStartedActivityForResult().intent;
		GetShopSelectActivity select = Robolectric.buildActivity(GetShopSelectActivity.class, request).setup().get();
		ListView list = (ListView) select.findViewById(R.id.lv_address_details);
		waitFor(() -> "乙".equals(text(select, R.id.tv_sgsp_first_name)));
		assertEquals(home.addr_phone + " 乙路8号", text(select, R.id.tv_sgsp_first_phone) + " "
				+ text(select, R.id.tv_sgsp_first_address));
		// The list holds only the non-default addresses, in server order.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("甲 丙", text(row(list, 0), R.id.tv_sgsp_name) + " " + text(row(list, 1), R.id.tv_sgsp_name));
		// Position 1 is the third seeded address, since the default is shown above the list.
		list.performItemClick(row(list, 1), 1, 1);
		assertTrue(select.isFinishing());
		assertEquals(10001, shadowOf(select).getResultCode());
		// The result goes back to the order screen, which fills its address block from the chosen
		// address.
		shadowOf(order).receiveResult(request, 10001, shadowOf(select).getResultIntent());
		assertEquals("丙 " + other.addr_phone + " 丙路8号", text(order, R.id.tv_cfmo_userName) + " "
				+ text(order, R.id.tv_cfmo_userPhone) + " " + text(order, R.id.tv_cfmo_userAddress));
		assertEquals(View.VISIBLE, order.findViewById(R.id.re_cfom_address).getVisibility());

		// Changing it: the default on top is chosen by tapping it.
		order.findViewById(R.id.img_uodataAddress).performClick();
		request = shadowOf(order).getNextStartedActivityForResult().intent;
		GetShopSelectActivity again = Robolectric.buildActivity(GetShopSelectActivity.class, request).setup().get();
		waitFor(() -> "乙".equals(text(again, R.id.tv_sgsp_first_name)));
		// Tapping the top area returns the default with the same result code as a list row.
		again.findViewById(R.id.ll_sgsp_topView).performClick();
		assertEquals(10001, shadowOf(again).getResultCode());
		shadowOf(order).receiveResult(request, 10001, shadowOf(again).getResultIntent());
		assertEquals("乙 " + home.addr_phone + " 乙路8号", text(order, R.id.tv_cfmo_userName) + " "
				+ text(order, R.id.tv_cfmo_userPhone) + " " + text(order, R.id.tv_cfmo_userAddress));
	}

	@Test
	public void withoutAddressesTheSelectScreenShowsNoneAndReturnsNothing() {
		signedIn();
		// Built without extras, as a plain launch.
		GetShopSelectActivity select = Robolectric.buildActivity(GetShopSelectActivity.class).setup().get();
		View top = select.findViewById(R.id.ll_sgsp_topView);
		// The top area's background turning to this colour is the sign that loading finished with
		// no addresses.
		waitFor(() -> ((ColorDrawable) top.getBackground()).getColor() == 0xFFEEEEEE);
		top.performClick();
		// With nothing to return, tapping the top area leaves the screen open.
		assertFalse(select.isFinishing());
		assertEquals(0, ((ListView) select.findViewById(R.id.lv_address_details)).getAdapter().getCount());
	}
}
