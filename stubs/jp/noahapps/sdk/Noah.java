/* Stand-in for the Noah ad SDK: no ad server; connecting succeeds and the banner is a plain placeholder view. */
package jp.noahapps.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class Noah {
	private static final String TAG = "Noah";
	private static final int SUCCESS = 900;
	private static final int NOT_CONNECTED = 800;

	public interface OnBannerListener {
		void onBanner(int result);
	}

	public interface OnCommittedListener {
		void onCommit(int result, String actionId);
	}

	public interface OnConnectedListener {
		void onConnect(int result);
	}

	public interface OnGUIDListener {
		void onGUID(int result);
	}

	private static OnCommittedListener sCommittedListener = null;
	private static OnConnectedListener sConnectedListener = null;
	private static OnGUIDListener sGUIDListener = null;
	private static Activity sActivity = null;
	private static boolean sConnected = false;
	private static String sLastErrorMessage = "";

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "setDebugMode " + debug);
	}

	/**
	 * The listener is only logged and never stored, so onBanner is never called in this stub; the
	 * SDK's setter registers it for banner events.
	 */
	public static void setOnBannerListener(OnBannerListener listener) {
		Log.d(TAG, "setOnBannerListener " + listener);
	}

	public static void setOnCommittedListener(OnCommittedListener listener) {
		Log.d(TAG, "setOnCommittedListener " + listener);
		sCommittedListener = listener;
	}

	public static void setOnConnectedListener(OnConnectedListener listener) {
		Log.d(TAG, "setOnConnectedListener " + listener);
		sConnectedListener = listener;
	}

	public static void setOnGUIDListener(OnGUIDListener listener) {
		Log.d(TAG, "setOnGUIDListener " + listener);
		sGUIDListener = listener;
	}

	public static void connect(Activity activity, String appId, String secretKey, int action, String actionId) {
		Log.d(TAG, "connect " + appId + " " + action + " " + actionId);
		sActivity = activity;
		sConnected = false;
		sLastErrorMessage = "";
		post(new Runnable() {
			@Override
			public void run() {
				sConnected = true;
				if (sConnectedListener != null) {
					sConnectedListener.onConnect(SUCCESS);
				}
			}
		});
	}

	public static boolean getOfferFlag() {
		Log.d(TAG, "getOfferFlag " + sConnected);
		return sConnected;
	}

	public static boolean getBannerFlag() {
		Log.d(TAG, "getBannerFlag " + sConnected);
		return sConnected;
	}

	public static View getBanner(int size) {
		Log.d(TAG, "getBanner " + size);
		if (!sConnected) {
			return null;
		}
		TextView banner = new TextView(sActivity);
		banner.setText("Noah");
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.rgb(0, 100, 0));
		return banner;
	}

	/**
	 * Only logs; no offer screen is opened, unlike the SDK, whose call starts its offer activity.
	 */
	public static void startOfferActivity(String guid, int action, String tag) {
		Log.d(TAG, "startOfferActivity " + guid + " " + action + " " + tag);
	}

	public static void setGUID(String guid) {
		Log.d(TAG, "setGUID " + guid);
		post(new Runnable() {
			@Override
			public void run() {
				if (sGUIDListener != null) {
					sGUIDListener.onGUID(SUCCESS);
				}
			}
		});
	}

	public static void commit(final String actionId) {
		Log.d(TAG, "commit " + actionId);
		final int result = sConnected ? SUCCESS : NOT_CONNECTED;
		sLastErrorMessage = sConnected ? "" : "not connected";
		post(new Runnable() {
			@Override
			public void run() {
				if (sCommittedListener != null) {
					sCommittedListener.onCommit(result, actionId);
				}
			}
		});
	}

	public static void closeBanner() {
		Log.d(TAG, "closeBanner");
	}

	public static void onPause() {
		Log.d(TAG, "onPause");
	}

	public static String getLastErrorMessage() {
		Log.d(TAG, "getLastErrorMessage " + sLastErrorMessage);
		return sLastErrorMessage;
	}
}
