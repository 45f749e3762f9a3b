/*
 * Posts high-priority notifications for due alarms and reminders, creating a silent notification
 * channel first on Android O and later. Each method builds two PendingIntents: a content intent
 * that opens ActMainCal with extras "tt" and "bd", the latter holding the body text, and a delete
 * intent that broadcasts action "BE" to RTCAlarmRcv4Beep when the user dismisses the notification.
 * The notification itself plays no sound, since both the channel and the builder set the sound to
 * null.
 */
package alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.weekplan.tasks.lt.ActMainCal;
import gmin.app.weekplan.tasks.lt.R;
import gmin.app.weekplan.tasks.lt.rmd.RTCAlarmRcv4Beep;

import java.util.Calendar;

public class AlarmNotifier {
    public static void showAlarmNotification(Context context, String channelID, String channelName,
                                        String bodyText, int notificationId, int typeOfDueAlarm) {

        // Channels exist from API 26 on. Creating one whose ID already exists keeps any settings
        // the user changed for it, so calling this on every alarm does not reset them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
            channel.setShowBadge(false);
            channel.setSound(null, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            NotificationManagerCompat.from(context).createNotificationChannel(channel);

        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        String tempBodyText = ""; String tempTitle = "cxxxx";
        Intent detailsIntent = new Intent(context, ActMainCal.class);
        detailsIntent.putExtra("tt", tempTitle);
        tempBodyText = new String(bodyText);
        detailsIntent.putExtra("bd", tempBodyText);

        Intent switchOffDemoIntent =   new Intent(context, RTCAlarmRcv4Beep.class);
        switchOffDemoIntent.setAction("BE");
        // Request code 0 and an intent that never varies mean all notifications from this method
        // share one delete PendingIntent.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, switchOffDemoIntent, PendingIntent.FLAG_IMMUTABLE);

        final Intent detailsIntentX = new Intent(context.getApplicationContext(), ActMainCal.class);
        detailsIntentX.putExtra("tt", tempTitle);
        detailsIntentX.putExtra("bd", tempBodyText);


        Calendar cal = Calendar.getInstance();
        // The request code is the current time in whole seconds, so only notifications posted in
        // the same second share one PendingIntent.
        final int mCurReqCode = (int) (cal.getTimeInMillis() / 1000);
        // TaskStackBuilder puts any parent activities declared for ActMainCal under it, so Back
        // from the opened screen goes up that chain. Extras take no part in PendingIntent
        // matching, so with FLAG_UPDATE_CURRENT a second notification posted in the same second
        // overwrites the first one's "bd" with its own text.
        final PendingIntent detailsPendingIntent = TaskStackBuilder.create(context).
                addNextIntentWithParentStack(detailsIntentX).
                getPendingIntent(mCurReqCode, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Posting with an ID that is already shown replaces that notification. The small icon is
        // vol_noty_ico when typeOfDueAlarm is 1 and task_noty_ico for any other value.
        // setAutoCancel removes the notification when the user taps it.
        notificationManager.notify(notificationId,
                new NotificationCompat.Builder(context, channelID).
                        setSmallIcon(typeOfDueAlarm == 1 ? R.drawable.vol_noty_ico : R.drawable.task_noty_ico).
                        setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_ico)).
                        setContentTitle(bodyText).
                        setPriority(NotificationCompat.PRIORITY_HIGH).
                        setFullScreenIntent(null, true).
                        setContentIntent(detailsPendingIntent).
                        setDeleteIntent(deletePendingIntent).
                setSound(null, AudioManager.STREAM_NOTIFICATION).
                setAutoCancel(true).
                build()
        );

    }

    /**
     * Follows the same flow as showAlarmNotification, except that the caller picks the small icon
     * and the content intent starts ActMainCal directly through PendingIntent.getActivity, with no
     * parent back stack.
     */
    public static void showReminderNotification(Context context, String channelID, String channelName,
                                          int notificationId, String bodyText, int status_icon_id) {

        CharSequence name = channelName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(channelID, name, importance);

            notificationChannel.setShowBadge(false);

            notificationChannel.setSound(null, new AudioAttributes.Builder().
                    setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).
                    setUsage(AudioAttributes.USAGE_NOTIFICATION).build());

            NotificationManagerCompat.from(context).createNotificationChannel(notificationChannel);
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        String tempBodyText = ""; String tempTitle = "cxxxx";
        Intent detailsIntent = new Intent(context, ActMainCal.class);
        detailsIntent.putExtra("tt", tempTitle);
        tempBodyText = new String(bodyText);
        detailsIntent.putExtra("bd", tempBodyText);

        Calendar cal = Calendar.getInstance();
        //request code from the current time in whole seconds
        int mCurReqCode = (int) (cal.getTimeInMillis() / 1000);

        // FLAG_UPDATE_CURRENT writes this call's "bd" into any PendingIntent already made in the
        // same second, because the request codes then match.
        PendingIntent detailsPendingIntent = PendingIntent.getActivity(context, mCurReqCode,
                detailsIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Intent switchOffDemoIntent =   new Intent(context, RTCAlarmRcv4Beep.class);
        switchOffDemoIntent.setAction("BE");
        // This variant adds FLAG_UPDATE_CURRENT, but the intent carries no extras, so every call
        // still resolves to the same delete PendingIntent.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, switchOffDemoIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder ncb = new NotificationCompat.Builder(context, channelID);
        ncb.setSmallIcon(status_icon_id).
                setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_ico)).
                        setContentTitle(bodyText).
                setPriority(NotificationCompat.PRIORITY_HIGH).
                setFullScreenIntent(null, true).
                        setContentIntent(detailsPendingIntent)
                .setDeleteIntent(deletePendingIntent)
                .setSound(null, AudioManager.STREAM_NOTIFICATION)
                .o(true)
                .setAutoCancel(true);
        // This repeats the channel already given to the builder constructor. It only takes effect
        // on O and later, where channels exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ncb.setChannelId(channelID);
        }
        notificationManager.notify(notificationId, ncb.build());

    }

}
