/*
 * Drives the two ask-price tab fragments, each hosted on a bare activity. On the service grid,
 * tapping a brand cell must start the chat screen with that brand's service id. The normal enquiry
 * form must refuse to send until both a car and a part are given. It then sends one enquiry,
 * clears the part and, once a second has passed, opens the enquiry list on its underway tab.
 * Requests are counted through the loading dialogs shown, and the fake server's user record is
 * read back to check what the form posted.
 */
package com.valrivik.auto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.valrivik.fragment.MainAskPriceNormFragment;
import com.valrivik.fragment.MainAskPriceServiceFragment;
import com.valrivik.server.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EnquiryAskPriceTest extends EnquiryScreens {

	/** Taps the grid's cell showing brand; gives the chat id the chat screen was opened with. */
	private static String chatOf(MainAskPriceServiceFragment service, int gridId, String brand) {
		GridView grid = (GridView) service.getView().findViewById(gridId);
		// Cells are only read after a layout pass, so the grid is laid out before its children are
		// scanned. A brand that no cell shows ends in an AssertionError rather than a null id.
		layout(grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (brand.equals(text(grid.getChildAt(i), R.id.tv_catName))) {
				// The chat intent is read right after the click, so it must be the next activity
				// started.
				grid.performItemClick(grid.getChildAt(i), i, i);
				Intent chat = shadowOf(service.getActivity()).getNextStartedActivity();
				assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
				return chat.getStringExtra("userId");
			}
		}
		throw new AssertionError("no cell shows " + brand);
	}

	/** How many loading dialogs have shown: the screens put one up for each request they send. */
	private static int requests() {
		int shown = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only dialogs holding the loading-message view are counted, so other dialogs, such as
			// the picker's car confirmation, leave the count alone.
			shown += dialog.findViewById(R.id.tv_loadingmsg) != null ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void aBrandOfTheGridOpensTheChatWithItsService() {
		MainAskPriceServiceFragment service = host(new MainAskPriceServiceFragment());
		assertEquals("kf_audi", chatOf(service, R.id.gv_one, "奥迪"));
		assertEquals("kf_saic_vw", chatOf(service, R.id.gv_two, "上汽大众"));
		assertEquals("kf_hyundai", chatOf(service, R.id.gv_shree, "现代"));
	}

	@Test
	public void anEnquiryNeedsCarAndPartThenOpensTheUnderwayList() {
		User user = signedIn();
		MainAskPriceNormFragment form = host(new MainAskPriceNormFragment());
		EditText part = (EditText) form.getView().findViewById(R.id.edt_aps_name_txt);
		part.setText("前刹车片");
		form.getView().findViewById(R.id.tv_aps_enquiry).performClick();
		assertEquals("请选择车型", toast());
		// No loading dialog has shown yet, so the missing car is caught before any request goes
		// out.
		assertEquals(0, requests());

		String car = pickCar("本田", "雅阁", "2016款", "2.0L 舒适版");
		assertEquals(car, text(form.getView(), R.id.tv_aps_car_type_name));
		part.setText("");
		// The baseline is taken after picking rather than assumed to be zero, so dialogs shown
		// while picking don't affect the comparison.
		int before = requests();
		form.getView().findViewById(R.id.tv_aps_enquiry).performClick();
		assertEquals("请添加配件", toast());
		assertEquals(before, requests());

		part.setText("前刹车片");
		((EditText) form.getView().findViewById(R.id.edt_aps_vin_txt)).setText("LFV2A21K0G3000001");
		form.getView().findViewById(R.id.tv_aps_enquiry).performClick();
		waitFor(() -> "询价成功".equals(toast()));
		// The user has no other enquiries, so the first entry is the one the form sent.
		User.Enquiry sent = user.enquiries.get(0);
		assertEquals("前刹车片", sent.pname);
		// The stored model string holds more than the picker summary: a maker segment sits between
		// the brand and the series.
		assertEquals("本田 广汽本田 雅阁 2016款 2.0L 舒适版", sent.modelstr);
		assertEquals("LFV2A21K0G3000001", sent.vin_code);
		assertEquals("1", sent.piflg);
		assertEquals("kf_honda", sent.hxname);

		// The list screen only starts after the delay, so the started intent is read once a full
		// second has passed.
		pass(1000);
		Intent next = shadowOf(form.getActivity()).getNextStartedActivity();
		assertEquals(EnquiryListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", part.getText().toString());
		EnquiryListActivity list = Robolectric.buildActivity(EnquiryListActivity.class, next).setup().get();
		// The underway tab is marked as selected by the CEEEEEE background.
		assertEquals(list.getResources().getColor(R.color.CEEEEEE),
				((ColorDrawable) list.findViewById(R.id.re_ery_underway).getBackground()).getColor());
		ListView underway = loaded(shownList(list));
		// Row 1 is used because position 0 holds the list's header row.
		assertEquals(sent.icode, text(row(underway, 1), R.id.tv_ery_numberText));
		assertEquals("前刹车片", text(row(underway, 1), R.id.tv_ery_partsName));
		assertEquals("报价中", text(row(underway, 1), R.id.tv_enquiryStatus));

		// Leaving within the second after a sent enquiry opens nothing later.
		FragmentActivity screen = form.getActivity();
		part.setText("机油");
		ShadowToast.reset();
		form.getView().findViewById(R.id.tv_aps_enquiry).performClick();
		waitFor(() -> "询价成功".equals(toast()));
		// Removing the fragment before the second is up must drop the pending start; the later
		// pass proves nothing fires.
		screen.getSupportFragmentManager().beginTransaction().remove(form).commit();
		screen.getSupportFragmentManager().executePendingTransactions();
		pass(1000);
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}
}
