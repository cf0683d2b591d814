/*
 * Holds the helpers the other test classes share, plus a walk through a full start. The walk goes
 * from YoukaiApplication's Repro setup to OpMovie, opened by the launcher intent, then through a
 * stop and resume that keeps the video position, then the skip button, and finally the Youkai
 * screen with its GL focus, saved opening flag, Noah connect, overlay layout and push registration
 * id. The second test reruns the application's onCreate without manifest metadata.
 */
package jp.co.dalravo.youkai_hyakkitan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Starts the app as Android does and prints what it shows at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Joins the messages logged under one tag, each followed by a newline, or returns "" if there
	 * are none. Tests compare substrings or suffixes of this text.
	 */
	static String logged(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Runs everything due on the main looper. Tests call it after each step that posts work there.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches Youkai as Android does and lets its first callbacks arrive. */
	static Youkai launchYoukai() {
		// setup drives the activity through create, start, post-create, resume and visible before
		// the looper is idled.
		Youkai youkai = Robolectric.buildActivity(Youkai.class).setup().get();
		idle();
		return youkai;
	}

	@Test
	public void launcherPlaysTheMovieAndSkipOpensTheGame() {
		YoukaiApplication app = (YoukaiApplication) RuntimeEnvironment.getApplication();
		System.out.println("1. YoukaiApplication started Repro:\n" + logged("Repro"));
		// Checks the Repro startup order as a single substring: setup with the token, then
		// startRecording, then enablePushNotification.
		assertTrue(logged("Repro").contains("setup YOUR_REPRO_SDK_TOKEN\nstartRecording\nenablePushNotification YOUR_REPRO_PUSH_SENDER_ID"));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<OpMovie> controller = Robolectric.buildActivity(OpMovie.class, launch).setup();
		OpMovie movie = controller.get();
		VideoView video = (VideoView) movie.findViewById(R.id.videoView);
		ShadowVideoView shadowVideo = shadowOf(video);
		System.out.println("2. OpMovie plays " + shadowVideo.getVideoPath());
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.opening, shadowVideo.getVideoPath());

		// Seeks to 1500 ms and then runs a full stop and restart cycle. The position must survive
		// it and the state must end as RESUME.
		video.seekTo(1500);
		controller.pause().stop().restart().start().resume();
		System.out.println("   stopped and resumed at " + video.getCurrentPosition() + " ms");
		assertEquals(ShadowVideoView.RESUME, shadowVideo.getCurrentVideoState());
		assertEquals(1500, video.getCurrentPosition());

		movie.findViewById(R.id.skip_button).performClick();
		Intent next = shadowOf(movie).getNextStartedActivity();
		System.out.println("   Skip starts " + next.getComponent().getShortClassName() + ", movie finishing: " + movie.isFinishing());
		assertEquals(Youkai.class.getName(), next.getComponent().getClassName());
		// Skip must start Youkai with the fadein enter animation and finish the movie.
		assertEquals(R.anim.fadein, shadowOf(movie).getPendingTransitionEnterAnimationResourceId());
		assertTrue(movie.isFinishing());

		Youkai youkai = Robolectric.buildActivity(Youkai.class, next).setup().get();
		idle();
		System.out.println("3. Youkai on screen; GL view focused: " + (youkai.getWindow().getDecorView().findFocus() instanceof Cocos2dxGLSurfaceView)
				+ ", registration id: " + Youkai.getRegistrationId());
		assertTrue((youkai.getWindow().getDecorView().findFocus() instanceof Cocos2dxGLSurfaceView));
		// Once the game is up, the opening_save_key flag in the default preferences is true.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(youkai).getBoolean(youkai.getString(R.string.opening_save_key), false));
		assertTrue(logged("Noah").contains("connect YOUR_NOAH_APP_ID"));
		ViewGroup content = (ViewGroup) youkai.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(1) instanceof RelativeLayout);
		assertTrue(Youkai.hasRegistrationId());
	}

	@Test
	public void startsWithoutMetaData() {
		YoukaiApplication app = (YoukaiApplication) RuntimeEnvironment.getApplication();
		// Clears metaData and runs onCreate again. Without manifest entries, Repro must log
		// nothing.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		// Drops the logs from the first onCreate so that only the second run is checked.
		ShadowLog.clear();
		app.onCreate();
		assertEquals("", logged("Repro"));
	}
}
