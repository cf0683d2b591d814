/*
 * Hosts the cocos2d-x game and gives native code static bridge methods for mail, clipboard,
 * Twitter and Facebook posting, device queries, local notifications, Google Play in-app billing,
 * three music channels, storage checks and several tracking SDKs. Every static bridge reaches
 * Android through the act and context fields, which onCreate fills, so none may run before it.
 * Long operations report through integer status fields that native code polls rather than through
 * callbacks. Billing moves through EBillingMachineState and waits for its IabHelper listeners in
 * one of two ways: it blocks on a semaphore, or it sets a busy flag that the Async and Result
 * method pairs poll.
 */
package jp.co.dalravo.youkai_hyakkitan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lobi.LobiBridgeForCocos2dx;

import it.partytrack.sdk.Track;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Semaphore;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;
import jp.co.mynet.cropro.CroProManager;
import jp.noahapps.sdk.Noah;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxMusic;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Implements the Noah listener interfaces only to pass every callback status to the NoahManager
 * singleton, which onCreate initialises with this activity and the overlay layout.
 */
public class Youkai extends Cocos2dxActivity implements Noah.OnBannerListener,Noah.OnCommittedListener,Noah.OnConnectedListener,Noah.OnGUIDListener {
	
	static {
		// Loads the native game library when the class is first used, so the native debugTest call
		// at the top of onCreate can link.
		System.loadLibrary("cocos2dcpp");
	}
	
	//native
	private static native void debugTest(String sourcePath,String cachePath);
	private static native void sendRegistrationIdToBackend(String regist);
	/**
	 * Native receiver for the share result that cropro_sendShares forwards when a callback is
	 * requested.
	 */
	public static native void croproSendSharesCallBack(int responseCode,String responseMessage);

	private static final int MY_MAIL_INTENT = 10002;
	
	/**
	 * Set to 0 when a mail intent starts and to 1 when any result returns for MY_MAIL_INTENT; the
	 * result code is not examined, so 1 only means the mail app returned.
	 */
	private int _mailStatus = 0;
	public static int getMailStatus() { return act._mailStatus; }
	public static void sendMail(String mailAddress,String subject,String text,int version,String user,String uid) {
	  act._mailStatus = 0;
	  
	  final Uri uri = Uri.parse("mailto:".concat(mailAddress));
	  final Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
	  intent.putExtra(Intent.EXTRA_SUBJECT,subject);
	  
	  // The device block is added only when version is non-zero and both user and uid are
	  // non-empty; otherwise text goes out unchanged, including any %s marker it holds.
	  if(version != 0 && !"".equals(user) && !"".equals(uid)) {
		  String modelInfo = "システム情報:".concat(Build.MODEL);
		  String versionInfo = "アプリバージョン:".concat(String.valueOf(version));
		  String osInfo = "OS情報:".concat(Build.VERSION.RELEASE);
		  String userInfo = "ユーザー名:".concat(user);
		  String userIdInfo = "ユーザーID:".concat(uid);
		  
		  String finalInfo = "\n"+modelInfo+"\n"+versionInfo+"\n"+osInfo+"\n"+userInfo+"\n"+userIdInfo;
		  // Every %s is replaced by a block that starts with a newline. For example, "Body%s"
		  // becomes "Body" followed by five labelled lines: model, version, OS release, user name
		  // and user ID.
		  text = text.replace("%s",finalInfo);
	  }
	
	  intent.putExtra(Intent.EXTRA_TEXT,text);
	  // Started for a result so that onActivityResult can set _mailStatus to 1.
	  act.startActivityForResult(intent,MY_MAIL_INTENT);
	}
	
