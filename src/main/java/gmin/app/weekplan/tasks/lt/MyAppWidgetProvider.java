/*
 * Drives a home-screen widget that switches the app's run state on and off. onUpdate rebuilds each
 * widget's views, attaching a click that broadcasts ACTION_CLICK back to this provider and picking
 * the icon from the run state stored in the config database. onReceive handles that action by
 * toggling the state, rescheduling alarms and running onUpdate again for every instance of this
 * widget.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import alarm.AlarmScheduler;
import app.backup.DatabaseSetup;
import app.backup.DatabaseHelper;

import java.util.Locale;

public class MyAppWidgetProvider extends AppWidgetProvider {
	/**
	 * A custom broadcast action that marks widget clicks. onReceive compares incoming actions with
	 * it.
	 */
	public static String ACTION_CLICK = "D4HU56V";
	/**
	 * Static and replaced for each widget in onUpdate's loop, so it holds the views of the last
	 * widget updated.
	 */
	static RemoteViews currentViews;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

	}

	@Override
	public IBinder peekService(Context context, Intent service) {
		return super.peekService(context, service);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class handles the standard widget broadcasts before the click action is
		// checked.
		super.onReceive(context, intent);
		if (intent.getAction().equals(ACTION_CLICK)) {

			toggleRunState(context);
			// Alarms are rescheduled right after the toggle so they follow the new run state.
			new AlarmScheduler().rescheduleAlarms(context);
			// Rebuilt through onUpdate, so the views keep their click handler.
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, MyAppWidgetProvider.class)));

		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		 
		// The config store is initialised with the device locale before any run state is read.
		DatabaseSetup settingsStore = new DatabaseSetup(context);
		settingsStore.initialize(Locale.getDefault().toString());
		// Perform this loop procedure for each App Widget that belongs to this
		// provider

		for (int appWidgetId : appWidgetIds) {

			currentViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_avol_onoff);
			
			Intent intent = new Intent(context, MyAppWidgetProvider.class);
			intent.setAction(ACTION_CLICK);
			// Using the widget id as the request code gives each instance its own PendingIntent.
			// FLAG_IMMUTABLE is required when targeting Android 12 or later.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					appWidgetId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);
			currentViews.setOnClickPendingIntent(R.id.qcall_rl,
					pendingIntent);

			updateIcon(context, currentViews);

			// Tell the AppWidgetManager to perform an update on the current
			// app widget
			appWidgetManager.updateAppWidget(appWidgetId, currentViews);

		}

	}

	/**
	 * Any read or parse failure counts as 0, the off state. The helper is closed before returning.
	 */
	private int readRunState(Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context.getApplicationContext());
		int res = 0;
		try {
			res = Integer
					.parseInt(DatabaseSetup.readConfigValue(context, dbHelper, context
							.getString(R.string.appCfg_appRunState)));
			
		} catch (Exception ignore) {
			res = 0;
		}
		dbHelper.close();

		return res;
	}

	/**
	 * Run state 2 or higher shows the "on" icon, and 0 or 1 shows "off".
	 */
	private void updateIcon(Context context, RemoteViews views) {
		views.setImageViewResource( R.id.cfg_iv,
				readRunState(context) >= 2 ? R.drawable.ic_widget_avol_on
						: R.drawable.ic_widget_avol_off);

	}

	/**
	 * Maps 0 to 2, 1 to 3, 2 to 0 and 3 to 1. For example, a stored "1" becomes "3". Other values
	 * are written back unchanged, and if parsing fails nothing is written.
	 */
	private void toggleRunState(Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context.getApplicationContext());
		try {
			int res = Integer
					.parseInt(DatabaseSetup.readConfigValue(context, dbHelper, context
							.getString(R.string.appCfg_appRunState)));
			// Swap between the off states (0, 1) and the on states (2, 3)
			if (res == 0) {
				res = 2;
			} else if (res == 1) {
				res = 3;
			} else if (res == 2) {
				res = 0;
			} else if (res == 3) {
				res = 1;
			}
			DatabaseSetup.updateConfigValue(context, dbHelper, context
					.getString(R.string.appCfg_appRunState), "" + res);

		} catch (Exception ignore) {
		}
		dbHelper.close();
		 
	}

}
