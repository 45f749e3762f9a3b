/*
 * Worker that, for input action "BB", creates an AlarmAudioService with the worker's context and
 * starts its playback thread. doWork returns success right after starting it, and the thread keeps
 * running until the "alen" preference turns false. A missing or empty action fails, and other
 * actions succeed with no effect. Its notification setup matches BgWorkerDrive.
 */
package gmin.app.weekplan.tasks.lt.rmd;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import gmin.app.weekplan.tasks.lt.R;


public class BgWorkerAudio extends Worker
{
	Context context;

	public BgWorkerAudio(Context context, WorkerParameters workerParams)
	{
		super(context,workerParams);
		this.context=context;
	}


	/**
	 * Returns null below API 26; on newer versions it creates a silent, badge-free channel before
	 * building the minimum-priority notification.
	 */
	private Notification createNotification(Context appContext)
	{
		String notificationChannelId=appContext.getString(R.string.text_NC_ID_BgProcessing);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel= new  NotificationChannel(notificationChannelId,appContext.getString(R.string.text_NCname_BgProcessing),
					NotificationManager.IMPORTANCE_NONE);
			channel.setShowBadge(false);
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_NOTIFICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build();
			channel.setSound(null,audioAttributes);
			NotificationManagerCompat mgr=NotificationManagerCompat.from(getApplicationContext());
			mgr.createNotificationChannel(channel);

			return(new NotificationCompat.Builder(getApplicationContext(),notificationChannelId)
			.setContentTitle(appContext.getString(R.string.app_name))
			.setSmallIcon(R.drawable.ic_stbar_bgtask_empty)
			.setSound(null,AudioManager.STREAM_NOTIFICATION)
			.setPriority(NotificationCompat.PRIORITY_MIN)
			.setFullScreenIntent(null,true)
			.setAutoCancel(true).build());
		}
		return null;
	}


	@Override
	public ListenableWorker.Result doWork()
	{
		String action=getInputData().getString("act");
		if(action == null || action.isEmpty())
		{
			return Result.failure();
		}
		else
		{
			// Built directly instead of through startService, so the service lifecycle does not
			// run; playback relies on the context passed here.
			AlarmAudioService alarmAudioService=new AlarmAudioService(context);
			if(action.equals("BB"))
			{
				alarmAudioService.startAlarm();
			}
		}
		return Result.success();
	}

	@Override
	public ForegroundInfo getForegroundInfo()
	{
		int NOTIFICATION_ID = 10;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			ForegroundInfo foregroundInfo = new ForegroundInfo(NOTIFICATION_ID, createNotification(getApplicationContext()));
		}
		return super.getForegroundInfo();
	}
}
