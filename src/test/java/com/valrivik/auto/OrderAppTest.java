package com.valrivik.auto;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrivik.app.ThisApplication;
import com.valrivik.server.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Helpers for the cart, payment and order tests: cart lines, orders made through the server's own paths, screens. */
public abstract class OrderAppTest extends AppTest {

	/**
	 * Shared by every test in the run and never reset, so each cart line gets its own shopping id.
	 */
	private static int lines;

	/** A quoted part put in the user's cart, as addShopCart leaves it. */
	protected static User.CartLine line(User user, String car, String part, String price, int number, String hxname) {
		User.CartLine line = new User.CartLine();
		// Ids run "s1", "s2", ... across all users and tests, so no two lines ever share an id.
		line.shoppingid = "s" + (++lines);
		line.modelstr = car;
		line.partname = part;
		line.price = price;
		line.number = number;
		// Every line has the same quality, which the goods lists then show as "原厂".
		line.quality = "原厂";
		line.hxname = hxname;
		// The line goes straight into the user's server-side cart without the app's add path.
		user.cart.add(line);
		return line;
	}

	/** Posts to one of the app's server paths with the user's token; the reply as JSON. */
	protected static JsonObject call(User user, int path, String... params) {
		try {
			// The token always comes first. Params are name/value pairs and only the values are
			// URL-encoded. An odd count overruns the array and ends as an AssertionError.
			StringBuilder body = new StringBuilder("token_id=" + user.token);
			for (int i = 0; i < params.length; i += 2) {
				body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection http = (HttpURLConnection) new URL(ThisApplication.getInstance().getUrl()
					+ ThisApplication.getInstance().getString(path)).openConnection();
			// Writing a body makes this a POST.
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			// An HTTP error status throws here, so it fails the test like any other error.
			try (InputStream in = http.getInputStream()) {
				in.transferTo(reply);
			}
			// The reply must be a JSON object; anything else fails the test.
			return JsonParser.parseString(reply.toString("UTF-8")).getAsJsonObject();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** An order awaiting payment made of the given cart lines, settled and confirmed as the app does. */
	protected static String order(User user, String remark, User.CartLine... parts) {
		StringBuilder ids = new StringBuilder(), numbers = new StringBuilder();
		double total = 0;
		for (User.CartLine line : parts) {
			ids.append(ids.length() == 0 ? "" : ",").append(line.shoppingid);
			numbers.append(numbers.length() == 0 ? "" : ",").append(line.number);
			// For 2 × "12.50" and 1 × "30.00" the total is 55.00, sent as "55.00".
			total += line.number * Double.parseDouble(line.price);
		}
		// The lines are settled first, as the app does. Confirming unsettled lines, or with a
		// total that does not match, is refused.
		assertEquals("0", call(user, R.string.shopCartConfirm, "shopping_ids", ids.toString(), "shopping_numbers",
				numbers.toString()).get("flag").getAsString());
		// The fixed address is the one the details screens are expected to show.
		JsonObject reply = call(user, R.string.orderConfirm, "good_ids", ids.toString(), "content", remark, "total",
				String.format("%.2f", total), "addr_name", "王师傅", "addr_phone", "13900001111", "address",
				"杭州市西湖区文三路1号");
		assertEquals(reply.toString(), "0", reply.get("flag").getAsString());
		return reply.getAsJsonObject("result").get("order_code").getAsString();
	}

	/** The receiving address a login leaves in the preferences. */
	protected static void savedAddress(String name, String phone, String address) {
		// commit() writes synchronously, so a screen opened next reads these values.
		ThisApplication.getInstance().getUserSp().edit().putString("addr_name", name).putString("addr_phone", phone)
				.putString("address", address).commit();
	}

	/**
	 * Returns null when the user has no order with that code.
	 */
	protected static User.Order find(User user, String orderCode) {
		for (User.Order order : user.orders) {
			if (order.order_code.equals(orderCode)) {
				return order;
			}
		}
		return null;
	}

	/** Opens the screen the way it was started (the intent the app sent). */
	protected static <T extends Activity> T open(Class<T> screen, Intent started) {
		// Fails here if the intent targets a different screen from the one being built.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Waits until the latest toast reads text. */
	protected static void awaitToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** The texts of the shown TextViews under root, in layout order (lists show their laid-out rows). */
	protected static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		// GONE and INVISIBLE views add nothing, and neither do their children.
		if (root.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// This check comes first because EditTexts and Buttons are TextViews, so their texts are
		// counted too.
		if (root instanceof TextView) {
			texts.add(((TextView) root).getText().toString());
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The order row at position of an order list (the list's first row is its pull-down header). */
	protected static View row(android.widget.ListView list, int position) {
		// getChildAt counts only laid-out children, and the +1 skips the header. For example,
		// position 0 with nothing scrolled is child 1. Returns null for a row that is not laid
		// out.
		return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
	}

	/** Lets the screens lay out what changed. */
	protected static void layout() {
		pass(100);
	}
}
