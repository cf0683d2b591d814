/* Stand-in for Google Cloud Messaging: registration makes an id for the app and the sender, with no server. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class GoogleCloudMessaging {
	private static final String TAG = "GCM";
	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		// The id is made from the package and the first sender with no server, while real
		// registration gets a token from Google.
		String id = mContext.getPackageName() + ":" + senderIds[0];
		Log.d(TAG, "register " + senderIds[0] + " -> " + id);
		return id;
	}

	public void close() {
		Log.d(TAG, "close");
	}
}
