// Replaces androidx.work.ForegroundInfo (not available here): a notification id and notification.
package androidx.work;

import android.app.Notification;

public final class ForegroundInfo {
    final int notificationId;
    final Notification notification;

    public ForegroundInfo(int notificationId, Notification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
    }
}
