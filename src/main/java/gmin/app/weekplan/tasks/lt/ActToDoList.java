/*
 * Shows to-do entries in a date window and lets the user tick them done, reorder, filter or open
 * them for editing. A filter change or resume calls refreshList, which saves the filter to
 * preferences and starts a LoadTask; that task computes the window, reads rows from the database
 * and builds row views off the main thread, posting each change to the on-screen layouts through
 * uiHandler. Each row is split across two columns: a checkbox column and a text column whose rows
 * share one height so they line up. Ticking a box marks the note done, writes a history record,
 * opens a closing-comment screen and asks whether to delete the note. A background loop pulses the
 * labels of entries due today every 1.5 seconds.
 */
package gmin.app.weekplan.tasks.lt;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


import gmin.app.weekplan.tasks.lt.history.DlgAddHistClosingComment;
import gmin.app.weekplan.tasks.lt.timeline.ActTimeLine;

import app.backup.ActionPopup;
import app.backup.ConfirmDeleteDialog;
import app.backup.DatabaseHelper;
import app.backup.DialogStyler;
import app.backup.ScheduleActions;
import app.backup.NoteBackup;
import app.backup.OptionsPopup;
import app.backup.RowValues;
import app.backup.SettingsBackup;
import app.backup.TimeFormat;

import java.util.ArrayList;
import java.util.Calendar;

public class ActToDoList extends Activity {

	/**
	 * Worker thread for the pulse loop built in onResume. That loop reads both flags on each pass.
	 * Setting stopRequested, as onPause and onDestroy do, ends the loop at its next check, which
	 * can be up to one 1.5 s sleep later.
	 */
	class RefreshThread extends Thread {
		private boolean stopRequested = false;
		private boolean animating = false;

		RefreshThread(Runnable r) {
			super(r);
		}

		public boolean isAnimating() {
			return this.animating;
		}

		public void setAnimating(boolean val) {
			this.animating = val;
		}

	}

	/**
	 * Checkbox that carries the database id of its row, so the change listener updates the right
	 * note through getItemId.
	 */
	class TaskCheckBox extends CheckBox {
		private long itemId;

		public TaskCheckBox(Context context, long itemId) {
			super(context);
			this.itemId = itemId;
		}

		public long getItemId() {
			return itemId;
		}

	}

	/**
	 * Theme colours resolved in onCreate and kept static, so every instance shares the values set
	 * by the most recently created one. orangeColor and accentOrangeColor are read from the same
	 * attribute.
	 */
	static int colorD1;
	static int colorD2;
	static int colorD4;
	static int colorR7;
	static int orangeColor;
	static int lightPurpleColor;
	static int whiteColor;

	static int accentOrangeColor;
	static int colorR1;
	static int colorR2;
	static int colorR3;
	static int colorR4;
	static int colorR5;
	static int colorR6;
	static int colorTrd;
	/**
	 * Used only to set up the footer menu in onCreate.
	 */
	private ScheduleActions listHelper;

	/**
	 * Runs loadRowsForRange on a background thread. Views are therefore created off the main
	 * thread, but all attaching and visibility changes are posted to uiHandler. onPostExecute does
	 * nothing, so buildRows hides the progress spinner itself.
	 */
	class LoadTask extends AsyncTask<Void, Void, Integer> {

		public LoadTask() {

		}

		@Override
		protected Integer doInBackground(Void... params) {
			loadRowsForRange();
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

		}

		@Override
		protected void onPreExecute() {

		}

	}

	/**
	 * Request code for the timeline screen. onActivityResult does not look at it, because the list
	 * reloads in onResume.
	 */
	private final int requestCode = 23037;
	private Activity activity = this;

	Handler uiHandler = null;

	/**
	 * doneFilter is 2 to show open entries only and 3 to show all. limitMode is 1 (today), 2 (two
	 * days), 3 (week), 4 (month) or 6 (everything). Both are restored from and saved to
	 * preferences. pendingDoneId is -1 when no delete confirmation is waiting.
	 */
	int doneFilter = 3;
	int limitMode = 6;
	long startMillis;
	long endMillis;
	long pendingDoneId = -1;

	/**
	 * Preference file name and the keys that store doneFilter and limitMode.
	 */
	String prefsName = "tdp";
	String viewKey = "vm";
	String limitKey = "lm";

	/**
	 * Set when the launching intent has extra "scs" equal to 1. It suppresses only the pulse
	 * thread, not the list reload.
	 */
	private boolean skipRefresh = false;
	/**
	 * Measured width of a row checkbox. It stays -1 until the first row is built, and width
	 * adjustments are skipped while it is not positive.
	 */
	int checkWidth = -1;
	/**
	 * Gate for the checkbox listener. While false, the listener only restyles the row. While true,
	 * it writes to the database and opens dialogs.
	 */
	boolean actOnCheckChanges = false;
	RefreshThread refreshThread;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme must be applied before colours are resolved and the layout is inflated, or
		// attributes resolve against the default theme.
		DialogStyler.applyTheme(activity);

