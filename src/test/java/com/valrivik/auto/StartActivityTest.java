/*
 * Follows the app's opening screens: the splash activity's timed choice of welcome, login or main
 * screen, what back during the splash leaves undone, and the welcome pager handing over to login.
 * launch builds the splash, advances the main looper one second so the timed start fires, and
 * returns the intent that was started. The first test calls launch three times, and each call sees
 * the preferences left by the call before it.
 */
package com.valrivik.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.valrivik.app.ThisApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private Intent launch() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Idling the main looper for 1000 ms runs tasks posted with up to that delay, so the
		// splash's timed start has happened before the started intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsWelcomeThenLoginOrMainByToken() {
		assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());
		// Read with a default of true, a false here can only come from a stored false, which the
		// first launch wrote.
		assertFalse(ThisApplication.getInstance().getSp().getBoolean("FIRST", true));
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
		// A stored token_id is what turns the third launch toward the main screen instead of
		// login.
		ThisApplication.getInstance().getUserSp().edit().putString("token_id", "t1").commit();
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void backDuringTheSplashOpensNothingLater() {
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		start.get().onBackPressed();
		start.pause().stop().destroy();
		// 1500 ms is longer than launch waits, so any timer the splash left behind would have
		// fired by now.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(null, shadowOf(start.get()).getNextStartedActivity());
		assertTrue(ThisApplication.getInstance().getSp().getBoolean("FIRST", true));
	}

	@Test
	public void leavingTheLastWelcomePageOpensLogin() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		pager.setCurrentItem(3);
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
		// Reaching index 4 is what opens login; index 3 started nothing.
		pager.setCurrentItem(4);
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
