/*
 * Builds the column of hour buttons for the time range from ScheduleDb and stores how many were
 * made in a static count. loadHours runs on the calling thread and posts every view change to the
 * given Handler in a fixed order: first the clearing of the layouts, then each button in creation
 * order, then showing the add button. reloadSchedule runs loadHours and then starts a
 * LoadScheduleTask in mode 3. That task's background thread reads the count through the
 * synchronized accessors to build the week header.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import app.backup.DatabaseHelper;
import app.backup.DatabaseSetup;
import app.backup.ScheduleDb;
import app.backup.TimeFormat;
import app.backup.DialogStyler;
import views.HourButton;

import java.util.Calendar;

public class ScheduleLoader {

	/**
	 * The most recently started task, kept so that one still running can be cancelled before a new
	 * one starts.
	 */
	private static LoadScheduleTask loadTask;

	/**
	 * Hour button total from the latest loadHours; here it is set and read through the
	 * synchronized accessors below, since the mode 3 task reads it from another thread.
	 */
	static int appointmentCount;
	public static int loadHours(final Activity activity, DatabaseHelper settings, final DatabaseSetup dataSource,
			final Handler handler, int selectedDayOfWk) {
		SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		float scaleDivider = prefs.getFloat(activity.getString(R.string.shPref_scaleDivider), 1f);
		long pid = prefs.getLong("pid", -1);
		final Calendar currentDay = Calendar.getInstance();
		// Moves today to the chosen day of the same calendar week at 00:00:01; this date is used
		// only for the header text.
		currentDay.set(Calendar.DAY_OF_WEEK, selectedDayOfWk);
		currentDay.set(Calendar.HOUR_OF_DAY, 0);
		currentDay.set(Calendar.MINUTE, 0);
		currentDay.set(Calendar.SECOND, 1);
		final String headerText = TimeFormat.formatWeekday(activity, currentDay) + " - " + TimeFormat.formatDate(activity, currentDay);
		final LinearLayout hourLayout = (LinearLayout) activity.findViewById(R.id.hours);
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				((Button) activity.findViewById(R.id.date_buttonH)).setText(headerText);
				hourLayout.removeAllViews();
				hourLayout.invalidate();
				((LinearLayout) activity.findViewById(R.id.days_container)).removeAllViews();
			}
		});

		ContentValues params = ScheduleDb.computeTimeRange(pid, activity, settings);
		
		params.getAsInteger("fhm");
		params.getAsInteger("thm");		
		params.getAsInteger("tsm");
		
		// fhm and thm pack a time as hour*100+minute, so 830 splits into hour 8 and minute 30; tsm
		// is the step in minutes.
		int fromHour = params.getAsInteger("fhm") / 100;
		int fromMinute = params.getAsInteger("fhm") % 100;
		int toHour = params.getAsInteger("thm") / 100;
		int toMinute = params.getAsInteger("thm") % 100;
		int hrIncrement = params.getAsInteger("tsm");
		int hrCount = 0;
		// A step below 15 minutes is raised to 15 and written back to the tsm preference; a step
		// of 0 would keep the inner loop from ever reaching 60.
		if (hrIncrement < 15)
			hrIncrement = 15;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("tsm", hrIncrement);
		editor.commit();
		setStartHour(fromHour);
		final LinearLayout.LayoutParams hourBtnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		hourBtnParams.height = (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) / scaleDivider);
		hourBtnParams.setMargins(0, 0, 0, 0);
		hourBtnParams.gravity = Gravity.CENTER;
		String txtValue;
		Calendar c = Calendar.getInstance();
		int packedTime = 0;
		// Trace with fhm 800, thm 1000 and tsm 30: buttons 8:00, 8:30, 9:00, 9:30, 10:00 and 10:30
		// are made. Then fromHour becomes 11 and 1030 is not below 1000, so the loop stops with 6
		// buttons. Each hour it starts is filled in whole steps below 60.
		do {
			int minute = 0;
			do {
				c.set(Calendar.HOUR_OF_DAY, fromHour);
				c.set(Calendar.MINUTE, minute);
				packedTime = (fromHour * 100 + minute);
				final HourButton hourBtn = new HourButton(activity, fromHour, minute);
				hourBtn.highlighted = false;
				hourBtn.setTextAppearance(activity, R.style.dataForm_labelStyle);
				hourBtn.setPadding((int) (activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight) * .5f / scaleDivider), 1,
						(int) (activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight) / scaleDivider), 1);
				hourBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (hourBtn.getTextSize() / scaleDivider));
				hourBtn.setBackgroundResource(R.drawable.day_hour_selector);
				hourBtn.setTextColor(DialogStyler.resolveColor(activity, R.attr.mainCalHourBtnTextColor));
				// Content descriptions number the buttons hourBtn0, hourBtn1 and so on, and
				// hrCount ends as the button total.
				hourBtn.setContentDescription("hourBtn" + hrCount++);
				hourBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
					}
				});
				hourBtn.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						return false;
					}
				});
				// An hour past midnight, such as 25, is shown as 1 and flagged nextDay.
				if (fromHour >= 24) {
					txtValue = TimeFormat.formatHourMinute(activity, fromHour % 24, minute);
					hourBtn.nextDay = true;
				} else
					txtValue = TimeFormat.formatHourMinute(activity, fromHour, minute);
				
				hourBtn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				hourBtn.setText(txtValue.replace(".", ""));
				hourBtn.setSingleLine();
				
				// Adding is posted so that each view is attached on the handler's thread, queued
				// after the earlier clearing post.
				handler.post(new Runnable() {
					@Override
					public void run() {
						hourLayout.addView(hourBtn, hourBtnParams);
						hourLayout.recomputeViewAttributes(hourBtn);
					}
				});
				minute += hrIncrement;
			} while (minute < 60);
			fromHour++;
		} while (fromHour - 1 <= toHour && packedTime < params.getAsInteger("thm"));
		// This final post casts the activity to ActMainCal, so loadHours needs that activity type.
		handler.post(new Runnable() {
			@Override
			public void run() {
				hourLayout.invalidate();
				((ActMainCal)activity).showAddButton();
			}
		});
		setAppointmentCount(hrCount);
		return hrCount;
	}
	public static void startLoadTask(Activity activity, DatabaseHelper settings, DatabaseSetup dataSource,
			Handler handler, int fromValue, int toValue) {
		// A task still running is cancelled with interrupt before its replacement starts; the new
		// task is always mode 3.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new LoadScheduleTask(3, activity, settings, dataSource, handler, fromValue, toValue);
		loadTask.execute();
	}

	static int startHour = 0;
	static synchronized int getAppointmentCount() { return appointmentCount; }
	
	static synchronized void setStartHour(int startHour) {
		ScheduleLoader.startHour = startHour;
	}

	public static void reloadSchedule(Activity activity, DatabaseHelper settings, DatabaseSetup dataSource,
			final Handler handler, int selectedDayOfWk) {
		int to = loadHours(activity, settings, dataSource, handler, selectedDayOfWk);
		// loadHours has already stored the count when the task starts, so mode 3 waits only if
		// that count is 0, and then gives up after 2 seconds.
		startLoadTask(activity, settings, dataSource, handler, selectedDayOfWk, to);
	}
	static synchronized void setAppointmentCount(int n) { appointmentCount = n; }

}
