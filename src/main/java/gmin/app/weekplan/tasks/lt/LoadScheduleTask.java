/*
 * Runs one schedule step on a background thread, chosen by mode. Mode 1 builds the hour buttons
 * through ScheduleLoader.loadHours for the day of week in fromValue. Mode 3 waits for the hour
 * count to appear and then builds the week header. Any other mode does nothing. Exceptions from
 * either step are caught and dropped, and the result is always 1.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import app.backup.DatabaseHelper;
import app.backup.DatabaseSetup;

class LoadScheduleTask extends AsyncTask<Void, Void, Integer> {

	int mode, fromValue, toValue;
	Activity activity;
	DatabaseSetup dataSource;
	DatabaseHelper settings;
	Handler handler;

	public LoadScheduleTask(int mode, Activity activity, DatabaseHelper settings,
			DatabaseSetup dataSource, Handler handler, int fromValue, int toValue) {
		this.mode = mode;
		this.activity = activity;
		this.dataSource = dataSource;
		this.settings = settings;
		this.handler = handler;
		this.fromValue = fromValue;
		this.toValue = toValue;
	}


	@Override
	protected Integer doInBackground(Void... params) {
		switch (mode) {
			case 1:
				try {
					ScheduleLoader.loadHours(activity, settings, dataSource, handler, fromValue);

				} catch (Exception e) {
				}
				break;

			case 3:
				// wait up to 2 seconds for the hour buttons to be created
				long startedTime = System.currentTimeMillis();
				// Polls every 20 ms until the count is at least 1, and returns without building
				// the header after 2000 ms.
				while (ScheduleLoader.getAppointmentCount() < 1) {
					if (System.currentTimeMillis() - startedTime > 2000)
						return 1;
					try {
						Thread.sleep(20);
					} catch (Exception e) {
					}
				}
				try {
					ScheduleRenderer.buildWeekHeader(activity, settings, dataSource, handler, fromValue,
							ScheduleLoader.getAppointmentCount());
				} catch (Exception e) {
				}
				break;
		}
		return 1;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Integer result) {
	}
}
