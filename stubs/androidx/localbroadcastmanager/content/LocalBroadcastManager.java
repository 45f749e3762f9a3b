// Stand-in for androidx.localbroadcastmanager LocalBroadcastManager (not available here). Its one caller
// sends an explicit intent to a manifest receiver, so the intent goes out through Context.sendBroadcast.
package androidx.localbroadcastmanager.content;

import android.content.Context;
import android.content.Intent;

public class LocalBroadcastManager {
    private final Context context;

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(context.getApplicationContext());
    }

    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }
}
