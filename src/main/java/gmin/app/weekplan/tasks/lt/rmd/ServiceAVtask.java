/*
 * Handles one intent at a time for a scheduled entry whose intent carries both "sid" and "pid"
 * extras. It loads the schedule row and the profile and posts an alarm notification titled with
 * the entry's name, falling back to the profile's name. A separate thread then plays a short beep
 * and applies the profile's volume settings. A static wake lock is held for the whole of
 * onHandleIntent; onDestroy releases it if it is still held. On API 26 and above the service goes
 * foreground with a silent notification, id 108.
 */
package gmin.app.weekplan.tasks.lt.rmd;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import battery.BatteryOptimiser;

import gmin.app.weekplan.tasks.lt.R;

import app.backup.DatabaseHelper;
import app.backup.ProfileDao;
import app.backup.ProfileVolume;
import app.backup.ScheduleDb;

import alarm.AlarmNotifier;



public class ServiceAVtask extends IntentService
{
	private static PowerManager.WakeLock wakeLock;


	public ServiceAVtask()
	{
		super("XTRAVT");
	}

	private void playToneBeep()
	{
		try
		{
			// The generator plays on the alarm stream at volume 25 of its 0 to 100 range, for a
			// 200 ms tone.
			ToneGenerator toneg=new ToneGenerator(AudioManager.STREAM_ALARM,25);
			toneg.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,200);
			// The generator is released once the 200 ms tone has played.
			Thread.sleep(200);
			toneg.release();
		}
		catch(Exception e)
		{}
	}


	public static String getWakeLockTag()
	{
		return "wptsk:lt:WL7A43k93aA";
	}


	private void showForegroundNotification()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			String notificationChannelId=getString(R.string.text_NC_ID_BgProcessing);
			NotificationChannel channel = new NotificationChannel(notificationChannelId,getString(R.string.text_NCname_BgProcessing),
					NotificationManager.IMPORTANCE_NONE);
			channel.setShowBadge(false);
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_NOTIFICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build();
			channel.setSound(null,audioAttributes);
			NotificationManagerCompat mgr=NotificationManagerCompat.from(getApplicationContext());
			mgr.createNotificationChannel(channel);

			startForeground(108,new NotificationCompat.Builder(getApplicationContext(),notificationChannelId)
				.setContentTitle(getString(R.string.app_name))
				.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_MIN)
				.setSmallIcon(R.drawable.vol_noty_ico)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.app_ico))
				.setSound(null,AudioManager.STREAM_NOTIFICATION)
				.setContentText(getString(R.string.text_audioVolume).replace(":","")).build());
		}
	}



	public static void releaseWakeLock(Context context)
	{
		if(wakeLock != null && wakeLock.isHeld())
		{
			new BatteryOptimiser().releaseWakeLock(context,wakeLock);
			wakeLock=null;
		}
	}


	public static void  acquireWakeLock(Context context)
	{
		if((wakeLock == null || !wakeLock.isHeld()))
		{
			BatteryOptimiser batteryOptimiser=new BatteryOptimiser();
			wakeLock=batteryOptimiser.acquireWakeLock(context,getWakeLockTag());
		}
	}


	@Override
	public void onDestroy()
	{
		if(wakeLock != null && wakeLock.isHeld())
		{
			new BatteryOptimiser().releaseWakeLock(getApplicationContext(),wakeLock);
			wakeLock=null;
		}
		super.onDestroy();
	}

	@Override
	public void onHandleIntent(Intent intent)
	{
		// Taken before the extras check; an intent lacking either extra skips straight to the
		// release at the end.
		acquireWakeLock(getApplicationContext());
		if(intent.hasExtra("sid") && intent.hasExtra("pid"))
		{
			showForegroundNotification();

			DatabaseHelper tasksDatabaseHelper =new DatabaseHelper(getApplicationContext());
			ContentValues scheduledTask = ScheduleDb.readValues(intent.getLongExtra("sid",-1),getApplicationContext(),tasksDatabaseHelper);
			ContentValues profileValues = ProfileDao.getProfile(intent.getLongExtra("pid",-1),getApplicationContext(),tasksDatabaseHelper);
			// The helper is closed once both reads are done; the profile thread gets only the id
			// and does its own lookup.
			tasksDatabaseHelper.close();

			// Both the schedule row and the profile must exist and be non-empty, otherwise no
			// notification, beep or volume change happens.
			if(scheduledTask!=null && scheduledTask.size()!=0)
			{
				if(profileValues!=null && profileValues.size()!=0)
				{
					String title=scheduledTask.getAsString(getString(R.string.tc_sch_name));
					// An entry without a name is titled with the profile name instead.
					if(title == null || title.isEmpty())
					{
						title=profileValues.getAsString(getString(R.string.tc_vp_name));
					}
					String channelId = getApplicationContext().getString(R.string.text_NC_ID_Notifications_stbar);
					String channelName = getApplicationContext().getString(R.string.text_NCname_Notifications_stbar);
					AlarmNotifier.showAlarmNotification(getApplicationContext(),channelId,channelName,title,17002,1);

					Thread profileThread=new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							{
								// The beep plays before the profile is applied, so it sounds at
								// the alarm volume in force before any change.
								playToneBeep();
							}
							ProfileVolume.applyProfile(getApplicationContext(),intent.getLongExtra("pid",-1));
						}
					});
					profileThread.start();

					// wait for the profile thread, at most one minute
					long threadStartTs=System.currentTimeMillis();
					// onHandleIntent does not return while the thread runs, up to one minute, so
					// the wake lock stays held while the profile is applied. After the timeout the
					// lock is released even if the thread is still running.
					while(profileThread.isAlive())
					{
						if(System.currentTimeMillis() - threadStartTs >= 60 * 1000)
						{
							break;
						}
					}
				}
			}
		}
		releaseWakeLock(getApplicationContext());
	}
}
