/* Stand-in for the Repro analytics SDK: logs what it is sent, no server. */
package io.repro.android;

import android.app.Application;
import android.util.Log;

public class Repro {
	private static final String TAG = "Repro";

	/**
	 * The Application argument is ignored and only the token is logged, while the SDK's setup
	 * takes the Application to attach itself to the app.
	 */
	public static void setup(Application application, String token) {
		Log.d(TAG, "setup " + token);
	}

	public static void startRecording() {
		Log.d(TAG, "startRecording");
	}

	public static void enablePushNotification(String senderId) {
		Log.d(TAG, "enablePushNotification " + senderId);
	}

	public static void setUserID(String userId) {
		Log.d(TAG, "setUserID " + userId);
	}

	public static void setIntUserProfile(String key, int value) {
		Log.d(TAG, "setIntUserProfile " + key + "=" + value);
	}

	public static void setDoubleUserProfile(String key, double value) {
		Log.d(TAG, "setDoubleUserProfile " + key + "=" + value);
	}

	public static void setStringUserProfile(String key, String value) {
		Log.d(TAG, "setStringUserProfile " + key + "=" + value);
	}

	public static void track(String name) {
		Log.d(TAG, "track " + name);
	}
}
