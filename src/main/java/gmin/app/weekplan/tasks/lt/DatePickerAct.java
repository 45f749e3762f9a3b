/*
 * Shows a one-month calendar grid and hands the date the user taps back to the activity that
 * started it. onCreate reads a starting date from the intent into the selected fields and
 * shownCalendar, and wires the two month arrows and the today button. onStart then calls
 * buildMonthGrid, which rebuilds the whole table from shownCalendar. It uses getWeekCount and
 * addEmptyWeekRow to hold six week rows of height, and isDayEnabled to pick each cell's drawable.
 * The arrows move shownCalendar by one month and rebuild the grid. A tapped day or the today
 * button sets a RESULT_OK intent and finishes; the intent carries the passed-in "svi" value, the
 * chosen year, zero-based month and day, and the starting date as fy, fm, fd.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.backup.DialogStyler;
import app.backup.StyledButton;
import app.backup.TimeFormat;

import java.util.Calendar;

public class DatePickerAct extends Activity {
    /**
     * The date passed in by the caller, with a zero-based month; it is marked in the grid and
     * echoed back as fy, fm, fd. selectedDay starts at -1, so no cell matches it until onCreate
     * reads a date.
     */
    int selectedYear;
    int selectedMonth;
    int selectedDay;
    Activity activity;
    /**
     * Month on display; the grid reads only its year and month. It starts at the current time and
     * is moved only by onCreate and shiftMonth.
     */
    Calendar shownCalendar;
    Handler handler;
    /**
     * Comma-separated weekday numbers read by isDayEnabled; the default lists all seven, so every
     * day gets the enabled drawables.
     */
    String enabledWeekdays;
    int pendingCount;
    /**
     * Header text colors shared by all instances; onCreate replaces both with theme colors before
     * any grid is built.
     */
    static int weekdayColor = Color.WHITE;
    static int sundayColor = -43691;

    public DatePickerAct() {
        shownCalendar = Calendar.getInstance();
        selectedDay = -1;
        enabledWeekdays = "1,2,3,4,5,6,7";
        activity = this;
        handler = new Handler();
        pendingCount = 0;
    }

    // Pads short months with a blank row so the grid keeps a steady height.
    private void addEmptyWeekRow(int weekCount, TableLayout table, TableLayout.LayoutParams rowParams, TableRow.LayoutParams fullParams, TableRow.LayoutParams halfParams, int padding) {
        // Only 4- and 5-week months get padding. Each is called once above and once below the day
        // rows. With 4 weeks two rows are missing, so each call adds a full-height row. With 5
        // weeks one row is missing, so each call adds a half-height row and the pair adds up to
        // one row.
        if(weekCount < 6) {
            TableRow row = new TableRow(this.getApplicationContext());
            row.setPadding(padding, padding, padding, padding);
            StyledButton filler = new StyledButton(this.getApplicationContext(), 1, 1, 1);
            DialogStyler.applyStyle(activity, filler, R.style.dataForm_labelStyle);
            // Same fill color the grid gives to cells before the 1st.
            filler.setBackgroundColor(1122867);
            filler.setPadding(0, 0, 0, 0);
            if(weekCount == 4) {
                row.addView(filler, fullParams);
            }
            else {
                row.addView(filler, halfParams);
            }

            table.addView(row, rowParams);
        }
    }
    /**
     * Moves the shown month back one for the left arrow and forward one for any other view, then
     * retitles and rebuilds the grid. It always returns false, and the callers ignore the value.
     */
    private boolean shiftMonth(View view) {
        int step = -1;
        if(view.getId() != R.id.date_arr_left) {
            step = 1;
        }

        // The step is tried on a copy first, so shownCalendar stays untouched when the result
        // would leave the years 1970 to 2100; at that edge the arrow does nothing.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(shownCalendar.getTimeInMillis());
        calendar.add(Calendar.MONTH, step);
        if(calendar.get(Calendar.YEAR) >= 1970 && calendar.get(Calendar.YEAR) <= 2100) {
            // Calendar clamps the day when the target month is shorter, so the 31st of January
            // plus one month gives the last day of February; the grid reads only year and month,
            // so this does not show.
            shownCalendar.add(Calendar.MONTH, step);
            ((TextView)this.findViewById(R.id.top_center_tv)).setText(TimeFormat.formatMonth(shownCalendar) + " " + shownCalendar.get(Calendar.YEAR));
            this.buildMonthGrid();
        }

        return false;
    }
    /**
     * Counts the week rows the shown month spans in a Monday-first grid, walking the days exactly
     * as buildMonthGrid lays out cells. A 28-day February whose 1st is a Monday fills cells 0 to
     * 27 and gives 4. A 31-day month starting on Sunday runs from cell 6 to cell 36 and gives 6.
     */
    private int getWeekCount() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, shownCalendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, shownCalendar.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Step back to the Monday that starts the first grid row.
        while(calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        int weeks = 1;
        boolean beforeMonth = true;
        // The walk starts at most six days before the 1st, so the first cell with the 1st's
        // weekday is the 1st itself, which ends the leading run. The loop breaks on the month's
        // last day; 52 cells is above the 42 a six-week month needs.
        for(int cell = 0; cell < 52; cell++) {
            if(calendar.get(Calendar.DAY_OF_WEEK) == firstDayOfWeek) {
                beforeMonth = false;
            }

            // A new week starts at every seventh cell after the first, so weeks equals the number
            // of rows the walk touches.
            if(cell % 7 == 0 && cell > 0) {
                ++weeks;
            }

            int month = calendar.get(Calendar.MONTH);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            if(!beforeMonth && calendar.get(Calendar.MONTH) != month) {
                break;
            }
        }

        return weeks;
    }
    /**
     * Clears and refills month_days_table with a weekday header row, an optional padding row, one
     * row per week of the shown month and an optional closing padding row. Each in-month day is a
     * StyledButton holding its own year, month and day, and the click handler reads these back.
     */
    private void buildMonthGrid() {
        int padding = this.getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_margins);
        // The horizontal cell margin is 1.6 times the row padding, truncated; 5 px of padding
        // gives 8 px.
        int margin = ((int)(padding * 1.6f));
        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, 0, 0, 0);
        TableRow.LayoutParams cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        cellParams.setMargins(margin, 0, margin, 0);
        cellParams.height = this.getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_height);
        cellParams.width = this.getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_width);
        TableRow.LayoutParams halfCellParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        halfCellParams.setMargins(margin, 0, margin, 0);
        // Half-height cells are used only by addEmptyWeekRow for five-week months.
        halfCellParams.height = ((int)(this.getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_height) * 0.5f));
        halfCellParams.width = this.getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_width);
        TableLayout table = ((TableLayout)this.findViewById(R.id.month_days_table));
        table.setPadding(this.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), this.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), this.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), this.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
        table.removeAllViews();
        // Today's date is read before the same Calendar is moved to the shown month.
        Calendar calendar = Calendar.getInstance();
        int todayYear = calendar.get(Calendar.YEAR);
        int todayMonth = calendar.get(Calendar.MONTH);
        int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.YEAR, shownCalendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, shownCalendar.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        TableRow row = new TableRow(this.getApplicationContext());
        // Jumps to the Monday of the current week, so the seven headers run Monday to Sunday. The
        // header loop leaves the calendar a week further on, which is why the 1st is set again
        // below.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Header row with weekday names, starting on Monday.
        for(int col = 0; col < 7; col++) {
            TextView header = new TextView(this.getApplicationContext());
            DialogStyler.applyStyle(activity, header, R.style.dataForm_labelStyle);
            // Tags each header with its column, dy0 for Monday through dy6 for Sunday.
            header.setContentDescription("dy" + col);
            header.setPadding(0, 0, 0, 0);
            int color = DatePickerAct.weekdayColor;
            // Only the Sunday column header uses sundayColor.
            if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                color = DatePickerAct.sundayColor;
            }

            header.setTextColor(color);
            header.setGravity(Gravity.CENTER);
            switch(calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY: {
                    header.setText(activity.getString(R.string.text_weekday_Sun));
                    break;
                }
                case Calendar.MONDAY: {
                    header.setText(activity.getString(R.string.text_weekday_Mon));
                    break;
                }
                case Calendar.TUESDAY: {
                    header.setText(activity.getString(R.string.text_weekday_Tue));
                    break;
                }
                case Calendar.WEDNESDAY: {
                    header.setText(activity.getString(R.string.text_weekday_Wed));
                    break;
                }
                case Calendar.THURSDAY: {
                    header.setText(activity.getString(R.string.text_weekday_Thu));
                    break;
                }
                case Calendar.FRIDAY: {
                    header.setText(activity.getString(R.string.text_weekday_Fri));
                    break;
                }
                case Calendar.SATURDAY: {
                    header.setText(activity.getString(R.string.text_weekday_Sat));
                    break;
                }
            }

            calendar.add(Calendar.DAY_OF_MONTH, 1);
            row.addView(header, cellParams);
        }

        table.addView(row, rowParams);
        // The padding row goes both before and after the day rows, so the weeks sit between two
        // equal pads.
        int weekCount = this.getWeekCount();
        if(weekCount < 6) {
            this.addEmptyWeekRow(weekCount, table, rowParams, cellParams, halfCellParams, padding);
        }

        // Starts again from the 1st and steps back to Monday, as getWeekCount does, so both walks
        // see the same cells.
        boolean beforeMonth = true;
        calendar.set(Calendar.YEAR, shownCalendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, shownCalendar.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        while(calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        for(int cell = 0; cell < 52; cell++) {
            if(calendar.get(Calendar.DAY_OF_WEEK) == firstDayOfWeek) {
                beforeMonth = false;
            }

            // Each seventh cell closes the previous row and opens a new one; the last row, which
            // may be short, is added after the loop.
            if(cell % 7 == 0) {
                if(cell > 0) {
                    table.addView(row, rowParams);
                }

                row = new TableRow(this.getApplicationContext());
                row.setPadding(padding, padding, padding, padding);
            }

            // Leading cells from the previous month are built too, but they keep the plain fill,
            // get no text and no click listener.
            StyledButton dayButton = new StyledButton(this.getApplicationContext(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            DialogStyler.applyStyle(activity, dayButton, R.style.dataForm_labelStyle);
            dayButton.setTextColor(Color.WHITE);
            dayButton.setPadding(0, 0, 0, 0);
            if(!beforeMonth) {
                dayButton.setTextColor(Color.WHITE);
                // Today and the passed-in date are matched on all three fields, with months
                // zero-based as Calendar returns them.
                boolean isToday = calendar.get(Calendar.YEAR) == todayYear && calendar.get(Calendar.MONTH) == todayMonth && calendar.get(Calendar.DAY_OF_MONTH) == todayDay;
                boolean isSelected = calendar.get(Calendar.YEAR) == this.selectedYear && calendar.get(Calendar.MONTH) == this.selectedMonth && calendar.get(Calendar.DAY_OF_MONTH) == this.selectedDay;
                // A disabled weekday changes only the drawable; its cell still gets the click
                // listener below.
                if(this.isDayEnabled(calendar.get(Calendar.DAY_OF_WEEK))) {
                    if(isToday) {
                        dayButton.setBackgroundResource(DialogStyler.resolveAttr(activity, R.attr.datePickerToday_drawable));
                        dayButton.setTextColor(DialogStyler.resolveColor(activity, R.attr.datePickerTDtextColor));
                        dayButton.setTypeface(null, Typeface.BOLD);
                    }
                    else {
                        dayButton.setBackgroundResource(DialogStyler.resolveAttr(activity, R.attr.datePickerDay_drawable));
                        dayButton.setTextColor(DialogStyler.resolveColor(activity, R.attr.textWhiteColor));
                    }
                }
                else if(isToday) {
                    dayButton.setBackgroundResource(DialogStyler.resolveAttr(activity, R.attr.datePickerDisabledToday_drawable));
                    dayButton.setTextColor(DialogStyler.resolveColor(activity, R.attr.datePickerTDtextColor));
                    dayButton.setTypeface(null, Typeface.BOLD);
                }
                else {
                    dayButton.setBackgroundResource(DialogStyler.resolveAttr(activity, R.attr.datePickerDisabledDay_drawable));
                    dayButton.setTextColor(DialogStyler.resolveColor(activity, R.attr.textWhiteColor));
                }

                // The passed-in date always gets red bold text. It takes a marker drawable only
                // when it is not also today, so today's drawable takes precedence.
                if(isSelected) {
                    dayButton.setTextColor(DialogStyler.resolveColor(activity, R.attr.textRedColor2));
                    dayButton.setTypeface(null, Typeface.BOLD);
                    if(!isToday) {
                        if(this.isDayEnabled(calendar.get(Calendar.DAY_OF_WEEK))) {
                            dayButton.setBackgroundResource(DialogStyler.resolveAttr(activity, R.attr.datePickerMarker1_drawable));
                        }
                        else {
                            dayButton.setBackgroundResource(DialogStyler.resolveAttr(activity, R.attr.datePickerDisabledMarker1_drawable));
                        }
                    }
                }

                dayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Returns the tapped cell's own date, not shownCalendar's, together with
                        // the caller's svi value and the starting date as fy, fm, fd.
                        Intent intent = new Intent();
                        intent.putExtra("svi", DatePickerAct.this.getIntent().getIntExtra("svi", -1));
                        StyledButton clicked = ((StyledButton)view);
                        intent.putExtra("y", clicked.year);
                        intent.putExtra("m", clicked.month);
                        intent.putExtra("d", clicked.day);
                        intent.putExtra("fy", DatePickerAct.this.selectedYear);
                        intent.putExtra("fm", DatePickerAct.this.selectedMonth);
                        intent.putExtra("fd", DatePickerAct.this.selectedDay);
                        DatePickerAct.this.setResult(Activity.RESULT_OK, intent);
                        DatePickerAct.this.finishPicker();
                    }
                });
            }
            else {
                // Cells before the 1st cannot be selected.
                dayButton.setBackgroundColor(1122867);
            }

            dayButton.setGravity(Gravity.CENTER);
            if(!beforeMonth) {
                dayButton.setText("" + calendar.get(Calendar.DAY_OF_MONTH));
            }

            row.addView(dayButton, cellParams);
            int month = calendar.get(Calendar.MONTH);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            // Stops right after the last day, so no cells for the next month are created and the
            // final row may hold fewer than seven.
            if(!beforeMonth && calendar.get(Calendar.MONTH) != month) {
                break;
            }
        }

        table.addView(row, rowParams);
        if(weekCount < 6) {
            this.addEmptyWeekRow(weekCount, table, rowParams, cellParams, halfCellParams, padding);
        }

        table.refreshDrawableState();
    }
    // Weekdays in the list are numbered 1 (Monday) to 7 (Sunday).
    private boolean isDayEnabled(int dayOfWeek) {
        // Maps Calendar's numbering, Sunday 1 to Saturday 7, onto the list's numbering: Sunday is
        // first turned into 8, then every value drops by one. Monday (2) gives 1 and Sunday gives
        // 7. An empty list disables every day, and each entry must parse as an integer or parseInt
        // throws NumberFormatException.
        if(this.enabledWeekdays.length() == 0) {
            return false;
        }

        boolean enabled = false;
        for(String day : this.enabledWeekdays.split(",")) {
            if(dayOfWeek == Calendar.SUNDAY) {
                dayOfWeek = 8;
            }

            if(Integer.parseInt(day) == dayOfWeek - 1) {
                enabled = true;
                break;
            }
        }

        return enabled;
    }
    /**
     * Finishes through the activity field, which refers to this instance.
     */
    private void finishPicker() {
        this.activity.finish();
    }
    /**
     * Theme and colors are set before setContentView, so the inflated views and the header colors
     * follow the theme. Without an "svi" extra, or with svi equal to -1, onCreate returns right
     * after inflating: no date is read and no button listeners are set, though onStart still draws
     * the current month.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogStyler.applyTheme(activity);
        DatePickerAct.weekdayColor = DialogStyler.resolveColor(activity, R.attr.textWhiteColor);
        DatePickerAct.sundayColor = DialogStyler.resolveColor(activity, R.attr.textRedColor);
        // The no-title feature must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.date_picker_act);
        if(this.getIntent().hasExtra("svi")) {
            if(this.getIntent().getIntExtra("svi", -1) == -1) {
                return;
            }

            Intent intent = this.getIntent();
            // The starting date moves the grid only when y, m and d are all present; otherwise
            // shownCalendar stays at the current month, and any field that was missing keeps -1.
            this.selectedYear = intent.getIntExtra("y", -1);
            this.selectedMonth = intent.getIntExtra("m", -1);
            this.selectedDay = intent.getIntExtra("d", -1);
            if(this.selectedYear != -1 && (this.selectedMonth != -1) && (this.selectedDay != -1)) {
                this.shownCalendar.set(Calendar.SECOND, 0);
                this.shownCalendar.set(Calendar.MINUTE, 0);
                this.shownCalendar.set(Calendar.HOUR_OF_DAY, 1);
                this.shownCalendar.set(Calendar.YEAR, this.selectedYear);
                this.shownCalendar.set(Calendar.MONTH, this.selectedMonth);
                this.shownCalendar.set(Calendar.DAY_OF_MONTH, this.selectedDay);
            }

            ((TextView)this.findViewById(R.id.top_center_tv)).setText(TimeFormat.formatMonth(this.shownCalendar) + " " + this.shownCalendar.get(Calendar.YEAR));
            this.findViewById(R.id.date_arr_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerAct.this.shiftMonth(view);
                }
            });
            this.findViewById(R.id.date_arr_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerAct.this.shiftMonth(view);
                }
            });
            // Returns today's date straight away without showing its month, using the same extras
            // as a tapped cell.
            this.findViewById(R.id.go_today_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calendar today = Calendar.getInstance();
                    Intent result = new Intent();
                    result.putExtra("svi", DatePickerAct.this.getIntent().getIntExtra("svi", -1));
                    result.putExtra("y", today.get(Calendar.YEAR));
                    result.putExtra("m", today.get(Calendar.MONTH));
                    result.putExtra("d", today.get(Calendar.DAY_OF_MONTH));
                    result.putExtra("fy", DatePickerAct.this.selectedYear);
                    result.putExtra("fm", DatePickerAct.this.selectedMonth);
                    result.putExtra("fd", DatePickerAct.this.selectedDay);
                    DatePickerAct.this.setResult(Activity.RESULT_OK, result);
                    DatePickerAct.this.finishPicker();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The grid is rebuilt on every start, after onCreate has positioned shownCalendar, so the
     * caller's date is already marked on first display.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.buildMonthGrid();
    }
}
