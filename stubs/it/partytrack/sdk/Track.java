/* Stand-in for the PartyTrack measurement SDK: logs what it is sent, no server. */
package it.partytrack.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Track {
	private static final String TAG = "PartyTrack";

	public static void start(Context context, int appId, String appKey, Intent intent) {
		Log.d(TAG, "start " + appId + " " + appKey + " " + intent);
	}

	public static void payment(String itemName, float itemPrice, String itemPriceCurrency, int itemNum) {
		Log.d(TAG, "payment " + itemName + " " + itemPrice + " " + itemPriceCurrency + " " + itemNum);
	}

	public static void event(int eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void setOptionalParam(String key, String value) {
		Log.d(TAG, "setOptionalParam " + key + "=" + value);
	}
}
