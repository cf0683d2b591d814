/*
 * Sends the default ProxySelector's traffic to loopback port 1, so Facebook SDK network calls
 * cannot reach anything. A login is simulated by opening a Session from an existing token. post()
 * calls postFacebook, finds the feed dialog's WebView, checks the URL it loaded, then passes a
 * redirect URL straight to its WebViewClient and reads Youkai's status. A post id gives 1, no post
 * id gives 3 and an error gives 2. Without a session, Youkai starts LoginActivity instead and the
 * status stays 0.
 */
package jp.co.dalravo.youkai_hyakkitan;

import static jp.co.dalravo.youkai_hyakkitan.StartTest.idle;
import static jp.co.dalravo.youkai_hyakkitan.StartTest.launchYoukai;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.LoginActivity;
import com.facebook.Session;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Facebook feed post through facebook-android-sdk 3.23.1; every URL connection goes to a dead loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/**
	 * Saved so that restore can put the JVM-wide default back; otherwise later test classes would
	 * stay offline.
	 */
	private final ProxySelector proxies = ProxySelector.getDefault();

	@Before
	public void offline() {
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
			}
			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {}
		});
		// Session keeps the active session and a context in statics, so both are cleared before
		// and after every test to avoid leaking between them.
		forgetLogin();
	}

	@After
	public void restore() {
		forgetLogin();
		ProxySelector.setDefault(proxies);
	}

	private static void forgetLogin() {
		Session.setActiveSession(null);
		// staticContext is reset by reflection so the next launch begins without a remembered
		// context.
		ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
	}

	private static Youkai launch(boolean loggedIn) {
		Youkai y = launchYoukai();
		if (loggedIn) {
			// Opening an active session from a token lets postFacebook go straight to the feed
			// dialog without a login screen.
			Session.openActiveSessionWithAccessToken(y, AccessToken.createFromExistingAccessToken("tok", null, null, null, null), null);
		}
		return y;
	}

	/** Posts and lets Facebook's page redirect to url; gives the status. */
	private static int post(String url) {
		Youkai.postFacebook("Youkai!", "http://example.com/youkai");
		idle();
		// The feed dialog's WebView is found by searching the latest dialog's decor view tree.
		WebView web = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		String page = shadowOf(web).getLastLoadedUrl();
		// The link travels URL-encoded in the query, e.g. ":" as %3A and "/" as %2F. The status
		// must still be 0 before any redirect.
		assertTrue(page, page.startsWith("https://m.facebook.com/v2.2/dialog/feed?") && page.contains("description=Youkai!")
				&& page.contains("link=http%3A%2F%2Fexample.com%2Fyoukai") && Youkai.getFacebookStatus() == 0);
		// Hands the redirect URL directly to the dialog's WebViewClient, as if the page had
		// navigated there.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		System.out.println("feed dialog " + page + "\n  redirected to " + url + ": status " + Youkai.getFacebookStatus());
		return Youkai.getFacebookStatus();
	}

	private static WebView webView(View v) {
		// A depth-first search that returns the first WebView found, or null if there is none.
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	@Test
	public void loggedInPostShowsTheFeedDialogAndAPostIdGivesStatus1() {
		launch(true);
		assertEquals(1, post("fbconnect://success?post_id=1_2"));
	}

	@Test
	public void dialogClosedWithoutPostIdGives3AndErrorRedirectGives2() {
		launch(true);
		// Both posts run in one test. post() asserts status 0 before each redirect, so a new
		// postFacebook call must reset the earlier 3.
		assertEquals(3, post("fbconnect://success"));
		assertEquals(2, post("fbconnect://success?error_code=100&error_msg=Invalid"));
	}

	@Test
	public void notLoggedInAsksForLoginActivityAndStatusStays0() {
		ShadowActivity shadow = shadowOf(launch(false));
		Youkai.postFacebook("Youkai!", "http://example.com/youkai");
		idle();
		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		System.out.println("not logged in: starts " + login.intent.getComponent().getClassName() + " for " + login.requestCode);
		// Without a session, Youkai starts the SDK's LoginActivity with the default authorize
		// request code and posts nothing.
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, login.requestCode);
		assertEquals(0, Youkai.getFacebookStatus());
	}
}
