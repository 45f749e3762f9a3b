/*
 * Builds a week view of a person's schedule: a header row of seven day buttons and, under it, one
 * column per day that holds appointment buttons placed on a time grid. buildWeekHeader walks seven
 * consecutive days from the given first weekday, creates a header button and a DayContainer for
 * each, and calls fillScheduleItems to fill that container. fillScheduleItems reads the day's
 * schedule rows, spreads overlapping items over side-by-side sub-columns, and places each item by
 * its start time and length. Changes to the view tree are queued through the passed Handler and
 * run in the order they were posted. Touching an appointment calls setItemHighlighted, which finds
 * the button again by database id in the built tree.
 */
package gmin.app.weekplan.tasks.lt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.provider.BaseColumns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.backup.AppointmentButton;
import app.backup.DatabaseHelper;
import app.backup.DatabaseSetup;
import app.backup.DialogStyler;
import app.backup.ScheduleActions;
import app.backup.PersonDao;
import app.backup.ProfileDao;
import app.backup.ScheduleDb;
import app.backup.TimeFormat;

import views.DayButton;
import views.DayContainer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Has only static members; anything shared between calls lives in the views it builds, in shared
 * preferences and in pendingCount.
 */
public class ScheduleRenderer {

    /**
     * Package-visible counter; buildWeekHeader sets it to zero each time it starts building a
     * week.
     */
    static int pendingCount;

    /**
     * Adds thin separator views to one sub-column at fixed slot intervals. It returns at once,
     * adding nothing, when the grid-lines preference is off; that preference defaults to on.
     */
    private static void addGridLines(final Activity activity, final Handler handler, final SharedPreferences sharedPreferences,
                                     final RelativeLayout rlayout, int activityWidth, final int from_h, final int timeSlotSize,
                                     final int numTimeSlots,
                                     final int dayCalMargins) {
        // draw separator lines across the day column at regular time slot intervals
        if (!sharedPreferences.getBoolean(activity.getString(R.string.shPref_showGridLines), true)) return;

        // The scale divider defaults to 1, and pixel sizes in this file are divided by it, so a
        // value of 2 halves slot heights and widths.
        float scaleValue = sharedPreferences.getFloat(activity.getString(R.string.shPref_scaleDivider), 1);

        // One time slot's height in pixels. It is derived the same way as minHeight in
        // fillScheduleItems, so the lines line up with item positions there.
        float minHeightOrg = activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) / scaleValue;
        int minHeight = (int)minHeightOrg;
        int linePerIndex;

        // Maps the slot length to how many slots lie between two lines: 30 gives 2, 20 gives 3 and
        // 15 gives 4, a line every 60 minutes; 10 gives 6 (60 minutes) and 5 gives 6 (30 minutes).
        // Any other length draws a line at every slot.
        switch (timeSlotSize) {
            case 30:
                linePerIndex = 2;
                break;

            case 20:
                linePerIndex = 3;
                break;

            case 15:
                linePerIndex = 4;
                break;

            case 10:
            case 5:
                linePerIndex = 6;
                break;

            default:
                linePerIndex = 1;
        }

