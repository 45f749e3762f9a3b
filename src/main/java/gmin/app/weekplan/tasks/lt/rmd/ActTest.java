/*
 * Test screen that, on API 27 and above, ramps the system brightness once per second and shows
 * each level in clk_tv. It first asks for permission to write system settings and for exemption
 * from battery optimisation, then starts the ramp and holds a partial wake lock. Below API 27 it
 * finishes right after setting its content. onDestroy releases the wake lock, cancels the timer
 * and turns off the torch of the first camera id.
 */
package gmin.app.weekplan.tasks.lt.rmd;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import battery.BatteryOptimiser;

import gmin.app.weekplan.tasks.lt.R;

import app.backup.DialogStyler;

import java.util.Timer;
import java.util.TimerTask;


public class ActTest extends Activity
{

	Activity activity=this;
	int brightness=1;
	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;

	Timer timer=null;


	/**
	 * Returns true after opening the system screen for granting write-settings access. onCreate
	 * then returns before the ramp and wake lock, so the screen has to be opened again once access
	 * is granted.
	 */
	private boolean requestWriteSettings(Context context)
	{
		if(!Settings.System.canWrite(getApplicationContext()))
		{
			Intent intent = new  Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
				Uri.parse("package:"+getPackageName()));
			startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActionBar actionBar =activity.getActionBar();
		if(actionBar != null)
		{
			actionBar.hide();
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		setContentView(R.layout.act_test);


		// Only API 27 and above go on to the ramp; older versions close the screen at once.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1)
		{
			finish();
		}
		else
		{
			findViewById(R.id.clk_tv).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});

			if(requestWriteSettings(getApplicationContext())) return;

			final BatteryOptimiser battoptimiser = new BatteryOptimiser();
			// When not exempt, the dialog's callback requests the exemption. The ramp below still
			// starts without waiting for the user's answer.
			boolean isExempt=battoptimiser.isExempt(activity);

			if(!isExempt)
			{
				DialogStyler.showDialog(activity, activity.getString(R.string.text_batteryOptimiserOFFrequired),
					null, new Handler.Callback()
					{
						@Override
						public boolean handleMessage(Message msg)
						{
							battoptimiser.requestExemption(activity);
							return false;
						}
					});
			}

			startBrightnessRamp();

			powerManager = (PowerManager) getSystemService(POWER_SERVICE);

			// Held until onDestroy. ON_AFTER_RELEASE resets the user-activity timer on release, so
			// the screen stays lit a little longer afterwards.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "flsmat::WakeLock");
			wakeLock.acquire();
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
					// Same steps as the lock screen ramp: +1 up to 70 and then +2, ending at 255
					// on tick 162.
					if(brightness < 70)
					{
						brightness=brightness + 1;
					}
					else
					{
						brightness=brightness + 2;
					}
					if(brightness > 255)
					{
						brightness=255;
						this.cancel();
					}
					// The level is copied into a final string because the lambda runs later on the
					// UI thread. Timer tasks run on the Timer's own thread, which may not touch
					// views.
					final String text=""+brightness;
					runOnUiThread(() -> ((TextView) findViewById(R.id.clk_tv)).setText(text));
					Settings.System.putInt(activity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,brightness);

					Settings.System.putInt(activity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				}
			},0,1000);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Null when the screen closed early, either below API 27 or while waiting for
		// write-settings access.
		if(wakeLock != null)
		{
			wakeLock.release();
		}
		if(timer != null)
		{
			timer.cancel();
		}
		// Exceptions are swallowed, which also covers devices with no camera, where index 0 of an
		// empty id list throws.
		try
		{
			CameraManager cameraManager=(CameraManager) getSystemService(CAMERA_SERVICE);
			cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], false);
		}
		catch(Exception e)
		{}
	}
}
