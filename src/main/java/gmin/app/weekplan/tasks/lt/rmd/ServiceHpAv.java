/*
 * Keeps up to three exact wake-up alarms armed for enabled schedule profiles, chosen from the week
 * ahead. onHandleIntent holds a wake lock and a foreground notification while it works: action
 * "HAAO" hands off to AlarmScheduler.checkDueAlarms, and "HAAT" with an "at" extra runs
 * scheduleNextAlarms. That method first calls rebuildSchedule, which clears the static slotsByDay
 * lists and refills them from the database through queueSlots. It then walks the lists from today
 * onward and passes the first qualifying future slots to setOrCancelAlarm, which targets
 * RTCAlarmRcv4HpAv broadcasts. The static wake lock is shared by acquireWakeLock, releaseWakeLock
 * and onDestroy.
 */
package gmin.app.weekplan.tasks.lt.rmd;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import battery.BatteryOptimiser;

import gmin.app.weekplan.tasks.lt.R;

import app.backup.DatabaseHelper;
import app.backup.RowValues;
import app.backup.ScheduleDb;
import app.backup.ScheduleSlot;
import app.backup.TimeFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import alarm.AlarmScheduler;

public class ServiceHpAv extends IntentService{

    //----------------------------------------------------------------------------------------------
    private static PowerManager.WakeLock wakeLock;
    /**
     * One list per weekday index 0 to 6, with Sunday at 0 and Saturday at 6 as rebuildSchedule
     * fills them; the lists are static and cleared on every rebuildSchedule call, so they hold
     * only the slots for the last alarm type built.
     */
    static ArrayList<ScheduleSlot>[] slotsByDay = new ArrayList[]{         // to all DOW

            new ArrayList<>(),
            new ArrayList<>(),
            new ArrayList<>(),
            new ArrayList<>(),
            new ArrayList<>(),
            new ArrayList<>(),
            new ArrayList<>()
    };
    //----------------------------------------------------------------------------------------------
    private static void queueSlots(ScheduleSlot[] slot)
    {
        if(slotsByDay==null) return;

        for(int i=0; i<=6; i++)
            if(slot[i]!=null) slotsByDay[i].add(slot[i]);
    }
    //----------------------------------------------------------------------------------------------
    public static String getTag(){ return "wptsk:lt:ALS643k92aC"; }
    //----------------------------------------------------------------------------------------------
    private void startForegroundNotification()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        final String channelId = getString(R.string.text_NC_ID_BgProcessing);

        final NotificationChannel mChannel = new NotificationChannel(
                channelId, getString(R.string.text_NCname_BgProcessing),
                NotificationManager.IMPORTANCE_NONE);

        mChannel.setShowBadge(false);
        mChannel.setSound(null,  new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());

        NotificationManagerCompat.from(getApplicationContext()).createNotificationChannel(mChannel);

