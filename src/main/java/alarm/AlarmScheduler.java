/*
 * Keeps the app's exact alarms in step with today's schedule and the to-do reminders, and handles
 * the entries that have come due. rescheduleAlarms cancels the alarms armed earlier and collects
 * today's future schedule entries for the active profile ("pid" in shared preferences) plus future
 * to-do reminders. It sorts them by trigger time, arms the earliest ones and a midnight alarm, and
 * records each armed request code in the "armedAlarmIDs" preference set so the next cancelAlarms
 * can find them. checkDueAlarms marks each enabled entry whose time has passed since it last
 * fired, posts notifications, and starts alarm audio or the ServiceAVtask foreground service. It
 * then ends by calling rescheduleAlarms. Both methods wrap their database work in
 * AppStartup.setDbState(..., 0) and setDbState(..., 1) and close their own DatabaseHelper.
 */
package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;

import gmin.app.weekplan.tasks.lt.R;
import gmin.app.weekplan.tasks.lt.rmd.AlarmAudioService;
import gmin.app.weekplan.tasks.lt.rmd.BgWorkerAudio;
import gmin.app.weekplan.tasks.lt.rmd.BootCompleteReceiver;
import gmin.app.weekplan.tasks.lt.rmd.RTCAlarmRcv4HpAv;
import gmin.app.weekplan.tasks.lt.rmd.RTCAlarmRcv4ToDo;
import gmin.app.weekplan.tasks.lt.rmd.ServiceAVtask;

import app.backup.TimeFormat;
import app.backup.ProfileDao;
import app.backup.ScheduleDb;
import app.backup.NoteBackup;
import app.backup.AppStartup;
import app.backup.DatabaseSetup;
import app.backup.DatabaseHelper;
import app.backup.RowValues;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

public class AlarmScheduler {

    /**
     * Holds one candidate alarm. Type 0 is a schedule entry with is4audiovol 0, type 1 is a
     * schedule entry with is4audiovol set, and type 2 is a to-do reminder, whose profileId is -1.
     * dbId is the row ID in the schedule or to-do table.
     */
    class AlarmEntry implements Comparable<AlarmEntry> {
        long dbId;
        long profileId;
        long triggerTime;
        int type;

        public AlarmEntry(long id, long profileId, long triggerTime, int type) {
            this.dbId = id;
            this.profileId = profileId;
            this.triggerTime = triggerTime;
            this.type = type;
        }

        public long getDbId() {
            return dbId;
        }

        public long getProfileId() {
            return profileId;
        }

        public long getTriggerTime() {
            return triggerTime;
        }

        /**
         * Orders by triggerTime alone, so entries at the same millisecond compare equal. The
         * stable List.sort then keeps them in insertion order, with schedule entries before to-do
         * reminders.
         */
        @Override
        public int compareTo(AlarmEntry otherAE) {
            if (this.triggerTime < otherAE.triggerTime)
                return -1;
            else if (this.triggerTime > otherAE.triggerTime)
                return 1;
            else
                return 0;
        }

        public int getType () {
            return type;
        }

        @Override
        public String toString() {
            return "rmd_ts: " + triggerTime + " rtcAlarmType: " + type + "  dbID: " + dbId;
        }
    }

