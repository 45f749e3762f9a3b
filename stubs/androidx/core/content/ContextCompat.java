// Replaces androidx.core.content.ContextCompat (not available here): the called members, through Context.
package androidx.core.content;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.io.File;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
