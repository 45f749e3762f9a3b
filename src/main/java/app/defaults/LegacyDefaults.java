package app.defaults;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

/* whether the app still uses the shared external storage directly (before scoped storage) */
public class LegacyDefaults {

	public boolean isLegacyStorage(Context ctx) {
		// Below Android 10 storage is always legacy. The short-circuit calls
		// isExternalStorageLegacy only on 10 and later, where it exists.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy();
	}
}
