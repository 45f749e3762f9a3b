/*
 * Lets the user create or edit one weekly schedule row: either a timed entry for a person with an
 * optional reminder, or, when the "isav" extra is 1, an entry with no name, description, reminder
 * or person whose alarm time is its begin time. onCreate checks the launch extras, resets the
 * shared static state and wires the buttons. onStart then calls loadScheduleData, which fills in
 * defaults or the stored row once per creation and afterwards only redraws the form from the
 * static fields. Time pickers, the profile editor and the group picker report back through
 * onActivityResult or callbacks, which update those fields and redraw. saveSchedule checks
 * permissions and days, writes the row through ScheduleDb and runs ensurePrerequisites; it then
 * reschedules alarms, refreshes the list widget and finishes with the row id.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import alarm.AlarmScheduler;

import battery.BatteryOptimiser;

import app.backup.AdBannerHelper;
import app.backup.AppointmentButton;
import app.backup.DatabaseHelper;
import app.backup.DialogStyler;
import app.backup.ScheduleActions;
import app.backup.GroupPickerDialog;
import app.backup.ItemListPopup;
import app.backup.LicenseChecker;
import app.backup.NoteBackup;
import app.backup.PermissionHelper;
import app.backup.PersonDao;
import app.backup.ProfileDao;
import app.backup.RowValues;
import app.backup.ScheduleDb;
import app.backup.TimeFormat;
import app.backup.ConfirmDeleteDialog;

import gmin.app.weekplan.tasks.lt.wdg.ListWidgetProvider;

import com.google.android.gms.ads.AdView;

import java.util.Calendar;

/**
 * Most editing state is static, so every instance in the process shares it and it outlives a
 * single activity. onCreate resets the profile, reminder and loaded flag, and reads itemId,
 * audioMode and personId from the launch intent, before onStart lets loadScheduleData use them.
 */
public class ActEditScheduleItem extends Activity {
    /**
     * Request code passed with the exact-alarm settings screen that ensurePrerequisites opens.
     */
    private final int requestCode = 43613;
    /**
     * Profile id as last taken from the default profile or the stored row, kept apart from
     * profileId so onActivityResult can tell whether a deleted profile is the one this row was
     * loaded with.
     */
    private static long savedProfileId = -1;
    /**
     * Profile currently shown on the button; the group picker and the profile editor can change it
     * before saving.
     */
    private static long profileId = -1;
    /**
     * Times are packed as hour*100+minute, so 14:05 is 1405; endTime stays -1 until
     * loadScheduleData or a picker sets it.
     */
    private static int beginTime = 1200;
    private static int endTime = -1;
    /**
     * -1 means a new row; after the first insert in saveSchedule it holds the new id, so a
     * repeated save updates that row.
     */
    private static long itemId;
    /**
     * 1 selects the mode without name, reminder and person; 0 is the person entry; -1 (no "isav"
     * extra) is only accepted when editing an existing row.
     */
    private static int audioMode;
    private static long personId;
    /**
     * While false, loadScheduleData reads the default profile or the stored row; once true, later
     * calls only redraw the form from the fields.
     */
    private static boolean dataLoaded;
    /**
     * Packed reminder time, or -1 when no reminder is set.
     */
    private static int reminderTime = -1;
    private AdView adView;

    private Activity activity = this;

    /**
     * Handler given to PermissionHelper when notification permission is requested.
     */
    private Handler handler = new Handler();
    /**
     * Minutes between begin and end; updateDurationLabel overwrites it, and the OK button is
     * disabled while it is 0 or less.
     */
    private int durationMins = -1;

    private DatabaseHelper dbHelper;

    private ScheduleActions volumeBinder;

    /**
     * Today's date at the begin time, in milliseconds; the begin picker result and the default
     * reminder are built from it. -1 means unset.
     */
    long beginMillis = -1;
    long reminderMillis = -1;

