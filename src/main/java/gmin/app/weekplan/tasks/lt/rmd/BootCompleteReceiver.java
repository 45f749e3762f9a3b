/*
 * Clears two stored reminder values and asks WorkManager to check for due alarms again. The
 * last-beep time is set to 0 and the last-set alarm id to -1 in the package's shared preferences.
 * A one-time BgWorker is then enqueued with action "94_fdbt". Failures while writing preferences
 * are ignored, so the work is enqueued either way.
 */
package gmin.app.weekplan.tasks.lt.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import gmin.app.weekplan.tasks.lt.R;


public class BootCompleteReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent rcvdIntent)
	{
		try
		{
			SharedPreferences sh =context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor shEd=sh.edit();

			shEd.putLong(context.getString(R.string.shPref_lastAlertBeepMs),0);
			shEd.putInt(context.getString(R.string.shPref_lastSetAlarmID),-1);
			// commit writes synchronously, so the reset values are stored before the worker is
			// enqueued.
			shEd.commit();
		}
		catch(Exception ex)
		{}
		Data.Builder dataBuilder=new Data.Builder();
		dataBuilder.putString("act","94_fdbt");
		OneTimeWorkRequest.Builder workBuilder=new OneTimeWorkRequest.Builder(BgWorker.class).setInputData(dataBuilder.build());
		OneTimeWorkRequest workRequest=workBuilder.build();
		WorkManager.getInstance(context).enqueue(workRequest);
	}

}
