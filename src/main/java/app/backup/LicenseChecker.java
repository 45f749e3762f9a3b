/*
 * Computes expiry for two fixed keys, where a start time in milliseconds is valid for 15811200000
 * ms. Validity reads the start from the SharedPreferences named after the package, and a missing
 * entry counts as start 0. Any other key uses the expiry as given.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LicenseChecker {
    private static String adbKey = "adb.180";
    private static String ntbcpKey = "ntbcp.180";

    public static String getAdbKey() {
        return adbKey;
    }

    public static String getNtbcpKey() {
        return ntbcpKey;
    }

    public static String formatExpiry(Context context, String key, long expiry){
        if (key == null)
            return "";

        // 183 days in milliseconds
        if(key.equals(ntbcpKey) || key.equals(adbKey)) {
            expiry +=  15811200000L;
        }
        // A past expiry gives an empty string instead of a formatted date.
        if (expiry < System.currentTimeMillis())
            return "";

        Calendar expiryCal = Calendar.getInstance();
        expiryCal.setTimeInMillis(expiry);
        return TimeFormat.formatDateTime(context, expiryCal);
    }

    /**
     * A null or empty key counts as expired. Any other key not in the pair is compared unchanged.
     */
    public boolean isExpired(String key, long expiry){
        if (key == null || key.isEmpty())
            return true;

        if(key.equals(ntbcpKey) || key.equals(adbKey)) {
            expiry +=  15811200000L;
        }
        return expiry < System.currentTimeMillis();
    }

    public static boolean isAdbValid(Context context){
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        long nfo = 0;
        long start = settings.getLong(adbKey, 0);
        // A missing entry gives 15811200000 ms after the epoch, which is long past, so the result
        // is false. A sum that is not positive leaves nfo at 0, which also gives false.
        if (start + 15811200000L > 0){
            nfo = start + 15811200000L;
        }
        return nfo >= System.currentTimeMillis();
    }

    public static boolean isNtbcpValid(Context context){
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        long nfo = 0;
        long start = settings.getLong(ntbcpKey, 0);
        if (start + 15811200000L > 0){
            nfo = start + 15811200000L;
        }
        return nfo >= System.currentTimeMillis();
    }

    /**
     * Returned in fixed order: adb, then ntbcp.
     */
    public List<String> getKeys() {
        List<String> keys = new ArrayList<>();
        keys.add(getAdbKey());
        keys.add(getNtbcpKey());
        return keys;
    }

}
