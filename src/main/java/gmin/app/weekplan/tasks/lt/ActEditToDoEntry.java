/*
 * Edits one to-do row. It loads the row named by the "id" extra or starts blank, takes the due
 * date, due time and reminder time from DatePickerAct and TimePickerDlgAct, then writes the row
 * and re-arms the alarms. The editing state lives in dueMillis (-1 when there is no due date) and
 * in rmdHour and rmdMinute. dueCalendar turns dueMillis into the Calendar that seeds the pickers
 * and builds the stored timestamps. Each picker result passes through onActivityResult, which
 * updates those fields and calls updateButtons to refresh the labels.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import alarm.AlarmScheduler;
import app.backup.ConfirmDeleteDialog;
import app.backup.DatabaseHelper;
import app.backup.DialogStyler;
import app.backup.NoteBackup;
import app.backup.TimeFormat;

import java.util.Calendar;

/** Editor of one to-do entry: a new one (no extras) or the row given by "id". */
public class ActEditToDoEntry extends Activity {

	Activity activity = this;
	/**
	 * -1 marks a new entry, so saveEntry inserts a row instead of updating one.
	 */
	long entryId = -1;
	/**
	 * -1 means no due date; updateButtons then hides the due time and clear buttons.
	 */
	long dueMillis = -1;
	/**
	 * The reminder time of day is kept even while the reminder box is unchecked, and it is stored
	 * only when the box is checked.
	 */
	int rmdHour;
	int rmdMinute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogStyler.applyTheme(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.todo_edit_act);

