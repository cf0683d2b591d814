/* Stand-in for Google Play services' advertising id client (a device service): an id per app, ad tracking not limited. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	private static final String TAG = "AdvertisingIdClient";

	public static final class Info {
		private final String mId;
		private final boolean mLimitAdTracking;

		Info(String id, boolean limitAdTracking) {
			mId = id;
			mLimitAdTracking = limitAdTracking;
		}

		public String getId() {
			return mId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return mLimitAdTracking;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		// The id is a name-based UUID of the package name, so it differs per app, unlike the real
		// device-wide id.
		Info info = new Info(UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString(), false);
		Log.d(TAG, "getAdvertisingIdInfo " + info.getId());
		return info;
	}
}
