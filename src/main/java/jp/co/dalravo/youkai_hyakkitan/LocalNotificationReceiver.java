/*
 * Turns a broadcast into a status-bar notification. The id, title, message and badge number come
 * from intent extras, and tapping the notification opens the Youkai activity and removes the
 * notification.
 */
package jp.co.dalravo.youkai_hyakkitan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

/**
 * ローカル通知を実行する
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Missing id or badge extras default to 0. Posting again with the same id replaces the
        // earlier notification instead of adding another.
        int notifyId = intent.getIntExtra("notification_id", 0);
        String titleText = intent.getStringExtra("title_text");
        String msgText = intent.getStringExtra("message_text");
        int numBadge = intent.getIntExtra("number_badge", 0);

        Intent resultIntent = new Intent(context.getApplicationContext(), Youkai.class);
        // Request code 0 with no flags means every notification shares one PendingIntent for the
        // same Youkai intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

        // The badge number is shown as content info text, e.g. "3". setDefaults(0) turns off the
        // default sound, vibration and lights.
        Notification n = new NotificationCompat.Builder(context.getApplicationContext())
                .setContentTitle(titleText)
                .setContentText(msgText)
                .setContentInfo(Integer.toString(numBadge))
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setTicker(msgText)
                .setContentIntent(resultPendingIntent)
                .setDefaults(0)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager  = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyId, n);

    }
}