		colorD1 = DialogStyler.resolveColor(activity, R.attr.textColor_d1);
		colorD2 = DialogStyler.resolveColor(activity, R.attr.textColor_d2);
		colorD4 = DialogStyler.resolveColor(activity, R.attr.textColor_d4);
		colorR7 = DialogStyler.resolveColor(activity, R.attr.textColor_r7);

		orangeColor = DialogStyler.resolveColor(activity, R.attr.textOrangeColor);
		lightPurpleColor = DialogStyler.resolveColor(activity, R.attr.textLightPurpleColor);
		whiteColor = DialogStyler.resolveColor(activity, R.attr.textWhiteColor);

		accentOrangeColor = DialogStyler.resolveColor(activity, R.attr.textOrangeColor);
		colorR1 = DialogStyler.resolveColor(activity, R.attr.textColor_r1);
		colorR2 = DialogStyler.resolveColor(activity, R.attr.textColor_r2);
		colorR3 = DialogStyler.resolveColor(activity, R.attr.textColor_r3);
		colorR4 = DialogStyler.resolveColor(activity, R.attr.textColor_r4);
		colorR5 = DialogStyler.resolveColor(activity, R.attr.textColor_r5);
		colorR6 = DialogStyler.resolveColor(activity, R.attr.textColor_r6);
		
		colorTrd = DialogStyler.resolveColor(activity, R.attr.textColor_trd);


		// The title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.todo_tasks_act);

		if (getIntent() != null) {
			Intent intent = getIntent();
			if (intent.getIntExtra("scs", 0) == 1) {
				skipRefresh = true;
			}
		}

		uiHandler = new Handler();

		actOnCheckChanges = false;

		// If reading preferences fails, the defaults stay: all entries and no date limit.
		try {
			SharedPreferences sp = getSharedPreferences(prefsName,
					Context.MODE_PRIVATE);
			doneFilter = sp.getInt(viewKey, 3);
			limitMode = sp.getInt(limitKey, 6);
		} catch (Exception ignored) {
		}

