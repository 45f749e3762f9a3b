/*
 * Shows a screen over the lock screen that wakes the device and raises the system screen
 * brightness step by step once per second. When the screen is left, it puts back the user's
 * brightness and sends a "BE" broadcast. onCreate first takes a wake lock if the screen is off and
 * marks the window to show over the keyguard. It then saves the current brightness and mode before
 * starting the Timer ramp. onStop releases the wake lock, cancels the timer, writes back the saved
 * values and sends a local broadcast with action "BE" addressed to RTCAlarmRcv4Beep.
 */
package gmin.app.weekplan.tasks.lt.lscr;

import android.app.ActionBar;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import gmin.app.weekplan.tasks.lt.R;
import gmin.app.weekplan.tasks.lt.rmd.RTCAlarmRcv4Beep;

import app.backup.DialogStyler;

import java.util.Timer;
import java.util.TimerTask;


public class ActLockScreen extends Activity
{
	/**
	 * Acquired only when the screen was off at creation; otherwise it stays null, which onStop
	 * checks before releasing.
	 */
	PowerManager.WakeLock wakeLock=null;


	/**
	 * Current ramp level, starting at 1; the timer task advances it before each write, so the
	 * first level written is 2.
	 */
	int brightness=1;
	/**
	 * A brightness of -1 means the setting could not be read, and onStop then skips restoring it;
	 * the mode default is replaced by the stored mode when one exists.
	 */
	int userBrightness=-1, userBrightnessMode=Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	Timer timer=null;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Runs before super.onCreate, so the wake lock, keyguard request and show-when-locked
		// settings are in place before the theme and content are set up.
		acquireWakeAndShowOverKeyguard();
		super.onCreate(savedInstanceState);
		DialogStyler.applyTheme(this,4);

		// A window feature must be requested before content is added, so this has to stay ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActionBar actionBar = getActionBar();
		if(actionBar != null)
		{
			actionBar.hide();
		}
		// Lets the layout extend past the screen decorations instead of being confined to the
		// normal window bounds.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		setContentView(R.layout.act_lscr_1);
		(findViewById(R.id.label_tv)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Starts a brightness ramp that writes system settings every second until onStop cancels
		// it; the user's brightness and its mode are kept for onStop.
		userBrightness=Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,-1);
		userBrightnessMode=Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,userBrightnessMode);
		startBrightnessRamp();
	}



	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// The isHeld check covers the case where the screen was already on and no lock was taken,
		// and a second onStop after a restart.
		if(wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release();
		}
		if(timer != null)
		{
			// Stops any further brightness writes; the task may already have cancelled itself
			// after reaching 255.
			timer.cancel();
		}
		// Leaving the screen puts back the user's brightness and mode, undoing the manual mode the
		// ramp forced.
		if(userBrightness != -1) Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,userBrightness);
		Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,userBrightnessMode);

		// Action "BE" is the one RTCAlarmRcv4Beep acts on to stop the alarm playback loop and its
		// wake lock.
		Intent intent = new Intent(getApplicationContext(), RTCAlarmRcv4Beep.class);
		intent.setAction("BE");
		LocalBroadcastManager.getInstance(ActLockScreen.this).sendBroadcast(intent);
	}


	private void acquireWakeAndShowOverKeyguard()
	{
		KeyguardManager keyguardManager =(KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		boolean locked =keyguardManager.inKeyguardRestrictedInputMode();
		PowerManager pw =(PowerManager)getApplicationContext().getSystemService(POWER_SERVICE);

		// ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the lock is acquired, which is why
		// the lock is only needed when the device is not interactive.
		if(!pw.isInteractive())
		{
			wakeLock=pw.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,"Sc1:WLC");
			wakeLock.acquire();
		}
		if(locked)
		{
			// requestDismissKeyguard exists from API 26; on API 26 both this call and the window
			// flags below are used, while below 26 only the flags apply.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				keyguardManager.requestDismissKeyguard(this,null);
			}
		}
		// From API 27 the activity methods replace the deprecated window flags used in the else
		// branch.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
		{
			setShowWhenLocked(true);
			setTurnScreenOn(true);
		}
		else
		{
			Window window =getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		}
	}




	private void startBrightnessRamp()
	{
		timer=new Timer();
		timer.schedule(
			new TimerTask()
			{
				@Override
				public void run()
				{
					// The level climbs by 1 each second up to 70, reached on tick 69, then by 2.
					// It passes 255 as 256 on tick 162, so the full ramp lasts about 161 seconds.
					if(brightness < 70)
					{
						brightness=brightness + 1;
					}
					else
					{
						brightness=brightness + 2;
					}
					// The task cancels itself once the value passes 255, and writes 255 on that
					// last tick.
					if(brightness > 255)
					{
						brightness=255;
						this.cancel();
					}
					// Manual mode is forced on every tick so the written level is the one the
					// screen shows, rather than an automatic level.
					Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,brightness);
					Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				}
			},0,1000);
	}

}
