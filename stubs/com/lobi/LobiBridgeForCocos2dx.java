/* Stand-in for the Lobi SDK's cocos2d-x bridge: logs its start, no server. */
package com.lobi;

import android.content.Context;
import android.util.Log;

public class LobiBridgeForCocos2dx {
	private static final String TAG = "Lobi";
	private static LobiBridgeForCocos2dx sInstance = null;

	public static LobiBridgeForCocos2dx getInstance() {
		if (sInstance == null) {
			sInstance = new LobiBridgeForCocos2dx();
		}
		return sInstance;
	}

	public void initialize(Context context) {
		Log.d(TAG, "initialize " + context);
	}
}
