package app.backup;

import android.app.Activity;
import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import gmin.app.weekplan.tasks.lt.rmd.BgWorker;

/* startup work once the database is set up, and the busy mark of the alarm rebuild */
public class AppStartup {

	/**
	 * Kept in the package-name preferences under this key, next to the other app settings.
	 */
	private static final String DB_STATE = "dbst";

	/* a rebuild cut short (process ended) must not leave the database marked busy */
	public static void prepare(Context ctx) {
		setDbState(ctx, null, 1);
	}

	/* runs the due-alarm check (BgWorker "kha_rtcgt8"), which then arms the next alarms */
	public static void start(Context ctx) {
		// WorkManager runs the request in the background, so start returns before the check has
		// run.
		WorkManager.getInstance(ctx).enqueue(new OneTimeWorkRequest.Builder(BgWorker.class)
				.setInputData(new Data.Builder().putString("act", "kha_rtcgt8").build()).build());
	}

	/* 0 while the alarms are being rebuilt, 1 after */
	public static void setDbState(Context ctx, DatabaseHelper m_dbHelper, int state) {
		// apply() updates the in-memory preferences at once and writes to disk later, so a read
		// right after sees the new value.
		ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit().putInt(DB_STATE, state).apply();
	}

	/* the exit notice is for users without the ad-free purchase, and not while a rebuild runs */
	public static boolean isEligible(Activity activity, DatabaseHelper m_dbHelper) {
		// A missing value counts as 1, so a fresh install is not taken as busy.
		return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getInt(DB_STATE, 1) == 1
				&& !LicenseChecker.isAdbValid(activity);
	}
}