		entryId = getIntent().getLongExtra("id", -1);
		Calendar cal = Calendar.getInstance();
		rmdHour = cal.get(Calendar.HOUR_OF_DAY);
		// Rounds the default minute down to a multiple of 5: 37 / 5 = 7 in integer division, and 7
		// * 5 = 35.
		rmdMinute = cal.get(Calendar.MINUTE) / 5 * 5;
		if (entryId != -1) {
			DatabaseHelper helper = new DatabaseHelper(activity);
			ContentValues row = NoteBackup.getRow(entryId, activity, helper);
			// The helper is closed right after the read; the editor works from the values held in
			// row.
			helper.close();
			((EditText) findViewById(R.id.name_et)).setText(row.getAsString(getString(R.string.tc_td_name)));
			((EditText) findViewById(R.id.desc_et)).setText(row.getAsString(getString(R.string.tc_td_desc)));
			dueMillis = row.getAsLong(getString(R.string.tc_td_due_ts));
			long rmd = row.getAsLong(getString(R.string.tc_td_rmd_ts));
			// A stored reminder of 0 or -1 counts as none: the box stays unchecked and the rounded
			// current time remains the default.
			if (rmd > 0) {
				cal.setTimeInMillis(rmd);
				rmdHour = cal.get(Calendar.HOUR_OF_DAY);
				// A stored reminder minute is used as is, without rounding to 5.
				rmdMinute = cal.get(Calendar.MINUTE);
				((CheckBox) findViewById(R.id.rmd_cb)).setChecked(true);
			}
			findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Deleting goes through a confirm dialog, which answers through
					// deleteCallback.
					ConfirmDeleteDialog.showConfirmDelete(v, "?", deleteCallback, false);
				}
			});
		} else {
			// A new entry has nothing to delete.
			findViewById(R.id.delete_btn).setVisibility(View.GONE);
		}

		findViewById(R.id.due_date_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar c = dueCalendar();
				Intent intent = new Intent(activity, DatePickerAct.class);
				intent.putExtra("svi", R.id.due_date_btn);
				intent.putExtra("y", c.get(Calendar.YEAR));
				intent.putExtra("m", c.get(Calendar.MONTH));
				intent.putExtra("d", c.get(Calendar.DAY_OF_MONTH));
				// Request 12764 marks a date pick and 12763 a time pick in onActivityResult; "svi"
				// carries the asking button's id so a time result can be routed to the right
				// field.
				startActivityForResult(intent, 12764);
			}
		});
		findViewById(R.id.due_time_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar c = dueCalendar();
				pickTime(R.id.due_time_btn, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
			}
		});
		findViewById(R.id.rmd_time_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickTime(R.id.rmd_time_btn, rmdHour, rmdMinute);
			}
		});
		findViewById(R.id.due_clear_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dueMillis = -1;
				updateButtons();
			}
		});
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveEntry();
			}
		});
		updateButtons();
	}

	/** The due date, or today at the current time rounded down to 5 minutes when there is none. */
	private Calendar dueCalendar() {
		Calendar c = Calendar.getInstance();
		if (dueMillis != -1) {
			c.setTimeInMillis(dueMillis);
		} else {
			// Without a due date the base is now, with the minute rounded down to 5; the hour, day
			// and year stay current.
			c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) / 5 * 5);
		}
		// Seconds and milliseconds are cleared so every stored timestamp falls on a whole minute.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private void pickTime(int viewId, int hour, int minute) {
		Intent intent = new Intent(activity, TimePickerDlgAct.class);
		intent.putExtra("h", hour);
		intent.putExtra("m", minute);
		intent.putExtra("mg", 5);
		intent.putExtra("svi", viewId);
		intent.putExtra("tt", "");
		startActivityForResult(intent, 12763);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or a missing result leaves all state unchanged and skips the refresh.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// Starting from dueCalendar keeps the parts the picker did not set: a date pick keeps the
		// current due time, and a due-time pick keeps the current due day, which is today when
		// there is none.
		Calendar c = dueCalendar();
		if (requestCode == 12764) {
			// Calendar months are 0-based, and "m" comes back in the same form it was sent in,
			// from c.get(Calendar.MONTH).
			c.set(data.getIntExtra("y", 0), data.getIntExtra("m", 0), data.getIntExtra("d", 1));
			dueMillis = c.getTimeInMillis();
		} else if (requestCode == 12763) {
			if (data.getIntExtra("svi", -1) == R.id.due_time_btn) {
				c.set(Calendar.HOUR_OF_DAY, data.getIntExtra("h", 0));
				c.set(Calendar.MINUTE, data.getIntExtra("m", 0));
				dueMillis = c.getTimeInMillis();
			} else if (data.getIntExtra("svi", -1) == R.id.rmd_time_btn) {
				rmdHour = data.getIntExtra("h", 0);
				rmdMinute = data.getIntExtra("m", 0);
				((CheckBox) findViewById(R.id.rmd_cb)).setChecked(true);
			}
		}
		updateButtons();
	}

	private void updateButtons() {
		Calendar c = dueCalendar();
		((Button) findViewById(R.id.due_date_btn)).setText(dueMillis == -1 ? "" : TimeFormat.formatDate(activity, c));
		((Button) findViewById(R.id.due_time_btn)).setText(TimeFormat.formatTime(activity, c));
		// Without a due date only the date button stays visible, with empty text, and it is the
		// way to add a due date.
		findViewById(R.id.due_time_btn).setVisibility(dueMillis == -1 ? View.GONE : View.VISIBLE);
		findViewById(R.id.due_clear_btn).setVisibility(dueMillis == -1 ? View.GONE : View.VISIBLE);
		((Button) findViewById(R.id.rmd_time_btn)).setText(TimeFormat.formatHourMinute(activity, rmdHour, rmdMinute));
	}

	/** The reminder fires on the due day (today for a task without one) at the reminder time. */
	private void saveEntry() {
		String name = ((EditText) findViewById(R.id.name_et)).getText().toString().trim();
		// The name is trimmed first, so a blank name blocks saving; the message reuses the
		// item-name label with its colon turned into " !".
		if (name.isEmpty()) {
			DialogStyler.showMessage(activity, getString(R.string.text_itemName).replace(":", " !"));
			return;
		}
		// -1 is stored as the reminder when the box is unchecked.
		long rmd = -1;
		if (((CheckBox) findViewById(R.id.rmd_cb)).isChecked()) {
			// The reminder is the due day, or today, at rmdHour:rmdMinute. For example, a task due
			// on the 10th at 18:00 with a 09:30 reminder gets the 10th at 09:30, so a reminder can
			// fall before the due time.
			Calendar c = dueCalendar();
			c.set(Calendar.HOUR_OF_DAY, rmdHour);
			c.set(Calendar.MINUTE, rmdMinute);
			rmd = c.getTimeInMillis();
		}
		ContentValues values = new ContentValues();
		values.put(getString(R.string.tc_td_name), name);
		// The description is stored untrimmed, unlike the name.
		values.put(getString(R.string.tc_td_desc), ((EditText) findViewById(R.id.desc_et)).getText().toString());
		values.put(getString(R.string.tc_td_due_ts), dueMillis);
		values.put(getString(R.string.tc_td_rmd_ts), rmd);
		DatabaseHelper helper = new DatabaseHelper(activity);
		if (entryId != -1) {
			NoteBackup.updateNote(entryId, values, activity, helper);
		} else {
			helper.getWritableDatabase().insert(getString(R.string.tbl_todolist), null, values);
		}
		helper.close();
		// Alarms are rebuilt after the write so that they follow the stored reminder.
		new AlarmScheduler().rescheduleAlarms(activity);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The confirm dialog calls back here; only a message whose arg1 is the OK button id deletes
	 * the entry, and any other answer does nothing.
	 */
	Handler.Callback deleteCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.arg1 != R.id.ok_btn) {
				return false;
			}
			DatabaseHelper helper = new DatabaseHelper(activity);
			NoteBackup.deleteNote(entryId, activity, helper);
			helper.close();
			// Alarms are rebuilt so a reminder of the deleted entry is no longer armed.
			new AlarmScheduler().rescheduleAlarms(activity);
			setResult(RESULT_OK);
			finish();
			return false;
		}
	};
}