		ImageButton btn = (ImageButton) findViewById(R.id.refresh_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshList();

			}
		});

		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Leaving through OK reports RESULT_CANCELED to the caller.
				setResult(Activity.RESULT_CANCELED, new Intent());
				finish();

			}
		});

		findViewById(R.id.create_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the editor with no id. The new entry appears when onResume reloads the
				// list.
				Intent intent = new Intent(activity, ActEditToDoEntry.class);
				startActivity(intent);

			}
		});

		findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new OptionsPopup().showOptionsMenu(activity, menuCallback);
			}
		});

		listHelper = new ScheduleActions();
		listHelper.setupFooterMenu(activity);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only delegates. Returning screens are picked up by the reload in onResume.
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Shows the custom popup and returns false, so no system options menu opens.
		new OptionsPopup().showOptionsMenu(activity, menuCallback);

		return false;
	}

	/**
	 * options menu (Callback)
	 */
	final Handler.Callback menuCallback = new Handler.Callback() {
		// Handles the main options popup and the limit and filter dialogs it opens, since those
		// dialogs are given this same callback. msg.arg1 holds the id of the tapped view. Every
		// filter change ends in refreshList, which also saves the new value. Any other id, such as
		// the filter dialog's cancel button, falls through to default and changes nothing.
		public boolean handleMessage(Message msg) {

			switch (msg.arg1) {
			case R.id.act_opt_history:
				Intent intent = new Intent(activity, ActTimeLine.class);
				startActivityForResult(intent, requestCode);
				break;
			case R.id.listLength_btn:
				ActionPopup.showActionDialog(activity, menuCallback,
						R.layout.todo_limit_dlg, new int[] { R.id.limit_today,
								R.id.limit_in2days, R.id.limit_in7days,
								R.id.limit_inMonth, R.id.limit_all },
						activity.getString(R.string.text_Limit),
						findViewById(R.id.menu_btn));
				break;

			case R.id.todoOrder_btn:
				intent = new Intent(getApplicationContext(),
						ActSetTodoListOrder.class);
				// Result of the order screen is not read here. The new order shows on the resume
				// reload.
				startActivityForResult(intent, 14564);
				break;

			case R.id.what2show_btn:
				ActionPopup.showActionDialog(activity, menuCallback,
						R.layout.todo_what_dlg, new int[] { R.id.what_open_only,
								R.id.what_all, R.id.dlg_cancel_btn },
						activity.getString(R.string.text_Data),
						findViewById(R.id.menu_btn));
				break;

			case R.id.what_open_only:
				doneFilter = 2;
				refreshList();
				break;

			case R.id.what_all:
				doneFilter = 3;
				refreshList();
				break;

			case R.id.limit_today: {
				limitMode = 1;
				refreshList();
				break;
			}
			case R.id.limit_in2days: {
				limitMode = 2;
				refreshList();
				break;
			}
			case R.id.limit_in7days: {
				limitMode = 3;
				refreshList();
				break;
			}
			case R.id.limit_inMonth: {
				limitMode = 4;
				refreshList();
				break;
			}
			case R.id.limit_all: {
				limitMode = 6;
				refreshList();
				break;
			}
			default:
				break;
			}

			return true;
		}

	};

	/**
	 * Answer from the delete confirmation shown after ticking a box. Only OK deletes the note held
	 * in pendingDoneId, clears it and reloads. Any other button leaves the note marked done and
	 * keeps pendingDoneId.
	 */
	Handler.Callback closingCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.arg1) {
			case R.id.ok_btn:
				if (pendingDoneId != -1) {
					DatabaseHelper myHelper = new DatabaseHelper(
							getApplicationContext());
					NoteBackup.deleteNote(pendingDoneId, activity,
							myHelper);
					myHelper.close();
				}
				pendingDoneId = -1;

				refreshList();
				return false;
			}
			return false;
		}
	};

	/**
	 * Accepts only years 1971 to 2100. It sets endMillis to 23:58:00 of the picked day and then
	 * adds one week, so picking day D gives 23:58 on D+7. Milliseconds keep their current value.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (year >= 1971 && year <= 2100) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MINUTE, 58);
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.add(Calendar.WEEK_OF_YEAR, 1);

				endMillis = cal.getTimeInMillis();
			}

		}
	};

	/**
	 * Gives each text row a minimum width of the dialog width less 1.5 checkbox widths. For
	 * example, a 1000 px dialog and a 60 px checkbox give 910. Widths of 10 px or less are not
	 * applied. Only LinearLayout children are touched.
	 */
	private void applyRowWidths() {
		if (checkWidth > 0) {
			int width = (int) (DialogStyler.dialogWidth(activity) - checkWidth * 1.5f);
			if (width > 10) {
				for (int i = 0; i < ((LinearLayout) findViewById(R.id.text_rows_ll))
						.getChildCount(); i++) {
					if (((LinearLayout) findViewById(R.id.text_rows_ll))
							.getChildAt(i) instanceof LinearLayout) {
						LinearLayout ll = (LinearLayout) ((LinearLayout) findViewById(R.id.text_rows_ll))
								.getChildAt(i);
						if (width > 10)
							ll.setMinimumWidth(width);
					}
				}
			}
		}

	}

	/**
	 * Inserts a history record stamped with the current time, holding the due time, group, name
	 * and description. It then opens the closing-comment screen for the new history id in mode 1.
	 */
	private void addHistoryEntry(long id, long dt, String grp, String lbl,
			String desc, String location) {

		ContentValues values = new ContentValues();

		values.put(getString(R.string.tc_hist_complete_ts),
				System.currentTimeMillis());
		values.put(getString(R.string.tc_hist_td_due_ts), dt);
		values.put(getString(R.string.tc_hist_grp_name), grp);
		values.put(getString(R.string.tc_hist_item_name), lbl);
		values.put(getString(R.string.tc_hist_item_desc), desc);

		DatabaseHelper myHelper = new DatabaseHelper(activity);
		long histId = SettingsBackup.insertHistory(values, activity, myHelper);
		myHelper.close();

		Intent intent = new Intent(activity, DlgAddHistClosingComment.class);
		intent.putExtra("id", histId);
		intent.putExtra("md", 1);
		startActivity(intent);

	}

	/**
	 * Runs on the LoadTask thread. Every change to the two on-screen columns is posted to
	 * uiHandler, and the handler runs posts in order: the clear runs first, then one post per
	 * shown row, then hiding the spinner. startCalMillis is the reference for today used for day
	 * distances, and endTimeMillis is the upper bound of the window.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void buildRows(final ArrayList<RowValues> rows,
			final long endTimeMillis, final long startCalMillis) {

		final LinearLayout.LayoutParams dayRowParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		dayRowParams.setMargins(0, 0, 0, 0);
		dayRowParams.gravity = Gravity.CENTER_VERTICAL;

		final LinearLayout.LayoutParams cbRowLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, getResources()
						.getDimensionPixelSize(R.dimen.edit_text_height));
		cbRowLp.setMargins(0, 0, 0, 0);
		cbRowLp.gravity = Gravity.CENTER_VERTICAL;

		final LinearLayout.LayoutParams rowParamsDesc = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.edit_text_height));
		rowParamsDesc.setMargins(0, 0, 0, 0);
		rowParamsDesc.gravity = Gravity.CENTER_VERTICAL;

		// Text colour used for rows that are done.
		final int grayColor = DialogStyler.resolveColor(activity, R.attr.textGrayColor);

		DialogStyler.resolveAttr(activity, R.attr.formButtonBackground);

		
		// Posted before any row, so old rows are removed before new ones are added.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				((LinearLayout) activity.findViewById(R.id.cb_rows_ll))
						.removeAllViews();
				((LinearLayout) activity.findViewById(R.id.cb_rows_ll))
						.setVisibility(LinearLayout.VISIBLE);
				((LinearLayout) activity.findViewById(R.id.text_rows_ll))
						.removeAllViews();

			}
		});

		Calendar now = Calendar.getInstance();
		Calendar tmpCal = Calendar.getInstance();

		// No row list means nothing to show. Hiding the spinner is still posted so it does not
		// spin forever.
		if (rows == null) {

			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					((RelativeLayout) activity
							.findViewById(R.id.running_circle_progress_rl))
							.setVisibility(RelativeLayout.GONE);

				}
			});

			return;
		}
		now.setTimeInMillis(startCalMillis);
		tmpCal = Calendar.getInstance(); // due date
		Calendar rowDay = Calendar.getInstance(); // row day

		// Checkbox drawable from the theme, shared by every row checkbox.
		int drawableRes = DialogStyler.resolveAttr(activity, R.attr.cb_custom);
		int rowCount = 0;

		for (final RowValues row : rows) {
			// A due time of -1 means the entry has no due date.
			long dt = row.getValues().getAsLong(
					activity.getString(R.string.tc_td_due_ts));
			String timeText;
			if (dt != -1) {
				tmpCal.setTimeInMillis(dt);
				timeText = TimeFormat.formatTime(activity, tmpCal);
			} else {
				// Undated rows get today's midnight and an empty time label. Both distance loops
				// need a due date, so their day distance stays 0.
				tmpCal.setTimeInMillis(System.currentTimeMillis());
				tmpCal.set(Calendar.SECOND, 0);
				tmpCal.set(Calendar.MINUTE, 0);
				tmpCal.set(Calendar.HOUR_OF_DAY, 0);
				timeText = "";
			}

			tmpCal.set(Calendar.SECOND, 0);
			rowDay.setTimeInMillis(startCalMillis);
			rowDay.set(Calendar.SECOND, 0);

			// calculate distance to "day"
			long dayDistance = 0;

			if (dt != -1 && startCalMillis < dt) {
				while (true) {
					if (rowDay.get(Calendar.YEAR) == tmpCal.get(Calendar.YEAR)
							&& rowDay.get(Calendar.MONTH) == tmpCal
									.get(Calendar.MONTH)
							&& rowDay.get(Calendar.DAY_OF_MONTH) == tmpCal
									.get(Calendar.DAY_OF_MONTH)) {
						break;

					} else {
						rowDay.add(Calendar.DAY_OF_MONTH, 1);
						dayDistance++;
						if (dayDistance > 5370) {
							break;
						}

					}
				}
			} else if (dt != -1) {
				while (true) {
					if (rowDay.get(Calendar.YEAR) == tmpCal.get(Calendar.YEAR)
							&& rowDay.get(Calendar.MONTH) == tmpCal
									.get(Calendar.MONTH)
							&& rowDay.get(Calendar.DAY_OF_MONTH) == tmpCal
									.get(Calendar.DAY_OF_MONTH)) {
						break;

					} else {
						rowDay.add(Calendar.DAY_OF_MONTH, -1);
						dayDistance--;
						if (dayDistance < -5370) {
							break;
						}

					}

				}
			}

			// Dated rows outside the window are dropped. Undated rows always pass this check. In
			// mode 6 the window runs from -1 to Long.MAX_VALUE, so nothing is dropped here.
			if (dt != -1 && (dt < startMillis || dt > endTimeMillis)) {
				continue;// skip row
			}

			// With doneFilter 2, rows marked done are skipped.
			if (doneFilter == 2) {
				if (row.getValues().getAsInteger(
						activity.getString(R.string.tc_td_isdone)) == 1) {
					continue;// skip row(only undone)
				}
			}

			// ### Build Row

			final TextView tvDay = new TextView(activity);

			final Button btn = new Button(activity);
			final TextView tvDesc = new TextView(activity);
			final TextView tvTime = new TextView(activity);
			DialogStyler.applyStyle(activity, tvDay, R.style.dialog_menu_item_style);

			DialogStyler.applyStyle(activity, btn, R.style.dialog_menu_item_style);
			DialogStyler.applyStyle(activity, tvDesc, R.style.dialog_menu_item_style);

			// Distance label with a sign for future days: "+3", "0" or "-2".
			String txt = "";
			if (dayDistance > 0) {
				txt += "+";
			}
			txt += dayDistance;

			// Today is orange, or light purple when undated. Past days use colorD1. Tomorrow uses
			// colorD4, since 1 is the only positive value under 2. Later days use colorR7.
			int textColor;
			if (dayDistance == 0) { // today
				int resId = R.attr.textOrangeColor;
				if (dt == -1) {
					resId = R.attr.textLightPurpleColor;
				}
				textColor = DialogStyler.resolveColor(activity, resId);
			} else if (dayDistance < 0) {
				textColor = colorD1;
			} else if (dayDistance < 2) {
				textColor = colorD4;
			} else {
				textColor = colorR7;
			}
			


			tvDay.setTextColor(textColor);
			// Undated rows hide the day label. A dated label for today is tagged "td0", and the
			// pulse loop looks for that tag.
			if (dt == -1) {
				tvDay.setText("");
				tvDay.setVisibility(TextView.GONE);
			} else {
				if (dayDistance == 0) {
					tvDay.setContentDescription("td0");
				}
				tvDay.setText(txt);
				tvDay.setMinEms(2);
			}
			tvDay.setMaxLines(1);
			tvDay.setEllipsize(TruncateAt.END);
			tvDay.setGravity(Gravity.CENTER);
			tvDay.setPadding(getResources().getDimensionPixelSize(
					R.dimen.dialog_btn_padding), 0, getResources()
					.getDimensionPixelSize(R.dimen.dialog_btn_padding), 0);

			final TaskCheckBox checkBox = new TaskCheckBox(
					activity.getApplicationContext(), row.getId());
			checkBox.setGravity(Gravity.CENTER);
			checkBox.setPadding(0, 0, 0, 0);
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setButtonDrawable(drawableRes);
			// The measured width goes into checkWidth. Each row overwrites it, and applyRowWidths
			// uses it.
			checkBox.measure(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			checkWidth = checkBox.getMeasuredWidth();
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					// The flag is cleared while the stored done state is applied, so the listener
					// restyles the row without writing to the database or opening dialogs. Setting
					// it to true afterwards arms the listener for real user taps.
					actOnCheckChanges = false;
					checkBox.setChecked(row.getValues().getAsInteger(activity
							.getString(R.string.tc_td_isdone)) != 0);
					actOnCheckChanges = true;

				}
			});

			// Row id copied for the touch listener, which opens the editor.
			final long id0 = row.getId();
			final int cbTextColor = textColor;

			// Always restyles the row for the new state. Only when armed does a tick mark the note
			// done, remember it in pendingDoneId, show the delete confirmation anchored to the
			// label, and add a history entry. An armed untick writes the done flag back to 0 but
			// leaves the history record in place.
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					ContentValues values = new ContentValues();
					if (isChecked) {
						tvDay.setTextColor(grayColor);
						tvDay.setContentDescription(null);
						btn.setTextColor(grayColor);
						tvDesc.setTextColor(grayColor);
						tvTime.setTextColor(grayColor);

						tvDay.setAlpha(0.75f);
						btn.setAlpha(0.75f);
						tvDesc.setAlpha(0.75f);
						tvTime.setAlpha(0.75f);

						if (actOnCheckChanges) {
							values.clear();
							values.put(
									activity.getString(R.string.tc_td_isdone),
									1);
							DatabaseHelper myHelper = new DatabaseHelper(
									getApplicationContext());
							NoteBackup.updateNote(
									checkBox.getItemId(), values, activity,
									myHelper);
							myHelper.close();
							pendingDoneId = checkBox.getItemId();
							ConfirmDeleteDialog.showConfirmDelete(btn, row.getValues().getAsString(activity.getString(R.string.tc_td_name)), closingCallback, false);

							// mark closed

							addHistoryEntry(row.getId(), row.getValues()
									.getAsLong(getString(R.string.tc_td_due_ts)),
									"", row.getValues().getAsString(
											getString(R.string.tc_td_name)),
									row.getValues().getAsString(
											getString(R.string.tc_td_desc)),
									"");

						}
					} else {
						tvDay.setTextColor(cbTextColor);
						// The "td0" tag is restored only when the label reads "0", so a row due
						// today pulses again after being unticked.
						if (tvDay.getText().toString() != null
								&& tvDay.getText().toString().trim()
										.equals("0")) {
							tvDay.setContentDescription("td0");
						}
						btn.setTextColor(whiteColor);
						tvDesc.setTextColor(colorTrd);
						tvTime.setTextColor(colorR2);

						tvDay.setAlpha(1.0f);
						btn.setAlpha(1.0f);
						tvDesc.setAlpha(1.0f);
						tvTime.setAlpha(1.0f);

						if (actOnCheckChanges) {

							values.clear();
							values.put(
									activity.getString(R.string.tc_td_isdone),
									0);
							DatabaseHelper myHelper = new DatabaseHelper(
									getApplicationContext());
							NoteBackup.updateNote(
									checkBox.getItemId(), values, activity,
									myHelper);
							myHelper.close();

						}
					}

				}
			});

			DialogStyler.applyStyle(activity, tvTime, R.style.dialog_menu_item_style);

			if (dt != -1) {
				// A 12-hour time needs room for the am/pm marker, hence 4 ems instead of 3.
				tvTime.setMinEms(TimeFormat.is24HourFormat(activity) ? 3 : 4);
				tvTime.setTextColor(colorR2);
				tvTime.setMaxLines(1);
				tvTime.setText(timeText);
				tvTime.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				tvTime.setPadding(getResources().getDimensionPixelSize(
						R.dimen.dialog_btn_padding), 0, getResources()
						.getDimensionPixelSize(R.dimen.dialog_btn_padding), 0);
			}
			// Put row into Button
			String txtLabelBtn = row.getValues().getAsString(
					activity.getString(R.string.tc_td_name));
			// Line breaks become spaces so the description fits its single line.
			String txtDesc = row.getValues()
					.getAsString(activity.getString(R.string.tc_td_desc))
					.replace("\n", " ");
			// Length is tested on trimmed text, but the cut is made on the raw text. A name over
			// 45 characters keeps its first 40 plus " ...", for 44 in all. A description over 125
			// keeps 120 plus " ...".
			if (txtLabelBtn.trim().length() > 45) {
				txtLabelBtn = txtLabelBtn.substring(0, 45 - 5) + " ...";
			}
			if (txtDesc.trim().length() > 125) {
				txtDesc = txtDesc.substring(0, 125 - 5) + " ...";
			}

			// A non-clickable label does not consume touches, so they reach the row's touch
			// listener. The colour 0x112233 has zero alpha and draws as transparent.
			btn.setClickable(false);
			btn.setBackgroundColor(0x112233);
			btn.setTextColor(whiteColor);

			btn.setText(txtLabelBtn);
			btn.setMaxLines(1);
			btn.setEllipsize(TruncateAt.END);
			btn.setGravity(Gravity.LEFT | Gravity.CENTER);
			// Dated rows get double left padding, set off from the time label. Undated rows get
			// single padding.
			btn.setPadding(dt != -1 ? getResources().getDimensionPixelSize(
					R.dimen.dialog_layout_padding) * 2
					: getResources().getDimensionPixelSize(
							R.dimen.dialog_layout_padding) * 1
					, 0,
					// right
					getResources().getDimensionPixelSize(
							R.dimen.dialog_btn_padding), 0);

			// Open entries with a positive reminder time get a bell icon before the name.
			if (row.getValues().getAsInteger(getString(R.string.tc_td_isdone)) == 0) {
				if (row.getValues().getAsLong(getString(R.string.tc_td_rmd_ts)) > 0) {
					btn.setCompoundDrawablesWithIntrinsicBounds(DialogStyler.resolveAttr(
							activity, R.attr.ic_tdrow_bell_ico), 0, 0, 0);
					btn.setCompoundDrawablePadding(getResources()
							.getDimensionPixelSize(R.dimen.dialog_btn_padding)
							* 2);

				}

			}

			tvDesc.setTextColor(colorTrd);
			tvDesc.setText(txtDesc);
			tvDesc.setMaxLines(1);
			tvDesc.setEllipsize(TruncateAt.END);
			tvDesc.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			tvDesc.setGravity(Gravity.LEFT | Gravity.CENTER);
			tvDesc.setPadding(
					getResources().getDimensionPixelSize(
							R.dimen.dialog_layout_padding) * 2,
					0,
					getResources().getDimensionPixelSize(
							R.dimen.dialog_btn_margin), 0);

			// fake
			CheckBox tmp = new CheckBox(activity);
			tmp.setWidth(1);

			tmp.setButtonDrawable(drawableRes);
			LinearLayout.LayoutParams cbLayParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cbLayParams.gravity = Gravity.CENTER;
			cbLayParams.setMargins(0, 0, getResources()
					.getDimensionPixelSize(R.dimen.dialog_btn_padding), 0);

			// The checkbox goes into the left column and the text row into the right one. Both use
			// edit_text_height and are added in the same post, so each row index lines up across
			// the columns.
			final LinearLayout checkRow = new LinearLayout(activity);
			checkRow.setOrientation(LinearLayout.HORIZONTAL);
			checkRow.setPadding(0, 0, 0, 0);

			checkRow.addView(checkBox, cbLayParams);

			final LinearLayout rowView = new LinearLayout(activity);
			rowView.setOrientation(LinearLayout.HORIZONTAL);
			// Same width rule as applyRowWidths, here applied once a checkbox wider than 10 px has
			// been measured.
			if (checkWidth > 10) {
				int width = (int) (DialogStyler.dialogWidth(activity)
						- checkWidth * 1.5f);
				if (width > 10)
					rowView.setMinimumWidth(width);
			}

			rowView.setContentDescription("tr_" + rowCount);
			// Press highlights the row and drops its "td0" tag so it stops pulsing. Release or
			// cancel clears the highlight, since 0xC0C0C0 has zero alpha, and restores the tag if
			// the row is open and due today. Only a release 20 to 500 ms after the press opens the
			// editor for this row. Returning true on the press keeps the later events coming to
			// this listener.
			rowView.setOnTouchListener(new OnTouchListener() {
				long t0 = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						t0 = System.currentTimeMillis();
						tvDay.setContentDescription(null);
						rowView.setBackgroundColor(0x55A9A9A9);

					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						rowView.setBackgroundColor(0xC0C0C0);
						if (!checkBox.isChecked()) {
							if (tvDay.getText().toString() != null
									&& tvDay.getText().toString().trim()
											.equals("0")) {
								tvDay.setContentDescription("td0");
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						long diff = System.currentTimeMillis() - t0;
						rowView.setBackgroundColor(0xC0C0C0);
						if (!checkBox.isChecked()) {
							if (tvDay.getText().toString() != null
									&& tvDay.getText().toString().trim()
											.equals("0")) {
								tvDay.setContentDescription("td0");
							}
						}
						if (diff < 20) {
							return false;
						}
						if (diff > 500) {
							return false;
						}

						Intent intent = new Intent(activity,
								ActEditToDoEntry.class);
						intent.putExtra("id", id0);
						startActivity(intent);
					}
					return true;
				}
			});
			rowView.setPadding(0, getResources().getDimensionPixelSize(
					R.dimen.dialog_btn_margin), 0, 0);
			rowView.setGravity(Gravity.CENTER_VERTICAL);
			// Done rows are drawn grey at 0.75 alpha before both halves are attached.
			uiHandler.post(new Runnable() {

				@Override
				public void run() {

					float alpha = 1.0f;
					if (row.getValues().getAsInteger(
							activity.getString(R.string.tc_td_isdone)) == 1) {
						alpha = 0.75f;
						tvDay.setTextColor(grayColor);
						btn.setTextColor(grayColor);
						tvDesc.setTextColor(grayColor);
						tvTime.setTextColor(grayColor);

					}

					tvDay.setAlpha(alpha);
					btn.setAlpha(alpha);
					tvDesc.setAlpha(alpha);
					tvTime.setAlpha(alpha);

					((LinearLayout) activity.findViewById(R.id.cb_rows_ll))
							.addView(checkRow, cbRowLp);

					rowView.addView(tvDay, dayRowParams);
					if (dt != -1) {
						rowView.addView(tvTime, dayRowParams);
					}
					rowView.addView(btn, dayRowParams);
					rowView.addView(tvDesc, dayRowParams);
					rowView.setBackgroundResource(R.drawable.td_row_selector);

					((LinearLayout) activity.findViewById(R.id.text_rows_ll))
							.addView(rowView, rowParamsDesc);

					((LinearLayout) activity.findViewById(R.id.text_rows_ll))
							.invalidate();

				}
			});
			// Counts shown rows only, so the "tr_" tags stay consecutive.
			rowCount++;
		}

		// Posted after all row posts, so the spinner disappears once every row is attached.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				((RelativeLayout) activity
						.findViewById(R.id.running_circle_progress_rl))
						.setVisibility(RelativeLayout.GONE);
			}
		});
		return;

	}

	/**
	 * Sets the window and calls buildRows. The reference for today is today's midnight plus 5
	 * seconds. A due time in those first seconds is earlier than the reference, takes the backward
	 * distance loop, matches at once and still counts as day 0.
	 */
	private void loadRowsForRange() {

		Calendar c1 = Calendar.getInstance();
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.SECOND, 5);

		long now = c1.getTimeInMillis();

		c1 = Calendar.getInstance();
		c1.set(Calendar.SECOND, 1);
		// Resetting to the reference overrides the fields set just before it.
		c1.setTimeInMillis(now);
		c1.set(Calendar.SECOND, 1);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.HOUR_OF_DAY, 0);

		// limitMode is a mode code: 1 today, 2 two days, 3 a week, 4 a month, 6
		// everything. Each case moves the start back and the end forward by about the same span.
		// For example, mode 3 gives the range from midnight 6 days ago to midnight 7 days ahead.
		switch (limitMode) {
		case 1: {
			c1.add(Calendar.DAY_OF_YEAR, 0);
			break;
		}
		case 2: {
			c1.add(Calendar.DAY_OF_YEAR, -1);
			break;
		}
		case 3: {
			c1.add(Calendar.DAY_OF_YEAR, -6);
			break;
		}

		case 4: {
			c1.add(Calendar.MONTH, -1);
			break;
		}
		case 6: {
			break;
		}
		default:
			break;
		}

		// Mode 6 uses -1 as the start, so no start bound applies.
		startMillis = c1.getTimeInMillis();

		if (limitMode == 6) {
			startMillis = -1;
		}

		c1.setTimeInMillis(now);
		c1.set(Calendar.SECOND, 1);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.HOUR_OF_DAY, 0);

		switch (limitMode) {
		case 1: {
			c1.add(Calendar.DAY_OF_YEAR, 1);
			break;
		}
		case 2: {
			c1.add(Calendar.DAY_OF_YEAR, 2);
			break;
		}
		case 3: {
			c1.add(Calendar.DAY_OF_YEAR, 7);
			break;
		}
		case 4: {
			c1.add(Calendar.MONTH, 1);
			break;
		}
		case 6: {
			break;
		}
		default:
			break;
		}

		// In mode 6 the end is Long.MAX_VALUE. In other modes it is midnight at the start of a
		// later day. For example, mode 1 gives tomorrow's midnight plus 1 second.
		endMillis = c1.getTimeInMillis();
		if (limitMode == 6) {
			endMillis = Long.MAX_VALUE;
		}

		DatabaseHelper myHelper = new DatabaseHelper(getApplicationContext());
		// Reads rows for the window. The helper is closed before the views are built.
		ArrayList<RowValues> rows = NoteBackup.loadRows(startMillis,
				endMillis, activity, myHelper, 0);
		myHelper.close();
		buildRows(rows, endMillis, now);

	}

	/**
	 * Runs on the main thread. It saves and shows the current filters, shows the spinner and
	 * starts a new load. Each call starts its own LoadTask.
	 */
	private void refreshList() {
		computeEndMillis();

		updateHeaderIcons();

		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				((RelativeLayout) activity
						.findViewById(R.id.running_circle_progress_rl))
						.setVisibility(RelativeLayout.VISIBLE);

			}
		});

		new LoadTask().execute();
		return;

	}

	/**
	 * Saves both filter values with a synchronous commit, ignoring any failure, then updates the
	 * two header icons. A limitMode outside the listed values leaves the limit icon unchanged.
	 */
	private void updateHeaderIcons() {

		try {
			SharedPreferences sp = getSharedPreferences(prefsName,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(viewKey, doneFilter);
			editor.putInt(limitKey, limitMode);
			editor.commit();
		} catch (Exception ignored) {
		}

		// doneFilter
		if (doneFilter == 2) {
			((ImageView) findViewById(R.id.hdr_ico_viewdone))
					.setImageResource(R.drawable.ic_tdl_notdoneonly);
		} else {
			((ImageView) findViewById(R.id.hdr_ico_viewdone))
					.setImageResource(R.drawable.ic_tdl_withdone);
		}

		if (limitMode == 1) {
			((ImageView) findViewById(R.id.hdr_ico_limit))
					.setImageResource(R.drawable.ic_listlen_0d);
		} else if (limitMode == 2) {
			((ImageView) findViewById(R.id.hdr_ico_limit))
					.setImageResource(DialogStyler.resolveAttr(activity,
							R.attr.ic_listlen_2d_drawable));
		} else if (limitMode == 3) {
			((ImageView) findViewById(R.id.hdr_ico_limit))
					.setImageResource(DialogStyler.resolveAttr(activity,
							R.attr.ic_listlen_7d_drawable));
		} else if (limitMode == 4) {
			((ImageView) findViewById(R.id.hdr_ico_limit))
					.setImageResource(DialogStyler.resolveAttr(activity,
							R.attr.ic_listlen_30d_drawable));
		} else if (limitMode == 6) {
			((ImageView) findViewById(R.id.hdr_ico_limit))
					.setImageResource(DialogStyler.resolveAttr(activity,
							R.attr.ic_listlen_all_drawable));
		}

	}

	/**
	 * Sets endMillis to 23:58:00 today, plus one day, seven days or one month for modes 2, 3 and
	 * 4. For example, mode 3 gives seven days ahead at 23:58. Mode 6 and any other value return
	 * without touching endMillis.
	 */
	private void computeEndMillis() {
		// compute endMillis from limitMode
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 58);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		switch (limitMode) {
		case 1:
			break;
		case 2:
			cal.add(Calendar.DAY_OF_YEAR, 1);
			break;
		case 3:
			cal.add(Calendar.DAY_OF_YEAR, 7);
			break;
		case 4:
			cal.add(Calendar.MONTH, 1);
			break;
		default:
			return;
		}
		endMillis = cal.getTimeInMillis();
	}

	@Override
	protected void onDestroy() {
		// Tells the pulse loop to end. It exits at its next check.
		if (refreshThread != null) {
			try {
				refreshThread.stopRequested = true;
			} catch (Exception ignored) {
			}
		}
		super.onDestroy();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// The dialog width can change with orientation, so row widths are recomputed.
		applyRowWidths();

	}

	@Override
	protected void onPause() {
		if (refreshThread != null) {
			try {
				refreshThread.stopRequested = true;
			} catch (Exception ignored) {
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume so changes made in other screens show up.
		refreshList();
		applyRowWidths();

		// Each resume starts a fresh loop. A loop from an earlier resume sees that refreshThread
		// no longer points at it and exits.
		if (!skipRefresh) {
			refreshThread = new RefreshThread(new Runnable() {

				@Override
				public void run() {
					while (true) {
						// a thread replaced by a newer one stops as well
						if (refreshThread == null
								|| refreshThread.stopRequested
								|| refreshThread != Thread.currentThread()) {
							return;
						}

						if (refreshThread.isAnimating()) {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									// One animation object per tick, shared by every label due
									// today so they pulse together.
									Animation animation = AnimationUtils
											.loadAnimation(
													getApplicationContext(),
													R.anim.todo_today_anim_fo3);
									AnimatorSet a1;
									for (int i = 0; i < ((LinearLayout) activity
											.findViewById(R.id.text_rows_ll))
											.getChildCount(); i++) {
										if (((LinearLayout) activity
												.findViewById(R.id.text_rows_ll))
												.getChildAt(i) instanceof LinearLayout) {
											LinearLayout ll = (LinearLayout) ((LinearLayout) activity
													.findViewById(R.id.text_rows_ll))
													.getChildAt(i);

											for (int k = 0; k < ll
													.getChildCount(); k++) {
												if (ll.getChildAt(k) instanceof TextView) {
													((TextView) ll
															.getChildAt(k))
															.setAnimation(null);
													if (((TextView) ll
															.getChildAt(k))
															.getContentDescription() != null
															&& ((TextView) ll
																	.getChildAt(k))
																	.getContentDescription()
																	.equals("td0")) {
														((TextView) ll
																.getChildAt(k))
																.startAnimation(animation);
														a1 = (AnimatorSet) AnimatorInflater
																.loadAnimator(
																		activity,
																		R.animator.todo_today_anim_color);
														a1.setTarget(ll);
														a1.start();
													}
												}
											}

										}
									}

								}
							});
						}

						try {
							Thread.sleep(1500);
						} catch (Exception ignored) {
						}
					}
				}
			});

			// Set before start so the first pass already animates.
			refreshThread.setAnimating(true);
			refreshThread.start();
		}
	}

	@Override
	protected void onStart() {

		super.onStart();

		// On each start, stores false under "alen" in the preference file named after the package.
		SharedPreferences settings = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("alen", false);

		// Commit the edits!
		editor.commit();

	}

}
