/*
 * Checks how Youkai and NoahManager work together. Banners are added to and removed from the
 * overlay layout in Youkai's content view. Banner and offer requests made before the connection
 * arrives are held until idling delivers it. A user id reaches the Noah log. Failed connect and
 * commit calls draw on one shared retry count. Results are read from the "Noah" and "NoahManager"
 * log tags.
 */
package jp.co.dalravo.youkai_hyakkitan;

import static jp.co.dalravo.youkai_hyakkitan.StartTest.idle;
import static jp.co.dalravo.youkai_hyakkitan.StartTest.launchYoukai;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Noah in Youkai: banner in the overlay, user id, offer wall, connect and commit retries.
 */
@RunWith(RobolectricTestRunner.class)
public class NoahTest {

	private static ViewGroup overlay(Youkai y) {
		// Index 1 of the content view is the RelativeLayout overlay that StartTest checks for.
		return (ViewGroup) ((ViewGroup) y.findViewById(android.R.id.content)).getChildAt(1);
	}

	@Test
	public void bannerGoesIntoTheOverlayAndOut() {
		Youkai y = launchYoukai();
		NoahManager.banner();
		assertEquals(1, overlay(y).getChildCount());
		NoahManager.closeBanner();
		assertEquals(0, overlay(y).getChildCount());
	}

	@Test
	public void bannerAndOfferWaitForTheConnection() {
		ActivityController<Youkai> c = Robolectric.buildActivity(Youkai.class).setup();
		idle();
		// Pause and resume before asking, so the banner must not appear until the idle below
		// delivers the connection.
		c.pause().resume();
		NoahManager.banner();
		NoahManager.offer();
		assertEquals(0, overlay(c.get()).getChildCount());
		idle();
		assertEquals(1, overlay(c.get()).getChildCount());
		// A later pause and resume keeps the banner that is already shown.
		c.pause().resume();
		idle();
		assertEquals(1, overlay(c.get()).getChildCount());
		NoahManager.offer();
		// Exactly one offer start is logged across both offer calls.
		assertEquals(1, count(StartTest.logged("Noah"), "startOfferActivity null 0 offer"));
		NoahManager.closeBanner();

		c.pause().resume();
		NoahManager.banner();
		// After onBanner(903), the banner requested here never reaches the overlay, even after
		// idling.
		c.get().onBanner(903);
		idle();
		assertEquals(0, overlay(c.get()).getChildCount());
	}

	@Test
	public void userIdReachesNoahAndOnGUIDArrives() {
		launchYoukai();
		// Both DEBUG and the user id are statics shared with other tests, so they are reset right
		// after the call.
		NoahManager.DEBUG = true;
		NoahManager.setUserId("u1");
		idle();
		NoahManager.DEBUG = false;
		NoahManager.setUserId(null);
		assertTrue(StartTest.logged("Noah").contains("setGUID u1\n"));
		assertTrue(StartTest.logged("NoahManager").contains("Noah onGUID: 900"));
	}

	@Test
	public void failedConnectAndCommitShareThreeRetries() {
		Youkai y = launchYoukai();
		ShadowLog.clear();
		// Connect and commit each fail twice, four failures in all, yet only three retry lines may
		// be logged because they share one count.
		for (int i = 0; i < 2; i++) {
			y.onConnect(901);
			y.onCommit(901, "");
		}
		idle();
		String log = StartTest.logged("Noah");
		assertEquals(3, count(log, "connect ") + count(log, "commit "));
	}

	private static int count(String log, String start) {
		int n = 0;
		for (String line : log.split("\n")) {
			if (line.startsWith(start)) {
				n++;
			}
		}
		return n;
	}
}
