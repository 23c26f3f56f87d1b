package com.valrivik.auto;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.server.User;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the enquiry tests: hosting a tab fragment, finding list rows, walking the car picker. */
public abstract class EnquiryScreens extends AppTest {

	/** The fragment on a plain FragmentActivity, as MainActivity hosts its tabs. */
	protected static <F extends Fragment> F host(F fragment) {
		// A plain host, so the test needs no MainActivity and its tabs.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the add now, so getView() is not null when this returns.
		activity.getSupportFragmentManager().executePendingTransactions();
		// Lets the work the fragment posted on creation run.
		pass(20);
		return fragment;
	}

	/** Lays the screen out again, as a frame would after the list changed. */
	protected static void layout(View view) {
		pass(20);
		View root = view.getRootView();
		// Measures at the current size, exactly, so only the contents are placed again.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
	}

	/** The row the list's adapter makes for position (headers counted), as the list shows it. */
	protected static View row(ListView list, int position) {
		// A null convertView gives a fresh row each time; headers and footers count as positions.
		return list.getAdapter().getView(position, null, list);
	}

	/** The position of the row whose text view id shows text, or -1. */
	protected static int find(ListView list, int id, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			// Header and footer rows lack the id, so they are skipped rather than read.
			if (row.findViewById(id) instanceof TextView && text.equals(text(row, id))) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row showing text; fails when no row shows it. */
	protected static void tap(ListView list, int id, String text) {
		int position = find(list, id, text);
		if (position < 0) {
			throw new AssertionError("no row shows " + text);
		}
		// Lets what the click posted run before the next step.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		pass(20);
	}

	/** Waits until the list has rows (past its headers and footers). */
	protected static ListView loaded(ListView list) {
		// The adapter is null until set; headers and footers alone do not count as loaded.
		waitFor(() -> list.getAdapter() != null
				&& list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		layout(list);
		return list;
	}

	/** Waits for the picker step's list to show text, and taps that row. */
	protected static ListView step(SelectCarAvtivity picker, int listId, int rowId, String text) {
		// Each step's list appears only after the previous tap's data has come in.
		waitFor(() -> picker.findViewById(listId) != null && find((ListView) picker.findViewById(listId), rowId, text) >= 0);
		ListView list = (ListView) picker.findViewById(listId);
		tap(list, rowId, text);
		return list;
	}

	/** Confirms the chosen car in the picker's dialog, giving the summary it showed. */
	protected static String confirmCar() {
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("已选车型", text(dialog, R.id.tv_logout_title));
		String summary = text(dialog, R.id.tv_logout_datails);
		dialog.findViewById(R.id.tv_logout_confirm).performClick();
		return summary;
	}

	/** Walks a new picker through a brand, a series, a year and a model as a user taps them. */
	protected static String pickCar(String brand, String series, String year, String model) {
		SelectCarAvtivity picker = Robolectric.buildActivity(SelectCarAvtivity.class).setup().get();
		step(picker, R.id.listView, R.id.title, brand);
		step(picker, R.id.lv_rover, R.id.tv_item_rover, series);
		step(picker, R.id.lv_series, R.id.tv_item_series, year);
		step(picker, R.id.lv_type, R.id.tv_item_type, model);
		return confirmCar();
	}

	/** An enquiry the server holds for the user, as a created one is (newest first). */
	protected static User.Enquiry enquiry(User user, String pid, String part) {
		User.Enquiry enquiry = new User.Enquiry();
		enquiry.pid = pid;
		enquiry.icode = "XJ" + pid;
		enquiry.addtime = "2016-05-01 10:20";
		enquiry.modelstr = "大众 一汽-大众 速腾 2016款 1.4T 自动舒适型";
		enquiry.pname = part;
		enquiry.hxname = "kf_faw_vw";
		enquiry.quality = "不限品质";
		// Inserted at the front, so the newest enquiry is first, as the server lists them.
		user.enquiries.add(0, enquiry);
		return enquiry;
	}

	protected static EnquiryListActivity enquiryList(String no) {
		return Robolectric.buildActivity(EnquiryListActivity.class,
				new Intent().putExtra("NO", no)).setup().get();
	}

	/** The list of the enquiry screen's shown tab (hidden tabs' views are gone), once it is there. */
	protected static ListView shownList(EnquiryListActivity screen) {
		ViewGroup frame = (ViewGroup) screen.findViewById(R.id.frame_enquiry);
		// An array so the lambda below can hand back the list it found.
		ListView[] shown = new ListView[1];
		waitFor(() -> {
			for (int i = 0; i < frame.getChildCount(); i++) {
				if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
					shown[0] = (ListView) frame.getChildAt(i).findViewById(R.id.lv_enquiry_fragment);
				}
			}
			return shown[0] != null;
		});
		return shown[0];
	}
}
