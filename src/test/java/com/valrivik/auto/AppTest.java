package com.valrivik.auto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrivik.app.ThisApplication;
import com.valrivik.server.AutoPartsServer;
import com.valrivik.server.User;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Runs the app on Robolectric against the server replacement in the same JVM (AppTestRunner). */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	/**
	 * Seeded from the clock so that separate runs against the same server are unlikely to start on
	 * the same numbers.
	 */
	private static int phones = (int) (System.nanoTime() % 10000000);

	protected final AutoPartsServer server = AutoPartsServer.get();

	/** A mobile number no other test has used. */
	protected static synchronized String newPhone() {
		// "138" plus eight digits makes eleven; the remainder keeps the count to eight digits. For
		// example, phones 41 gives "13800000042".
		return String.format("138%08d", ++phones % 100000000);
	}

	/** Runs the main looper until done holds (a reply has come), for up to ten seconds. */
	protected static void waitFor(BooleanSupplier done) {
		// 500 rounds of 20 ms sleep is about ten seconds. Each round idles first, so replies
		// posted to the main looper have run before the check.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting");
	}

	/** Idles a while so that a request, had one been sent, would have been answered. */
	protected static void settle() {
		// 20 rounds of 20 ms looper time and 15 ms real sleep, about 300 ms of real time.
		for (int i = 0; i < 20; i++) {
			pass(20);
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs a step while the server is down, until the app has shown its network error. */
	protected void offline(Runnable step) {
		// The finally block brings the server back even when the wait times out, so later tests
		// still reach it.
		server.down = true;
		try {
			// Cleared first, so an error toast from an earlier step cannot satisfy the wait.
			ShadowToast.reset();
			step.run();
			String error = ThisApplication.getInstance().getString(R.string.netWorkErrors);
			waitFor(() -> error.equals(toast()));
		} finally {
			server.down = false;
		}
	}

	/** Lets time pass on the main looper, running what was posted for it. */
	protected static void pass(long millis) {
		// Moves the looper clock forward, so posts delayed by up to millis run too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The text of the latest toast, custom (R.layout.toast) or plain; null when none showed. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// A toast built from a layout has a view and keeps its text in R.id.text; a plain toast
		// has no view.
		return toast.getView() != null ? ((TextView) toast.getView().findViewById(R.id.text)).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast and gives its text. */
	protected static String awaitToast() {
		// Any toast counts, including one shown before this call; reset first when an earlier one
		// could match.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return toast();
	}

	/** The class name of the next activity the screen started, waiting for it. */
	protected static String awaitStarted(Activity activity) {
		return next(activity).getComponent().getClassName();
	}

	/** The next activity the screen started, waiting for it. */
	protected static Intent next(Activity activity) {
		// A lambda cannot assign a local, so the array holds the result.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts a screen with String extras given as name, value pairs. */
	protected static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(ThisApplication.getInstance(), screen);
		// Pairs of name and value; an odd count throws on the last name.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	protected static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** A shop account, signed in on this device as a login leaves it. */
	protected User signedIn() {
		// Made on the server directly, with a token of its own, instead of going through the login
		// screen.
		User user = server.accounts.addAccount(newPhone(), "secret1");
		user.token = UUID.randomUUID().toString();
		// commit() writes before returning, so a screen built next reads the sign-in.
		ThisApplication.getInstance().getUserSp().edit().putString("token_id", user.token)
				.putString("phone_num", user.phone).putString("userName", user.username).commit();
		return user;
	}
}
