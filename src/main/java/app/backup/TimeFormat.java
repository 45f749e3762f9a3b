package app.backup;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateFormat;

import gmin.app.weekplan.tasks.lt.R;

import java.util.Calendar;
import java.util.Locale;

public class TimeFormat {

    /** Minutes between two packed times. */
    public static int minutesBetween(int startPacked, int endPacked) {
        int[] s = unpackTime(startPacked);
        int[] e = unpackTime(endPacked);
        int minutes = (e[0] * 60 + e[1]) - (s[0] * 60 + s[1]);
        return minutes < 0 ? 0 : minutes;
    }

    /** Map Android Calendar DAY_OF_WEEK (1=Sunday…7=Saturday) to index (0=Sunday…6=Saturday). */
    public static int weekdayIndex(int calendarDow) {
        switch (calendarDow) {
            case Calendar.SUNDAY:    return 0;
            case Calendar.MONDAY:    return 1;
            case Calendar.TUESDAY:   return 2;
            case Calendar.WEDNESDAY: return 3;
            case Calendar.THURSDAY:  return 4;
            case Calendar.FRIDAY:    return 5;
            case Calendar.SATURDAY:  return 6;
            default:                 return -1;
        }
    }

    /** Format date as "e MMM yyyy". */
    public static String formatDate(Context ctx, Calendar cal) {
        // Day number without padding, abbreviated month and four-digit year in the default locale.
        return String.format(Locale.getDefault(), "%te %tb %tY", cal, cal, cal);
    }

    /** Format date followed by the time. */
    public static String formatDateTime(Context ctx, Calendar cal) {
        StringBuilder sb;
        // All three branches produce the same date prefix; the time part below handles the
        // 12/24-hour difference.
        if(is24HourFormat(ctx) )     sb = new StringBuilder( String.format(Locale.getDefault(), "%te %tb %tY  ", cal, cal, cal ));
        else if( cal.get(Calendar.AM_PM)==Calendar.AM )
                                     sb = new StringBuilder(  String.format(Locale.getDefault(), "%te %tb %tY  ", cal, cal, cal )  );
        else                         sb = new StringBuilder(  String.format(Locale.getDefault(), "%te %tb %tY  ", cal, cal, cal )  );

        sb.append(formatHourMinute(ctx, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE) ));
        return sb.toString();
    }

    /**
     * Format time.
     */
    public static String formatTime(Context ctx, Calendar cal) {

        return formatHourMinute(ctx, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE) );

    }

    /**
     * Format abbreviated day name like "Mo", "Di", etc.
     */
    public static String formatWeekday(Context ctx, Calendar cal) {

        // Keeps the first two letters of the locale's short weekday name, capitalised first; a
        // one-letter name yields one letter.
        String s = String.format(Locale.getDefault(), "%ta", cal, cal  ).substring(0,1).toUpperCase();
        if ( String.format(Locale.getDefault(), "%ta", cal, cal  ).length()>1 )
            s += String.format(Locale.getDefault(), "%ta", cal, cal  ).substring(1,2).toLowerCase();

        return s;
    }

    /**
     * Example: 135 gives "2 h 15 min" with the unit strings; 60 gives "1 h"; 0 gives a single
     * space.
     */
    public static String formatDuration(Context ctx, int minutes) {
        String s = " ";
        if(minutes>=60){
            s = ""+(minutes/60)+" "+ctx.getString(R.string.text_unit_hours);
        }
        if( (minutes % 60) >0 ){
            if ( minutes>60)
                s += " ";
            s += (minutes % 60)+" "+ctx.getString(R.string.text_unit_minutes);
        }
        return s;
    }

    public static String formatMonth(Calendar cal ) {
        String s = (String) DateFormat.format("MMM", cal);
        if ( s.length()>1 )
            s = s.substring(0,1).toUpperCase(Locale.getDefault())+s.substring(1);
        return s;
    }

    /**
     * Convert packed time (HHMM) to epoch millis of its first occurrence on the given weekday.
     * @param packed time (HHMM)
     * @param weekDay weekday index as returned by weekdayIndex
     */
    public static long toMillisForWeekday(int packed, int weekDay) {
        int[] hm = unpackTime(packed);
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, hm[0]);
        cal.set(Calendar.MINUTE, hm[1]);

        // Steps forward a day at a time from today, so today counts as a match even if the time
        // has already passed; an index outside 0 to 6 never matches and loops forever.
        while( (weekdayIndex( cal.get(Calendar.DAY_OF_WEEK) ) != weekDay )){
            cal.add(Calendar.DAY_OF_WEEK, 1);
        }

        cal.set(Calendar.SECOND, 0);

        return cal.getTimeInMillis();
    }

    /**
     * Pack in HHMM format
     */
    public static int packTime(int hour, int minute) {
        return hour * 100 + minute;
    }
    /**
     * Unpacks time from HHMM format into {hour, minute}.
     */
    public static int[] unpackTime(int packed) {
        // Example: 1745 unpacks to {17, 45}; no range check is made.
        return new int[]{packed / 100, packed % 100};
    }

    /** Format packed time (HHMM) as time string (e.g. "9:30" or "2:30 p"). */
    public static String formatPacked(Context ctx, int packed) {
        return formatHourMinute(ctx, packed / 100, packed % 100);
    }

    public static boolean is24HourFormat(Context context) {
        boolean b24h = true;
        try {
            // Only an explicit "12" setting selects 12-hour format; a missing setting means
            // 24-hour.
            if( Settings.System.getInt( context.getContentResolver(), Settings.System.TIME_12_24) == 12 )
                b24h = false;
        } catch (Settings.SettingNotFoundException e) {
        }
        return(b24h);
    }

    public static String formatHourMinute(Context ctx, int hour, int minute) {
        String s;
        if(is24HourFormat(ctx) ){
            if ( minute<10 ) s = hour+":0"+minute;
            else s = hour+":"+minute;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);

            // In 12-hour mode, noon and midnight show as 12 instead of the Calendar.HOUR value 0;
            // AM times end in two spaces and PM in " p", e.g. 14:05 becomes "2:05 p".
            if ( minute<10 ){
                if(hour%12!=0) s = cal.get(Calendar.HOUR)+":"+"0"+minute;
                else   s = 12+":"+"0"+minute;
                if(cal.get(Calendar.AM_PM)==Calendar.AM) s += "  ";
                else s += " p";
            } else {
                if(hour%12!=0)   s = cal.get(Calendar.HOUR)+":"+minute;
                else   s = 12+":"+minute;
                if( cal.get(Calendar.AM_PM)==Calendar.AM ) s += "  ";
                else s += " p";
            }
        }
        return s;
    }

}
