// Replaces androidx.core.app.AlarmManagerCompat (not available here). setExactAndAllowWhileIdle, and a
// as the app calls it, arm an exact alarm allowed while idle; without the exact-alarm permission an
// inexact one while idle.
package androidx.core.app;

import android.app.AlarmManager;
import android.app.PendingIntent;

public class AlarmManagerCompat {
    public static void a(AlarmManager am, int type, long triggerAtMillis, PendingIntent operation) {
        setExactAndAllowWhileIdle(am, type, triggerAtMillis, operation);
    }

    public static void setExactAndAllowWhileIdle(AlarmManager am, int type, long triggerAtMillis, PendingIntent operation) {
        try {
            am.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        } catch (SecurityException e) {
            am.setAndAllowWhileIdle(type, triggerAtMillis, operation);
        }
    }
}
