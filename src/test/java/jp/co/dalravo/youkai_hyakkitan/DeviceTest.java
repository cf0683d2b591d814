/*
 * Exercises Youkai's static device helpers against Robolectric's shadows. Each test starts from a
 * freshly launched activity. For the focus checks, a WebView is placed over the game and given
 * focus, and the tests assert that hiding the progress dialog or pressing Back moves focus back to
 * the cocos2d-x GL view.
 */
package jp.co.dalravo.youkai_hyakkitan;

import static jp.co.dalravo.youkai_hyakkitan.StartTest.idle;
import static jp.co.dalravo.youkai_hyakkitan.StartTest.launchYoukai;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What Youkai does on the device alone: mail, clipboard, review, model and version, screen sleep, local
 * notifications, the progress dialog, connectivity and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	private Youkai y;

	@Before
	public void launch() {
		y = launchYoukai();
	}

	/**
	 * True when the window's focused view is the GL view; the progress-dialog and Back tests
	 * expect focus to return there.
	 */
	private boolean glFocused() {
		return y.getWindow().getDecorView().findFocus() instanceof Cocos2dxGLSurfaceView;
	}

	/**
	 * Overlays a WebView on the game and makes it hold focus, so a test can check whether focus
	 * leaves it again.
	 */
	private WebView focusedWebView() {
		WebView web = new WebView(y);
		y.addContentView(web, new WindowManager.LayoutParams());
		web.setFocusableInTouchMode(true);
		// Robolectric's WebView has no provider to take focus, so take it as View does.
		ReflectionHelpers.callInstanceMethod(View.class, web, "handleFocusGainInternal",
				ClassParameter.from(int.class, View.FOCUS_DOWN), ClassParameter.from(Rect.class, null));
		// The shadow's current focus is set as well, so the activity's getCurrentFocus reports the
		// WebView too.
		shadowOf(y).setCurrentFocus(web);
		assertTrue(web.hasFocus());
		return web;
	}

	@Test
	public void mailPutsDeviceInfoForVersionAndStatusTurnsOneOnReturn() {
		ShadowBuild.setModel("SO-01");
		ShadowBuild.setVersionRelease("5.0");
		Youkai.sendMail("a@b.jp", "Subject", "Body%s", 0, "name", "uid1");
		// With app version 0 the body is sent exactly as given, and "%s" is left untouched. This
		// call also consumes the recorded intent.
		assertEquals("Body%s", shadowOf(y).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TEXT));

		Youkai.sendMail("a@b.jp", "Subject", "Body%s", 3, "name", "uid1");
		Intent mail = shadowOf(y).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:a@b.jp", mail.getDataString());
		assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// With version 3, "%s" becomes newline-led lines for the model, app version, OS release,
		// user name and user id.
		assertEquals("Body\nシステム情報:SO-01\nアプリバージョン:3\nOS情報:5.0\nユーザー名:name\nユーザーID:uid1",
				mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(0, Youkai.getMailStatus());
		// Any result coming back, even a canceled one, moves the mail status from 0 to 1.
		shadowOf(y).receiveResult(mail, Activity.RESULT_CANCELED, null);
		assertEquals(1, Youkai.getMailStatus());
	}

	@Test
	public void clipboardGetsTheText() {
		Youkai.copyClipboard("ABC123");
		ClipboardManager cm = y.getSystemService(ClipboardManager.class);
		assertEquals("ABC123", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void reviewOpensTheUrl() {
		Youkai.openReview("https://example.jp/review");
		Intent view = shadowOf(y).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.jp/review", view.getDataString());
	}

	@Test
	public void deviceModelVersionAndKeepScreenOn() {
		ShadowBuild.setModel("SO-01");
		ShadowBuild.setVersionRelease("5.0");
		assertEquals("SO-01 5.0", Youkai.getModelInfo());
		assertEquals("1.0.0", Youkai.getDisplayedVersion());
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		Youkai.setSleepEnabled(false);
		// Masking with the flag yields the flag when it is set and 0 when it is cleared, so only
		// that bit is compared.
		assertEquals(keepOn, y.getWindow().getAttributes().flags & keepOn);
		Youkai.setSleepEnabled(true);
		assertEquals(0, y.getWindow().getAttributes().flags & keepOn);
	}

	@Test
	public void localNotificationIsScheduledFiredAndCancelled() {
		ShadowAlarmManager alarms = shadowOf(y.getSystemService(AlarmManager.class));
		// The arguments are title, text, 3 (shown as info text), a delay of 60 s and notification
		// id 7. The alarm must fall at about now + 60 000 ms, within 1 s.
		Youkai.showMessage("Title", "Text", 3, 60, 7);
		idle();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(System.currentTimeMillis() + 60000, alarm.getTriggerAtMs(), 1000);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(LocalNotificationReceiver.class.getName(), fired.getComponent().getClassName());

		NotificationManager nm = y.getSystemService(NotificationManager.class);
		new LocalNotificationReceiver().onReceive(y, fired);
		Notification n = shadowOf(nm).getNotification(7);
		assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("3", n.extras.getString(Notification.EXTRA_INFO_TEXT));
		assertEquals(Youkai.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// An intent without extras still posts a notification, under id 0 with info text "0".
		new LocalNotificationReceiver().onReceive(y, new Intent());
		assertEquals("0", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_INFO_TEXT));

		Youkai.showMessage("Other", "Text", 1, 120, 8);
		idle();
		// cancelMessage is reached by reflection. Cancelling id 7 must leave only the alarm for id
		// 8.
		ReflectionHelpers.callStaticMethod(Youkai.class, "cancelMessage", ClassParameter.from(int.class, 7));
		idle();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(8, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("notification_id", -1));
	}

	@Test
	public void progressDialogIgnoresBackAndHideRefocusesGlView() {
		focusedWebView();
		Youkai.progressDialogShowMsg("Wait");
		idle();
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Wait", shadowOf(d).getMessage());
		// Both the down and up events of Back are sent, and the dialog must still be showing
		// afterwards.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(d.isShowing());
		Youkai.progressDialogHide();
		idle();
		assertFalse(d.isShowing());
		assertTrue(glFocused());
	}

	@Test
	public void connectivityIsOneOnlyWhenConnected() {
		ConnectivityManager cm = y.getSystemService(ConnectivityManager.class);
		// The arguments are the state, type 1, subtype 0, available, and the connected flag. Only
		// the CONNECTED case gives 1.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, 1, 0, true, true));
		assertEquals(1, Youkai.checkConnectivity());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, 1, 0, true, false));
		assertEquals(0, Youkai.checkConnectivity());
		// Having no active network at all also gives 0.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, Youkai.checkConnectivity());
	}

	@Test
	public void backLeavesAFocusedWebViewForTheGlViewElseFinishes() {
		WebView web = focusedWebView();
		y.onBackPressed();
		assertFalse(web.hasFocus());
		assertTrue(glFocused());
		assertFalse(y.isFinishing());
		// With nothing focused, Back falls through to the default behaviour and finishes the
		// activity.
		shadowOf(y).setCurrentFocus(null);
		y.onBackPressed();
		assertTrue(y.isFinishing());
	}
}