    /**
     * Runs after the delete confirmation dialog; any answer other than the OK button leaves the
     * row untouched.
     */
    final Handler.Callback deleteCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 != R.id.ok_btn){
                return false;
            }

            //// delete and return
            if (itemId != -1){
                final int isAudioMode = (audioMode == 1 ? 1 : 0);
                Intent intent = new Intent();
                intent.putExtra("at", isAudioMode);
                // The row is deleted before alarms are rescheduled and the widget refreshed, so
                // both run against the table without it.
                ScheduleDb.deleteById(itemId, activity, dbHelper);

                new AlarmScheduler().rescheduleAlarms(getApplicationContext());
                refreshWidget(activity);

                // RESULT_OK is set with no intent, unlike saveSchedule, which returns the "id"
                // extra.
                setResult(RESULT_OK);
                finish();
            }

            return false;
        }
    };

    /**
     * Draws the selected profile as a button in vol_profile_btn_ll; when profileId is -1 or its
     * row is missing or empty, nothing is changed and any earlier button stays.
     */
    private void loadProfileButton() {
        if (profileId != -1){
            final ContentValues rowValues = ProfileDao.getProfile(profileId, activity, dbHelper);
            if (rowValues != null && rowValues.size() > 0) {
                // The button is as wide as the dialog less the button margin on both sides, and
                // one edit-text height tall.
                View fView = new AppointmentButton(
                        activity,   profileId,
                        DialogStyler.dialogWidth(activity) - getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)*2,
                        activity.getResources().getDimensionPixelSize(R.dimen.edit_text_height),
                        rowValues.getAsInteger(activity.getString(R.string.tc_vp_color_b)),
                        rowValues.getAsInteger(activity.getString(R.string.tc_vp_color_b)),
                        1.f,
                        rowValues.getAsString(activity.getString(R.string.tc_vp_name)),
                        false,
                        0);
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.width = DialogStyler.dialogWidth(activity)-getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)*2;
                // The container is emptied before the new button is added, so repeated calls from
                // loadScheduleData replace the button instead of stacking copies.
                lp.height = getResources().getDimensionPixelSize(R.dimen.edit_text_height);
                ((LinearLayout)findViewById(R.id.vol_profile_btn_ll)).removeAllViews();
                ((LinearLayout)findViewById(R.id.vol_profile_btn_ll)).addView(fView, lp);
                fView.setClickable(true);

                // A new ScheduleActions is created and its footer menu set up on each load of the
                // profile button.
                volumeBinder = new ScheduleActions();
                volumeBinder.setupFooterMenu(activity);

                fView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the group picker with the current mode; the chosen profile comes
                        // back in msg.obj.
                        GroupPickerDialog.showGroupPicker(audioMode, activity, v, dbHelper, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                // A null obj means nothing was picked, so the current profile
                                // stays.
                                if (msg.obj == null){
                                    return false;
                                }
                                profileId = (long) msg.obj;
                                // dataLoaded is already true here, so loadScheduleData only
                                // redraws the form and the button with the new profileId.
                                loadScheduleData();
                                return false;
                            }
                        });
                    }
                });

            }
        }
    }

    /**
     * Applies launch-time presets: a begin time from "hm" and locked, checked days from the seven
     * day extras.
     */
    private void applyIntentExtras(Intent intent) {
        // The probe uses default 1, so a missing "hm" also passes and beginTime becomes 1200 with
        // beginMillis at 12:00 today; only an explicit -1 skips this block.
        if (intent.getIntExtra("hm", 1) != -1){
            beginTime = intent.getIntExtra("hm", 1200);
            int [] hmin = TimeFormat.unpackTime(beginTime);
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.HOUR_OF_DAY, hmin[0]);
            cal.set(Calendar.MINUTE, hmin[1]);
            // Seconds are zeroed but milliseconds are not, so beginMillis keeps the current
            // millisecond part.
            beginMillis = cal.getTimeInMillis();
        }
        // Any value other than -1 in a day extra locks that day's checkbox as checked.
        if (intent.getIntExtra("bsu", -1) != -1){
            lockDayChecked(R.id.sun_cb);
        }
        if (intent.getIntExtra("bmo", -1) != -1){
            lockDayChecked(R.id.mon_cb);
        }
        if (intent.getIntExtra("btu", -1) != -1){
            lockDayChecked(R.id.tue_cb);
        }
        if (intent.getIntExtra("bwe", -1) != -1){
            lockDayChecked(R.id.wed_cb);
        }
        if (intent.getIntExtra("bth", -1) != -1){
            lockDayChecked(R.id.thu_cb);
        }
        if (intent.getIntExtra("bfr", -1) != -1){
            lockDayChecked(R.id.fri_cb);
        }
        if (intent.getIntExtra("bsa", -1) != -1){
            lockDayChecked(R.id.sat_cb);
        }
    }

    /**
     * Disabled checkboxes are skipped by saveSchedule, so a locked day neither counts as a chosen
     * day nor is saved with the new row.
     */
    private void lockDayChecked(int resId) {
        ((CheckBox)findViewById(resId)).setEnabled(false);
        ((CheckBox)findViewById(resId)).setAlpha(0.8f);
        ((CheckBox)findViewById(resId)).setChecked(true);
    }

    /**
     * Returns 1 when it has just opened a settings screen, dialog or permission request, and 0
     * when nothing was needed. Only the first unmet condition in the A to E chain is acted on per
     * call.
     */
    private int ensurePrerequisites() {
        boolean processingPhase = false;

        /// ensure there is something scheduled
        boolean somethingScheduled = false;
        // The loop only tests whether the query returns any row; the first row found ends it.
        for (RowValues ro : ScheduleDb.listByDayAlarms(personId, -1, activity, dbHelper)){
            somethingScheduled = true;
            break;
        }
        // When neither source has a row, no permission or setting is requested at all and the
        // method returns 0.
        if (somethingScheduled == false){
            for (RowValues ro : NoteBackup.getRows(activity, dbHelper, 1)){
                somethingScheduled = true;
                break;
            }
        }


        /// prior to request permissions, ensure there is something to schedule enabled
        if (true == somethingScheduled) {
            //A. ensure exact alarm permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    &&  false == ((AlarmManager)activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()   ) {
                final Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                // FLAG_ACTIVITY_NEW_TASK and the package data URI send the settings screen
                // straight to this app's entry.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, requestCode);
                processingPhase = true;
            } else
            //B. ensure permission post notifications
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    &&  true == PermissionHelper.requestPermissions(this, handler, 6)) {
                processingPhase = true;
                // The progress view may be absent from the layout, so any exception from hiding it
                // is ignored.
                try{findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);}catch(Exception x){}
            } else
            //C. ensure permission for user to show notifications
            if (NotificationManagerCompat.from(activity).areNotificationsEnabled() == false){
                try{findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);}catch(Exception x){}
                final Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                // Opens the app's notification settings, since posting may be allowed but
                // notifications still turned off by the user.
                startActivityForResult(intent, 9999);//can show notifications
                processingPhase = true;
            } else
            //D. ensure Battery Optimiser is OFF
            {
                final BatteryOptimiser o = new BatteryOptimiser();
                if (false == o.isExempt(activity)) {
                    DialogStyler.showDialog(activity, activity.getString(R.string.text_batteryOptimiserOFFrequired), null, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // The exemption request runs only from the dialog's callback, after
                            // the user has seen the message.
                            o.requestExemption(activity);
                            return false;
                        }
                    });
                    processingPhase = true;
                    try{findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);}catch(Exception x){}
                } else
                //E. ensure Exact Alarms are allowed
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (false == ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()) {
                        final Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        try {
                            findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                        } catch (Exception x) {
                        }
                        // Started without a result code, unlike step A, so no onActivityResult
                        // follows.
                        activity.startActivity(intent);
                        processingPhase = true;
                    }
                }
            }
        }

        // The caller stops before rescheduling alarms when this is 1.
        return (processingPhase ? 1 : 0);
    }

    /**
     * The three arrays share one index, Sunday at 0 through Saturday at 6, so a checkbox, its
     * label and its table column always match.
     */
    private final int[] dayCheckBoxIds = new int[] {R.id.sun_cb, R.id.mon_cb, R.id.tue_cb, R.id.wed_cb, R.id.thu_cb, R.id.fri_cb, R.id.sat_cb};
    private final int[] dayLabelIds = new int[] {R.id.sun_lbl_tv, R.id.mon_lbl_tv, R.id.tue_lbl_tv, R.id.wed_lbl_tv, R.id.thu_lbl_tv, R.id.fri_lbl_tv, R.id.sat_lbl_tv};
    private final int[] dayNameIds = new int[] {R.string.tc_sch_sun, R.string.tc_sch_mon, R.string.tc_sch_tue, R.string.tc_sch_wed,R.string.tc_sch_thu, R.string.tc_sch_fri, R.string.tc_sch_sat};
    /**
     * Writes the localized weekday names into the seven labels in the same Sunday-first order.
     */
    private void setDayLabels() {
        String dayLbl = "";
        for (int i = 0; i < dayCheckBoxIds.length; i++){

            switch (i){
                case 0:
                    dayLbl = activity.getString(R.string.text_weekday_Sun);
                    break;
                case 1:
                    dayLbl = activity.getString(R.string.text_weekday_Mon);
                    break;
                case 2:
                    dayLbl = activity.getString(R.string.text_weekday_Tue);
                    break;
                case 3:
                    dayLbl = activity.getString(R.string.text_weekday_Wed);
                    break;
                case 4:
                    dayLbl = activity.getString(R.string.text_weekday_Thu);
                    break;
                case 5:
                    dayLbl = activity.getString(R.string.text_weekday_Fri);
                    break;
                case 6:
                    dayLbl = activity.getString(R.string.text_weekday_Sat);
                    break;
            }

            ((TextView)findViewById(dayLabelIds[i])).setText(dayLbl);
        }
    }

    /**
     * Saves the form. Every early return leaves the activity open so the user can fix the problem
     * and tap OK again.
     */
    private void saveSchedule() {

        // 0. with a reminder, ensure notifications are allowed and the reminder is not after the begin time
        if (audioMode == 0){
            // The reminder checks apply only in mode 0 with the reminder box ticked; they run in
            // order and stop at the first failure.
            if (true == ((CheckBox) findViewById(R.id.rmd_cb)).isChecked()) {
                //A. ensure permission post notifications
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && true == PermissionHelper.requestPermissions(this, handler, 6)) {
                    try {
                        findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                    } catch (Exception x) {}
                    return;
                } else
                //B. ensure permission for user to show notifications
                if (NotificationManagerCompat.from(activity).areNotificationsEnabled() == false) {
                    try {
                        findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                    } catch (Exception x) {}
                    final Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                    startActivityForResult(intent, 9999);//can show notifications
                    return;
                } else
                    // ensure reminder is not after begin time
                    if (reminderTime > beginTime) {
                        // Packed times compare in time order: reminder 1430 against begin 1400 is
                        // rejected, while 0930 against 1000 passes because 930 < 1000.
                        DialogStyler.showMessage(activity, activity.getString(R.string.text_Remind).replace(":", " !"));
                        return;
                    }
            }
        } else {
            //ensure battery optimiser is off
            {
                // Any mode other than 0 needs the battery exemption before saving; the message is
                // shown and the exemption requested at once.
                final BatteryOptimiser o = new BatteryOptimiser();
                if (false == o.isExempt(activity)) {
                    DialogStyler.showMessage(activity,"Battery optimisation must be turned OFF for this app to have actions done on scheduled time.");
                    o.requestExemption(activity);
                    return;
                }
            }
        }

        // 1. ensure there is at least one day
        boolean daysChecked = false;
        // Only enabled and checked boxes count, so a form whose only checked days are the locked
        // presets shows the message below.
        for (int cbId : dayCheckBoxIds){
            CheckBox b = ((CheckBox)activity.findViewById(cbId));
            if (b.isEnabled() && b.isChecked()){
                daysChecked = true;
                break;
            }
        }
        //2. warn when no day is checked
        if (daysChecked == false){
            // The message reuses the days caption with its ":" replaced by " !".
            DialogStyler.showMessage(activity, activity.getString(R.string.text_DaysC).replace(":", " !"));
            return;
        }


        ContentValues rowValues = new ContentValues();
        // The mode is stored with the row; only 0 and 1 reach this point for new rows.
        rowValues.put(activity.getString(R.string.tc_sch_is4audiovol), audioMode);//0=no, 1=yes

        final int isAudioMode = (audioMode == 1 ? 1 : 0);
        Intent intent = new Intent();
        intent.putExtra("at", isAudioMode);

        String name = ((EditText)findViewById(R.id.name_etv)).getText().toString();
        if (name == null || name.isEmpty()) {
            name = "";
        }
        // An empty field is stored as an empty string.
        rowValues.put(activity.getString(R.string.tc_sch_name), name);

        String desc = ((EditText)findViewById(R.id.desc_etv)).getText().toString();
        if (desc == null || desc.isEmpty()) {
            desc = "";
        }
        rowValues.put(activity.getString(R.string.tc_sch_desc), desc);

        // An unticked reminder box clears reminderTime, so the row stores -1 for it.
        if (false == ((CheckBox)findViewById(R.id.rmd_cb)).isChecked()){
            reminderTime = -1;
        }
        rowValues.put(activity.getString(R.string.tc_sch_begin_hrmin), beginTime);
        rowValues.put(activity.getString(R.string.tc_sch_end_hrmin), endTime);
        // In mode 1 the alarm column holds the begin time; in mode 0 it holds the reminder time,
        // or -1 when there is none.
        rowValues.put(activity.getString(R.string.tc_sch_rtcalarm_hrmin), audioMode == 1 ? beginTime : reminderTime);

        rowValues.put(activity.getString(R.string.tc_sch_profile_id), profileId);

        // Each day column gets 1 for an enabled, checked box and 0 otherwise, in dayNameIds order.
        int i_dayId = 0;
        for (int dayCb : dayCheckBoxIds){
            CheckBox b = ((CheckBox)activity.findViewById(dayCb));
            if (b.isEnabled() && b.isChecked()){
                rowValues.put(activity.getString(dayNameIds[i_dayId]), 1);
            } else {
                rowValues.put(activity.getString(dayNameIds[i_dayId]), 0);
            }
            i_dayId ++;
        }

        if (audioMode == 0){
            // The person id is written only when a new mode 0 row is inserted; updates keep the
            // stored person.
            if (itemId == -1 && personId != -1) {
                rowValues.put(getString(R.string.tc_sch_person_id), personId);
            }
        }

        if (itemId != -1){
            ScheduleDb.update(itemId, rowValues, activity, dbHelper);
        } else {
            // Keeping the returned id means a second tap on OK, after a settings screen, updates
            // this row instead of inserting another.
            itemId = ScheduleDb.insert(rowValues, activity, dbHelper);
        }

        // The row is already written at this point; when a prerequisite was requested, the method
        // returns with the activity open and alarms not yet rescheduled.
        if (1 == ensurePrerequisites()) return; // a permission or setting was requested


        // After the alarms are rescheduled and the widget is told its list changed, the caller
        // receives the row id in the "id" extra.
        new AlarmScheduler().rescheduleAlarms(getApplicationContext());
        refreshWidget(activity);

        intent = new Intent();
        intent.putExtra("id", itemId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called from onStart, onConfigurationChanged, the group picker and the profile editor result.
     * The first call after onCreate loads the data; every call redraws the times, the reminder,
     * the profile button and the person line.
     */
    private void loadScheduleData(){
        // onPause closes and clears dbHelper, so it is reopened here when needed.
        if (dbHelper == null){
            dbHelper = new DatabaseHelper(activity);
        }

        /// for a new item take the default vol profile id, else cancel and quit
        if (itemId == -1 && !dataLoaded){
            // A new row starts from the default profile; with no default the activity finishes as
            // cancelled.
            final ContentValues rowValues = ProfileDao.getDefault(activity, dbHelper);
            if (rowValues == null || rowValues.size() == 0) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            } else {
                // Both ids take the default so a later profile deletion can be compared against
                // it.
                savedProfileId = profileId = rowValues.getAsLong(getString(R.string.tc_id));

                final Calendar c = Calendar.getInstance();
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MINUTE, 0);
                // Minutes are zeroed first, so 14:37 becomes beginTime 1400, and after the 15
                // minute add endTime is 1415. A "hm" preset (the grid row's time) is taken instead.
                if (getIntent().hasExtra("hm")) {
                    int[] hm = TimeFormat.unpackTime(getIntent().getIntExtra("hm", 0));
                    c.set(Calendar.HOUR_OF_DAY, hm[0]);
                    c.set(Calendar.MINUTE, hm[1]);
                }
                beginTime = (c.get(Calendar.HOUR_OF_DAY) * 100) + c.get(Calendar.MINUTE);
                beginMillis = c.getTimeInMillis();

                // Adding 15 minutes can wrap past midnight: 23:50 gives endTime 5, and
                // updateDurationLabel then clamps the duration to 0.
                c.add(Calendar.MINUTE, 15);
                endTime = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
            }
        }

        /// check if operation should load any existing alarm from db.
        long prId = audioMode == 0 ? personId : -1;
        final long _itemId = itemId;

        if (_itemId != -1 && !dataLoaded) {
            ContentValues rowValues = ScheduleDb.readValues(_itemId, activity, dbHelper);
            if (rowValues != null && rowValues.size() > 0){
                // A duration already set in this process is kept over the stored one;
                // updateDurationLabel recomputes it from begin and end in any case.
                if (durationMins == -1){
                    durationMins = rowValues.getAsInteger(getString(R.string.tc_sch_dur_mins));
                }
                updateDurationLabel();
                prId = rowValues.getAsLong(getString(R.string.tc_sch_person_id));

                ((EditText)findViewById(R.id.name_etv)).setText(rowValues.getAsString(activity.getString(R.string.tc_sch_name)));
                ((EditText)findViewById(R.id.desc_etv)).setText(rowValues.getAsString(activity.getString(R.string.tc_sch_desc)));

                beginTime = rowValues.getAsInteger(activity.getString(R.string.tc_sch_begin_hrmin));
                endTime = rowValues.getAsInteger(activity.getString(R.string.tc_sch_end_hrmin));
                // A stored end of -1 is shown as equal to the begin time, which gives a duration
                // of 0.
                if (endTime == -1){
                    endTime = beginTime;
                }

                reminderTime = rowValues.getAsInteger(activity.getString(R.string.tc_sch_rtcalarm_hrmin));

                final Calendar cal = Calendar.getInstance();
                int [] hmin = TimeFormat.unpackTime(beginTime);
                cal.set(Calendar.HOUR_OF_DAY, hmin[0]);
                cal.set(Calendar.MINUTE, hmin[1]);
                // The reminder defaults to the begin time in milliseconds and is replaced below
                // when the row has its own reminder.
                reminderMillis = beginMillis = cal.getTimeInMillis();

                if (reminderTime != -1) {
                    hmin = TimeFormat.unpackTime(reminderTime);
                    cal.set(Calendar.HOUR_OF_DAY, hmin[0]);
                    cal.set(Calendar.MINUTE, hmin[1]);
                    reminderMillis = cal.getTimeInMillis();
                    ((CheckBox) findViewById(R.id.rmd_cb)).setChecked(true);
                } else {
                    ((CheckBox) findViewById(R.id.rmd_cb)).setChecked(false);
                }

                setDayChecks(rowValues);
                // The stored profile becomes both the current and the saved profile.
                savedProfileId = profileId = rowValues.getAsLong(activity.getString(R.string.tc_sch_profile_id));
            }
        }
        {
            ((TextView) findViewById(R.id.begin_time_btn)).setText(TimeFormat.formatPacked(activity, beginTime));
            ((TextView) findViewById(R.id.end_time_btn)).setText(TimeFormat.formatPacked(activity, endTime));
            // Recomputes the duration from the begin and end times now in the fields, including
            // the ones just loaded.
            updateDurationLabel();

            ((TextView) findViewById(R.id.rmd_time_btn)).setText(reminderTime != -1 ? TimeFormat.formatPacked(activity, reminderTime) : "-");

            // The reminder time button is usable only while the reminder box is ticked.
            if (((CheckBox) findViewById(R.id.rmd_cb)).isChecked()) {
                ((Button) findViewById(R.id.rmd_time_btn)).setEnabled(true);
            } else {
                ((Button) findViewById(R.id.rmd_time_btn)).setEnabled(false);
            }
            // Rebuilt on every call so a profile chosen in the picker or the editor appears at
            // once.
            loadProfileButton();

            // The person line is filled only in mode 0 and only when the person row exists; a
            // person whose isdefault value is 1 gets the "me" icon.
            if (0 == audioMode) {
                if (prId != -1) {
                    final ContentValues rowValues_p = PersonDao.getPerson(prId, activity, dbHelper);
                    if (rowValues_p != null && rowValues_p.size() > 0) {
                        ((TextView) findViewById(R.id.person_name_tv)).setText(rowValues_p.getAsString(getString(R.string.tc_prsn_name)));
                        if (1 == rowValues_p.getAsInteger(getString(R.string.tc_prsn_isdefault))) {
                            ((ImageView) findViewById(R.id.person_ico)).setImageResource(R.drawable.ic_person_me);
                        } else {
                            ((ImageView) findViewById(R.id.person_ico)).setImageResource(R.drawable.ic_person_green);
                        }
                    }
                }
            }
        }

        // Set last, so a later call skips loading and only redraws.
        dataLoaded = true;
    }

    /**
     * Redraws the begin, end and reminder buttons from the fields and enables OK only for a
     * positive duration.
     */
    private void updateTimeButtons() {
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        int [] hmin = TimeFormat.unpackTime(beginTime);
        cal.set(Calendar.HOUR_OF_DAY, hmin[0]);
        cal.set(Calendar.MINUTE, hmin[1]);
        ((TextView)findViewById(R.id.begin_time_btn)).setText(TimeFormat.formatTime(activity, cal));
        hmin = TimeFormat.unpackTime(endTime);
        cal.set(Calendar.HOUR_OF_DAY, hmin[0]);
        cal.set(Calendar.MINUTE, hmin[1]);
        ((TextView)findViewById(R.id.end_time_btn)).setText(TimeFormat.formatTime(activity, cal));
        updateDurationLabel();
        // The reminder is shown from reminderMillis, not from the packed reminderTime; -1 shows
        // "-".
        if (reminderMillis != -1) {
            cal.setTimeInMillis(reminderMillis);
            ((Button) findViewById(R.id.rmd_time_btn)).setText(TimeFormat.formatTime(activity, cal));
        } else {
            ((Button) findViewById(R.id.rmd_time_btn)).setText("-");
        }
        // A zero duration, for example when the end equals the begin or lies before it, blocks
        // saving.
        if (durationMins <= 0) {
            findViewById(R.id.ok_btn).setEnabled(false);
            findViewById(R.id.ok_btn).setAlpha(0.7f);
        } else {
            findViewById(R.id.ok_btn).setEnabled(true);
            findViewById(R.id.ok_btn).setAlpha(1f);
        }
    }

    /**
     * Ticks each day box whose column in the row is 1 and clears the others, in dayCheckBoxIds
     * order.
     */
    private void setDayChecks(ContentValues rowValues) {
        int i_dayId = 0;
        for (int dayCb : dayCheckBoxIds){
            if (1 == rowValues.getAsInteger(activity.getString(dayNameIds[i_dayId]))){
                ((CheckBox)findViewById(dayCb)).setChecked(true);
            } else {
                ((CheckBox)findViewById(dayCb)).setChecked(false);
            }
            i_dayId ++;
        }
    }

    /**
     * Duration is end minus begin in minutes, floored at 0: 1400 to 1545 gives 60+45=105, while
     * 2330 to 0015 gives -1395 and becomes 0.
     */
    private void updateDurationLabel() {
        int [] beginTimeUnpacked = TimeFormat.unpackTime(beginTime);
        int [] endTimeUnpacked = TimeFormat.unpackTime(endTime);
        int t_mins = (endTimeUnpacked[0] - beginTimeUnpacked[0]) * 60;
        t_mins += (endTimeUnpacked[1] - beginTimeUnpacked[1]);
        if (t_mins < 0) t_mins = 0;
        durationMins = t_mins;
        ((TextView)activity.findViewById(R.id.rsv_duration_btn)).setText(durationMins > 0 ? TimeFormat.formatDuration(activity, durationMins) : " .... ! " );
    }

    /**
     * Handles a choice from the duration popup: it sets durationMins, moves the end time to begin
     * plus that duration, and redraws.
     */
    Handler.Callback durationCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1){
                case R.id.btn_rsvDur_5min:
                    durationMins = 5;
                    break;
                case R.id.btn_rsvDur_10min:
                    durationMins = 10;
                    break;
                case R.id.btn_rsvDur_15min:
                    durationMins = 15;
                    break;
                case R.id.btn_rsvDur_20min:
                    durationMins = 20;
                    break;
                case R.id.btn_rsvDur_30min:
                    durationMins = 30;
                    break;
                case R.id.btn_rsvDur_45min:
                    durationMins = 45;
                    break;
                case R.id.btn_rsvDur_1h:
                    durationMins = 60;
                    break;
                case R.id.btn_rsvDur_1h5:
                    durationMins = 90;
                    break;
                case R.id.btn_rsvDur_2h:
                    durationMins = 2*60;
                    break;
                case R.id.btn_rsvDur_2h5:
                    // The float products are exact here: 2.5f*60 is 150.
                    durationMins = (int)(2.5f * 60);
                    break;
                case R.id.btn_rsvDur_3h:
                    durationMins = 3*60;
                    break;
                case R.id.btn_rsvDur_3h5:
                    durationMins = (int)(3.5f * 60);
                    break;
                case R.id.btn_rsvDur_4h:
                    durationMins = 4*60;
                    break;
                case R.id.btn_rsvDur_4h5:
                    durationMins = (int)(4.5f * 60);
                    break;
                case R.id.btn_rsvDur_5h:
                    durationMins = 5*60;
                    break;
                case R.id.btn_rsvDur_6h:
                    durationMins = 6*60;
                    break;
                case R.id.btn_rsvDur_7h:
                    durationMins = 7*60;
                    break;
                case R.id.btn_rsvDur_8h:
                    durationMins = 8*60;
                    break;
                case R.id.btn_rsvDur_10h:
                    durationMins = 10*60;
                    break;
                case R.id.btn_rsvDur_12h:
                    durationMins = 12*60;
                    break;
                // An unknown item id is consumed without changing any time.
                default:
                    return true;
            }

            final Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);
            int [] hmin = TimeFormat.unpackTime(beginTime);
            cal.set(Calendar.HOUR_OF_DAY, hmin[0]);
            cal.set(Calendar.MINUTE, hmin[1]);
            // The end is begin plus the chosen minutes on the clock: 09:15 with 45 minutes gives
            // endTime 1000. From 23:00 with 2 hours it wraps to 0100, and updateDurationLabel then
            // sets the duration to 0.
            cal.add(Calendar.MINUTE, durationMins);
            endTime = TimeFormat.packTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

            // updateDurationLabel overwrites durationMins with the value recomputed from the new
            // end, so the OK state in updateTimeButtons follows the clock times.
            updateDurationLabel();
            updateTimeButtons();

            return true;
        }


    };

    /**
     * Tells every placed instance of ListWidgetProvider that its list view data changed, so the
     * widget reloads its rows.
     */
    void refreshWidget(Context c){
        final Context appContext = c.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(appContext, ListWidgetProvider.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_listv);
    }

    /**
     * Any result other than RESULT_OK is ignored, so cancelling the profile editor or a picker
     * leaves the form as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK){
            return;
        }
        // 17392 is the profile editor launched by the add and edit profile buttons.
        if (requestCode == 17392) {
            long newProfileId = 0;
            // With both "dtd" and "id", the editor deleted the profile whose id is in "id".
            if (data.hasExtra("dtd") && data.hasExtra("id")){
                long deleted = data.getLongExtra("id", -1);
                // When the deleted profile is the one this row was loaded with, the activity
                // closes and returns "id" -1.
                if (deleted == savedProfileId){
                    final Intent intent = new Intent();
                    intent.putExtra("id", -1);
                    refreshWidget(activity);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                } else {
                    if (dbHelper == null) {
                        dbHelper = new DatabaseHelper(activity);
                    }
                    // Otherwise the saved profile is looked up again; if it no longer exists, the
                    // activity is finished with "id" -1.
                    final ContentValues rowValues = ProfileDao.getProfile(savedProfileId, activity, dbHelper);
                    if (rowValues == null || rowValues.size() == 0) {
                        final Intent intent = new Intent();
                        intent.putExtra("id", -1);
                        refreshWidget(activity);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    newProfileId = savedProfileId;
                }
            } else {
                // Without a deletion, "id" is the profile the editor returned, or 0 when it is
                // missing.
                newProfileId = data.getLongExtra("id", 0);
            }

            profileId = newProfileId;
            // dataLoaded is already true, so this only redraws the form with the new profile.
            loadScheduleData();

        } else
            if (requestCode == 12763){
                if (data.hasExtra("svi") && data.hasExtra("h") && data.hasExtra("m")){
                    final Calendar c = Calendar.getInstance();

                    if (data.getIntExtra("svi", -1) == R.id.begin_time_btn) {

                        c.setTimeInMillis(beginMillis);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.HOUR_OF_DAY, data.getIntExtra("h", 0));
                        c.set(Calendar.MINUTE, data.getIntExtra("m", 0));
                        beginMillis = c.getTimeInMillis();

                        // Changing the begin time keeps the current duration: with 30 minutes,
                        // picking 09:15 sets endTime 0945.
                        beginTime = TimeFormat.packTime(data.getIntExtra("h", 0), data.getIntExtra("m", 0));
                        c.add(Calendar.MINUTE, durationMins);
                        endTime = TimeFormat.packTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));

                        updateDurationLabel();

                    } else if (data.getIntExtra("svi", -1) == R.id.end_time_btn) {
                        // Changing the end time keeps the begin, so the duration is what changes.
                        endTime = TimeFormat.packTime(data.getIntExtra("h", 0), data.getIntExtra("m", 0));
                        updateDurationLabel();

                    } else if (data.getIntExtra("svi", -1) == R.id.rmd_time_btn) {
                        c.setTimeInMillis(reminderTime);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.HOUR_OF_DAY, data.getIntExtra("h", 0));
                        c.set(Calendar.MINUTE, data.getIntExtra("m", 0));
                        reminderMillis = c.getTimeInMillis();

                        // Only the packed reminder and reminderMillis change here; the ordering
                        // against the begin time is checked in saveSchedule.
                        reminderTime = TimeFormat.packTime(data.getIntExtra("h", 0), data.getIntExtra("m", 0));
                    } else {
                        return;
                    }

                    // Unknown "svi" values returned above, so only a handled picker redraws the
                    // buttons.
                    updateTimeButtons();
                }
            }
    }

    /**
     * Reloading on a configuration change redraws the form; since dataLoaded is true, no values
     * are read from the database again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(activity);
        }
        loadScheduleData();
    }

    /**
     * Builds the form. For a new row (no "id") it needs "isav", and in mode 0 it also needs "pi";
     * without them the activity finishes as cancelled before any listener is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DialogStyler.applyTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_edit_schedule_item);

        // The ad banner is shown only when LicenseChecker.isAdbValid returns false.
        if (LicenseChecker.isAdbValid(activity) == false) {
            findViewById(R.id.adViewContainer).setVisibility(View.VISIBLE);
            new AdBannerHelper().showBanner(activity, (LinearLayout)findViewById(R.id.adViewContainer));
        } else {
            findViewById(R.id.adViewContainer).setVisibility(View.GONE);
        }

        itemId = getIntent().getLongExtra("id", -1);
        if (itemId == -1){
            // Deleting is only offered for an existing row.
            findViewById(R.id.delete_btn).setVisibility(View.GONE);
        }
        
        audioMode = getIntent().getIntExtra("isav", -1);
        if (itemId == -1){
            if (audioMode == -1){
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        
        // personId is kept for every mode, but only mode 0 writes it into a new row.
        personId = getIntent().getLongExtra("pi", -1);
        if (itemId == -1){
            if (audioMode == 0){
                if (personId == -1){
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
            }
        }

        //ensure no reference to any previous vol.profile used
        savedProfileId = -1;
        // The static fields may hold values from an earlier editor in the same process, so they
        // are cleared before onStart loads this row.
        profileId = -1;
        dataLoaded = false;
        reminderTime = -1;
        reminderMillis = -1;

        // Reopened here; onPause closes it and the later lifecycle methods recreate it.
        dbHelper = new DatabaseHelper(activity);

        
        //set up profile buttons
        {
            findViewById(R.id.add_profile_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ActEditVolProfile.class);
                    // An id of -1 asks the editor for a new profile; the edit button below passes
                    // the current profileId instead.
                    intent.putExtra("id", -1L);
                    intent.putExtra("isav", audioMode);
                    startActivityForResult(intent, 17392);
                }
            });
            findViewById(R.id.edit_profile_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ActEditVolProfile.class);
                    intent.putExtra("id", profileId);
                    intent.putExtra("isav", audioMode);
                    startActivityForResult(intent, 17392);
                }
            });
        }

        //set up begin-end times buttons
        {
            // Both time buttons open the picker at the current packed time, with "mg" set to 1 in
            // mode 1 and 5 otherwise, and the button id in "svi" for onActivityResult.
            findViewById(R.id.begin_time_btn_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(beginMillis);
                    int[] hmin = TimeFormat.unpackTime(beginTime);

                    final Intent intent = new Intent(activity, TimePickerDlgAct.class);
                    intent.putExtra("h", hmin[0]);
                    intent.putExtra("m", hmin[1]);
                    if (audioMode == 1){
                        intent.putExtra("mg", 1);
                    } else {
                        intent.putExtra("mg", 5);
                    }
                    intent.putExtra("svi", R.id.begin_time_btn);
                    intent.putExtra("tt", "");

                    startActivityForResult(intent, 12763);
                }
            });
            findViewById(R.id.end_time_btn_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(beginMillis);
                    int[] hmin = TimeFormat.unpackTime(endTime);

                    final Intent intent = new Intent(activity, TimePickerDlgAct.class);
                    intent.putExtra("h", hmin[0]);
                    intent.putExtra("m", hmin[1]);
                    if (audioMode == 1){
                        intent.putExtra("mg", 1);
                    } else {
                        intent.putExtra("mg", 5);
                    }
                    intent.putExtra("svi", R.id.end_time_btn);
                    intent.putExtra("tt", "");

                    startActivityForResult(intent, 12763);
                }
            });
        }


        // The duration popup exists only in mode 0; mode 1 hides the whole duration row.
        if (audioMode == 0){
            findViewById(R.id.rsv_duration_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemListPopup.showItemDialog(
                            activity,
                            v,
                            activity.getString(R.string.text_reserv_duration),
                            ItemListPopup.RSV_DUR_AUTO,
                            durationCallback);
                }
            });
        } else {
            findViewById(R.id.rsv_duration_btn_ll).setVisibility(View.GONE);
        }

        //name, desc and reminder editors are hidden in audio mode
        if (audioMode == 1){
            // Mode 1 hides the name, description, reminder and person views, which saveSchedule
            // still reads as empty or unticked fields.
            findViewById(R.id.name_tv).setVisibility(View.GONE);
            findViewById(R.id.name_etv).setVisibility(View.GONE);
            findViewById(R.id.rmd_ll).setVisibility(View.GONE);
            findViewById(R.id.desc_lbl).setVisibility(View.GONE);
            findViewById(R.id.desc_etv).setVisibility(View.GONE);

            //group buttons change
            ((TextView)findViewById(R.id.profile_lbl)).setText(getString(R.string.text_AudioProfile));

            //personInfo hide completely
            findViewById(R.id.person_info_rl).setVisibility(View.GONE);

        } else {
            ((CheckBox)findViewById(R.id.rmd_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps the reminder time button enabled only while the box is ticked.
                    if (isChecked){
                        ((Button)findViewById(R.id.rmd_time_btn)).setEnabled(true);
                    } else {
                        ((Button)findViewById(R.id.rmd_time_btn)).setEnabled(false);
                    }
                }
            });

            //group buttons change
            ((TextView)findViewById(R.id.profile_lbl)).setText(getString(R.string.text_Group).replace(":",""));

            //personInfo show
            findViewById(R.id.person_info_rl).setVisibility(View.VISIBLE);
        }

        ((Button)findViewById(R.id.rmd_time_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a reminder first requires the battery exemption; without it the dialog
                // is shown and no picker opens.
                final BatteryOptimiser o = new BatteryOptimiser();
                if (false == o.isExempt(activity)) {
                    DialogStyler.showDialog(activity, activity.getString(R.string.text_batteryOptimiserOFFrequired), null, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            o.requestExemption(activity);
                            return false;
                        }
                    });
                    return;
                }

                // Without a reminder, the picker starts from the begin time rounded down to a 5
                // minute step.
                if (reminderTime == -1){
                    final Calendar c = Calendar.getInstance();
                    // Integer division drops the remainder: a begin at 14:37 gives a reminder of
                    // 14:35.
                    c.setTimeInMillis((beginMillis / (1000*60*5)) * (1000*60*5));// round down to a 5 minute step

                    reminderTime = (c.get(Calendar.HOUR_OF_DAY) * 100) + c.get(Calendar.MINUTE);
                    reminderMillis = c.getTimeInMillis();
                }


                int [] hmin = TimeFormat.unpackTime(reminderTime);

                final Intent intent = new Intent(activity, TimePickerDlgAct.class);
                intent.putExtra("h", hmin[0]);
                intent.putExtra("m", hmin[1]);
                // The reminder picker always gets "mg" 5, whatever the mode.
                intent.putExtra("mg", 5);
                intent.putExtra("svi", R.id.rmd_time_btn);
                intent.putExtra("tt", "");

                startActivityForResult(intent, 12763);

            }
        });

        // Intent presets are applied after the listeners are set and before onStart runs
        // loadScheduleData, which sets a new entry's begin time from "hm" or the current hour.
        applyIntentExtras(getIntent());

        // Cancel returns RESULT_CANCELED without saving or refreshing the widget.
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog reports its answer to deleteCallback.
                ConfirmDeleteDialog.showConfirmDelete(v, "?", deleteCallback, false);
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All saving, checks and the finish happen in saveSchedule.
                saveSchedule();
            }
        });

        // Labels are set last, once per creation.
        setDayLabels();
    }

    /**
     * Releases the ad view, if any, and the database helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }

        if (dbHelper != null){
            dbHelper.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back refreshes the widget and finishes without setting a result, so the caller gets the
        // default RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            refreshWidget(activity);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The database helper is closed and cleared on every pause; onResume, onStart and
     * loadScheduleData open a new one when it is null.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dbHelper != null){
            dbHelper.close();
            dbHelper = null;
        }
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper handles the result first; a 0 from it ends here.
        int r = PermissionHelper.handleResult(this, new Handler(), requestCode, permissions, grantResults);
        if (r == 0){
            return;
        } else if (requestCode == 3894){
            //call if changes necessary
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                final Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                startActivityForResult(intent, 9999);
            }
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dbHelper == null){
            dbHelper = new DatabaseHelper(activity);
        }
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Runs after onCreate and on every return to the foreground; it updates the ad container and
     * calls loadScheduleData, which loads the data only on the first call after onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (LicenseChecker.isAdbValid(activity) == false){
            findViewById(R.id.adViewContainer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.adViewContainer).setVisibility(View.GONE);
        }

        if (dbHelper == null){
            dbHelper = new DatabaseHelper(activity);
        }
        loadScheduleData();
    }
}