    /**
     * Rebuilds the alarm set from scratch. cancelAlarms runs first, so entries removed from the
     * database lose their alarm, and scheduleAlarm then refills the armed-ID set.
     */
    public void rescheduleAlarms(Context context) {
        {
            Calendar cal = Calendar.getInstance();
            // Only today's weekday is looked up. cal keeps today's date when hour and minute are
            // set below, so every schedule timestamp falls on today.
            int curDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            final DatabaseHelper databaseHelper = new DatabaseHelper(context);
            AppStartup.setDbState(context, databaseHelper, 0);

            List<RowValues> rows;

            List<AlarmEntry> alarmEntries = new ArrayList<>();

            SharedPreferences savedValues = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            long profileID = savedValues.getLong("pid", -1);

            //1. cancel all previous alarms
            cancelAlarms(context);

            // The config value is parsed as an int bit mask and throws NumberFormatException if it
            // is null or not numeric. Bit value 1 enables type-0 entries and bit value 2 enables
            // is4audiovol entries, so 3 enables both and 2 enables only the latter.
            final int appFunctID = Integer.parseInt(DatabaseSetup.readConfigValue(context, databaseHelper, context.getString(R.string.appCfg_appRunState)));

            //2. add new alarms into list
            if (profileID != -1) { //set only if active profile exists

                //GET current day schedule and ignore(omit) any past alarms for today
                rows = ScheduleDb.listByDayAlarms(profileID, curDayOfWeek, context, databaseHelper);

                for (int i = 0; i < rows.size(); i++) {

                    long profileId = rows.get(i).getValues().getAsLong(context.getString(R.string.tc_sch_profile_id));
                    ProfileDao.getProfile(profileId, context, databaseHelper);

                    int[] hrmin = TimeFormat.unpackTime(rows.get(i).getValues().getAsInteger(context.getString(R.string.tc_sch_rtcalarm_hrmin)));
                    cal.set(Calendar.MILLISECOND, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.HOUR_OF_DAY, hrmin[0]);
                    cal.set(Calendar.MINUTE, hrmin[1]);
                    long ts = cal.getTimeInMillis();
                    long timeNow = System.currentTimeMillis();

                    // For example, at 07:59:40 an 08:00 entry is 20 000 ms ahead and is skipped,
                    // while at 07:59:30 it is 30 000 ms ahead and armed.
                    if (ts - timeNow < 25000L) { //alarm time less than now or less than 25 seconds from now-> miss it
                        continue;
                    }

                    if (rows.get(i).getValues().getAsInteger(context.getString(R.string.tc_sch_is4audiovol)) == 0) {
                        if ((appFunctID  & 1) > 0)
                            alarmEntries.add(new AlarmEntry(rows.get(i).getId(), profileId, ts, 0));
                    }
                    else {
                        if ((appFunctID  & 2) > 0)
                            alarmEntries.add(new AlarmEntry(rows.get(i).getId(), profileId, ts, 1));
                    }
                }
            }

            //reminders of to-do tasks
            rows = NoteBackup.getRows(context, databaseHelper, 1);

            for (int i = 0; i < rows.size(); i++) {
                // To-do reminders carry an absolute timestamp. They are filtered here only by the
                // same 25-second rule, not by the appFunctID bits.
                long ts = rows.get(i).getValues().getAsLong(context.getString(R.string.tc_td_rmd_ts));
                long timeNow = System.currentTimeMillis();

                if (ts - timeNow < 25000L) { //alarm time less than now or less than 25 seconds from now-> miss it
                    continue;
                }

                alarmEntries.add(new AlarmEntry(rows.get(i).getId(), -1, ts, 2));
            }

            if (alarmEntries.size() > 0) {

                alarmEntries.sort((ae1, ae2) -> compareAlarms(ae1, ae2));

                //3. schedule the earliest alarms
                int maxAlarmIndex = 10;
                // The break comes after scheduling, so indices 0 through 10 are armed. With 15
                // entries the 11 earliest get alarms, and the rest are picked up on a later run of
                // this method.
                for (int i = 0; i < alarmEntries.size(); i++) {
                    //request code from whole minutes since a fixed point in time
                    int alarmID = (int) ( ( (alarmEntries.get(i).triggerTime - 1672531201000L) / 60000L  ) %  Integer.MAX_VALUE );

                    scheduleAlarm(context, alarmEntries.get(i), alarmID ,false);
                    if (i >= maxAlarmIndex)
                        break;
                }
            }

            // Uses request code 1 with its own receiver and action.
            scheduleMidnightAlarm(context, 1);

            {
                SharedPreferences savedValues2 = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = savedValues2.edit();
                editor.putInt(context.getString(R.string.shPref_lastSetAlarmID), 1);
                editor.commit();
            }

            AppStartup.setDbState(context, databaseHelper, 1);
            databaseHelper.close();
        }
    }

    private static int compareAlarms(AlarmEntry a1, AlarmEntry a2) {
        return a1.compareTo(a2);
    }

    /**
     * Only types 0, 1 and 2 set alarmIntent; any other type leaves it null, and setData throws
     * NullPointerException. Type 2 goes to RTCAlarmRcv4ToDo with the note ID in "tid". Types 0 and
     * 1 go to RTCAlarmRcv4HpAv with the schedule and profile IDs in "sid" and "pid".
     */
    private void scheduleAlarm(Context context, AlarmEntry alarmEntry, int alarmID, boolean withoutWU) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = null;
        switch (alarmEntry.getType()) {
            case 2:
                alarmIntent = new Intent(context, RTCAlarmRcv4ToDo.class);
                alarmIntent.setAction("TDAT");
                alarmIntent.putExtra("tid", alarmEntry.getDbId());
                break;
            case 0:
            case 1:
                alarmIntent = new Intent(context, RTCAlarmRcv4HpAv.class);
                alarmIntent.setAction("HAAT");
                alarmIntent.putExtra("sid", alarmEntry.getDbId());
                alarmIntent.putExtra("pid", alarmEntry.getProfileId());
                break;
        }
        // The data URI takes part in Intent matching, so each alarmID yields a distinct
        // PendingIntent. To cancel it, cancelAlarms must rebuild the same action, URI and request
        // code.
        alarmIntent.setData(Uri.parse("myalarms://" + alarmID));
        alarmIntent.putExtra("at", alarmEntry.getType());

