/* Stand-in for the F.O.X ad measurement SDK's AnalyticsManager: logs what it is sent, no server. */
package jp.appAdForce.android;

import android.content.Context;
import android.util.Log;

public class AnalyticsManager {
	private static final String TAG = "F.O.X";

	public static void sendStartSession(Context context) {
		Log.d(TAG, "sendStartSession " + context.getPackageName());
	}
}
