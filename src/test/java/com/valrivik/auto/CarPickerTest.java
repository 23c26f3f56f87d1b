package com.valrivik.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.app.ThisApplication;
import com.valrivik.db.DBManger;
import com.valrivik.fragment.CarBrandFragment;
import com.valrivik.fragment.MainAskPriceNormFragment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CarPickerTest extends EnquiryScreens {

	/** The server sends the brands in its own order; the list shows them by letter. */
	private static final String SORTED = "[A:奥迪, B:本田, 宝马, 奔驰, 别克, 比亚迪, D:大众, F:丰田, 福特, J:吉利, M:马自达, "
			+ "Q:起亚, R:日产, S:斯柯达, X:现代, 雪佛兰]";

	/** The brand rows as shown, each letter header before the first brand under it. */
	private static String brands(SelectCarAvtivity picker) {
		ListView list = loaded((ListView) picker.findViewById(R.id.listView));
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			TextView letter = (TextView) row.findViewById(R.id.catalog);
			// Only the first brand of a letter shows the letter, so "B:本田" is followed by plain
			// "宝马".
			shown.add((letter.getVisibility() == View.VISIBLE ? letter.getText() + ":" : "") + text(row, R.id.title));
		}
		return shown.toString();
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	@Test
	public void pickedBrandSeriesYearAndModelComeBackToTheForm() {
		signedIn();
		MainAskPriceNormFragment form = host(new MainAskPriceNormFragment());
		form.getView().findViewById(R.id.tv_aps_check).performClick();
		// Robolectric does not launch started screens, so the picker is built below by the test.
		assertEquals(SelectCarAvtivity.class.getName(), awaitStarted(form.getActivity()));

		SelectCarAvtivity picker = Robolectric.buildActivity(SelectCarAvtivity.class).setup().get();
		assertEquals("选择品牌", text(picker, R.id.tv_app_title));
		assertEquals(SORTED, brands(picker));
		ListView brands = (ListView) picker.findViewById(R.id.listView);
		ImageView logo = (ImageView) brands.getChildAt(0).findViewById(R.id.img_brand);
		// Logos load after the list is shown.
		waitFor(() -> logo.getDrawable() != null);
		// A finger on "F" of the letter bar brings the F brands to the top and shows the letter.
		View bar = picker.findViewById(R.id.sidebar);
		// 5.5/27 of the height is the middle of the sixth of 27 equal slots. For example, with a
		// height of 540 that is y 110, inside slot 100 to 120.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() * 5.5f / 27);
		// Lays the list out again, so its first child is the row the jump brought to the top.
		layout(brands);
		assertEquals("丰田", text(brands.getChildAt(0), R.id.title));
		assertEquals("F", text(picker, R.id.txt_dialog));
		// Lifts the finger so the bar lets go.
		touch(bar, MotionEvent.ACTION_UP, 0);

		// The brand tapped is the brand shown.
		step(picker, R.id.listView, R.id.title, "大众");
		ListView series = step(picker, R.id.lv_rover, R.id.tv_item_rover, "一汽-大众");
		assertEquals("大众", text(picker, R.id.tv_rover));
		assertEquals("选择车系", text(picker, R.id.tv_app_title));
		step(picker, R.id.lv_rover, R.id.tv_item_rover, "速腾");
		// tv_series is found only once the year view has been added.
		waitFor(() -> picker.findViewById(R.id.tv_series) != null);
		assertEquals("一汽-大众 速腾", text(picker, R.id.tv_series));
		assertEquals("选择车款", text(picker, R.id.tv_app_title));
		// Back by the series tab, another series reloads the years under its own name.
		picker.findViewById(R.id.tv_scr_series).performClick();
		tap(series, R.id.tv_item_rover, "迈腾");
		waitFor(() -> ((ListView) picker.findViewById(R.id.lv_series)).getCount() == 1);
		assertEquals("一汽-大众 迈腾", text(picker, R.id.tv_series));
		step(picker, R.id.lv_series, R.id.tv_item_series, "2016款");
		waitFor(() -> find((ListView) picker.findViewById(R.id.lv_type), R.id.tv_item_type, "1.8T 自动领先型") >= 0);
		assertEquals("一汽-大众 迈腾 2016款", text(picker, R.id.tv_type));
		assertEquals("选择车型", text(picker, R.id.tv_app_title));
		step(picker, R.id.lv_type, R.id.tv_item_type, "1.8T 自动领先型");

		String summary = confirmCar();
		// The parts are joined with two spaces.
		assertEquals("大众  一汽-大众  迈腾  2016款  1.8T 自动领先型", summary);
		assertTrue(picker.isFinishing());
		TextView label = (TextView) form.getView().findViewById(R.id.tv_aps_car_type_name);
		assertEquals(summary, label.getText().toString());
		// Once a car is chosen, the label takes this colour.
		assertEquals(form.getResources().getColor(R.color.C838383), label.getCurrentTextColor());
	}

	@Test
	public void brandsShowFromTheirTableWhenTheServerCannotBeReached() throws Exception {
		signedIn();
		Context app = ThisApplication.getInstance();
		// This first load comes from the server and writes the table.
		brands(Robolectric.buildActivity(SelectCarAvtivity.class).setup().get());
		// The table is written on a thread of its own after the list shows.
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(CarBrandFragment.class.getName()))));
		// The 16 brands in SORTED.
		assertEquals(16, DBManger.getInstance(app).queryBrandData().size());

		// The request fails: the error shows, and the brands come from the table.
		String port = System.getProperty("http.proxyPort");
		// The port is bound and then closed, so nothing listens on it and every request through
		// the proxy fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			SelectCarAvtivity failed = Robolectric.buildActivity(SelectCarAvtivity.class).setup().get();
			assertEquals(app.getString(R.string.netWorkErrors), awaitToast());
			assertEquals(SORTED, brands(failed));
			// No network: the table is used without asking, so no error shows.
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			int toasts = ShadowToast.shownToastCount();
			assertEquals(SORTED, brands(Robolectric.buildActivity(SelectCarAvtivity.class).setup().get()));
			assertEquals(toasts, ShadowToast.shownToastCount());
		} finally {
			// Restored even when an assertion fails, so later tests reach the server.
			System.setProperty("http.proxyPort", port);
		}
	}
}