        PendingIntent rmd_pit = PendingIntent.getBroadcast(context, alarmID, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String ss = "";
        switch (alarmEntry.getType()) {
            case 2:
                ss = "TD ";break;
            case 0:
                ss = "HP ";break;
            case 1:
                ss = "AV ";break;
        }
        // RTC_WAKEUP wakes the device at the wall-clock time. The allow-while-idle variant still
        // fires in Doze, where the system limits how often such alarms may run.
        AlarmManagerCompat.setExactAndAllowWhileIdle(am, AlarmManager.RTC_WAKEUP, alarmEntry.getTriggerTime(), rmd_pit);
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified, so it is copied before adding.
        // Re-arming an ID adds no duplicate, and commit stores the set before this method returns.
        Set<String> armedIDs = new HashSet<>(sp.getStringSet("armedAlarmIDs", new HashSet<String>()));
        armedIDs.add("" + alarmID);
        sp.edit().putStringSet("armedAlarmIDs", armedIDs).commit();
    }

    private void scheduleMidnightAlarm(Context context, int alarmID) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, BootCompleteReceiver.class);
        alarmIntent.setAction("jksje553k022043992gdfd");
        alarmIntent.setData(Uri.parse("myalarms://" + alarmID));

        PendingIntent _pit = PendingIntent.getBroadcast(context, alarmID, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar cc = Calendar.getInstance();
        cc.set(Calendar.MILLISECOND, 0);
        cc.set(Calendar.SECOND, 12);
        cc.set(Calendar.MINUTE, 0);
        cc.set(Calendar.HOUR_OF_DAY, 0);
        // Setting the fields gives 00:00:12 of today, and adding one day yields the next midnight;
        // Calendar.add carries across month and year ends. A call made at 00:00:05 still targets
        // the following day, not seven seconds later.
        cc.add(Calendar.DAY_OF_YEAR, 1);

        AlarmManagerCompat.a(am, AlarmManager.RTC_WAKEUP, cc.getTimeInMillis(), _pit);
    }

    /**
     * Cancels the PendingIntents that carry request code 0 and no data URI, and the alarms that
     * scheduleAlarm armed, which only match with their own request code and data URI.
     */
    private void cancelAlarms(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent;
        PendingIntent _pit;
        alarmIntent = new Intent(context, RTCAlarmRcv4HpAv.class);
        alarmIntent.setAction("HAAT");
        // Without FLAG_NO_CREATE, getBroadcast creates the PendingIntent when none exists. It is
        // then not null, and cancelling a new one finds no alarm.
        _pit = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (_pit != null)
            try { am.cancel(_pit);} catch (Exception ignored) {  }
        alarmIntent = new Intent(context, RTCAlarmRcv4HpAv.class);
        alarmIntent.setAction("HAAT");
        _pit = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
        if (_pit != null)
            try { am.cancel(_pit);} catch (Exception ignored) {  }

        alarmIntent = new Intent(context, RTCAlarmRcv4ToDo.class);
        alarmIntent.setAction("TDAT");
        _pit = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (_pit != null)
            try { am.cancel(_pit);} catch (Exception ignored) {  }
        alarmIntent = new Intent(context, BootCompleteReceiver.class);
        alarmIntent.setAction("jksje553k022043992gdfd");
        _pit = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (_pit != null)
            try { am.cancel(_pit);} catch (Exception ignored) {  }
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Each stored ID is cancelled for both receivers, because the set records only the request
        // code and not the type. scheduleAlarm stores only decimal ints, which Integer.parseInt
        // reads back.
        for (String id : sp.getStringSet("armedAlarmIDs", new HashSet<String>())) {
            for (Intent armed : new Intent[] {new Intent(context, RTCAlarmRcv4HpAv.class).setAction("HAAT"), new Intent(context, RTCAlarmRcv4ToDo.class).setAction("TDAT")}) {
                armed.setData(Uri.parse("myalarms://" + id));
                am.cancel(PendingIntent.getBroadcast(context, Integer.parseInt(id), armed, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
        // Clearing the set after cancelling limits it to the alarms of the next round, which
        // scheduleAlarm adds again.
        sp.edit().remove("armedAlarmIDs").commit();

    }

    /**
     * Starts the alarm audio when stop is false and stops it otherwise. The "alen" flag is
     * committed before the service is started or stopped.
     */
    private void toggleAlarmAudio(Context context, boolean stop) {
        SharedPreferences savedValues = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedValues.edit();
        Intent servIntent = new Intent(context, AlarmAudioService.class);

        if (!stop) {//start
            AlarmAudioService.acquireWakeLock(context);
            editor.putBoolean("alen", true);
            editor.commit();
            // If startService throws, the wake lock and the "alen" flag stay set, and the audio
            // request goes to BgWorkerAudio instead.
            try {
                context.startService(servIntent); //may throw java.lang.IllegalStateException: Not allowed to start service Intent
            }
            catch (Exception e2) {
                //fall back to a one-time background work request
                Data dt = new Data.Builder()
                        .putString("act","BB")
                        .build();

                WorkRequest otwr = (new OneTimeWorkRequest.Builder(BgWorkerAudio.class)
                        .setInputData(dt))
                        .build();

                WorkManager.getInstance(context).enqueue(otwr);
            }
        }
        else {
            //service run -> stop it
            AlarmAudioService.releaseWakeLock(context);
            editor.putBoolean("alen", false);
            editor.commit();
            context.stopService(servIntent);
        }
    }

    /**
     * Handles every enabled entry that came due since it last fired, then re-arms.
     * rescheduleAlarms runs after this method's DatabaseHelper is closed and opens its own.
     */
    public void checkDueAlarms(Context context) {

        {
            Calendar cal = Calendar.getInstance();
            int curDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            final DatabaseHelper databaseHelper = new DatabaseHelper(context);
            ContentValues cv = new ContentValues();
            AppStartup.setDbState(context, databaseHelper, 0);

            List<RowValues> rows;
            int alarmPlayed = 0;
            int notiCnt = 0;
            long schID = -1, vpID = -1;

            final int appFunctID = Integer.parseInt(DatabaseSetup.readConfigValue(context, databaseHelper, context.getString(R.string.appCfg_appRunState)));

            SharedPreferences savedValues = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            long profileID = savedValues.getLong("pid", -1);
            savedValues.getInt(context.getString(R.string.shPref_lastSetAlarmID), -1);
            if (profileID != -1) { //set only if active profile exists

                //GET current day schedule and ignore(omit) any past alarms for today
                rows = ScheduleDb.listByDayAlarms(profileID, curDayOfWeek, context, databaseHelper);

                for (int i = 0; i < rows.size(); i++) {

                    long profileId = rows.get(i).getValues().getAsLong(context.getString(R.string.tc_sch_profile_id));

                    int[] hrmin = TimeFormat.unpackTime(rows.get(i).getValues().getAsInteger(context.getString(R.string.tc_sch_rtcalarm_hrmin)));
                    cal.set(Calendar.MILLISECOND, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.HOUR_OF_DAY, hrmin[0]);
                    cal.set(Calendar.MINUTE, hrmin[1]);
                    long ts = cal.getTimeInMillis();
                    long lastFiredTS = rows.get(i).getValues().getAsLong(context.getString(R.string.tc_sch_rtcalarm_lastfired_ts));

                    // For example, an 08:00 entry last fired yesterday at 08:00:03 becomes due
                    // once the clock passes 08:00 today. Firing stores the current time, which is
                    // past 08:00, so a second call the same day skips it.
                    if (ts <= System.currentTimeMillis() && ts > lastFiredTS) {
                        if (rows.get(i).getValues().getAsInteger(context.getString(R.string.tc_sch_is4audiovol)) == 0) {
                            //spawn alarm notification
                            if ((appFunctID  & 1) > 0) {
                                cv.clear();
                                cv.put(context.getString(R.string.tc_sch_is4audiovol), rows.get(i).getValues().getAsInteger(context.getString(R.string.tc_sch_is4audiovol)));
                                cv.put(context.getString(R.string.tc_sch_rtcalarm_lastfired_ts), System.currentTimeMillis());
                                ScheduleDb.update(rows.get(i).getId(), cv, context, databaseHelper);
                                // notiCnt restarts at 0 on each call and serves as the
                                // notification ID, so the first item of a later call replaces the
                                // first notification of an earlier one.
                                notifyDue(context, databaseHelper, rows.get(i).getId(), 0, notiCnt);
                                notiCnt++;
                                // alarmPlayed makes the audio start at most once per call, however
                                // many entries are due.
                                if (alarmPlayed == 0) {
                                    toggleAlarmAudio(context, false);
                                    alarmPlayed = 1;
                                }
                            }
                        } else {
                            if ((appFunctID  & 2) > 0) {
                                //save lastFiredTS
                                cv.clear();
                                cv.put(context.getString(R.string.tc_sch_is4audiovol), rows.get(i).getValues().getAsInteger(context.getString(R.string.tc_sch_is4audiovol)));
                                cv.put(context.getString(R.string.tc_sch_rtcalarm_lastfired_ts), System.currentTimeMillis());
                                ScheduleDb.update(rows.get(i).getId(), cv, context, databaseHelper);

                                // Only the last due is4audiovol entry in row order is kept, so at
                                // most one ServiceAVtask start happens per call.
                                schID = rows.get(i).getId();
                                vpID = profileId;
                            }
                        }
                    }
                }
            }
            if (schID != -1) { //we have schedule
                Intent servIntent = new Intent(context, ServiceAVtask.class);
                servIntent.putExtra("sid", schID);
                servIntent.putExtra("pid", vpID);
                servIntent.putExtra("at", 1);

                // On Android O and later this uses startForegroundService, which requires the
                // started service to call startForeground within the system's time limit.
                ContextCompat.startForegroundService(context, servIntent);
            }

            //reminders of to-do tasks
            rows = NoteBackup.getRows(context, databaseHelper, 0);

            for (int i = 0; i < rows.size(); i++) {
                // With bit value 1 clear, no reminder is notified or marked as fired.
                if ((appFunctID  & 1) == 0) {
                    break;
                }

                long ts = rows.get(i).getValues().getAsLong(context.getString(R.string.tc_td_rmd_ts));
                long lastFiredTS = rows.get(i).getValues().getAsLong(context.getString(R.string.tc_td_rmd_lastfired_ts));

                if (ts <= System.currentTimeMillis() && ts > lastFiredTS) {
                    cv.clear();
                    cv.put(context.getString(R.string.tc_td_rmd_lastfired_ts), System.currentTimeMillis());
                    NoteBackup.updateNote(rows.get(i).getId(), cv, context, databaseHelper);
                    notifyDue(context, databaseHelper, rows.get(i).getId(), 2, notiCnt);
                    notiCnt++;
                    // notifyDue skips done tasks, yet the row is still marked fired and notiCnt
                    // still advances. Audio starts only for the first reminder that is not done,
                    // and only if no schedule alarm has started it already.
                    if (alarmPlayed == 0 && rows.get(i).getValues().getAsInteger(context.getString(R.string.tc_td_isdone)) == 0) {
                        toggleAlarmAudio(context, false);
                        alarmPlayed = 1;
                    }
                }
            }

            AppStartup.setDbState(context, databaseHelper, 1);
            databaseHelper.close();
        }

        rescheduleAlarms(context); //set next alarms
    }

    /**
     * Type 2 reads the to-do row and returns without posting if tc_td_isdone is 1. Types 0 and 1
     * use the schedule name and fall back to the profile name when it is null or empty. Any other
     * type posts with an empty title. alarmType passes on as typeOfDueAlarm, so type 1 gets
     * vol_noty_ico.
     */
    private void notifyDue(Context context, DatabaseHelper db, long dbID, int alarmType, int notificationId) {

        ContentValues tc;
        String taskName = "";

        if (alarmType == 2) {
            tc = NoteBackup.getRow(dbID, context, db);
            if (tc.getAsInteger(context.getString(R.string.tc_td_isdone)) == 1) {//task done, ignore it
                return;
            }
            else {
                taskName = tc.getAsString(context.getString(R.string.tc_td_name));
            }
        }
        else if (alarmType == 0 || alarmType == 1) {
            tc = ScheduleDb.readValues(dbID, context, db);
            taskName = tc.getAsString(context.getString(R.string.tc_sch_name));
            if (taskName == null || taskName.isEmpty()) { //simple alarm without name, take viewprof name
                tc = ProfileDao.getProfile(tc.getAsLong(context.getString(R.string.tc_sch_profile_id)), context, db);
                taskName = tc.getAsString(context.getString(R.string.tc_vp_name));
            }
        }

        AlarmNotifier.showAlarmNotification(context, context.getString(R.string.text_NC_ID_Notifications_stbar),
                context.getString(R.string.text_NCname_Notifications_stbar),
                taskName,
                notificationId, alarmType);
    }

}
