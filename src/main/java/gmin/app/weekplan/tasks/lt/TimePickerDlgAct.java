/*
 * A dialog-style activity that lets the user pick an hour and a minute from two scrolling columns
 * of buttons and returns the pick to its caller. onCreate reads the starting time, the ranges, the
 * step and a view id from intent extras. onStart fills the columns and the header. onResume then
 * marks the current picks and scrolls to them after a short delay. Each click updates the hour or
 * the minute through setSelectedTime, and the OK button returns both with the view id and the
 * starting time.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.backup.TimeFormat;
import app.backup.DialogStyler;

import java.util.Calendar;

public class TimePickerDlgAct extends Activity {

	/**
	 * Colours for unpicked and picked buttons, resolved from the theme in onCreate before onStart
	 * builds any button.
	 */
	private static int offTextColor, onTextColor;

	Activity activity = this;
	/**
	 * The starting time from the intent, returned unchanged as fh and fm.
	 */
	private int initialHour = -1;
	private int initialMinute = -1;
	/**
	 * The current picks; -1 means not given, and onCreate finishes the activity if the hour, the
	 * minute or the view id is still -1.
	 */
	private int selectedHour = -1;
	private int selectedMinute = -1;
	private int selectedViewId = -1;
	/**
	 * The minute column runs from startMinute to endMinute in minuteStep steps, and the step must
	 * be positive for that loop to end. Hours run from startHour to endHour inclusive.
	 */
	private int minuteStep = 5;
	private int startHour = 0;
	private int endHour = 23;
	private int startMinute = 0;
	private int endMinute = 59;

	class TimePickerButton extends Button {

		/**
		 * value is the hour or minute a button stands for. The blank padding buttons use -1 above
		 * the list and 61 below it, outside the 0 to 59 range.
		 */
		private int n, value;

		public TimePickerButton(Context context, int value) {
			super(context);
			this.value = value;
			this.n = -1;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Clears both columns before adding, so repeated calls do not duplicate buttons. Each column
	 * gets a blank button, one button per value, and a closing blank button.
	 */
	private void populateTimeButtons(String day, String dt) {
		LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		btnLayoutParams.topMargin = btnLayoutParams.bottomMargin  = activity.getResources().getDimensionPixelSize(
				R.dimen.dialog_btn_margin);
		btnLayoutParams.leftMargin = btnLayoutParams.rightMargin  = activity.getResources().getDimensionPixelSize(
				R.dimen.dialog_btn_margin);
		((LinearLayout) findViewById(R.id.hr_ll)).removeAllViews();
		TimePickerButton btn = new TimePickerButton(activity, -1);
		DialogStyler.applyStyle(activity, btn, R.style.dataForm_labelStyle);
		btn.setSingleLine();
		btn.setText("");
		btn.setBackgroundResource(R.drawable.timepicker_item_off_selector);
		btn.setEms(6);
		((LinearLayout) findViewById(R.id.hr_ll)).addView(btn, btnLayoutParams);
		String txt;
		for (int i = startHour; i <= endHour; i++) {
			final TimePickerButton btnH = new TimePickerButton(activity, i);
			DialogStyler.applyStyle(activity, btnH, R.style.dataForm_labelStyle);
			btnH.setSingleLine();
			btnH.setTextColor(offTextColor);
			btnH.setBackgroundResource(R.drawable.timepicker_item_off_selector);
			btnH.setEms(6);
			txt = "";
			// 12-hour labels: 9 gives "9  am", 12 gives "12  pm", and 13 gives "1  pm".
			if (TimeFormat.is24HourFormat(activity))
				txt = "" + i;
			else {
				if (i > 11) {
					txt = (i == 12) ? "" + i : "" + (i - 12);
					txt += "  pm";
				} else
					txt = "" + i + "  am";
			}
			btnH.setText(txt);
			btnH.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Resets every TimePickerButton in the column, blanks included, to the
					// unpicked look before marking the clicked one, so exactly one stays marked.
					for (int i = 0; i < ((LinearLayout) findViewById(R.id.hr_ll)).getChildCount(); i++) {
						if (((LinearLayout) findViewById(R.id.hr_ll)).getChildAt(i) instanceof TimePickerButton) {
							TimePickerButton b = (TimePickerButton) (((LinearLayout) findViewById(R.id.hr_ll))
									.getChildAt(i));
							b.setBackgroundResource(R.drawable.timepicker_item_off_selector);
							b.setTypeface(null, Typeface.NORMAL);
							b.setTextColor(offTextColor);
						}
					}
					TimePickerButton btn = (TimePickerButton) v;
					btn.setBackgroundResource(DialogStyler.resolveAttr(activity, R.attr.timepickerItemOnBackground));
					btn.setTypeface(null, Typeface.NORMAL);
					btn.setTextColor(onTextColor);
					// Mode 0 stores the hour. The scroll then places the picked button one and a
					// half button heights below the top of the column.
					setSelectedTime(btn.getValue(), 0);
					((ScrollView) findViewById(R.id.hr_sv)).scrollTo(0, btn.getTop() - (int) (1.5f * btn.getHeight()));
				}
			});
			((LinearLayout) findViewById(R.id.hr_ll)).addView(btnH, btnLayoutParams);
		}
		btn = new TimePickerButton(activity, 61);
		DialogStyler.applyStyle(activity, btn, R.style.dataForm_labelStyle);
		btn.setSingleLine();
		btn.setText("");
		btn.setBackgroundResource(R.drawable.timepicker_item_off_selector);
		btn.setEms(6);
		((LinearLayout) findViewById(R.id.hr_ll)).addView(btn, btnLayoutParams);
		((LinearLayout) findViewById(R.id.mins_ll)).removeAllViews();
		btn = new TimePickerButton(activity, -1);
		DialogStyler.applyStyle(activity, btn, R.style.dataForm_labelStyle);
		btn.setSingleLine();
		btn.setText("");
		btn.setBackgroundResource(R.drawable.timepicker_item_off_selector);
		btn.setEms(6);
		((LinearLayout) findViewById(R.id.mins_ll)).addView(btn, btnLayoutParams);
		// With the defaults 0 to 59 and step 5 this makes 12 buttons, 0 to 55. A step that does
		// not divide the range stops at the last value not above endMinute.
		for (int i = startMinute; i <= endMinute; i += minuteStep) {
			final TimePickerButton btnM = new TimePickerButton(activity, i);
			DialogStyler.applyStyle(activity, btnM, R.style.dataForm_labelStyle);
			btnM.setSingleLine();
			btnM.setTextColor(offTextColor);
			btnM.setBackgroundResource(R.drawable.timepicker_item_off_selector);
			btnM.setEms(6);
			btnM.setText("" + i);
			btnM.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < ((LinearLayout) findViewById(R.id.mins_ll)).getChildCount(); i++) {
						if (((LinearLayout) findViewById(R.id.mins_ll)).getChildAt(i) instanceof TimePickerButton) {
							TimePickerButton b = (TimePickerButton) (((LinearLayout) findViewById(R.id.mins_ll))
									.getChildAt(i));
							b.setBackgroundResource(R.drawable.timepicker_item_off_selector);
							b.setTypeface(null, Typeface.NORMAL);
							b.setTextColor(offTextColor);
						}
					}
					TimePickerButton btn = (TimePickerButton) v;
					btn.setBackgroundResource(DialogStyler.resolveAttr(activity, R.attr.timepickerItemOnBackground));
					btn.setTypeface(null, Typeface.NORMAL);
					btn.setTextColor(onTextColor);
					// Mode 1 stores the minute and leaves the hour as it was.
					setSelectedTime(btn.getValue(), 1);
					((ScrollView) findViewById(R.id.mins_sv)).scrollTo(0, btn.getTop() - (int) (1.5f * btn.getHeight()));
				}
			});
			((LinearLayout) findViewById(R.id.mins_ll)).addView(btnM, btnLayoutParams);
		}
		btn = new TimePickerButton(activity, 61);
		DialogStyler.applyStyle(activity, btn, R.style.dataForm_labelStyle);
		btn.setSingleLine();
		btn.setText("");
		btn.setBackgroundResource(R.drawable.timepicker_item_off_selector);
		btn.setEms(6);
		((LinearLayout) findViewById(R.id.mins_ll)).addView(btn, btnLayoutParams);
	}

	/**
	 * In 24-hour mode the formatted text is returned as is. Otherwise every "A" becomes "AM"
	 * before noon and every "P" becomes "PM" after it.
	 */
	public static String formatTime(Context context, Calendar c) {
		if (TimeFormat.is24HourFormat(context))
			return TimeFormat.formatHourMinute(context, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		else if (c.get(Calendar.AM_PM) == Calendar.AM)
			return (TimeFormat.formatHourMinute(context, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))
					.replace("A", "AM"));
		else
			return (TimeFormat.formatHourMinute(context, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))
					.replace("P", "PM"));
	}

	/**
	 * Mode 0 sets the hour, mode 1 the minute, and any other mode neither; the header then shows
	 * both current parts.
	 */
	private void setSelectedTime(int value, int mode) {
		if (mode == 0)
			this.selectedHour = value;
		else if (mode == 1)
			this.selectedMinute = value;
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.HOUR_OF_DAY, selectedHour);
		cal.set(Calendar.MINUTE, selectedMinute);
		((TextView) findViewById(R.id.hdr_time_tv)).setText(formatTime(activity, cal));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogStyler.applyTheme(activity);
		offTextColor = DialogStyler.resolveColor(activity, R.attr.timepickerItemOffTextColor);
		onTextColor = DialogStyler.resolveColor(activity, R.attr.timepickerItemOnTextColor);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_picker_dlg);
		// Each extra overrides its field only when present. h and m set both the starting and the
		// picked time, mg sets the minute step, dh and uh the hour range, dm and um the minute
		// range, and svi the calling view id.
		if (getIntent().hasExtra("h"))
			initialHour = selectedHour = getIntent().getIntExtra("h", -1);
		if (getIntent().hasExtra("m"))
			initialMinute = selectedMinute = getIntent().getIntExtra("m", -1);
		if (getIntent().hasExtra("mg"))
			minuteStep = getIntent().getIntExtra("mg", 5);
		if (getIntent().hasExtra("dh"))
			startHour = getIntent().getIntExtra("dh", 0);
		if (getIntent().hasExtra("uh"))
			endHour = getIntent().getIntExtra("uh", 23);
		if (getIntent().hasExtra("dm"))
			startMinute = getIntent().getIntExtra("dm", 0);
		if (getIntent().hasExtra("um"))
			endMinute = getIntent().getIntExtra("um", 59);
		if (getIntent().hasExtra("svi"))
			selectedViewId = getIntent().getIntExtra("svi", -1);
		// Without an hour, a minute and a view id the activity closes without setting a result.
		if (selectedHour == -1 || selectedMinute == -1 || selectedViewId == -1)
			finish();
		else {
			((TextView) findViewById(R.id.hdr_dur_tv)).setText(getString(selectedViewId == R.id.begin_time_btn ? R.string.text_FromtimeC
					: R.string.text_ToDateC));
			((ImageButton) activity.findViewById(R.id.dlg_ok_btn)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The result carries the view id, the picked hour and minute, and the starting
					// hour and minute as fh and fm, so the caller can tell which button asked and
					// what changed.
					Intent intent = new Intent();
					intent.putExtra("svi", selectedViewId);
					intent.putExtra("h", selectedHour);
					intent.putExtra("m", selectedMinute);
					intent.putExtra("fh", initialHour);
					intent.putExtra("fm", initialMinute);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Both passes are delayed 300 ms to give the buttons added in onStart time to be laid out;
		// before layout, getTop and getHeight return 0 and the scroll target would be off.
		super.onResume();
		(new Handler()).postDelayed(new Runnable() {

			@Override
			public void run() {
				((LinearLayout) findViewById(R.id.hr_ll)).invalidate();
				// Stays -1 when no button matches selectedHour, and then the column is not
				// scrolled.
				int selectedY = -1;
				for (int i = 0; i < ((LinearLayout) findViewById(R.id.hr_ll)).getChildCount(); i++) {
					if (((LinearLayout) findViewById(R.id.hr_ll)).getChildAt(i) instanceof TimePickerButton) {
						TimePickerButton b = (TimePickerButton) (((LinearLayout) findViewById(R.id.hr_ll))
								.getChildAt(i));
						if (b.getValue() == selectedHour) {
							// This is the same offset a click uses: a top of 400 and a height of
							// 40 give 340.
							selectedY = b.getTop() - (int) (1.5f * b.getHeight());
							b.setBackgroundResource(DialogStyler.resolveAttr(activity, R.attr.timepickerItemOnBackground));
							b.setTypeface(null, Typeface.NORMAL);
							b.setTextColor(onTextColor);
							b.setPressed(false);
							break;
						}
					}
				}
				if (selectedY != -1)
					((ScrollView) findViewById(R.id.hr_sv)).smoothScrollTo(0, selectedY);
			}
		}, 300);
		(new Handler()).postDelayed(new Runnable() {

			@Override
			public void run() {
				((LinearLayout) findViewById(R.id.mins_ll)).invalidate();
				int selectedY = -1;
				for (int i = 0; i < ((LinearLayout) findViewById(R.id.mins_ll)).getChildCount(); i++) {
					if (((LinearLayout) findViewById(R.id.mins_ll)).getChildAt(i) instanceof TimePickerButton) {
						TimePickerButton b = (TimePickerButton) (((LinearLayout) findViewById(R.id.mins_ll))
								.getChildAt(i));
						// Works like the hour pass. A picked minute off the step grid, such as 7
						// with step 5, matches no button and leaves the column unscrolled.
						if (b.getValue() == selectedMinute) {
							selectedY = b.getTop() - (int) (1.5f * b.getHeight());
							b.setBackgroundResource(DialogStyler.resolveAttr(activity, R.attr.timepickerItemOnBackground));
							b.setTypeface(null, Typeface.NORMAL);
							b.setTextColor(onTextColor);
							break;
						}
					}
				}
				if (selectedY != -1)
					((ScrollView) findViewById(R.id.mins_sv)).smoothScrollTo(0, selectedY);
			}
		}, 300);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fills the header before the columns are built. onStart runs again each time the activity
		// returns to view, rebuilding both columns while the picks are kept in the fields.
		setSelectedTime(selectedHour, 0);
		populateTimeButtons("Sat", "from_to_text");
	}
}
