// Replaces androidx.work.ForegroundInfo (not available here): a notification id and notification
// (the WorkManager replacement runs no foreground work, so neither is kept).
package androidx.work;

import android.app.Notification;

public final class ForegroundInfo {
    public ForegroundInfo(int notificationId, Notification notification) {}
}