        Notification notification = new NotificationCompat.Builder(getApplicationContext(),channelId)
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setSmallIcon(R.drawable.stbar_bgtask)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.app_ico))
                .setSound(null, AudioManager.STREAM_NOTIFICATION)
                .setContentText(getString(R.string.text_dataPreparation).replace(":",""))
                .build();

        // ServiceToDo uses the same ID 108 for its notification.
        int notificationID = 108;
        startForeground(notificationID,notification);
    }
    //----------------------------------------------------------------------------------------------

    public ServiceHpAv() { super("XTRHAV");  }

    //----------------------------------------------------------------------------------------------
    public static void scheduleNextAlarms(final Context context, Intent intent)
    {
        // Stays -1 when intent is null or has no "at" extra; rebuildSchedule then leaves every
        // list empty and nothing is armed.
        int alarmType = -1;

       if(
            intent!=null &&
            intent.hasExtra("at")
        ) alarmType = intent.getIntExtra("at",-1);

        rebuildSchedule(context,alarmType);

        final Calendar cNow = Calendar.getInstance();
        long now = cNow.getTimeInMillis();

        int sDow = -1;
        // Hour and minute packed as hours*100+minutes, so 14:05 gives 1405, for comparison with
        // each slot's hrMin below.
        int sHrsMin = (cNow.get(Calendar.HOUR_OF_DAY) * 100) + cNow.get(Calendar.MINUTE);

        // Only a weekdayIndex result in 0..6 is accepted; any other value leaves sDow at -1 and
        // the method returns before arming anything.
        for (int i = 0; i <= 6; i++)
            if (TimeFormat.weekdayIndex(cNow.get(Calendar.DAY_OF_WEEK)) == i)
            {
                sDow = TimeFormat.weekdayIndex(cNow.get(Calendar.DAY_OF_WEEK));
                break;
            }

        if(sDow==-1) return;

        // set three alarms spanned by whole week starting from 'now' position (whenever schedule is called)
        boolean alarmSet = false;
        int alarmsSet = 0;                  //limit alarms

        ScheduleSlot[] alarmSlot = new ScheduleSlot[3];
        for(int i=0; i<3; i++) alarmSlot[i] = null;

        // dow counts the seven days visited while sDow steps through weekday indexes and wraps
        // from 6 to 0, so starting at 5 the order is 5, 6, 0, 1, 2, 3, 4.
        for(int dow=0; dow<7; dow++, sDow = sDow<6?sDow+1:0)
        {
            // Slots are taken in the order they were queued for that day; they are not sorted by
            // time.
            for (int slot = 0; slot < slotsByDay[sDow].size(); slot++)
            {
                final int dow_hrsmin = slotsByDay[sDow].get(slot).hrMin;
                long slotTime = TimeFormat.toMillisForWeekday(dow_hrsmin, slotsByDay[sDow].get(slot).weekday);

               // A slot qualifies when it has a time (hrMin not -1), lies more than a second
               // ahead, fewer than three are chosen, and, on today's list only, its hrMin is after
               // the current one; e.g. at 1405 a 1400 slot in today's list fails the last test.
               if (
                        dow_hrsmin != -1 &&
                        slotTime > System.currentTimeMillis() + 1000 &&
                        alarmsSet < 3 &&
                        (dow != 0 || dow_hrsmin > sHrsMin)
                ) {
                    alarmSlot[alarmsSet] = slotsByDay[sDow].get(slot);
                    alarmsSet++;

                    // After the third pick, alarmSet makes the outer loop stop as well.
                    if (alarmsSet >= 3)
                    {
                        alarmSet = true;
                        break;
                    }
                }
            }

            if (alarmSet) break;
        }

        // Entries stay null when fewer than three slots qualify, and those are skipped.
        for(int i=0; i<3; i++)
            if(alarmSlot[i]!=null)
                setOrCancelAlarm(context,intent,alarmSlot[i].recordId, alarmSlot[i].profileId,
                        alarmSlot[i].hrMin, alarmSlot[i].weekday, alarmType);
    }
    //----------------------------------------------------------------------------------------------
    private static void rebuildSchedule(final Context context, final int alarmType)
    {
        // Clears all seven lists, then for alarm type 0 or 1 loads the matching profile rows and
        // queues one slot per enabled weekday per profile. Each profile's slots are collected in
        // slotsNew and queued at the start of the next iteration; the last profile's slots are
        // queued after the loop.
        DatabaseHelper dbh = new DatabaseHelper(context);

        //-----------------------clear:
        for(int i=0; i<=6; i++) slotsByDay[i].clear();

        if(alarmType!=1 && alarmType!=0) return;

        final Calendar cal = Calendar.getInstance();

        //----------------------- from profiles: create expected
        ScheduleSlot[] slotsNew = new ScheduleSlot[7];     //one slot per day
        for(int x=0; x<7; x++) slotsNew[x] = null;

        // 0 lists the rows whose is4audiovol is 0, and 1 those whose is4audiovol is 1 (see
        // listByAudioVol).
        int is4AudioVol = alarmType==0?0:1;

        ArrayList<RowValues> profiles = ScheduleDb.listByAudioVol(is4AudioVol,1,context,dbh);

        int lastAlarmHrMin = -1;
        boolean forAll;
        for (RowValues profile : profiles )
        {
            // Flushes the previous profile's slots; on the first iteration slotsNew is all null,
            // so nothing is added.
            queueSlots(slotsNew);

            for(int x=0; x<7; x++) slotsNew[x] = null;
            //-------------- fill for one profile
            for(int x=0; x<7; x++)
            {
                boolean add = calendarDay(cal.get(Calendar.DAY_OF_WEEK),profile,context);
                int dow = -1;
                switch(cal.get(Calendar.DAY_OF_WEEK))
                {
                    case Calendar.SUNDAY: dow=0; break;
                    case Calendar.MONDAY: dow=1; break;
                    case Calendar.TUESDAY: dow=2; break;
                    case Calendar.WEDNESDAY: dow=3; break;
                    case Calendar.THURSDAY: dow=4; break;
                    case Calendar.FRIDAY: dow=5; break;
                    case Calendar.SATURDAY: dow=6; break;
                }

                // slotsNew is cleared for each profile and each weekday comes up once in the seven
                // steps, so an enabled day's entry is still empty here and gets this profile's
                // slot.
                forAll = slotsNew[dow] == null; //no alarms set yet, so this profile qualifies to fill the day...
                if(add && !forAll) add = false;

                // The slot takes the row id, the profile id column, the weekday index and the
                // row's alarm hrmin column.
                if(add)
                    slotsNew[dow] = new ScheduleSlot(profile.getId(), profile.getValues().getAsLong(context.getString(R.string.tc_sch_profile_id)),
                            dow,profile.getValues().getAsInteger(context.getString(R.string.tc_sch_rtcalarm_hrmin)));

                cal.add(Calendar.DAY_OF_WEEK,1);
            }
            // Kept so the check after the loop can test the last profile's time.
            lastAlarmHrMin = profile.getValues().getAsInteger(context.getString(R.string.tc_sch_rtcalarm_hrmin));
        }
        // queue the last profile's slots when its alarm time is valid
        if(lastAlarmHrMin>=0 && lastAlarmHrMin<2400)
        {
            // Only the last profile's slots go through this 0..2399 range check; with no profiles
            // lastAlarmHrMin stays -1 and nothing is queued.
            queueSlots(slotsNew);
            for(int x=0; x<7; x++) slotsNew[x] = null;
        }
    }
    //----------------------------------------------------------------------------------------------
    private static boolean calendarDay(int forDay, RowValues r, final Context context)
    {
        // True only when the row's flag column for the given Calendar weekday equals 1; a day
        // value outside SUNDAY..SATURDAY gives false.
        boolean add = false;

        switch(forDay)
        {
            case Calendar.SUNDAY: if(r.getValues().getAsInteger(context.getString(R.string.tc_sch_sun)) == 1) add=true; break;
            case Calendar.MONDAY: if(r.getValues().getAsInteger(context.getString(R.string.tc_sch_mon)) == 1) add=true; break;
            case Calendar.TUESDAY: if(r.getValues().getAsInteger(context.getString(R.string.tc_sch_tue)) == 1) add=true; break;
            case Calendar.WEDNESDAY: if(r.getValues().getAsInteger(context.getString(R.string.tc_sch_wed)) == 1) add=true; break;
            case Calendar.THURSDAY: if(r.getValues().getAsInteger(context.getString(R.string.tc_sch_thu)) == 1) add=true; break;
            case Calendar.FRIDAY: if(r.getValues().getAsInteger(context.getString(R.string.tc_sch_fri)) == 1) add=true; break;
            case Calendar.SATURDAY: if(r.getValues().getAsInteger(context.getString(R.string.tc_sch_sat)) == 1) add=true; break;
            default: add=false;
        }
        return add;
    }
    //----------------------------------------------------------------------------------------------
    public static void releaseWakeLock(final Context context)
    {
        // Releases through BatteryOptimiser and clears the field only when the lock is held; a
        // non-null lock that is no longer held stays in the field until acquireWakeLock replaces
        // it.
        if (wakeLock != null)
        {
            if (wakeLock.isHeld())
            {
                BatteryOptimiser bo = new BatteryOptimiser();
                bo.releaseWakeLock(context, wakeLock);
                wakeLock = null;
            }
        }
    }
    //----------------------------------------------------------------------------------------------
    private static void setOrCancelAlarm(final Context context, final Intent intent, final long scheduleId,
                                         final long profileId, final int schDay, final int schTime, final int alarmType)
    {
        // Arms or cancels one exact RTC_WAKEUP broadcast to RTCAlarmRcv4HpAv carrying the schedule
        // id, profile id and alarm type; times within 100 ms of now return without touching any
        // alarm.
        final AlarmManager am =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent i = new Intent(context, RTCAlarmRcv4HpAv.class);
        final long when = TimeFormat.toMillisForWeekday(schDay,schTime);

        if (when <= System.currentTimeMillis()+100)
        {
            return;
        }

        TimeFormat.unpackTime(schDay);
        // Request code is the whole minutes elapsed since a fixed millisecond base, reduced modulo
        // Integer.MAX_VALUE; e.g. a time 150000 ms after the base gives 2. Slots in the same
        // minute share this code and data URI, so they map to one PendingIntent and the later set
        // replaces the earlier alarm.
        final int alarmID = (int)(((when-1672531201000L)/ 60000L) % Integer.MAX_VALUE);

        // Intent.filterEquals ignores extras, so this URI is what keeps intents for different
        // minutes apart.
        i.setData(Uri.parse("myalarms://" + alarmID));
        i.putExtra("sid",scheduleId);         // current schedule id
        i.putExtra("pid",profileId);          // profile id
        i.putExtra("at", alarmType);
        i.setAction("HAAT");

        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent; a
        // mutability flag is required when targeting Android 12 and later.
        final PendingIntent pendingI = PendingIntent.getBroadcast(context,alarmID,i,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        String builder;

        // Any incoming action other than "HACA" arms the alarm; cancelling builds the same
        // PendingIntent so AlarmManager.cancel matches the armed one.
        if(!intent.getAction().equals("HACA"))        //not cancelling: set
        {
            builder = " HPAV " + " Alarm_SET ";
            // The alarm may fire while the device is in Doze; AlarmManagerCompat uses the older
            // exact-alarm calls on earlier API levels.
            AlarmManagerCompat.setExactAndAllowWhileIdle(am, AlarmManager.RTC_WAKEUP, when, pendingI);
        }
        else        //cancelling
        {
            builder = " HPAV " + " Alarm_CANCEL ";

            am.cancel(pendingI);
        }

        final String alarmTime = new Date(when).toString();
    }
    //----------------------------------------------------------------------------------------------
    public static void acquireWakeLock(final Context context)
    {
        // A new lock is taken only when none is held, so repeated calls before a release do not
        // stack locks.
        if (wakeLock == null || !wakeLock.isHeld())
        {
            BatteryOptimiser bo = new BatteryOptimiser();
            wakeLock = bo.acquireWakeLock(context, getTag());
        }
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public void onDestroy()
    {
        // Releases a lock still held when the service is torn down, in the same way as
        // releaseWakeLock.
        if (wakeLock != null)
        {
            if (wakeLock.isHeld())
            {
                BatteryOptimiser bo = new BatteryOptimiser();
                bo.releaseWakeLock(getApplicationContext(), wakeLock);
                wakeLock = null;
            }
        }
        super.onDestroy();
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void onHandleIntent(Intent intent)
    {
        // Intents without an action are dropped before any lock is taken. The two action checks
        // below are separate ifs, and the lock is released at the end for every action, known or
        // not.
        if (intent.getAction()==null ) return;
        if (intent.getAction().isEmpty()) return;

        acquireWakeLock(getApplicationContext());
        // Runs after the lock is taken, so the work below runs with the lock held and, on O and
        // later, in the foreground.
        startForegroundNotification();

        if(intent.getAction().equals("HAAO") )
        {
            AlarmScheduler ae = new AlarmScheduler();
            ae.checkDueAlarms(getApplicationContext());
        }

        // scheduleNextAlarms reads the alarm type from this same extra.
        if(intent.getAction().equals("HAAT") && intent.hasExtra("at"))
        {
            scheduleNextAlarms(getApplicationContext(), intent);
        }

        releaseWakeLock(getApplicationContext());
    }
    //----------------------------------------------------------------------------------------------
}
