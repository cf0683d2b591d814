/* Stand-in for the CroPro cross-promotion SDK: logs what it is sent and answers shares on the main thread, no server. */
package jp.co.mynet.cropro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class CroProManager {
	private static final String TAG = "CroPro";

	public interface CroProCallback {
		void onResult(int code, String message);
	}

	public static void sendEvent(Context context) {
		Log.d(TAG, "sendEvent " + context.getPackageName());
	}

	public static void sendConfig(Context context, String value) {
		Log.d(TAG, "sendConfig " + value);
	}

	public static void sendPurchase(double price, String currency) {
		Log.d(TAG, "sendPurchase " + price + " " + currency);
	}

	/**
	 * Whatever the ids or the reward flag, the callback always gets code 0 and a built message,
	 * never a result from a server.
	 */
	public static void sendShares(Context context, final String pid, final String sharedId, boolean isReward, final CroProCallback callback) {
		Log.d(TAG, "sendShares " + pid + " " + sharedId + " reward " + isReward + " callback " + (callback != null));
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onResult(0, "shared " + pid + " " + sharedId);
					Log.d(TAG, "sendShares result handed back");
				}
			});
		}
	}
}
