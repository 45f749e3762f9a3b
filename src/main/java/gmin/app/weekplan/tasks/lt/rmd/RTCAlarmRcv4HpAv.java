package gmin.app.weekplan.tasks.lt.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import alarm.AlarmScheduler;


public class RTCAlarmRcv4HpAv extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only "HAAT" is handled. The due check re-reads the database, then arms the next alarms.
		if(intent.getAction() !=null && intent.getAction().equals("HAAT"))
		{
			// Runs synchronously inside onReceive, on the main thread.
			new AlarmScheduler().checkDueAlarms(context);
		}
	}
}
