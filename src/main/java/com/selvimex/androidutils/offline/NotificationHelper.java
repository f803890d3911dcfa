/*
 * Builds one notification for one offline download and posts it again under a fixed id at each
 * state change. The constructor creates the low-importance channel on Android O and later. It then
 * sets up a single builder with the download icon, a title and the URL as text. Every later call
 * changes that shared builder and posts it again, so settings carry over from one state to the
 * next. The usual order is notifySaveStarted, then updateText or updateProgress, then
 * notifyFinished or notifyFailure. stopNotification removes the notification.
 */
package com.selvimex.androidutils.offline;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The notification of one offline download: started, progress, finished or failed.
 */
public class NotificationHelper {
    /**
     * The builder is tied to this id, so it must match the channel created in the constructor.
     */
    static final String CHANNEL_ID = "offline_downloads";

    private final Context context;
    private final int notificationId;
    private final NotificationManager notificationManager;
    /**
     * One builder serves every call, so its settings add up. For example, a title set by
     * updateText stays until notifyFinished replaces it.
     */
    private final NotificationCompat.Builder builder;

    public NotificationHelper(Context context, String url, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on older releases the channel id given to
        // the builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "Offline downloads", NotificationManager.IMPORTANCE_LOW));
        }
        // setOnlyAlertOnce keeps the frequent progress posts from sounding or vibrating again
        // after the first one.
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Offline Page")
                .setContentText(url)
                .setOnlyAlertOnce(true);
    }

    public void notifySaveStarted() {
        // A max of 0 with indeterminate set shows a moving bar with no percentage. Ongoing keeps
        // the user from swiping it away while the download runs.
        builder.setContentText("Downloading…").setProgress(0, 0, true).setOngoing(true);
        notify(builder);
    }

    public void updateText(String title, String text, int progress) {
        // A null title keeps whatever title the builder already holds.
        if (title != null) {
            builder.setContentTitle(title);
        }
        builder.setContentText(text);
        notify(builder);
    }

    public void updateProgress(int progress, int maxProgress, boolean indeterminate) {
        // The builder takes the maximum before the current value. So updateProgress(30, 100,
        // false) shows a bar at 30 of 100.
        builder.setProgress(maxProgress, progress, indeterminate);
        notify(builder);
    }

    public void notifyFinished(String title) {
        // Zero progress with indeterminate off removes the bar. Clearing ongoing lets the user
        // dismiss the final state.
        builder.setContentTitle(title).setContentText("Download complete")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setProgress(0, 0, false).setOngoing(false);
        notify(builder);
    }

    public void notifyFailure(String text) {
        builder.setContentText(text).setSmallIcon(android.R.drawable.stat_notify_error)
                .setProgress(0, 0, false).setOngoing(false);
        notify(builder);
    }

    public void stopNotification() {
        // Uses the same id as every post, so it removes exactly this download's notification.
        notificationManager.cancel(notificationId);
    }

    private void notify(NotificationCompat.Builder builder) {
        // build() takes the builder's current settings. Posting with the same id replaces the
        // previous notification instead of adding a new one.
        notificationManager.notify(notificationId, builder.build());
    }
}
