/* Stand-in for the Repro SDK's push receiver: logs the push it gets. */
package io.repro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GCMReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Repro", "push " + intent.getAction() + " " + intent.getExtras());
	}
}
