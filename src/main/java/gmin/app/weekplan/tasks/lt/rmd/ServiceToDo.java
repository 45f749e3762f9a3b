/*
 * Arms exact wake-up alarms for at most three upcoming to-do reminders. onHandleIntent drops
 * intents without an action, then holds a static wake lock and a foreground notification while an
 * intent with action "TDAO" runs scheduleTodoAlarms. That method reads pending rows through
 * NoteBackup.loadRows and passes each usable reminder time to setOrCancelAlarm, which targets
 * RTCAlarmRcv4ToDo broadcasts keyed by the reminder's minute.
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
import app.backup.NoteBackup;
import app.backup.RowValues;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ServiceToDo extends IntentService
{
    //----------------------------------------------------------------------------------------------
    private static PowerManager.WakeLock wakeLock;
    //----------------------------------------------------------------------------------------------
    public static String getTag(){ return "wptsk:lt:ALS643k91aB"; }
    //----------------------------------------------------------------------------------------------
    private void startForegroundNotification()
    {
        // Same silent channel and notification ID 108 as ServiceHpAv; below Android O nothing is
        // shown.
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

        int notificationID = 108;
        startForeground(notificationID,notification);
    }
    //----------------------------------------------------------------------------------------------

    public ServiceToDo() { super("XTRTD");  }

    //----------------------------------------------------------------------------------------------
    public static void scheduleTodoAlarms(final Context context, Intent intent)
    {
        // Loads rows from now up to Long.MAX_VALUE, skips reminders of -1 or due within 15
        // seconds, and arms alarms in the order loadRows returns the rows.
        DatabaseHelper dbh = new DatabaseHelper(context);


        final Calendar cNow = Calendar.getInstance();

        ArrayList<RowValues> pends = NoteBackup.loadRows(System.currentTimeMillis(),
                Long.MAX_VALUE,context, dbh, 1 );

        int i = 0;
        for (final RowValues pend : pends )
        {
            long todoTs = pend.getValues().getAsLong(context.getString(R.string.tc_td_rmd_ts));
            if(todoTs == -1L || todoTs<=System.currentTimeMillis()+15000L) continue;

            cNow.setTimeInMillis(todoTs);

            setOrCancelAlarm(context,intent, pend.getId(), todoTs);
            i++;
            // i counts armed alarms, so after the third one i is 3, 3>2 holds, and the loop stops.
            if(i>2) break;
        }
        // Closed whether the loop ran to the end or broke early.
        dbh.close();

    }
    //----------------------------------------------------------------------------------------------
    public static void releaseWakeLock(final Context context)
    {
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
    private static void setOrCancelAlarm(final Context context, final Intent intent, final long todoId, final long todoTs)
    {
        // Arms or cancels one exact RTC_WAKEUP broadcast to RTCAlarmRcv4ToDo carrying the to-do
        // id, alarm type 2 and action "TDAT".
        final AlarmManager am =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent i = new Intent(context, RTCAlarmRcv4ToDo.class);

        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(todoTs);
        cal.set(Calendar.SECOND,0);
        long when = cal.getTimeInMillis();

        // The same ID as AlarmScheduler gives the reminder, so "TDCA" cancels the armed alarm.
        final int alarmID = (int)(((when-1672531201000L)/ 60000L) % Integer.MAX_VALUE);

        i.setData(Uri.parse("myalarms://" + alarmID));
        i.putExtra("tid",todoId);         // current todo id
        i.putExtra("at", 2);
        i.setAction("TDAT");

        final PendingIntent pendingI = PendingIntent.getBroadcast(context,alarmID,i,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        String builder;

        // Any action other than "TDCA" arms the alarm; from onHandleIntent the action is "TDAO",
        // so that path arms.
        if(!intent.getAction().equals("TDCA"))        //not cancelling: set
        {
            builder = " TD " + " Alarm_SET ";
            AlarmManagerCompat.setExactAndAllowWhileIdle(am, AlarmManager.RTC_WAKEUP, todoTs, pendingI);
        }
        else        //cancelling
        {
            builder = " TD " + " Alarm_CANCEL ";

            am.cancel(pendingI);
        }

        final String alarmTime = new Date(when).toString();
    }
    //----------------------------------------------------------------------------------------------
    public static void acquireWakeLock(final Context context)
    {
        // A new lock is taken only when none is held, so repeated calls do not stack locks.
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
        // Releases a lock still held when the service is torn down.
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
        // Intents without an action are dropped before any lock is taken; the lock is released at
        // the end for every action.
        if (intent.getAction()==null ) return;
        if (intent.getAction().isEmpty()) return;

        acquireWakeLock(getApplicationContext());
        startForegroundNotification();

        if(intent.getAction().equals("TDAO")) scheduleTodoAlarms(getApplicationContext(), intent);

        releaseWakeLock(getApplicationContext());
    }
    //----------------------------------------------------------------------------------------------
}
