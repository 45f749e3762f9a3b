// Replaces androidx.core.app.NotificationCompat (not available here): the Builder under the long and
// the short names the code calls (j title, i text, q small icon, p priority, f auto-cancel,
// h content intent, k delete intent, g channel id, b build; o is not known and does nothing),
// over Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {
    public static final int PRIORITY_MIN = -2;
    public static final int PRIORITY_HIGH = 1;

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
        public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }
        public Builder setSound(Uri sound, int streamType) { builder.setSound(sound, streamType); return this; }
        public Builder setPriority(int priority) { builder.setPriority(priority); return this; }
        public Builder setFullScreenIntent(PendingIntent intent, boolean highPriority) { builder.setFullScreenIntent(intent, highPriority); return this; }
        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        public Notification build() { return builder.build(); }

        public Builder j(CharSequence title) { return setContentTitle(title); }
        public Builder i(CharSequence text) { return setContentText(text); }
        public Builder q(int icon) { return setSmallIcon(icon); }
        public Builder p(int priority) { return setPriority(priority); }
        public Builder f(boolean autoCancel) { return setAutoCancel(autoCancel); }
        public Builder h(PendingIntent intent) { builder.setContentIntent(intent); return this; }
        public Builder k(PendingIntent intent) { builder.setDeleteIntent(intent); return this; }
        public Builder g(String channelId) { builder.setChannelId(channelId); return this; }
        public Builder o(boolean flag) { return this; }
        public Notification b() { return build(); }
    }
}