	public static void copyClipboard(final String text) {
		// The copy is posted to the UI thread, so it happens after this method has already
		// returned.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Below Honeycomb only the older android.text.ClipboardManager exists; newer
				// releases receive a plain-text ClipData labelled text_data.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		            android.text.ClipboardManager cm = (android.text.ClipboardManager)act.getSystemService(Context.CLIPBOARD_SERVICE);
		            cm.setText(text);
		        } else {
		            ClipData.Item item = new ClipData.Item(text);
		            String[] mimeType = {ClipDescription.MIMETYPE_TEXT_PLAIN};
		            ClipData cd = new ClipData("text_data", mimeType, item);
		            android.content.ClipboardManager cm = (android.content.ClipboardManager)act.getSystemService(Context.CLIPBOARD_SERVICE);
		            cm.setPrimaryClip( cd );
		        }
			}
			
		});
		
	}
  
	public static void openReview(String url){
		Uri uri = Uri.parse(url);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// If no app handles the URL, startActivity throws ActivityNotFoundException.
		act.startActivity(intent);
	}
  
  
  /*twitter*/
	
	private static final int MY_TWITTER_INTENT = 10001;
  
  /**
   * Private preference file and keys for the Twitter access token, the token secret and a login
   * flag. The flag must equal "available" for postTweet to skip the OAuth login.
   */
  public final static String PREF_KEY = "twitter_setting";
  public final static String SUB_KEY_OAUTH_TOKEN        = "oauth_token";
  public final static String SUB_KEY_OAUTH_TOKEN_SECRET = "oauth_token_secret";
  public final static String SUB_KEY_ISLOGIN            = "twitter_login";
  
  /**
   * -1 idle, 0 pending, 1 posted, 2 error, 3 cancelled; native code polls it and resets it with
   * resetTwitterStatus.
   */
  private int _twitterStatus = -1;
	public static int getTwitterStatus() { return act._twitterStatus; }
	public static void resetTwitterStatus() { act._twitterStatus = -1; }
  
  /**
   * These hold the OAuth session between authentication() and the MY_TWITTER_INTENT result, where
   * the request token is exchanged for an access token; because they live on act, only one login
   * can be in flight at a time.
   */
  private OAuthAuthorization twitterOauth;
  private RequestToken requestToken;
  
  public static void postTweet(String message,String url) {
	  postTweet(message,url,null);
	}
	
	/**
	 * Sets the status to 0. If the stored flag says tokens exist, it tweets at once; otherwise it
	 * starts the LoginTwitterActivity login, and the tweet is sent from onActivityResult
	 * afterwards.
	 */
	public static void postTweet(String message,String url,String imagepath) {
	  act._twitterStatus = 0;
	  
	  SharedPreferences pref = act.getSharedPreferences(PREF_KEY,MODE_PRIVATE);
	  if(pref.getString(SUB_KEY_ISLOGIN, "").equals("available")) {
		  act.tweet(message,url,imagepath);
	  }
	  else {
		  act.authentication(message,url,imagepath);
	  }
	  
}
	
	/**
	 * Builds an OAuth client from the consumer key and secret with no access token and fetches a
	 * request token whose callback uses the app's custom scheme. The fetch is a network call on
	 * the calling thread; if it fails, the status becomes 2 and no activity starts.
	 */
	private void authentication(String message,String url,String imagepath) {
	  ConfigurationBuilder builder = new ConfigurationBuilder();
	  builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
	  builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
	  Configuration configuration = builder.build();
	  twitterOauth = new OAuthAuthorization(configuration);
	  twitterOauth.setOAuthAccessToken(null);
	 
	  try {
		  requestToken = twitterOauth.getOAuthRequestToken("yokaihyakkitan://com.yokai-hyakkitan");
	  } catch (TwitterException e) {
		  _twitterStatus = 2;
		  e.printStackTrace();
		  return;
	  }
	  
	  // The tweet fields travel with the intent; onActivityResult reads them back from the result
	  // extras under these same keys.
	  Intent intent = new Intent(this, LoginTwitterActivity.class);
	  intent.putExtra("auth_url",requestToken.getAuthorizationURL());
	  intent.putExtra("tweet_message", message);
	  intent.putExtra("tweet_url", url);
	  intent.putExtra("tweet_imagepath", imagepath);
	  startActivityForResult(intent,MY_TWITTER_INTENT);
}
	
	/**
	 * Builds a client from the stored token pair and posts synchronously. It runs on the caller's
	 * thread from postTweet, or on the worker thread that onActivityResult creates.
	 */
	private void tweet(String message,String url,String imagepath) {
	  SharedPreferences pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
	  String oauthToken = pref.getString(SUB_KEY_OAUTH_TOKEN,"");
	  String oauthTokenSecret = pref.getString(SUB_KEY_OAUTH_TOKEN_SECRET, "");
	 
	  ConfigurationBuilder builder = new ConfigurationBuilder();
	  builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
	  builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
	  builder.setOAuthAccessToken(oauthToken);
	  builder.setOAuthAccessTokenSecret(oauthTokenSecret);
	  Configuration config = builder.build();
	  
	  TwitterFactory factory = new TwitterFactory(config);
	  Twitter twitter = factory.getInstance();
	  
	  try {
		  // The URL goes after a newline, so message "Hi" with url "u" posts "Hi", a line break,
		  // then "u".
		  String tmessage = message+"\n"+url;
		  StatusUpdate status = new StatusUpdate(tmessage);
		  
		  // A null path posts text only; otherwise the file is attached as media.
		  if(imagepath != null) {
			  File f = new File(imagepath);
			  status.media(f);
		  }
	      twitter.updateStatus(status);
		  _twitterStatus = 1;
	  } catch (TwitterException e) {
		  // A 401 means the stored tokens were rejected, so the tokens and the login flag are
		  // blanked; the next postTweet goes through authentication() again.
		  if(e.getStatusCode() == 401) {
			  SharedPreferences.Editor editor = pref.edit();
			  editor.putString(SUB_KEY_OAUTH_TOKEN,"");
			  editor.putString(SUB_KEY_OAUTH_TOKEN_SECRET,"");
			  editor.putString(SUB_KEY_ISLOGIN, "");
			  editor.commit();
		  }
		  
		  _twitterStatus = 2;
		  e.printStackTrace();
	  }
	  
  }
  
  /*facebook*/
  
  private int _facebookStatus = -1;
	public static int getFacebookStatus() { return act._facebookStatus; }
	public static void resetFacebookStatus() { act._facebookStatus = -1; }
	
	private File _facebookImage;
	/**
	 * Stored by postFacebook and read by publishFeedDialog once the session has opened.
	 */
	private String _facebookMessage;
	private String _facebookURL;
  
  public static void postFacebook(String message,String url) {
	  postFacebook(message,url,null);
  }
	  
  /**
   * Records the payload, sets the status to 0 and opens the session; the feed dialog is shown from
   * the session callback, not here.
   */
  public static void postFacebook(String message,String url,String imagepath) {
	  act._facebookStatus = 0;
	  act._facebookMessage = message;
	  act._facebookURL = url;
	  
	  act.loginFacebook();
  }
	
	private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Youkai.this.onSessionStateChange(session, state, exception);
        }
    }
	
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	private void loginFacebook() {
		// allowLoginUI is true, so a login screen may appear; its result comes back through the
		// default branch of onActivityResult, and state changes reach onSessionStateChange.
		Session.openActiveSession(act,true,statusCallback);
	}
	
	/**
	 * Only the OPENED state acts on the status: a cancellation exception gives 3, otherwise the
	 * feed dialog opens. Other states leave the status at its current value.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    	if(state == SessionState.OPENED){
    		session.refreshPermissions();
    		
    		if(exception instanceof FacebookOperationCanceledException) {
    			_facebookStatus = 3;
    		}
    		else {
    			publishFeedDialog();
    		}
    	}
    }
	
	/**
	 * Shows a feed dialog for the active session with the stored message as the description and
	 * the URL as the link. The outcome maps to the status: a post_id gives 1, a result without one
	 * or a cancellation gives 3, and any other error gives 2.
	 */
	public static void publishFeedDialog() {
		Bundle params = new Bundle();
		params.putString("description",act._facebookMessage);
		params.putString("link", act._facebookURL);
		
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(act,Session.getActiveSession(),params))
		.setOnCompleteListener(new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle values,FacebookException error) {
                if (error == null) {
                    final String postId = values.getString("post_id");
                    if (postId != null) {
                    	//success
                    	act._facebookStatus = 1;
                    } else {
                    	//cancel
                    	act._facebookStatus = 3;
                    }
                } 
                else if (error instanceof FacebookOperationCanceledException) {
                	act._facebookStatus = 3;
                } 
                else {
                	//error
                	act._facebookStatus = 2;
                }
            }
        })
        .build();
    	
		feedDialog.show();
	}
	
	/*device*/
	
	public static String getModelInfo() {
		return Build.MODEL+" "+Build.VERSION.RELEASE;
	}
	
	/**
	 * true lets the screen sleep by clearing FLAG_KEEP_SCREEN_ON, and false keeps the screen on;
	 * the window flags are changed on the UI thread.
	 */
	public static void setSleepEnabled(final boolean isEnabled) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isEnabled) {
					act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				else {
					act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}
	
	/**
	 * Returns the manifest versionName, or an empty string if the lookup of the app's own package
	 * fails.
	 */
	public static String getDisplayedVersion() {
		String vs = "";
		
		try {
			PackageInfo packageInfo = act.getPackageManager().getPackageInfo(act.getPackageName(),0);
			vs = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return vs;
	}
	
	
  // GCM
	
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String TAG = "GCM";
	/**
	 * The running activity, assigned in onCreate; static bridges reach instance fields and system
	 * services through it.
	 */
	private static Youkai act;
	/**
	 * Used for GCM, the advertising-ID lookup, connectivity and CroPro calls; checkConnectivity
	 * returns -1 while it is still null.
	 */
	private static Context context;
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	static final String BILLINGTAG = "AppBilling";
	private static Cocos2dxGLSurfaceView _surfaceView;
  
	/**
	 * Written by registerInBackground on a worker thread. It stays empty and hasRregistrationId
	 * stays false until registration succeeds, so callers should check hasRegistrationId first.
	 */
	private static String registrationId = "";
	private static boolean hasRregistrationId = false;
  
	private static RelativeLayout mContentView = null;
	
	
	private static AdvertisingIdClient.Info adInfo = null;

	/**
	 * Order matters here. The native debugTest receives the APK and files paths before
	 * super.onCreate runs the cocos2d-x setup, act is assigned only after that, and billing is set
	 * up before any Play-services work starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		ApplicationInfo applicationInfo = this.getApplicationInfo();
		String sourcePath = applicationInfo.sourceDir;
		String cachePath = this.getFilesDir().getAbsolutePath();
		debugTest(sourcePath,cachePath);
	
		super.onCreate(savedInstanceState);
		
		// 音量キーの種別を設定
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		act = this;
		
		context = Cocos2dxActivity.getContext();
		
		// Three separate players, so native code can address music channels 0 to 2 through the BGM
		// bridges.
		sCocos2dMusic = new Cocos2dxMusic[3];
		sCocos2dMusic[0] = new Cocos2dxMusic(this);
		sCocos2dMusic[1] = new Cocos2dxMusic(this);
		sCocos2dMusic[2] = new Cocos2dxMusic(this);
		
		_onCreateForBilling(savedInstanceState);
		
		mContentView = new RelativeLayout(this);
		addContentView(mContentView, new RelativeLayout.LayoutParams(
				                                        RelativeLayout.LayoutParams.MATCH_PARENT, 
				                                        RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// On first launch, stores true under opening_save_key in the default preferences; later
		// launches find true and write nothing.
		String orsKey = getResources().getString( R.string.opening_save_key );
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    boolean val = preferences.getBoolean(orsKey, false);
		
	    if (!val) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(orsKey, true);
			editor.commit();
		}
	    
	    

		// GCM registration and the advertising-ID lookup both need Play services. Without them,
		// registrationId stays empty and isLimitAdTrackingEnabled keeps returning true.
		if (checkPlayServices()) {
			registerInBackground();
			getAdInfoInBackground();
		}
	    
		Log.d(PT,"Start");
		Track.start(this, 0, "YOUR_PARTYTRACK_APP_KEY", getIntent());
	    
	    //NOAH
	    NoahManager noahManager = NoahManager.getInstance();
	    noahManager.initialize(this, false, mContentView);
	    
	    //LOBI
	    LobiBridgeForCocos2dx bridge = LobiBridgeForCocos2dx.getInstance();
		bridge.initialize(context);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	Log.d(BILLINGTAG, String.format("onActivityResult %d, %d", requestCode, resultCode));
    	 
        // Routes results by request code: 10001 is the Twitter login, 10002 is mail, 10000 is
        // billing, and every other code is treated as a Facebook login result.
        switch (requestCode) {
		 
        case MY_TWITTER_INTENT:
			if(resultCode == RESULT_OK) {
				// The token exchange and the tweet are network calls, so they run on a new thread;
				// the status changes made on that thread are what native code polls.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						AccessToken accessToken = null;
						  
						try {
							// Exchanges the request token kept by authentication() and the
							// verifier from the login result for an access token; on failure the
							// status becomes 2 and nothing is stored.
							accessToken = twitterOauth.getOAuthAccessToken(requestToken, data.getExtras().getString("oauth_verifier"));
						} catch (TwitterException e) {
							_twitterStatus = 2;
							e.printStackTrace();
							return;
				  		}
						  
						// Saves the token pair and sets the flag to available, so later postTweet
						// calls go straight to tweet().
						SharedPreferences pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString(SUB_KEY_OAUTH_TOKEN, accessToken.getToken());
						editor.putString(SUB_KEY_OAUTH_TOKEN_SECRET, accessToken.getTokenSecret());
						editor.putString(SUB_KEY_ISLOGIN, "available");
						editor.commit();
						
						tweet(data.getExtras().getString("tweet_message"),data.getExtras().getString("tweet_url"),data.getExtras().getString("tweet_imagepath"));
				}
			});
			
		t.start();
				
			}
			else if (resultCode == RESULT_CANCELED) {
				_twitterStatus = 3;
			}
			break;
		case MY_MAIL_INTENT:
			_mailStatus = 1;
			break;
		case RC_REQUEST:
		    boolean handled = false;
		    if (mHelper != null) {
		    	// IabHelper finishes the purchase flow from this result and then calls
		    	// mPurchaseFinishedListener.
		    	handled = mHelper.handleActivityResult(requestCode, resultCode, data);
		    }
		    if (!handled) {
		        super.onActivityResult(requestCode, resultCode, data);
		    }
	      	break;
	      
	    default:
			// Passes the result to the active Facebook session so a login started by loginFacebook
			// can complete.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			break;
		}
	}
	
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests an RGB 5-6-5 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer; the view is kept so that onBackPressed can refocus it.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		_surfaceView = glSurfaceView;
		
		return glSurfaceView;
	}

	@Override
	public void onBackPressed() {
		View focused = act.getCurrentFocus();
		
		
		try {
			//WebView がfocusされてないかチェック
			if (focused != null && focused.getClass() == getClass().getClassLoader().loadClass("android.webkit.WebView")) {
				focused.clearFocus();
				_surfaceView.requestFocus();
				return;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}
	
	//GCMに登録してregistrationIdを取得する
	private static void registerInBackground () {
		// register blocks on the network, so it runs in an AsyncTask. An IOException leaves
		// registrationId empty and the flag false, and the client is closed in both cases.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				GoogleCloudMessaging gcm = null;
				
				try {
					gcm = GoogleCloudMessaging.getInstance(context);
					if (gcm != null) {
						registrationId = gcm.register(SENDER_ID);
						hasRregistrationId = true;
					}
				} catch (IOException ex) {
					Log.e(TAG, "regID failed to regist to Youkai server!");
			    }finally {
			    	if (gcm != null) {
			    		gcm.close();
			    	}
			    	
			    	Log.i(TAG, String.format("##### regId : regID(GCM): %s",registrationId));
			    }
				return null;
			}	
		}.execute(null,null,null);
	}
	
	// Google Play開発者サービスが利用可能か確認する
	private boolean checkPlayServices() {
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		boolean flag = false;
		
		// Returns true only for ConnectionResult.SUCCESS; a user-recoverable error is logged, and
		// no resolution dialog is shown.
		if (resultCode != ConnectionResult.SUCCESS ){
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i(TAG, "User Recoverable Error : " + resultCode);
			}else {
				Log.i(TAG, "This device is not supported.");
			}
			flag = false;
		} else {
			flag = true;
		}
		
		return flag;
	}
	
	
	public static String getRegistrationId() {
		return registrationId;
	}
	
	public static boolean hasRegistrationId() {
		return hasRregistrationId;
	}
	
	private static SharedPreferences getGCMPreferences(Context context) {
		// Opens, through act, the private preference file named after this class's simple name.
		return act.getSharedPreferences(Youkai.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			
			return packageInfo.versionCode;	
		} catch (PackageManager.NameNotFoundException e) {
			// A missing entry for the app's own package becomes an unchecked RuntimeException.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	// Local Notifications.
	// 引数は、タイトル・メッセージ・バッジ数・通知までの秒数・通知ID
	public static void showMessage (final String titleText, final String msgText,
			final int numBadge, final int intervalSecond, final int tagNumber) {

		// Posts to the main looper, builds the broadcast for LocalNotificationReceiver and sets an
		// RTC_WAKEUP alarm intervalSecond seconds from now; for example, 3600 fires an hour later
		// even if the device is asleep.
		Handler h = new Handler(act.getMainLooper());
		h.post(new Runnable() {
			
			@Override
			public void run() {
				PendingIntent sender = getPendingIntent(titleText, msgText, numBadge, tagNumber);
				
				// 通知時間を計算
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.add(Calendar.SECOND, intervalSecond);
				
				//アラームの設定
				AlarmManager am = (AlarmManager) act.getSystemService(ALARM_SERVICE);
				// The PendingIntent is keyed by tagNumber, so scheduling the same tag again
				// replaces the earlier alarm with the new time and texts.
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
			}
		});
	}
	
	private static void cancelMessage(final int tagNumber) {
		
		Handler h = new Handler (act.getApplication().getMainLooper());
		h.post(new Runnable() {
			
			@Override
			public void run() {
				// The rebuilt PendingIntent matches the scheduled one because intent matching
				// ignores extras, so the null texts here do not affect the cancel.
				PendingIntent sender = getPendingIntent (null, null, 0, tagNumber);
				AlarmManager am = (AlarmManager) act.getSystemService(ALARM_SERVICE);
				am.cancel(sender);
			} 
		});
	}
	
	private static PendingIntent getPendingIntent(final String titleText, final String msgText, final int numBadge,int tagNumber) {
		Intent i = new Intent(act.getApplicationContext(), LocalNotificationReceiver.class);
		
		i.putExtra("notification_id", tagNumber);
		i.putExtra("message_text", msgText);
		i.putExtra("title_text", titleText);
		i.putExtra("number_badge", numBadge);
		
		// tagNumber as the request code is what keeps notifications apart; FLAG_UPDATE_CURRENT
		// updates the extras of an existing PendingIntent for the same tag instead of creating
		// another.
		return PendingIntent.getBroadcast(act, tagNumber, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/* In-App Billing
	 */
	
	 /*IabHelper*/
	private static final int MAX_ATTEMPTS = 5;
    /**
     * Used as the tolerance in milliseconds when checkStayPurcahseReady compares a payload's time
     * with stayTime.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    
    
	String 		base64EncodedPublicKey = "";
   
	protected IabHelper	mHelper;
   
	protected boolean	consumeComplete;
   
	protected boolean onMyActive = true;

	
	/**
	 * Setup progresses through these states: init once the helper exists, iabSetupReady once
	 * startSetup is called, queryInventory after setup succeeds, and normal once a begin call
	 * collects the inventory result. Purchases and consumes require normal.
	 */
	enum EBillingMachineState {
		noInit,
		init,
		iabSetupReady,
		queryInventory,
		normal,
   }
   
	EBillingMachineState mState = EBillingMachineState.noInit;
   
	protected final int RC_REQUEST = 10000; // request code of the purchase flow's Activity result.
   

	private static final String PT = "PTrack";

	/**
	 * Means an operation is still running and should be polled again; it sits far from the small
	 * negative error codes and the 0 and 1 results.
	 */
	public static final int ASYNC_BEGINING = 30000;  
	
	// BGM用のチャンネル(3ch)
	static private Cocos2dxMusic[] sCocos2dMusic;
   
   // IAB. Settings
	
	protected IabHelper.QueryInventoryFinishedListener mGotInventoryListener
		= new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			
			// Signals after its own work even when the query failed or the helper was disposed, so
			// a waiting begin call always wakes.
			_onQueryInventoryFinished(result, inventory);
			// wake up.
			Log.d(BILLINGTAG, "Wakeup action on onQueryInventoryFinished.");
			signalSemSync();
			queryFin = true;
       }
  
		protected void _onQueryInventoryFinished(IabResult result, Inventory inventory) {
			
			Log.d(BILLINGTAG, "Query inventory finished.");
			
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;
			
			// Is it a failure?
			if (result.isFailure()) {
				// A failed query only logs: staySku keeps its earlier value, and the begin calls
				// still move the state to normal.
				Log.d(BILLINGTAG, "Failed to query inventory: " + result);
	    		
	    		return;
			}
			
			Log.d(BILLINGTAG, "Query inventory was successful.");
			
			// Remember the first owned SKU awaiting consumption.
			setStayWithInventory(inventory);
		}
   };

	protected IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =  new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			
			// After every purchase result, successful or not, lastPurcahse takes the returned
			// purchase and the waiter is signalled. The stay is set only on success, which is how
			// _requestBilling tells the two apart.
			_onIabPurchaseFinished(result, purchase);
			// wake up.
			Log.d(BILLINGTAG, "Wakeup action on onIabPurchaseFinished.");
			
			
			lastPurcahse = purchase;
			
			signalSemSync();
	    }
		
		protected void _onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper != null && !result.isFailure()) {
				setStay(purchase.getSku(), purchase);
			}
		}
	};
	
	/**
	 * Shared billing state. The busy flag is true from the start of an operation until a listener
	 * signals. staySku and stayPurchase name the single purchase waiting to be consumed, with
	 * staySku empty when there is none, and stayTime is the millisecond time that purchase's
	 * payload should carry.
	 */
	protected static boolean onAppBillingAsyncBusy = false;
	protected static String staySku = "";
	protected static Purchase stayPurchase = null;
	protected static long stayTime = 0;
	protected static Purchase lastPurcahse = null;
	
	protected static boolean queryFin = false;
	
	protected static ProgressDialog waitDialog = null;
	protected static String waitDialogMsg = "";
	protected static boolean onProgressDialogVisible = false;
	protected static Handler billingHandler = null;

	
	public static boolean checkAsyncFinished() {
		
		return checkSemSync();
	}

	public static String getLastPurcahseJson() {
		// Empty until a purchase result has arrived, and also when the last result carried no
		// purchase.
		return  (lastPurcahse == null) ? "" : lastPurcahse.getOriginalJson();
	}
	
	public static String getLastPurcahseSignature() {
		return  (lastPurcahse == null) ? "" : lastPurcahse.getSignature();	
	}
   
	protected static void setStay(String aSku, Purchase p) {
		staySku = aSku;
		stayPurchase = p;
	}
	
	/**
	 * For purchases restored from inventory, stayTime is taken from the payload itself, so
	 * checkStayPurcahseReady finds a difference of zero for that purchase.
	 */
	protected static void setStayWithTime(String aSku, Purchase p) {
		
		staySku = aSku;
		stayPurchase = p;
		
		stayTime = getTimeOnExtraData(p.getDeveloperPayload());
	}
   
	protected static void setStay(String aSku) {
		setStay(aSku, null);
	}
   
	protected static void clearStay() {
		
		setStay("", null);
	}
	
	protected static void clearStayWithTime() {
		
		setStay("", null);
		stayTime = 0;
	}
   
	protected static void setStayTime() {

		stayTime = System.currentTimeMillis();
	}
	
	protected static void setStayTime(long tm) {
		stayTime = tm;
	}
	
	protected static void setStayTimeOnUnixEpochTime(long tm) {
		// Converts seconds to milliseconds, for example 1500 to 1500000.
		stayTime = 1000 * tm;
	}
	
    public static String getStaySKU() {
    	return staySku;
    }
    
    protected static String makeExtraData(String xdata) {

    	// Prefixes the payload with stayTime and a colon; for example, stayTime 1400000000123 and
    	// "abc" give "1400000000123:abc". setStayTime must run first, as requestBilling does.
    	return String.valueOf(stayTime) + ":" + xdata;
    }
    
    protected static long getTimeOnExtraData(String extraData) {
    	// The limit of 2 splits only at the first colon, so "1400000000123:a:b" gives
    	// 1400000000123. A payload that does not begin with a decimal number throws
    	// NumberFormatException.
    	return Long.parseLong(extraData.split(":",2)[0]);
    }

    /**
     * Decides whether stayPurchase can be consumed without a new inventory query: it must exist,
     * belong to staySku and carry a payload time within BACKOFF_MILLI_SECONDS of stayTime. For
     * example, stayTime 10000 with a payload time of 11500 differs by 1500 and is ready, while
     * 12500 differs by 2500 and is not.
     */
    protected static boolean checkStayPurcahseReady() {
    	
    	if (stayPurchase != null) {
    		
    		if (stayPurchase.getSku() == staySku) {
        		long ptime = getTimeOnExtraData(stayPurchase.getDeveloperPayload());
        		long diff = Math.abs(ptime - stayTime);
        		if (diff < BACKOFF_MILLI_SECONDS) {
        			return true;
        		}
        		else {
        			Log.d(BILLINGTAG, "checkStayPurcahseReady : Time error.");
        		}
    		}
    		else {
    			Log.d(BILLINGTAG, "checkStayPurcahseReady : staySku error.");
    			
    		}
    	}
    	return false;
    }
   
	protected static boolean checkUnInitialized() {
		return !(act.mState == EBillingMachineState.normal);
	}
	
	public static boolean checkBillingOnReady() {
		
		boolean ret = false;
		String msg;
		
		// Ready only when no operation is running, nothing is waiting to be consumed and setup has
		// reached normal; a wrong state is logged.
		if (checkSemSync() && checkStayNothing()) {
			if (act.mState == EBillingMachineState.normal) {
				ret = true;
			}
			else {
				msg = act.mState.toString();
				Log.d(BILLINGTAG, "checkBillingOnReady : Status error.:" + msg);
			}
		}
		return ret;
	}
	
	protected static void initSemSync() {
		
		// Starts with no permits, so the next waitSemSync blocks until a listener or onStop
		// releases one; while it exists, checkSemSync reports busy.
		semaphore = new Semaphore(0);
	}
	
	protected static void finishSemSync() {
		
		semaphore = null;
	}
   
	static protected Semaphore semaphore = null;
   
	protected static void waitSemSync() throws InterruptedException {
		
		onAppBillingAsyncBusy = true;
		// Blocks the calling thread. Purchase results arrive through onActivityResult on the main
		// thread, so the blocking billing calls depend on being made from another thread.
		semaphore.acquire();
	}
	
	protected static void setASyncStart() {
		
		// The async variants mark the operation busy without a semaphore; the listener's
		// signalSemSync clears the flag, and the Result pollers watch that through
		// checkAsyncFinished.
		onAppBillingAsyncBusy = true;
	}
   
	protected static void signalSemSync() {
		// The flag is cleared before the release, so a woken waiter already sees the operation as
		// finished.
		onAppBillingAsyncBusy = false;
		if (semaphore != null) {
			semaphore.release();
		}
	}
   
	protected static boolean checkSemSync() {
		return !(onAppBillingAsyncBusy || (semaphore != null));
	}
	
	protected static void _progressDialogShow(String msg) {
		// Creates and shows a spinner only if none is showing. Back and search keys are consumed
		// and outside touches are ignored, so the user cannot dismiss it while billing runs.
		if(waitDialog == null){
			waitDialog = new ProgressDialog(act);
			waitDialog.setMessage(msg);
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.setCanceledOnTouchOutside(false);
			waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (KeyEvent.KEYCODE_SEARCH == keyCode ||
							KeyEvent.KEYCODE_BACK == keyCode){
						return true;
					}
					return false;
				}
			});
			waitDialog.show();
		}
	}
	
	protected static void _progressDialogHide() {
		if (waitDialog != null) {
			waitDialog.hide();
			waitDialog = null;
		}
		// Return focus to the GL view.
		act.mGLSurfaceView.requestFocus();
		act.mGLSurfaceView.requestFocusFromTouch();
	
	}
	
	public static void progressDialogShow() {
		// The dialog is posted to billingHandler, while the flags below change at once on the
		// caller's thread, so the flags can run ahead of the actual dialog.
		billingHandler.post(new Runnable() {
			@Override
			public void run() {
				_progressDialogShow("処理中です");
			}
		});
		waitDialogMsg = "処理中です";
		onProgressDialogVisible = true;
	}
	
	public static void progressDialogShowMsg(String msg) {
		final String fmsg = msg;
		billingHandler.post(new Runnable() {
			@Override
			public void run() {
				_progressDialogShow(fmsg);
			}
		});
		waitDialogMsg = fmsg;
		onProgressDialogVisible = true;
	}
	
	public static void progressDialogHide() {
		billingHandler.post(new Runnable() {
			@Override
			public void run() {
				_progressDialogHide();
			}
		});
		onProgressDialogVisible = false;
	}
   
   
	public static int beginBillingProcess() {
		// Blocking setup. From noInit or init with nothing busy, it clears any stay, starts setup
		// and sleeps until the inventory listener signals. It returns 0 when nothing is waiting to
		// be consumed, 1 when a purchased SKU is pending, and -2 when setup already ran or another
		// operation is busy.
		int ret = -2;
		
		if (act.mState == EBillingMachineState.init || act.mState == EBillingMachineState.noInit) {
			
			if (checkSemSync()) {
		   
				clearStayWithTime();
		
				initSemSync();
		
				act._beginBillingProcess();
				
				if (act.mState == EBillingMachineState.init || act.mState == EBillingMachineState.noInit) {
					Log.d(BILLINGTAG, "beginBillingProcess initial error.");
					ret = -1;
				}
				else {      
					try {
	                
						Log.d(BILLINGTAG, "beginBillingProcess sleep start.");
						// Waiting...
						waitSemSync();
	                
						Log.d(BILLINGTAG, "beginBillingProcess wakeup.");
	                
						if (act.mState == EBillingMachineState.queryInventory) {
	                       
							// Only a wake-up after the inventory query moves the state to normal,
							// which the purchase and consume calls require.
							act.mState = EBillingMachineState.normal;
	                       
							if (checkStayNothing())
								ret = 0;
							else
								ret = 1;
	                   
						}
						else {
							// Woken before the query state was reached, for example by onStop
							// releasing the semaphore: the result is -3 if nothing is busy any
							// more, otherwise ASYNC_BEGINING.
							if (checkAsyncFinished()) {
								ret = -3;
							}
							else {
								ret = ASYNC_BEGINING;
							}
						}           
					}
					catch (InterruptedException e) {
						e.printStackTrace();
						Log.d(BILLINGTAG, "beginBillingProcess exception.");
					}
				}
	       
				// Runs on both the success and failure paths, so no leftover semaphore makes later
				// calls look busy.
				finishSemSync();
			}
		}
		else {
			Log.d(BILLINGTAG, "beginBillingProcess setup is ready.");
		}
 
		Log.d(BILLINGTAG, String.format("beginBillingProcess return : %d", ret));

		return ret;
	}
  
  public static void partytrack_payment(String sku,String priceStr,String orderID) {
	  Log.d(PT, "Payment(" + sku + "," + priceStr + "," + orderID + ")");
	  // The price is parsed as a float and the order ID as an int, always in JPY; "120" and "5"
	  // record 120.0 for order 5, and non-numeric text throws NumberFormatException.
	  Track.payment(sku, Float.parseFloat(priceStr), "JPY", Integer.parseInt(orderID));
  }
  public static void partytrack_event(int eventID) {
	  Log.d(PT, "Event(" + eventID + ")");
	  Track.event(eventID);
  }
  public static void partytrack_clientId(String value) {
	  Log.d(PT, "ClientId(" + value + ")");
	  Track.setOptionalParam("client_id", value);
  }
  
  /**
   * Non-blocking setup: marks the operation busy, starts setup and returns ASYNC_BEGINING, after
   * which callers poll beginBillingProcessAsyncResult. It returns -2 when setup already ran or
   * another operation is busy.
   */
  public static int beginBillingProcessAsync() {
    int ret = -2;
    
    if (act.mState == EBillingMachineState.init || act.mState == EBillingMachineState.noInit) {
      
      if (checkSemSync()) {
    
        setASyncStart();
  
        act._beginBillingProcess();
        
        if (act.mState == EBillingMachineState.init || act.mState == EBillingMachineState.noInit) {
          Log.d(BILLINGTAG, "beginBillingProcessAsync initial error.");
          ret = -1;
        }
        else {      
		  ret = ASYNC_BEGINING;        
        }
        
      }
    }
    else {
      Log.d(BILLINGTAG, "beginBillingProcessAsync setup is ready.");
    }
    
    Log.d(BILLINGTAG, String.format("beginBillingProcessAsync return : %d", ret));

    return ret;
  }
  public static int beginBillingProcessAsyncResult()
  {
    int ret;
		// Once the listener has signalled, the state moves from queryInventory to normal and the
		// result is 0 or 1, as in beginBillingProcess; -3 means the query state was never reached.
		if (checkAsyncFinished()) 
		{
	      if (act.mState == EBillingMachineState.queryInventory) 
	      {
	        act.mState = EBillingMachineState.normal;
	   
	        if (checkStayNothing()) ret = 0;
	        else ret = 1;
	      }
	      else 
	      {
	       ret = -3;		
	     }           
		}
		else 
		{
			ret = ASYNC_BEGINING;
		}
	return ret;
  
  }
  //当該デバイス側で消化できなかった課金処理を再取得する
  public static int reQueryInventory()
  {
    // Re-reads owned items synchronously on the calling thread to find purchases left unconsumed.
    // It returns 0 if nothing is pending, 1 if a purchase now stays, -1 on any exception and -2
    // when busy; an existing stay is kept if the inventory holds no purchased item.
    int ret = -2;
    queryFin = false;
    if (checkSemSync())
    {
    	Log.d(BILLINGTAG, "Querying inventory.");
    	List<String> skus = new ArrayList<String>();
    	try
    	{
    		Inventory inv = act.mHelper.queryInventory(true,skus);
    		//staySkuを作り直す
    		setStayWithInventory(inv);
			if (checkStayNothing()) ret = 0;
			else ret = 1;
    	}
    	catch(Exception e)
    	{
    		Log.d(BILLINGTAG,"Querying inventory exception !");
    		ret = -1;
    	}
    }
    return ret;
  }
   
  public static int requestBilling(String Sku, String extraData) {
	   // Blocking purchase: returns 0 when the flow ends with a purchase waiting to be consumed,
	   // and -1 when billing is not ready or the purchase did not succeed.
	   int ret = -1;
	
	   if (checkBillingOnReady()) {
		   if (checkAsyncFinished()) {
			   // stayTime is recorded before the payload is built, so the purchase that comes back
			   // carries the same time and checkStayPurcahseReady matches it exactly.
			   setStayTime();
	
			   if (act._requestBilling(Sku, makeExtraData(extraData))) {
				   ret = 0;
			   }
			   else {
				   ret = -1;
			   }
		   }
		   else {
			   ret = ASYNC_BEGINING;
		   }
	   }
	   
	   Log.d(BILLINGTAG, String.format("requestBilling return %s,%s -> %b", Sku, extraData, ret));
	
	   return ret;
   }
   
   public static boolean requestBillingAsync(String Sku, String extraData) {
	   // Returns true as soon as the flow is launched; the outcome is found later by polling
	   // checkAsyncFinished, then checkStayNothing or the last-purchase getters.
	   boolean ret = false;
	
	   if (checkBillingOnReady()) {
		   setStayTime();
		   ret = act._requestBillingAsync(Sku, makeExtraData(extraData));
	   }
	   
	   Log.d(BILLINGTAG, String.format("requestBillingAsync return %s,%s -> %b", Sku, extraData, ret));
	
	   return ret;
   }
   
   /*
    * Return value :
    *  0 : nothing stays to consume.
    *  1 : the stayed SKU was consumed.
    *  ASYNC_BEGINING : an async operation is still running.
    *  negative value : some error occurred.
    * */
   public static int consumeProc() {
	    // Also returns 0 while setup has not reached normal. The stay is cleared only after a
	    // successful consume, so a failed one can be retried with the same SKU.
	    int ret = -2;
		Purchase p;
		
		if ((checkStayNothing() == false) && (checkUnInitialized() == false)) {
   
   	   		List<String> skus = new ArrayList<String>();
   	   		skus.add(staySku);
   	   
   	   		try {
				if (checkStayPurcahseReady()) {
		   
					p = stayPurchase;
				}
				else {
					// The stored purchase did not match, so the inventory for staySku is queried
					// again on the calling thread.
					Inventory inv = act.mHelper.queryInventory(true, skus);
					p = inv.getPurchase(staySku);
				}
	
				// While another operation is busy, the consume is skipped and the stay is kept for
				// a later call.
				if (checkAsyncFinished()) {
		   
		    	   int result = act.consumeProc(p);
					if (result >= 0) {
						Log.d(BILLINGTAG, "consumeProc(static) finish on stay.");
		    			
						clearStay();
						ret = 1;
					}
					else {
						Log.d(BILLINGTAG, "consumeProc(static) finish error ?");
						ret = result;
					}
				}
				else ret = ASYNC_BEGINING;
			}
   	   		catch (Exception e) {
				e.printStackTrace();
				Log.d(BILLINGTAG, "consumeProc(static) exception.");
				ret = -1;
			}
		}
	    else ret = 0;
	  
		Log.d(BILLINGTAG, String.format("consumeProc return : %d", ret));

		return ret;
	}
	
  public static int consumeProcAsync() {
	    // Starts the consume without waiting. The instance call returns ASYNC_BEGINING, which
	    // counts as success here, so the stay is cleared at once and ASYNC_BEGINING is passed
	    // back; if another operation is busy, -2 comes back and the stay is kept.
	    int ret = -2;
		Purchase p;
		
		if ((checkStayNothing() == false) && (checkUnInitialized() == false)) {
   
   	   		List<String> skus = new ArrayList<String>();
   	   		skus.add(staySku);
   	   
   	   		try {
				if (checkStayPurcahseReady()) {
		   
					p = stayPurchase;
				}
				else {
					Inventory inv = act.mHelper.queryInventory(true, skus);
					p = inv.getPurchase(staySku);
				}
		    	int result = act.consumeProcAsync(p);
				if (result >= 0) 
				{
					Log.d(BILLINGTAG, "consumeProcAsync(static) finish on stay.");
		    			
					clearStay();
					ret = result;
				}
				else 
				{
					Log.d(BILLINGTAG, "consumeProcAsync(static) finish error ?");
					ret = result;
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				Log.d(BILLINGTAG, "consumeProcAsync(static) exception.");
				ret = -1;
			}
		}
	    else ret = 0;
	  
		Log.d(BILLINGTAG, String.format("consumeProcAsync return : %d", ret));

		return ret;
	}
  
   /*
    * @return 1:consumed -3:consume failed ASYNC_BEGINING:still running
    */
	public static int consumeProcAsyncResult()
	{
		int ret;
		
		// consumeComplete is reset before each consume and set only by a successful consume
		// callback.
		if (checkAsyncFinished()) 
		{
			if(act.consumeComplete == true)
			{
				ret = 1;
			}
			else
			{
				ret = -3;
			}
		}
		else
		{
			ret = ASYNC_BEGINING;
		}
		return ret;
	}  
   protected boolean _requestBilling(String Sku, String xdata) {
	   // Clears the stay, launches the purchase flow and blocks until the purchase listener
	   // signals. The result tells whether that listener set a stay, that is, whether the purchase
	   // succeeded; an interrupted wait returns false.
	   boolean ret = false;
	
	   if (checkSemSync() && checkStayNothing()) {
		   initSemSync();
		   clearStay();
		   mHelper.launchPurchaseFlow(this, Sku, RC_REQUEST, mPurchaseFinishedListener, xdata);
		
		   try {
			   Log.d(BILLINGTAG, "_requestBilling sleep start.");
			   waitSemSync();
			
			   Log.d(BILLINGTAG, "_requestBilling wakeup.");
		
			   if (checkStayNothing() == false) ret = true;
			   else ret = false;
		   }
		   catch (InterruptedException e) {
			   Log.d(BILLINGTAG, "_requestBilling exception.");
		   }
		
		   finishSemSync();
	   }
	
	   return ret;
   }
   
   protected boolean _requestBillingAsync(String Sku, String xdata) {
	   boolean ret = false;
	
	   if (checkSemSync() && checkStayNothing()) {
		   // Marks the operation busy and launches the flow; later the listener sets the stay on
		   // success and clears the flag.
		   setASyncStart();
		   clearStay();
		   Log.d(BILLINGTAG, "launchPurchaseFlow start.");
		   mHelper.launchPurchaseFlow(this, Sku, RC_REQUEST, mPurchaseFinishedListener, xdata);
		   ret = true;
	   }
	
	   return ret;
   }
   
	// return : 0 : OK, consume complete.  negative value : consume status error.	
	protected int consumeProc(Purchase purchase) {
		
		// Blocking consume: 0 on a successful callback, -3 on a failed consume, -1 when
		// interrupted, -2 when another operation is busy.
		int ret = -2;
		
		consumeComplete = false;
	    
	    if (checkSemSync()) {
	    	 
			initSemSync();
	    	
		   	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		   	
			try {
				
				Log.d(BILLINGTAG, "consumeProc sleep start.");
				waitSemSync();
				
				Log.d(BILLINGTAG, "consumeProc wakeup.");
				
			   	if (consumeComplete) ret = 0;
			   	else ret = -3;
	      
		   }
		   catch (InterruptedException e) {
			   e.printStackTrace();
			   Log.d(BILLINGTAG, "consumeProc exception.");
			   ret = -1;
		   }
		
		   finishSemSync();
		}
		return ret;
   }
  
  	protected int consumeProcAsync(Purchase purchase) 
  	{
	    // Returns ASYNC_BEGINING once the consume has started, or -2 without starting when busy.
	    int ret = -2;
	    
	    if (checkSemSync()) 
	    {
	    	setASyncStart();
	    	consumeComplete = false;
		   	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			ret = ASYNC_BEGINING;
		}
		return ret;
   }
	/*IabHelper Callback*/
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
		new IabHelper.OnConsumeFinishedListener() {
		@Override
	    public void onConsumeFinished(Purchase purchase, IabResult result) {
			
		   _onConsumeFinished(purchase, result);
		   // wake up.
		   Log.d(BILLINGTAG, "Wakeup action on onConsumeFinished.");
		   signalSemSync();
	    }
   
		protected void _onConsumeFinished(Purchase purchase, IabResult result) {
		       
			Log.d(BILLINGTAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			
			// A disposed helper leaves consumeComplete false, so waiters see a failed consume; the
			// outer listener still signals.
			if (mHelper == null) return;
			
			if (result.isSuccess()) {
				Log.d(BILLINGTAG, "Consumption successful. Provisioning.");
				consumeComplete = true;
		    }
		    else {
		           
		    	Log.d(BILLINGTAG, "Error while consuming: " + result);
		    }
			
		    Log.d(BILLINGTAG, "End consumption flow.");
		 }
   };
   
   
   protected void _beginBillingProcess() {
	   
	   Log.d(BILLINGTAG, "Starting setup.");
	   
	   // The state changes before setup starts, so the begin calls can tell that setup was
	   // launched. On success the callback moves the state to queryInventory and queries
	   // asynchronously; on failure it returns without changing the state.
	   mState = EBillingMachineState.iabSetupReady;
	   
	   mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		   @Override
		   public void onIabSetupFinished(IabResult result) {
		           
			   Log.d(BILLINGTAG, "Setup finished.");
		       if (!result.isSuccess()) {
		    	   // Oh noes, there was a problem.
		    	   Log.d(BILLINGTAG, "Problem setting up in-app billing: " + result);
		    	   return;
		       }
		        
		       if (mHelper != null) {
		    	   
		    	   mState = EBillingMachineState.queryInventory;
		        	
		    	   Log.d(BILLINGTAG, "Setup successful. Querying inventory.");
		    	   mHelper.queryInventoryAsync(mGotInventoryListener);
		       }
       	   }
	   });
   }
   
   protected static void setStayWithInventory(Inventory inventory) {
	   // Makes the first owned SKU in purchased state 0 the stay, taking stayTime from its payload
	   // and recording it as lastPurcahse; other owned SKUs wait for a later query.
	   List<String> plist = inventory.hookGetAllOwnedSkus();
	   Purchase p;
	
	   for (String aSku:plist) {
		   // Purchase.
		   p = inventory.getPurchase(aSku);
		   // Check Status
		   int purchaseState = p.getPurchaseState();
		   if (purchaseState == 0) {
		   
			   setStayWithTime(aSku, p);
			   lastPurcahse = p;
			   Log.d(BILLINGTAG, "Find stayed SKU !!!!! : " + aSku);
			   // First catch SKU is target on consume.
			   break;
		   }
		   else {
			   Log.d(BILLINGTAG, "Status error " + p.getPurchaseState());
		   }
	   }
   }
  
   @Override
   protected void onRestart() {
		super.onRestart();
   }
	
   @Override
   protected void onResume () {
		super.onResume();
	    
		NoahManager.getInstance().resume(this);
		
		// CroProへイベント送信
		CroProManager.sendEvent(this);
		
		// 広告の復帰経路計測
		AdManager adManager = new AdManager(this);
		// Reports the current intent; onNewIntent calls setIntent, so after a relaunch it is the
		// newest intent that gets sent.
		adManager.sendReengagementConversion(this.getIntent());
		
		// セッション開始の送信
		AnalyticsManager.sendStartSession(this);
		
	    onMyActive = true;
	    
	    act.mGLSurfaceView.requestFocus();
	    act.mGLSurfaceView.requestFocusFromTouch();
	}
   
   @Override
   protected void onNewIntent (Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
   }
    
   @Override
   protected void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       // Noah is paused here and resumed in onResume.
       NoahManager.getInstance().pause();
   }
	   
   @Override
   public void onPause () {
		super.onPause();
   }
   
   @Override
   protected void onStop() {
       onMyActive = false;

       // wake up.
	   if (semaphore != null) {
		   // Releases a blocked billing waiter when the activity stops, so that thread is not left
		   // blocked while the app is in the background. The waiter then returns its in-progress
		   // or error code.
		   semaphore.release();
	   }
	   super.onStop();
   }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// The keep-screen-on flag ends up cleared, whatever setSleepEnabled last set.
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
        if (mHelper != null) {
       	   // Once the helper is null, the listeners' mHelper checks skip any callbacks that still
       	   // arrive.
       	   mHelper.dispose();
       	   mHelper = null;
        }
    }
    
   
    protected void _onCreateForBilling(Bundle savedInstanceState) {
    	
    	Log.d(BILLINGTAG, "Creating IAB helper.");
    	// Creates the helper with debug logging, enters init, and takes the activity's mHandler as
    	// billingHandler for posting progress dialogs.
    	mHelper = new IabHelper(this, base64EncodedPublicKey);
    	
    	// enable debug logging (for a production application, you should set this to false).
    	mHelper.enableDebugLogging(true);

    	mState = EBillingMachineState.init; 
    	

    	onProgressDialogVisible = false;
    	
    	billingHandler = mHandler;

    }
    
   
   public static int checkConnectivity( ) {
	   int ret = -1;
	   
	   if (context != null) {
		   
		   ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE);
		   
		   NetworkInfo network = connectivity.getActiveNetworkInfo();
		   
		   // -1 before context is set; 0 when there is no active network, or it is unavailable, or
		   // it is neither connected nor connecting; 1 otherwise.
		   if (network == null)                   ret = 0;
		   else if ( ! network.isAvailable())         ret = 0;
		   else if ( ! network.isConnectedOrConnecting()) ret = 0;
		   else                               ret = 1;
	   }

	   return ret;
	}
  
  	public static boolean checkStayNothing() {
  		// A stay exists exactly when staySku is non-empty; clearStay sets it back to empty.
  		return staySku.length() <= 0;
  	}
  	
  	//BGM (ch : チャンネル番号)
  	public static void preloadBackgroundMusic(String pPath, int ch) {
  		// ch selects one of the three players created in onCreate; a value outside 0 to 2 throws
  		// ArrayIndexOutOfBoundsException.
  		sCocos2dMusic[ch].preloadBackgroundMusic(pPath);
  	}
  	
  	public static void playBackgroundMusic(String pPath, boolean isLoop, int ch) {
  		sCocos2dMusic[ch].playBackgroundMusic(pPath, isLoop);
  	}
  	
  	public static void resumeBackgroundMusic(int ch) {
  		sCocos2dMusic[ch].resumeBackgroundMusic();
  	}
  	
  	public static void pauseBackgroundMusic(int ch) {
  		sCocos2dMusic[ch].pauseBackgroundMusic();
  	}
  	
  	public static void stopBackgroundMusic(int ch) {
  		sCocos2dMusic[ch].stopBackgroundMusic();
  	}
  	
  	public static void rewindBackgroundMusic(int ch) {
  		sCocos2dMusic[ch].rewindBackgroundMusic();
  	}
  	
  	public static boolean isBackgroundMusicPlaying(int ch) {
  		return sCocos2dMusic[ch].isBackgroundMusicPlaying();
  	}
  	
  	public static float getBackgroundMusicVolume(int ch) {
  		return sCocos2dMusic[ch].getBackgroundVolume();
  	}
  	
  	public static void setBackgroundMusicVolume(float volume, int ch) {
  		sCocos2dMusic[ch].setBackgroundVolume(volume);
  	}
  	
  	public static void endBackgroundMusic(int ch) {
  		sCocos2dMusic[ch].end();
  	}
    
    public static int getFilesDirAvailableSize()
    {
        return Cocos2dxHelper.getCocos2dxWritablePathAvailableSize();
    }
    public static int getExternalFilesDirAvailableSize()
    {
    	return Cocos2dxHelper.getCocos2dxWritableExtPathAvailableSize();
    }
    
    public static boolean isExternalStorageAvailable()
    {
    	boolean isAvailable = false;
    	
		String filePath = Cocos2dxHelper.getCocos2dxWritableExtPath();
		// Requires a non-empty cocos2d-x external writable path and external storage mounted
		// read-write; read-only media counts as unavailable.
		if(!"".equals(filePath)){
			String state = Environment.getExternalStorageState();
		
			if(state.equals(Environment.MEDIA_MOUNTED) ){
		        isAvailable = true;
		    } else if(state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) ) {
		 		Log.d("isExternalStorageAvailable", "External Storage is read-only.");
		 		isAvailable = false;
		    } else {
		    	Log.d("isExternalStorageAvailable", "External Storage is not mounted.");
		    	isAvailable = false;
		    }
		}
		
        return isAvailable;
    }
    
    public static boolean isExternalStorageRemovable(){
        return Environment.isExternalStorageRemovable();
    }
    
    private static void getAdInfoInBackground() {
    	
    	// Clearing first makes isLimitAdTrackingEnabled report true until the new lookup finishes.
    	// The lookup blocks, so it runs in an AsyncTask, and any failure is swallowed, leaving
    	// adInfo null.
    	adInfo = null;
    	
    	new AsyncTask<Void, Void, Void>() {
			
    		@Override
			protected Void doInBackground(Void... params) {
			
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				} catch (IOException | IllegalStateException
						| GooglePlayServicesNotAvailableException
						| GooglePlayServicesRepairableException e) {
				}
				return null;
			}
		}.execute(null,null,null);
    }
    
    // CroPro SDK
    // パラメータの送信
    static public void cropro_sendConfig(String cValue1) {
    	
    	// Ignored until onCreate has set act.
    	if (act != null) {
    		CroProManager.sendConfig(act, cValue1);
    	}
    }
    
    // 課金通知の送信
    static public void cropro_sendPurchase(double price, String currency) {
    	CroProManager.sendPurchase(price, currency);
    }
   
    // シェアボタンの計測コード
    static public void cropro_sendShares(String pid, String csharedId, boolean isReward, boolean isCallBack)
    {
    	// With isCallBack set, the CroPro result code and message go to native code through
    	// croproSendSharesCallBack; otherwise no callback is registered.
    	if (isCallBack) {
    		CroProManager.sendShares(Youkai.context, pid, csharedId, isReward,
    				new CroProManager.CroProCallback(){
						@Override
						public void onResult(int code, String message) {
							croproSendSharesCallBack(code, message);
						}
    				});
    	}
    	else {
    		CroProManager.sendShares(Youkai.context, pid, csharedId, isReward, null);
    	}
    }
    
    static public boolean isLimitAdTrackingEnabled() {
    	
    	// An unknown advertising-ID state is treated as limited, so the method returns true until
    	// the lookup succeeds.
    	return (adInfo != null) ? adInfo.isLimitAdTrackingEnabled() : true;
    	
    }
    
	@Override
	public void onGUID(int status) {
		NoahManager.getInstance().onGUID(status);
	}

	@Override
	public void onConnect(int status) {
		NoahManager.getInstance().onConnect(status);
	}

	@Override
	public void onCommit(int status, String responces) {
		NoahManager.getInstance().onCommit(status, responces);
	}

	@Override
	public void onBanner(int status) {
		NoahManager.getInstance().onBanner(status);
	}
}
