/*
 * Hands each broadcast delivered to this receiver to Repro's GCMReceiver unchanged, adding no
 * behavior of its own.
 */
package jp.co.dalravo.youkai_hyakkitan;

import android.content.Context;
import android.content.Intent;

import io.repro.android.GCMReceiver;

/**
 * Repro PUSH通知
 */
public class ReproGCMReceiver extends GCMReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
