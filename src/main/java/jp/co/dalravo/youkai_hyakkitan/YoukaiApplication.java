/*
 * Sets up Repro once per process from manifest meta-data. It also exposes static helpers that pass
 * a user id, typed profile values and event names straight to Repro.
 */
package jp.co.dalravo.youkai_hyakkitan;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import io.repro.android.Repro;

/**
 * Repro
 */
public class YoukaiApplication extends Application {
    final String reproSdkTokenKey = "io.repro.android.repro.sdk.token";
    final String reproPushSenderID = "io.repro.android.repro.push.senderid";

    @Override
    public void onCreate() {
        super.onCreate();
        // If the package lookup throws, the exception is swallowed and Repro stays unconfigured.
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data, neither the SDK token nor the push sender id can be read, so
            // Repro is not set up.
            if (ai.metaData == null) {
                return;
            }

            // Setup and recording start only when the token is present. Push is enabled
            // separately, even when setup was skipped.
            String token = ai.metaData.getString(reproSdkTokenKey);
            if (token != null) {
                Repro.setup(this, token);
                Repro.startRecording();
            }
            token = ai.metaData.getString(reproPushSenderID);
            if (token != null) {
                Repro.enablePushNotification(token);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public static void setUserID(String uid) {
        Repro.setUserID(uid);
    }

    public static void setUserProfile(String key, int val) {
        Repro.setIntUserProfile(key, val);
    }

    public static void setUserProfile(String key, double val) {
        Repro.setDoubleUserProfile(key, val);
    }

    public static void setUserProfile(String key, String val) {
        Repro.setStringUserProfile(key, val);
    }

    public static void setTrack(String name) {
        Repro.track(name);
    }
}
