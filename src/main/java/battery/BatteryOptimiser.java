/*
 * Checks whether this package is exempt from battery optimisations and opens the system request to
 * exempt it. It also acquires a partial wake lock and releases it only while it is still held.
 */
package battery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

public class BatteryOptimiser
{
	public boolean isExempt(Context context)
	{
		PowerManager pm=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
		return pm.isIgnoringBatteryOptimizations(context.getPackageName());
	}

	public void requestExemption(Activity activity)
	{
		Intent intent=new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
		// The package: URI tells the system request screen which app to exempt.
		intent.setData(Uri.parse("package:"+activity.getPackageName()));
		activity.startActivity(intent);
	}

	public PowerManager.WakeLock acquireWakeLock(Context context, String tag)
	{
		PowerManager pm=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,tag);
		// No timeout is given, so the CPU stays awake until releaseWakeLock is called.
		wakeLock.acquire();
		return wakeLock;
	}

	public void releaseWakeLock(Context context, PowerManager.WakeLock wakeLock)
	{
		// Releasing a lock that is no longer held throws, and this guard prevents that.
		if(wakeLock.isHeld())
		{
			wakeLock.release();
		}
	}
}
