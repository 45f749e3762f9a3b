/*
 * Checks that LicenseChecker treats a start time stored under "adb.180" at the current moment as
 * valid, and treats a start stored 184 days back under "ntbcp.180" as expired.
 */
package app.backup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void licenceWindowIs183DaysFromTheStoredStart() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        assertFalse(LicenseChecker.isAdbValid(ctx));
        sp.edit().putLong("adb.180", System.currentTimeMillis()).commit();
        assertTrue(LicenseChecker.isAdbValid(ctx));
        // Because DAY is a long, 184 * DAY is computed in long arithmetic: 15,897,600,000 ms,
        // which is beyond the int range.
        sp.edit().putLong("ntbcp.180", System.currentTimeMillis() - 184 * DAY).commit();
        assertFalse(LicenseChecker.isNtbcpValid(ctx));
    }
}