        for(int k=0; k < numTimeSlots; k++) {
            // With linePerIndex 4, lines go at k = 0, 4, 8 and so on, and slot 0 always gets one.
            if (k == 0 || (k % linePerIndex) == 0) {
                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Puts the line half a slot down into slot k. With minHeight 40 and k 4 that is
                // 160 + 20 = 180 px, the same half-slot offset fillScheduleItems adds to item
                // tops.
                lParams.topMargin = minHeight * k + minHeight / 2;
                lParams.height = activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1);
                // A width of 0 or less, such as the -1 passed for a day with no items, keeps
                // MATCH_PARENT; otherwise the line spans the column width plus the day margin.
                if (activityWidth > 0) lParams.width = activityWidth + dayCalMargins;
                TextView tview = new TextView(activity);
                tview.setPadding(0, 0, 0, 0);
                // A non-clickable view does not consume touch events, so touches on a line still
                // reach the day container's listeners.
                tview.setClickable(false);
                tview.setBackgroundColor(DialogStyler.resolveColor(activity, R.attr.day_vLineSeparator_color));
                tview.setAlpha(0.75f);
                rlayout.addView(tview, lParams);
            }
        }
    }

    /**
     * Called once for each newly created sub-column, after its grid lines are added, with that
     * column's index and the day's time-axis sizes.
     */
    private static void prepareSubColumn(Activity activity, Handler handler, final RelativeLayout rlayout,
                                         boolean is_oos_area, int day, int month, int year,
                                         final int column_counter,
                                         int from_h, int timeSlotSize, int minHeight, final int totalTimeAxisSlots, int activityWidth,
                                         int dayCalMargins, int subcolumn_top,
                                         HashMap<Integer, RelativeLayout> subColumns) {
    }

    /**
     * Visits keys 0 through size minus one of subColumns, the same key range fillScheduleItems
     * uses when it adds the columns to the day, and reads every child of each column.
     */
    private static void scanSubColumns(Activity activity, Handler handler, long id, boolean is_oos_area, int activityWidth,
                                       int dayCalMargins, int max_sub_col_cnt,
                                       HashMap<Integer, RelativeLayout> subColumns) {
        // walk all children of all subcolumns
        for (int k = 0; k < subColumns.size(); k++) {
            for (int k2 = 0; k2 < subColumns.get(k).getChildCount(); k2++) {
                subColumns.get(k).getChildAt(k2);
            }   //k2
        }   //k
    }

    /**
     * Runs on ACTION_DOWN in a day container. It hides the footer bar through ScheduleActions;
     * that is the footer a click on an appointment opens.
     */
    private static void updateDayView(Activity activity, DayContainer dayCont, float y) {
        ScheduleActions.hideFooterBar(activity);
    }

    /**
     * Fills one day container and returns its sub-column count, or 0 when the query found no rows.
     * It loads the person's time range, queries that weekday's rows ordered by start time, finds
     * each row's first slot and the slots it covers, picks a sub-column that is free in its first
     * slot, and adds a button (plus a bell when a reminder is set) at a top margin taken from the
     * start time. Columns are added to dayCont through handler posts. dayCont's width is set
     * directly, before the method returns.
     */
    @SuppressLint("Range")
    public static int fillScheduleItems(final Activity activity, DatabaseHelper dbHelper, DatabaseSetup dbSetup, Handler handler,
                                        HashMap<Long, Integer> appointmentsCount,
                                        HashMap<Long, String> personNames,
                                        ArrayList<ContentValues> arrAudioVol, final DayContainer dayCont,
                                        int currCalDay, int month, int totalTimeAxisSlots) {
        SharedPreferences shPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        float scaleValue = shPref.getFloat(activity.getString(R.string.shPref_scaleDivider), 1);

        // A stored "pid" of -1 means no person is selected, so the default person from PersonDao
        // is used.
        long person_id = shPref.getLong("pid", -1);
        if(person_id==-1)
            person_id = PersonDao.getDefaultPersonId(activity, dbHelper);

        ContentValues schRow = ScheduleDb.computeTimeRange(person_id, activity, dbHelper);
        Integer schHours[] = new Integer[4];
        // The range values are packed as hours*100 + minutes, so a start of 830 splits into 8 and
        // 30 below.
        schHours[0] = schRow.getAsInteger("fhm");
        schHours[1] = schRow.getAsInteger("thm");
        schHours[2] = schRow.getAsInteger("tsm");
        int from_h = schHours[0] / 100;
        int from_m = schHours[0] % 100;
        int to_h = schHours[1] / 100;
        int to_m = schHours[1] % 100;
        int timeSlotSize = schHours[2];    // time slot size in minutes
        // Slot lengths below 15 minutes are raised to 15, so 5 or 10 become 15 here. addGridLines
        // therefore never receives them from this method.
        if (timeSlotSize < 15) timeSlotSize = 15;

        Calendar curCal = Calendar.getInstance();
        curCal.set(Calendar.SECOND, 0);
        curCal.set(Calendar.MINUTE, 0);
        // Pixel height of one slot; item tops and heights and column heights are multiples or
        // fractions of it.
        int minHeight = (int) ((activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) / scaleValue));
        int dayMargin = (int) (activity.getResources().getDimensionPixelSize(R.dimen.calView_reserv_btn_marginLeft) / scaleValue);

        // Maps a sub-column id to the RelativeLayout that holds that column's items. The ids start
        // at 0.
        HashMap<Integer, RelativeLayout> subColumns = new HashMap<>();
        // One entry per slot on the time axis. values lists the sub-column ids already used in
        // that slot, count is the bound the column search compares against, and itemCount counts
        // the items covering the slot.
        SlotRange dayCalColRanges[] = new SlotRange[totalTimeAxisSlots];
        for (int k = 0; k < dayCalColRanges.length; k++) {
            dayCalColRanges[k] = new SlotRange();
            dayCalColRanges[k].itemCount = 0;
            dayCalColRanges[k].count = 0;
            dayCalColRanges[k].total = 0;
            // Array list automatically grows unlike arrays
            dayCalColRanges[k].values = new ArrayList<>();
        }

        // Posted before any of this call's additions, so the old content is cleared first: a
        // Handler runs posted Runnables in the order they were posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dayCont.removeAllViews();
            }
        });

        // Width of one sub-column, which is also the width of every appointment button.
        int activityWidth = (int) ((activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minWidth) / scaleValue));
        int tot_sub_col_cnt = 0;

        float v = 0;
        ContentValues pUser = null;

        // query all schedule items of this weekday for the person
        String aTableName = activity.getString(R.string.tbl_schedule);
        String[] projection = { "*" };
        String hrMinSelection = activity.getString(R.string.tc_sch_is4audiovol)+" = ? AND ";
        // currCalDay is a Calendar.DAY_OF_WEEK value; it chooses which weekday flag column must
        // match the second argument.
        switch(currCalDay) {
            case Calendar.SUNDAY:
                hrMinSelection += activity.getString(R.string.tc_sch_sun);
                break;

            case Calendar.MONDAY:
                hrMinSelection += activity.getString(R.string.tc_sch_mon);
                break;

            case Calendar.TUESDAY:
                hrMinSelection += activity.getString(R.string.tc_sch_tue);
                break;

            case Calendar.WEDNESDAY:
                hrMinSelection += activity.getString(R.string.tc_sch_wed);
                break;

            case Calendar.THURSDAY:
                hrMinSelection += activity.getString(R.string.tc_sch_thu);
                break;

            case Calendar.FRIDAY:
                hrMinSelection += activity.getString(R.string.tc_sch_fri);
                break;

            case Calendar.SATURDAY:
                hrMinSelection += activity.getString(R.string.tc_sch_sat);
                break;
        }
        hrMinSelection += " = ? ";
        hrMinSelection += " AND "+activity.getString(R.string.tc_sch_person_id)+" = ?";

        // Earlier starts come first, and for equal starts the longer item comes first, so it takes
        // the lower sub-column.
        String aOrderBy = activity.getString(R.string.tc_sch_begin_hrmin)+" ASC, "+activity.getString(R.string.tc_sch_end_hrmin)+" DESC";

        // In placeholder order: the audio-volume flag must be 0, the weekday flag must be 1, and
        // the person id must match.
        String[] hrMinSelectionArgs = { "0", "1", ""+person_id };

        SQLiteDatabase scheduleDb = dbHelper.getWritableDatabase();
        Cursor cursor = scheduleDb.query(
                aTableName,   // The table to query
                projection,             // The array of columns to return
                hrMinSelection,              // The columns for the WHERE clause
                hrMinSelectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                aOrderBy,       //      sortOrder
                null            // no limit
        );

        int currAppointment = 0;
        // moveToFirst is false for an empty result, so nothing is drawn and the cursor is closed
        // in the else branch.
        if( (cursor!=null) && cursor.moveToFirst()) {
            RelativeLayout rlayout;
            do {
                // Counted before the profile check, so rows skipped below still make the method
                // return a column count rather than 0.
                currAppointment++;
                final long _id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));

                // The unpacked arrays are used as [hour, minute].
                int[] hrminStart = TimeFormat.unpackTime(cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_sch_begin_hrmin))));
                int[] hrminEnd = TimeFormat.unpackTime(cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_sch_end_hrmin))));
                int c_sch_hours = hrminStart[0];
                int c_sch_minutes = hrminStart[1];
                int[] hrminRtc = TimeFormat.unpackTime(cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_sch_rtcalarm_hrmin))));
                int c_sch_hours_reminder = hrminRtc[0];
                int c_sch_minutes_reminder = hrminRtc[1];
                // Start 9:15 and end 10:45 give 60 + 30 = 90 minutes. An end before the start is
                // clamped to 0 on the next line.
                int c_sch_duration_min = (hrminEnd[0] - hrminStart[0]) * 60 + (hrminEnd[1] - hrminStart[1]);

                if(c_sch_duration_min<0) c_sch_duration_min = 0; // prevent -ve value

                pUser = ProfileDao.getProfile(cursor.getLong(cursor.getColumnIndex(activity.getString(R.string.tc_sch_profile_id))), activity, dbHelper);

                // Rows whose profile is missing or empty are skipped; in a do-while, continue
                // jumps to the moveToNext check.
                if(pUser==null || pUser.size()==0) continue;

                String name = cursor.getString(cursor.getColumnIndex(activity.getString(R.string.tc_sch_name)));
                // An empty item name falls back to the profile's name.
                if (name.isEmpty()) {
                    name = pUser.getAsString(activity.getString(R.string.tc_vp_name));
                }

                int app_duration_slot = c_sch_duration_min;

                // dur in time slot
                v = (float) (app_duration_slot) * 1.0f / timeSlotSize;   // e.g.  90  mins/ 30 = 3 time slots

                // Text and background colors come from the profile, not from the schedule row.
                int colorNameText_b = pUser.getAsInteger(activity.getString(R.string.tc_vp_color_b));
                int colorNameText_s = pUser.getAsInteger(activity.getString(R.string.tc_vp_color_s));

                int minBtnWidth = (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minWidth) / scaleValue);
                // Height is slot height times the slot count v, scaled, minus the bottom margin;
                // for v = 3 and a 40 px slot that is 120 px minus the margin.
                int minBtnHeight = (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) * v / scaleValue); // means resize according to time slot value passed
                minBtnHeight -= activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);

                final long itemIdInDb = _id;    // appointment id

                View app_btn = new AppointmentButton(activity, itemIdInDb, minBtnWidth, minBtnHeight, colorNameText_b, colorNameText_s, scaleValue, name, false, 0);
                // A short click opens the footer for this item; the id is captured in a final copy
                // for the listener.
                app_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScheduleActions.showScheduleFooter(activity, itemIdInDb);
                    }
                });

                // A long click opens the edit screen with the item id and "isav" 0, under request
                // code 19392. Returning false reports the long click as not consumed.
                app_btn.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Intent intent = new Intent(activity, ActEditScheduleItem.class);
                        intent.putExtra("id", itemIdInDb);
                        intent.putExtra("isav", 0);
                        activity.startActivityForResult(intent, 19392);
                        return false;
                    }
                });

                // ACTION_DOWN highlights the item and any later action clears it. Returning false
                // lets the click and long-click listeners still get the events.
                app_btn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch (View v, MotionEvent event){
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            setItemHighlighted(activity, itemIdInDb, true);
                        } else {
                            setItemHighlighted(activity, itemIdInDb, false);
                        }
                        return false;
                    }
                });

                // Width and height set here are replaced further down by scaled values; only the
                // ALIGN_PARENT_LEFT rule is kept.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minWidth),
                        (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) * v
                                - activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom)));
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                // find the time slot where the item starts
                int startMinutes = c_sch_hours * 60 + c_sch_minutes;
                // The axis origin uses only the whole start hour; the start minutes read above are
                // not added.
                int fromMinutes = from_h * 60;
                int firstSlot = 0;
                int slotMinutes = fromMinutes;
                // Counts the whole slots that end at or before the start. With origin 8:00 (480),
                // 30-minute slots and a start of 9:15 (555), it stops at slot 2 with slotMinutes
                // 540.
                while (slotMinutes + timeSlotSize <= startMinutes) {
                    slotMinutes += timeSlotSize;
                    firstSlot++;
                }
                // Continuing that example, 90 minutes gives 645, so the loop below covers the
                // slots starting at 540, 570, 600 and 630. That is 4 slots, because the start is
                // not on a slot boundary.
                int endMinutes = startMinutes + c_sch_duration_min;

                int app_tot_blocks = 0;
                int sub_column_id = 0;
                boolean existsIt = false;

                // pick a sub column for the item and mark it as used in every slot the item covers
                for (; slotMinutes < endMinutes; slotMinutes += timeSlotSize) {
                    int slotIndex = firstSlot + app_tot_blocks;
                    // Slots past the end of the time axis are dropped, so an item that runs past
                    // the axis is only booked up to its last slot.
                    if (slotIndex >= totalTimeAxisSlots) break;
                    // The sub-column is chosen only in the first slot; later slots are booked with
                    // the same id without a check.
                    if (app_tot_blocks == 0) {
                        // first free sub column in the starting slot, else a new one
                        int col = 0;
                        while (true) {
                            SlotRange range = dayCalColRanges[slotIndex];
                            // Takes the lowest id below count that is not in values. With values
                            // {0} and count 1, id 0 is taken, so the search falls through and the
                            // item gets id 1.
                            if (col < range.count) {
                                if (range.values.contains(col)) {
                                    col++;
                                    continue;
                                }
                                sub_column_id = col;
                                existsIt = true;
                            }
                            if (!existsIt) {
                                sub_column_id = dayCalColRanges[slotIndex].count;
                            }
                            break;
                        }
                    }
                    // A fresh id sets count to id + 1 (1 to 2 in that example); a reused id raises
                    // count by one in each covered slot.
                    if (!existsIt) {
                        dayCalColRanges[slotIndex].count = sub_column_id + 1;
                    } else {
                        dayCalColRanges[slotIndex].count++;
                    }
                    dayCalColRanges[slotIndex].values.add(sub_column_id);
                    dayCalColRanges[slotIndex].itemCount++;
                    app_tot_blocks++;
                }

                // Items that share an id share one column layout. A new column is created at the
                // full axis height and gets its grid lines first, so the lines sit behind the
                // items.
                if (subColumns.containsKey(sub_column_id)) {
                    rlayout = subColumns.get(sub_column_id);
                } else {
                    rlayout = new RelativeLayout(activity);
                    rlayout.setContentDescription("daySubCol" + sub_column_id);
                    rlayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            totalTimeAxisSlots * minHeight));
                    // The number of grid slots walked comes from
                    // ScheduleLoader.getAppointmentCount(), not from totalTimeAxisSlots.
                    addGridLines(activity, handler, shPref, rlayout, activityWidth, from_h, timeSlotSize, ScheduleLoader.getAppointmentCount(), dayMargin);
                    prepareSubColumn(activity, handler, rlayout, false, 0, 0, 24, 0,
                            from_h, timeSlotSize, minHeight, totalTimeAxisSlots, activityWidth, dayMargin,
                            0, subColumns);
                    subColumns.put(sub_column_id, rlayout);
                }

                // Top is the fractional slot offset from the axis origin, plus the margin and half
                // a slot. With a 40 px slot, origin 480, start 555 and 30-minute slots: 40 * 2.5 =
                // 100, plus the margin and 20.
                rlp.topMargin = (int) (minHeight * ((startMinutes * 1.0f - fromMinutes) / timeSlotSize))
                        + activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom) + minHeight / 2;
                rlp.leftMargin = dayMargin;
                rlp.width = activityWidth;
                rlp.height = (int) (v * activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) / scaleValue)
                        - activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);
                rlayout.addView(app_btn, rlp);

                // A reminder time of -1 in either part means no reminder, so no bell is drawn.
                if (c_sch_hours_reminder > -1 && c_sch_minutes_reminder > -1) {
                    // draw a reminder bell on the item
                    RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    rlp4.topMargin = rlp.topMargin;
                    // When scaled down, the bell is raised by 1.1 * scale margins, and its left
                    // offset gets one extra margin before being divided by the scale.
                    if (scaleValue > 1) rlp4.topMargin = rlp4.topMargin - (int) (1.1f * scaleValue * activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom));

                    rlp4.leftMargin = rlp.leftMargin + activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);
                    if (scaleValue > 1) rlp4.leftMargin += activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);
                    rlp4.leftMargin = (int) (rlp4.leftMargin / scaleValue);
                    rlp4.width = (int) (activity.getResources().getDimensionPixelSize(R.dimen.rmdIcon_size) / scaleValue);
                    ImageView markerThumb = new ImageView(activity);

                    markerThumb.setImageResource(R.drawable.bell);
                    rlayout.addView(markerThumb, rlp4);
                }
            } while (cursor.moveToNext());

            // Closed only after the loop ends, so the cursor stays open while every row is read.
            cursor.close();

            // Add all sub columns to main dayCalColumn layout
            for (int column_counter = 0; column_counter < subColumns.size(); column_counter++) {
                final int xcol = column_counter;
                final HashMap<Integer, RelativeLayout> xcolumns = subColumns;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (xcol == xcolumns.size() - 1)
                            xcolumns.get(xcol).setPadding(0, 0, 0, 0);
                        dayCont.addView(xcolumns.get(xcol));
                    }
                });
            }
        } else if (cursor != null) {
            cursor.close();
        }

        // Also reached when every row was skipped. A day with no items still gets one column with
        // grid lines at the full axis height, so its width and the bottom button below still work.
        if (subColumns.size() == 0) {
            RelativeLayout rlayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    totalTimeAxisSlots * minHeight);
            rlayout.setLayoutParams(rlp);
            subColumns.put(0, rlayout);
            addGridLines(activity, handler, shPref, rlayout, -1, from_h, timeSlotSize, ScheduleLoader.getAppointmentCount(), dayMargin);
            final int xindex = 0;
            prepareSubColumn(activity, handler, rlayout, false, 0, 0, 24, xindex,
                    from_h, timeSlotSize, minHeight, totalTimeAxisSlots, activityWidth, dayMargin,
                    0, subColumns);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    dayCont.addView(subColumns.get(xindex));
                }
            });
            tot_sub_col_cnt = 0;
        } else {
            // The column count that is returned and used for the day width below.
            tot_sub_col_cnt = subColumns.size();
        }

        // invisible one pixel high button at the bottom of the first sub column
        Button button2 = new Button(activity);
        // Uses the fixed id 9999; a new button with this id is added to each day built by this
        // method.
        button2.setId(9999);
        button2.setBackgroundColor(Color.TRANSPARENT);
        button2.setText("");
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                totalTimeAxisSlots * minHeight);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // Placed right after the last slot and 1 px high, so column 0's content reaches the end of
        // the time axis.
        layoutParams2.topMargin = totalTimeAxisSlots * minHeight;
        layoutParams2.height = 1;

        scanSubColumns(activity, handler, 0L, true, activityWidth, dayMargin, 1, subColumns);
        final int xindex = 0;
        final HashMap<Integer, RelativeLayout> xcolumns = subColumns;
        final RelativeLayout.LayoutParams lp2 = layoutParams2;

        // Key 0 always exists here: the first item placed gets sub-column 0 because its starting
        // slot is still empty, and a day with no items gets column 0 above.
        handler.post(new Runnable() {
            @Override
            public void run() {
                xcolumns.get(xindex).addView(button2, lp2);
            }
        });

        final float fscaleValue = scaleValue;
        // Sizes the spacer above the hour buttons to match the day header: padding is 0.6 of the
        // dialog margin divided by scale, and height uses the same scale rule as the header button
        // height in buildWeekHeader.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int btns_cell_top_spareSpace = (int) (activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin) * 0.60f / fscaleValue);
                activity.findViewById(R.id.hour_btns_topSpare_ll).setPadding(btns_cell_top_spareSpace, btns_cell_top_spareSpace, btns_cell_top_spareSpace, btns_cell_top_spareSpace);
                if (fscaleValue > 1) {
                    activity.findViewById(R.id.hour_btns_topSpare_ll).getLayoutParams().height = (int) (activity.getResources().getDimensionPixelSize(R.dimen.date_btn_minHeight) / (fscaleValue * 0.75f));
                } else {
                    activity.findViewById(R.id.hour_btns_topSpare_ll).getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.date_btn_minHeight);
                }
            }
        });

        // For n columns the day width is n column widths plus n + 1 margins. For example, 2
        // columns of 100 px with a 5 px margin give 215. When all rows were skipped, n is 0 and
        // only one margin remains.
        if (currAppointment == 0) return 0;
        else {
            dayCont.setLayoutParams(new ViewGroup.LayoutParams(
                    tot_sub_col_cnt * activityWidth + dayMargin * (tot_sub_col_cnt + 1),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return tot_sub_col_cnt;
        }
    }

    /**
     * Rebuilds the week: it clears both rows, then for each of seven days from firstDayOfWeek adds
     * a header button and a filled DayContainer, then a divider after each in both rows. Each
     * header button's width follows its day's column width. Rows are filled by calling
     * fillScheduleItems synchronously, and the view additions are queued on handler.
     */
    public static void buildWeekHeader (Activity activity, DatabaseHelper dbHelper, DatabaseSetup dbSetup, Handler handler, int firstDayOfWeek,
                                        int totalTimeAxisSlots) {
        SharedPreferences shPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        float scaleValue = shPref.getFloat(activity.getString(R.string.shPref_scaleDivider), 1);

        int dayWidth = 0;
        int oos_area_bg_color = DialogStyler.resolveColor(activity, R.attr.calDay_oosArea_color);

        HashMap<Long, Integer> appointmentsCount = new HashMap<>();
        HashMap<Long, String> personNames = new HashMap<>();

        Calendar curCal = Calendar.getInstance();
        // Today's date, kept to mark the header button of the current day.
        int year = curCal.get(Calendar.YEAR);
        int month = curCal.get(Calendar.MONTH);
        int day_of_month = curCal.get(Calendar.DATE);

        // Moves to the start of the chosen weekday within the current week; the days below are
        // counted from there.
        curCal.set(Calendar.HOUR_OF_DAY, 0);
        curCal.set(Calendar.MINUTE, 0);
        curCal.set(Calendar.SECOND, 1);
        curCal.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
        long ca = curCal.getTimeInMillis();

        curCal.add(Calendar.WEEK_OF_MONTH, 1);
        long cb = curCal.getTimeInMillis();

        curCal.add(Calendar.WEEK_OF_MONTH, -1);

        ArrayList<ContentValues> arrAudioVol = new ArrayList<>();

        LinearLayout days_header = (LinearLayout) activity.findViewById(R.id.days_header);
        LinearLayout days_container = (LinearLayout) activity.findViewById(R.id.days_container);

        // Queued first, so both rows are emptied before this call's additions run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                days_container.removeAllViews();
                days_header.removeAllViews();
            }
        });

        pendingCount = 0;

        for (int k = 0; k < 7; k++) {
            // create a header for a day of month
            String dayNamex = String.format(Locale.getDefault(), "%" + "ta", curCal).substring(0, 1).toUpperCase();
            if (String.format(Locale.getDefault(), "%" + "ta", curCal).length() > 1) dayNamex += String.format(Locale.getDefault(), "%" + "ta", curCal).substring(1, 2).toLowerCase();

            boolean isToday = false;
            if ((curCal.get(Calendar.YEAR) == year && curCal.get(Calendar.MONTH) == month && curCal.get(Calendar.DATE) == day_of_month)) {
                isToday = true;
            }

            DayButton btn_dayofmonth = new DayButton(activity, curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH),
                    curCal.get(Calendar.DATE), curCal.get(Calendar.DAY_OF_WEEK), true, isToday);
            DialogStyler.applyStyle(activity, btn_dayofmonth, R.style.dataForm_labelStyle);

            btn_dayofmonth.setGravity(Gravity.CENTER);
            btn_dayofmonth.setPadding(0, 0, 0, 0);
            // Shows, for example, "Mo   7 May": the day name, the day of the month and the short
            // month name.
            btn_dayofmonth.setText(dayNamex + "   " + String.format(Locale.getDefault(), "%" + "te %" + "tb", curCal, curCal)); // Mon\n 7\nMay
            btn_dayofmonth.setContentDescription("weekDayBtn" + k);

            int week_day_textColor = isToday ? DialogStyler.resolveColor(activity, R.attr.mainCalDaysBarDayBtnTodayTextColor) :
                    DialogStyler.resolveColor(activity, R.attr.mainCalDaysBarDayBtnTextColor);
            btn_dayofmonth.setTextColor(week_day_textColor);

            // Sunday gets a different background resource; every other day uses the same one.
            int week_day_background = curCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? DialogStyler.resolveAttr(activity, R.attr.calDaysBarDay7Btn) :
                                                                                            DialogStyler.resolveAttr(activity, R.attr.calDaysBarDayBtn);
            btn_dayofmonth.setBackgroundResource(week_day_background);

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.height = activity.getResources().getDimensionPixelSize(R.dimen.date_btn_minHeight);

            // When scaled down, the height is divided by scale * 0.75; a scale of 1.5 divides it
            // by 1.125.
            if (scaleValue > 1) {
                lp2.height = (int) (lp2.height / (scaleValue * 0.75f));
            }

            lp2.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.calView_reserv_btn_marginLeft), 0, 0, 0);

            // The container keeps its date, which the long-click handler below reads back.
            DayContainer dayCont = new DayContainer(activity, curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH), curCal.get(Calendar.DATE), true);

            dayCont.setContentDescription("dayCont" + k);
            dayCont.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1), 0,
                    activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1), 0);

            int currCalDay = curCal.get(Calendar.DAY_OF_WEEK);

            // Runs before this day's header and container are queued. It queues its own clear and
            // its columns on dayCont, and may set dayCont's width directly.
            int tot_sub_col_cnt = fillScheduleItems(activity, dbHelper, dbSetup, handler, appointmentsCount, personNames, arrAudioVol,
                    dayCont, currCalDay, 0, totalTimeAxisSlots);
            float dayBtnTextSize;
            // At scale 1 the text grows by 1/0.85; otherwise it is divided by scale * 0.75, so 30
            // px at scale 2 becomes 20 px.
            if (scaleValue == 1) {
                dayBtnTextSize = (int) (btn_dayofmonth.getTextSize() / (scaleValue * 0.85));
            } else {
                dayBtnTextSize = (int) (btn_dayofmonth.getTextSize() / (scaleValue * 0.75));
            }

            btn_dayofmonth.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayBtnTextSize);

            // The header button and its day container are added in one post, so the two rows stay
            // in step, day for day.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    days_header.addView(btn_dayofmonth, lp2);
                    days_container.addView(dayCont);
                }
            });

            // A day with no columns gets a fixed narrow width, plus two border widths, divided by
            // scale. Its header button gets that width minus its margins.
            if (tot_sub_col_cnt == 0) {
                dayWidth = activity.getResources().getDimensionPixelSize(R.dimen.oos_date_btn_minWidth);
                LinearLayout.LayoutParams lp99 = new LinearLayout.LayoutParams(dayWidth, ViewGroup.LayoutParams.FILL_PARENT);
                lp99.width = (int) ((lp99.width + activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1) * 2) / scaleValue);

                final LinearLayout.LayoutParams finalrp99 = lp99;
                final DayContainer fdayCont = dayCont;
                final DayButton fbtn_dayofmonth2 = btn_dayofmonth;
                final LinearLayout.LayoutParams flp2 = lp2;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fdayCont.setLayoutParams(finalrp99);
                        fbtn_dayofmonth2.setWidth(finalrp99.width - flp2.leftMargin - flp2.rightMargin);
                    }
                });
            } else {
                final DayContainer fdayCont = dayCont;
                final DayButton fbtn_dayofmonth2 = btn_dayofmonth;
                final LinearLayout.LayoutParams flp2 = lp2;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the width fillScheduleItems set on dayCont before returning a
                        // nonzero count, minus the header button's margins, so the header matches
                        // the day column.
                        fbtn_dayofmonth2.setWidth((fdayCont.getLayoutParams().width - flp2.leftMargin - flp2.rightMargin));
                    }
                });
            }

            btn_dayofmonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // A long press on a day header passes that day of the month to
            // ActMainCal.onStateChanged; the activity must be an ActMainCal.
            btn_dayofmonth.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((ActMainCal) activity).onStateChanged(((DayButton) v).dayOfMonth);
                    return false;
                }
            });

            // Stores the touch height on the container for later use and returns false, so the
            // container's long-click listener can still fire.
            dayCont.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((DayContainer) v).touchY = event.getY();
                        updateDayView(activity, (DayContainer) v, event.getY());
                        return false;
                    } else {
                        return false;
                    }
                }
            });

            // Asks ActMainCal to show its free-slot popup for the pressed day container.
            dayCont.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((ActMainCal) activity).showFreePlacePopup(v);
                    LinearLayout hours = (LinearLayout) activity.findViewById(R.id.hours);
                    Calendar curCal = Calendar.getInstance();
                    curCal.set(Calendar.YEAR, ((DayContainer) v).year);
                    curCal.set(Calendar.MONTH, ((DayContainer) v).month);
                    curCal.set(Calendar.DAY_OF_MONTH, ((DayContainer) v).dayOfMonth);
                    curCal.set(Calendar.HOUR_OF_DAY, 1);

                    for (int k = 0; k < hours.getChildCount(); k++) {
                        if (hours.getChildAt(k) instanceof Button) {
                        }
                    }
                    return false;
                }
            });

            // A vertical line one border wide and full height, added after each day in the
            // container row, with a matching view in the header row.
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            lp4.height = ViewGroup.LayoutParams.FILL_PARENT;
            lp4.width = activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1);

            lp4.rightMargin = 0;
            lp4.leftMargin = 0;

            View fdivider = new View(activity);
            fdivider.setBackgroundColor(DialogStyler.resolveColor(activity, R.attr.day_vLineSeparator_color));
            View fdivider2 = new View(activity);
            fdivider2.setBackgroundColor(0xff00);

            final View ffdivider = fdivider;
            final View ffdivider2 = fdivider2;
            final LinearLayout.LayoutParams flp4 = lp4;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    days_container.addView(ffdivider, flp4);
                    days_header.addView(ffdivider2, flp4);
                }
            });
            // Moving on after the day's views and listeners are made keeps each of the seven
            // passes on its own date.
            curCal.add(Calendar.DAY_OF_MONTH, 1);   // important here for enumerating days forward
        }   //for i through the week

        final LinearLayout fdays_container = days_container;
        handler.post(new Runnable() {
            @Override
            public void run() {
                fdays_container.setPadding(0, 0, 0, 0);
            }
        });
    }

    /**
     * Walks days_container, then each DayContainer, then each RelativeLayout column, and sets the
     * highlight on the AppointmentButton whose database id matches.
     */
    private static void setItemHighlighted(Activity activity, long dbID, boolean highlight) {
        // set the highlight state of the appointment button with the given id
        LinearLayout days_containerx = (LinearLayout) activity.findViewById(R.id.days_container);

        for (int k = 0; k < days_containerx.getChildCount(); k++) {
            if (days_containerx.getChildAt(k) instanceof DayContainer) {
                DayContainer dayContainerx = (DayContainer) days_containerx.getChildAt(k);
                for (int k2 = 0; k2 < dayContainerx.getChildCount(); k2++) {
                    if (dayContainerx.getChildAt(k2) instanceof RelativeLayout) {
                        RelativeLayout rel_layx = (RelativeLayout) dayContainerx.getChildAt(k2);
                        for (int k3 = 0; k3 < rel_layx.getChildCount(); k3++) {
                            if (rel_layx.getChildAt(k3) instanceof AppointmentButton) {
                                if (dbID == ((AppointmentButton) rel_layx.getChildAt(k3)).getDbID()) {
                                    ((AppointmentButton) rel_layx.getChildAt(k3)).setHighlighted(highlight);
                                    // Leaves only the innermost loop, so the search goes on
                                    // through the other columns and days.
                                    break;
                                }   //if
                            }   //if instanceof
                        }   //for k3
                    }   //if instanceof RelativeLayout.
                }   //for k2
            }   //if instance DayContainer
        }   //for k
    }
}
