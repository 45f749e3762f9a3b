// Replaces androidx.localbroadcastmanager LocalBroadcastManager (not available here). Its one caller
// sends an explicit intent to a manifest receiver, so the intent goes out through Context.sendBroadcast.
package broadcast;

import android.content.Context;
import android.content.Intent;

public class LocalBroadcaster {
    private final Context context;

    private LocalBroadcaster(Context context) {
        this.context = context;
    }

    public static LocalBroadcaster getInstance(Context context) {
        return new LocalBroadcaster(context.getApplicationContext());
    }

    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }
}
