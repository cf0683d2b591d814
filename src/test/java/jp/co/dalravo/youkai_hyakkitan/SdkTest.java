/*
 * Calls Youkai's and YoukaiApplication's statics the way the game does, then checks what the SDK
 * classes logged under their tags or returned. AsyncTasks started in onCreate are held in a paused
 * executor. This lets a test check a value both before and after the background work, as with the
 * ad-tracking limit and the push registration id.
 */
package jp.co.dalravo.youkai_hyakkitan;

import static jp.co.dalravo.youkai_hyakkitan.StartTest.idle;
import static jp.co.dalravo.youkai_hyakkitan.StartTest.launchYoukai;
import static jp.co.dalravo.youkai_hyakkitan.StartTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Youkai's statics reach the SDKs' stand-ins as the game calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	/**
	 * Holds every AsyncTask until runAll, so each test decides whether background results have
	 * arrived.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private Youkai youkai;

	@Before
	public void launch() {
		// onCreate's AsyncTasks wait here until a test runs them.
		ShadowPausedAsyncTask.overrideExecutor(background);
		youkai = launchYoukai();
	}

	@Test
	public void pushRegistrationIdIsMadeForTheAppsSender() {
		// The expected id is the package name, a colon, then SENDER_ID.
		String id = youkai.getPackageName() + ":" + Youkai.SENDER_ID;
		background.runAll();
		assertTrue(Youkai.hasRegistrationId());
		assertEquals(id, Youkai.getRegistrationId());
		// Registration must log the sender and the id it produced, then close.
		assertTrue(logged("GCM").contains("register " + Youkai.SENDER_ID + " -> " + id + "\nclose\n"));
	}

	@Test
	public void partyTrackGetsPaymentEventAndClientId() {
		Youkai.partytrack_payment("sku", "120", "7");
		Youkai.partytrack_event(3);
		Youkai.partytrack_clientId("user1");
		// The price string "120" is logged as 120.0 with JPY. endsWith ignores any earlier log
		// lines.
		assertTrue(logged("PartyTrack").endsWith("payment sku 120.0 JPY 7\nevent 3\nsetOptionalParam client_id=user1\n"));
	}

	@Test
	public void croProGetsConfigPurchaseAndSharesWithTheResultHandedToTheGame() {
		Youkai.cropro_sendConfig("v1");
		Youkai.cropro_sendPurchase(120.0, "JPY");
		Youkai.cropro_sendShares("p1", "s1", true, false);
		idle();
		assertTrue(logged("CroPro").endsWith("sendConfig v1\nsendPurchase 120.0 JPY\nsendShares p1 s1 reward true callback false\n"));

		Youkai.cropro_sendShares("p2", "s2", false, true);
		idle(); // the result goes to the native croproSendSharesCallBack
		assertTrue(logged("CroPro").endsWith("sendShares p2 s2 reward false callback true\nsendShares result handed back\n"));
	}

	@Test
	public void musicChannelsKeepTheirOwnState() {
		// The channel index is the last argument. Each channel keeps its own playing state and
		// volume, so channel 1 never plays and channel 2 keeps the default of 0.5.
		Youkai.preloadBackgroundMusic("bgm/a.mp3", 0);
		Youkai.playBackgroundMusic("bgm/a.mp3", true, 0);
		assertTrue(Youkai.isBackgroundMusicPlaying(0));
		assertFalse(Youkai.isBackgroundMusicPlaying(1));
		Youkai.pauseBackgroundMusic(0);
		assertFalse(Youkai.isBackgroundMusicPlaying(0));
		Youkai.resumeBackgroundMusic(0);
		assertTrue(Youkai.isBackgroundMusicPlaying(0));
		Youkai.stopBackgroundMusic(0);
		assertFalse(Youkai.isBackgroundMusicPlaying(0));

		Youkai.setBackgroundMusicVolume(0.2f, 1);
		assertEquals(0.2f, Youkai.getBackgroundMusicVolume(1), 0f);
		assertEquals(0.5f, Youkai.getBackgroundMusicVolume(2), 0f);
	}

	@Test
	public void storageSizesAreTheFoldersFreeSpaceAndExternalStorageMustBeMounted() {
		// blocks of 4096 bytes: 512 are 2 MB, 768 are 3 MB
		ShadowStatFs.registerStats(youkai.getFilesDir(), 1000, 600, 512);
		ShadowStatFs.registerStats(youkai.getExternalFilesDir(null), 1000, 800, 768);
		// registerStats takes total, free and available blocks, and the size comes from the
		// available count, not from the free counts of 600 and 800.
		assertEquals(2, Youkai.getFilesDirAvailableSize());
		assertEquals(3, Youkai.getExternalFilesDirAvailableSize());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(Youkai.isExternalStorageAvailable());
		// Only MEDIA_MOUNTED counts as available; a read-only mount gives false.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(Youkai.isExternalStorageAvailable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(Youkai.isExternalStorageAvailable());
	}

	@Test
	public void adTrackingLimitIsTheInfosAnswerOnceItHasArrived() {
		// Until the background task has delivered the advertising info, the limit is reported as
		// true.
		assertTrue(Youkai.isLimitAdTrackingEnabled());
		background.runAll();
		assertFalse(Youkai.isLimitAdTrackingEnabled());
	}

	@Test
	public void reproGetsUserProfileTrackAndPush() {
		// These are YoukaiApplication statics that log under the Repro tag in call order. The int,
		// double and String overloads log different method names.
		YoukaiApplication.setUserID("u1");
		YoukaiApplication.setUserProfile("level", 3);
		YoukaiApplication.setUserProfile("rate", 0.5);
		YoukaiApplication.setUserProfile("name", "taro");
		YoukaiApplication.setTrack("clear");
		// A RECEIVE broadcast with the package as its category must reach Repro as a push carrying
		// its extras.
		youkai.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(youkai.getPackageName()).putExtra("message", "hello"));
		idle();
		assertTrue(logged("Repro").endsWith("setUserID u1\nsetIntUserProfile level=3\nsetDoubleUserProfile rate=0.5\n"
				+ "setStringUserProfile name=taro\ntrack clear\npush com.google.android.c2dm.intent.RECEIVE Bundle[{message=hello}]\n"));
	}
}
