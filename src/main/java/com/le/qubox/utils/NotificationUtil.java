/*
 * Shows one progress notification for a download and moves its bar. showNotification must run
 * first, because it creates the builder and stores the id that updateProgress reuses to replace
 * the same notification.
 */
package com.le.qubox.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.le.qubox.R;

/**
 * @describe The notification that shows the update's download
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "download";
    private final Context context;
    private final NotificationManager manager;
    private NotificationCompat.Builder builder;
    private int id;

    public NotificationUtil(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNotification(int id) {
        this.id = id;
        // Notification channels exist only from Android 8; low importance keeps updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.downloading), NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.downloading))
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        manager.notify(id, builder.build());
    }

    public void updateProgress(int max, int progress) {
        // For example, updateProgress(200, 50) shows a quarter-full bar; calling this before
        // showNotification fails because the builder is still null.
        builder.setProgress(max, progress, false);
        manager.notify(id, builder.build());
    }
}
