/* Stand-in for Google Play services' availability check (a device service): the services are present. */
package com.google.android.gms.common;

import android.content.Context;
import android.util.Log;

public class GooglePlayServicesUtil {
	private static final String TAG = "GooglePlayServices";

	public static int isGooglePlayServicesAvailable(Context context) {
		Log.d(TAG, "isGooglePlayServicesAvailable " + context.getPackageName());
		// This is always SUCCESS, while the real check reports missing or outdated services.
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode != ConnectionResult.SUCCESS;
	}
}
