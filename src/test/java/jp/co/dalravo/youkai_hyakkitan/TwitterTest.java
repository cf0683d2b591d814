/*
 * Runs Youkai's tweet flow against a local TwitterStandInServer whose URLs are fed to twitter4j.
 * The first tweet without a stored login makes Youkai start LoginTwitterActivity for a result.
 * login() runs that activity with the same intent, passes the redirect to its WebViewClient, and
 * hands the result back to Youkai. Status 1 means posted, 3 means denied, and 2 means the stored
 * login failed, after which the stored login is wiped.
 */
package jp.co.dalravo.youkai_hyakkitan;

import static jp.co.dalravo.youkai_hyakkitan.StartTest.launchYoukai;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.twitter.TwitterStandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Tweets through twitter4j against the Twitter stand-in server, logging in via LoginTwitterActivity when needed.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	private static TwitterStandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new TwitterStandInServer();
		// twitter4j reads these system properties for its endpoints. They are set once, before any
		// test builds a client, so REST and OAuth calls go to the local server.
		System.setProperty("twitter4j.restBaseURL", server.baseUrl() + "1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", server.baseUrl() + "oauth/request_token");
		System.setProperty("twitter4j.oauth.accessTokenURL", server.baseUrl() + "oauth/access_token");
		System.setProperty("twitter4j.oauth.authorizationURL", server.baseUrl() + "oauth/authorize");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Opens the login screen Youkai asked for and hands it the page the user's answer leads to. */
	private static void login(Youkai y, String callback) throws Exception {
		// Takes the login request Youkai started and runs LoginTwitterActivity with that same
		// intent.
		ShadowActivity.IntentForResult started = shadowOf(y).getNextStartedActivityForResult();
		Activity login = Robolectric.buildActivity(LoginTwitterActivity.class, started.intent).setup().get();
		// The WebView is the only child of the activity's content view.
		WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		String authUrl = started.intent.getStringExtra("auth_url");
		assertTrue(authUrl.startsWith(server.baseUrl() + "oauth/authorize?oauth_token="));
		assertEquals(authUrl, shadowOf(web).getLastLoadedUrl());
		// With no callback given, the authorize page is fetched without following redirects, and
		// its Location header becomes the approving redirect.
		if (callback == null) {
			HttpURLConnection c = (HttpURLConnection) new URL(authUrl).openConnection();
			c.setInstanceFollowRedirects(false);
			callback = c.getHeaderField("Location");
		}
		// The redirect must start with the callback prefix, or the client returns false and the
		// activity never finishes.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		// Passes the login's result code and data back to Youkai as the result of its request.
		shadowOf(y).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	private static int waitForStatus() throws InterruptedException {
		// Polls up to 100 times, 50 ms apart (about 5 s), while the status is still 0, then
		// returns whatever status stands.
		for (int i = 0; i < 100 && Youkai.getTwitterStatus() == 0; i++) {
			Thread.sleep(50);
		}
		return Youkai.getTwitterStatus();
	}

	@Test
	public void firstTweetLogsInThenLoggedInTweetPostsTheImage() throws Exception {
		Youkai y = launchYoukai();
		Youkai.postTweet("message", "url");
		login(y, null);
		assertEquals(1, waitForStatus());
		System.out.println("First tweet: status 1, server got " + server.status.replace("\n", "\\n"));
		// The tweet text is the message and the url joined by a newline.
		assertEquals("message\nurl", server.status);
		assertFalse(server.media);
		// A successful login stores "available" under SUB_KEY_ISLOGIN, so the next tweet skips the
		// login screen.
		assertEquals("available", y.getSharedPreferences(Youkai.PREF_KEY, 0).getString(Youkai.SUB_KEY_ISLOGIN, ""));

		File image = File.createTempFile("tweet", ".png");
		FileOutputStream out = new FileOutputStream(image);
		// Writes a few bytes to a temporary file so that the three-argument form has a file to
		// upload as media.
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		out.close();
		Youkai.postTweet("again", "url", image.getPath());
		// Once logged in, the image form reports status 1 straight away, with no polling.
		assertEquals(1, Youkai.getTwitterStatus());
		assertEquals("again\nurl", server.status);
		assertTrue(server.media);
		assertNull(shadowOf(y).getNextStartedActivityForResult());
		image.delete();
	}

	@Test
	public void deniedGives3AndStaleLoginGives2AndIsForgotten() throws Exception {
		Youkai y = launchYoukai();
		Youkai.postTweet("message", "url");
		// A callback without oauth_verifier makes the login activity cancel, and Youkai then
		// reports 3.
		login(y, "yokaihyakkitan://com.yokai-hyakkitan?denied=x");
		assertEquals(3, Youkai.getTwitterStatus());

		SharedPreferences pref = y.getSharedPreferences(Youkai.PREF_KEY, 0);
		pref.edit().putString(Youkai.SUB_KEY_OAUTH_TOKEN, "stale").putString(Youkai.SUB_KEY_OAUTH_TOKEN_SECRET, "s")
				.putString(Youkai.SUB_KEY_ISLOGIN, "available").commit();
		Youkai.postTweet("message", "url");
		// The stored token is rejected, which gives 2, and Youkai resets the login flag and the
		// token to "".
		assertEquals(2, Youkai.getTwitterStatus());
		assertEquals("", pref.getString(Youkai.SUB_KEY_ISLOGIN, "x"));
		assertEquals("", pref.getString(Youkai.SUB_KEY_OAUTH_TOKEN, "x"));
	}
}
