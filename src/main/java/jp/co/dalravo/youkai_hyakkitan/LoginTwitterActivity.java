/*
 * Loads the URL passed as "auth_url" in a full-screen WebView and watches every navigation. When
 * the page redirects to a URL starting with CALLBACK_URL, the activity finishes and returns the
 * result to its caller: RESULT_OK with the verifier and the starting intent's extras, or
 * RESULT_CANCELED when the redirect carries no verifier. Any other URL loads in the WebView as
 * usual.
 */
package jp.co.dalravo.youkai_hyakkitan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Twitterの認証画面を表示する
 */
public class LoginTwitterActivity extends Activity {

	/**
	 * Any URL beginning with this prefix ends the login; everything else stays in the WebView.
	 */
	private static final String CALLBACK_URL = "yokaihyakkitan://com.yokai-hyakkitan";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the page itself.
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				// A callback without a verifier means the user denied the app.
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier == null) {
					setResult(RESULT_CANCELED);
				} else {
					Intent data = new Intent();
					// Copies the starting intent's extras, so the caller gets auth_url and
					// anything else it sent back alongside the verifier.
					data.putExtras(getIntent());
					data.putExtra("oauth_verifier", verifier);
					setResult(RESULT_OK, data);
				}
				finish();
				// Returning true keeps the WebView from trying to load the custom-scheme URL.
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("auth_url"));
	}
}
