/*
 * On action "BE", stops the alarm tone loop by setting "alen" to false, which AlarmAudioService's
 * thread reads after each sleep. It then releases that service's static wake lock and stops the
 * service. Intents with any other action, or none, are ignored.
 */
package gmin.app.weekplan.tasks.lt.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;



public class RTCAlarmRcv4Beep extends BroadcastReceiver
{
	String className =getClass().getName();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent.getAction() !=null && intent.getAction().equals("BE"))
		{
			SharedPreferences sh=context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor shEd=sh.edit();
			// commit is synchronous, so the playback thread sees false at its next read of the
			// preference.
			shEd.putBoolean("alen",false);
			shEd.commit();

			AlarmAudioService.releaseWakeLock(context);

			Intent backgroundAlarm =new Intent(context,AlarmAudioService.class);
			context.stopService(backgroundAlarm);
		}
	}
}
