/*
 * Repeats the configured reminder tone until the "alen" shared preference turns false. startAlarm
 * and onStartCommand both start one background thread, which takes the static wake lock and reads
 * the alert period. While alen stays true, the thread calls playAlarmTone once per period, then
 * releases the lock. playAlarmTone follows the ringer mode: silent plays nothing and vibrate gives
 * a 350 ms vibration. Otherwise it sets the music stream to the configured volume, plays the tone
 * URI and restores the earlier volume on completion or error. Being static, the wake lock can be
 * released by RTCAlarmRcv4Beep without an instance.
 */
package gmin.app.weekplan.tasks.lt.rmd;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import battery.BatteryOptimiser;

import gmin.app.weekplan.tasks.lt.R;

import app.backup.DatabaseSetup;


public class AlarmAudioService extends Service
{
	/**
	 * Set either by the context constructor or by onCreate; while null, both playAlarmTone and the
	 * thread return immediately.
	 */
	Context context=null;

	private final IBinder binder=new LocalBinder();
	public class LocalBinder extends Binder
	{
	}

	/**
	 * Static, so every instance and the static helpers share one lock; acquireWakeLock and
	 * releaseWakeLock both work on this field.
	 */
	private static PowerManager.WakeLock wakeLock;
	Thread thread;
	MediaPlayer mediaPlayer=null;
	/**
	 * -1 means no volume was saved, and the completion listener and catch block then skip
	 * restoring it.
	 */
	static int savedVolume=-1;


	public AlarmAudioService()
	{
	}

	/**
	 * Used by BgWorkerAudio, which creates the service object directly; onCreate does not run
	 * then, so this is the only source of the context.
	 */
	public AlarmAudioService(Context context)
	{
		this.context=context;
	}

	private void playAlarmTone()
	{
		if(context == null)
		{
			return;
		}
		AudioManager audman=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int rmode=audman.getRingerMode();
		switch(rmode)
		{
			case AudioManager.RINGER_MODE_SILENT:
				return;
			case AudioManager.RINGER_MODE_VIBRATE:
				Vibrator vibrator=(Vibrator) context.getSystemService(VIBRATOR_SERVICE);
				if(vibrator == null) return;
				if(vibrator.hasVibrator())
				{
					try
					{
						vibrator.vibrate(350);
					}
					catch(Exception e) {}
				}
				return;
		}

		// A player left over from an earlier pass is reused only if it has stopped; the completion
		// listener nulls it, so a new one is made after each finished tone.
		if(mediaPlayer==null)
		{
			mediaPlayer=new MediaPlayer();
		}
		// A tone longer than the alert period still plays; this pass leaves it and the saved
		// volume alone.
		else if(mediaPlayer.isPlaying()) return;

		ContentValues config = DatabaseSetup.readConfigValues(context);
		String rmdToneUriStr = config.getAsString(context.getString(R.string.appCfg_rmdToneUriStr));
		// No tone configured means nothing plays and the stream volume is left untouched.
		if(rmdToneUriStr == null || rmdToneUriStr.trim().length() == 0) return;

		int rmdVolume=config.getAsInteger(context.getString(R.string.appCfg_rmdVolume));

		Uri alarmTone = Uri.parse(rmdToneUriStr);

		// Cleared before the try so the catch block can tell whether a volume was actually saved
		// and needs restoring.
		savedVolume=-1;
		try
		{
			AudioManager am=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			savedVolume=am.getStreamVolume(AudioManager.STREAM_MUSIC);
			// FLAG_REMOVE_SOUND_AND_VIBRATE keeps the volume change itself silent.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, rmdVolume,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			mediaPlayer.setDataSource(context,alarmTone);

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					if(savedVolume != -1)
					{
						AudioManager am=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
						am.setStreamVolume(AudioManager.STREAM_MUSIC,savedVolume,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					}
					// The player is released and nulled here, so the next playAlarmTone call
					// builds a fresh one.
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer=null;
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();

		}
		catch(Exception e)
		{
			if(savedVolume != -1)
			{
				AudioManager am=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				am.setStreamVolume(AudioManager.STREAM_MUSIC,savedVolume,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
			// The failed player is reset out of its error state, so the next pass can play it.
			mediaPlayer.reset();
		}
	}


	public static  String getWakeLockTag()
	{
		return "wpt:lt:ALS643k93aU";
	}

	/**
	 * The field is nulled after release so the next acquireWakeLock creates a new lock instead of
	 * reusing this one.
	 */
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
		// A lock that is still held is kept, so repeated calls do not stack acquisitions.
		if((wakeLock == null || !wakeLock.isHeld()))
		{
			BatteryOptimiser batteryOptimiser=new BatteryOptimiser();
			wakeLock=batteryOptimiser.acquireWakeLock(context,getWakeLockTag());
		}
	}


	private void startPlaybackThread()
	{
		// The thread field belongs to the instance, so this prevents two loops per instance only;
		// separate instances can each run their own loop.
		if(thread != null && thread.isAlive()) return;

		thread=new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if(context == null)
				{
					return;
				}
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				acquireWakeLock(context);

				// The configured period is stored as text; a non-numeric value throws here and
				// ends the thread before any tone plays.
				long alertPeriodMs=Long.parseLong(DatabaseSetup.loadConfigValue(context, context.getString(R.string.appCfg_alertPeriodMs)));
				String shPrefKey = context.getPackageName();
				SharedPreferences sh=context.getSharedPreferences(shPrefKey, MODE_PRIVATE);
				boolean alen=sh.getBoolean("alen",false);

				// With an alert period of 5000 ms, the loop plays the tone, sleeps 5000 ms and
				// reads alen again; the inner loop then ends and the tone plays once more. Once
				// alen is false, both loops end and the lock is released.
				while(alen)
				{
					playAlarmTone();
					long startTimeMs=System.currentTimeMillis();
					while(alen && System.currentTimeMillis() < startTimeMs + alertPeriodMs)
					{
						try
						{
							Thread.sleep(alertPeriodMs);
						}
						catch(Exception e)
						{
						}
						alen=sh.getBoolean("alen",false);
					}
				}
				releaseWakeLock(context);
			}
		});
		thread.start();
	}



	public void startAlarm()
	{
		startPlaybackThread();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		context=getApplicationContext();
	}

	@Override
	public void onDestroy()
	{
		if(context != null)
		{
			if(wakeLock != null)
			{
				if(wakeLock.isHeld())
				{
					releaseWakeLock(context);
				}
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startPlaybackThread();
		return super.onStartCommand(intent,flags,startId);
	}


	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}

}
