/*
 * Worker that reads its "act" input and, for the actions "94_fdbt" or "kha_rtcgt8", has
 * AlarmScheduler check for due alarms. A missing or empty action fails the work, and any other
 * action succeeds without doing anything.
 */
package gmin.app.weekplan.tasks.lt.rmd;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import alarm.AlarmScheduler;


public class BgWorker extends Worker {
	Context context;

	public BgWorker(Context context, WorkerParameters workerParams) {
		super(context, workerParams);
		this.context = context;
	}




	@Override
	public ListenableWorker.Result doWork() {

		String action = getInputData().getString("act");
		if(action == null || action.isEmpty())
		{
			return Result.failure();
		}
		else if(action.equals("94_fdbt") || action.equals("kha_rtcgt8") ||
			action.equals("kha_rtcgt8"))
		{
			new AlarmScheduler().checkDueAlarms(context);
		}

		return Result.success();
	}

}
