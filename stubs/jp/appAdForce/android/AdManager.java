/* Stand-in for the F.O.X ad measurement SDK's AdManager: logs what it is sent, no server. */
package jp.appAdForce.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdManager {
	private static final String TAG = "F.O.X";

	public AdManager(Context context) {
	}

	public void sendReengagementConversion(Intent intent) {
		Log.d(TAG, "sendReengagementConversion " + intent.getData());
	}
}
