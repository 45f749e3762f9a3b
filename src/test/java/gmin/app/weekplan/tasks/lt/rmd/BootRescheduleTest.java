package gmin.app.weekplan.tasks.lt.rmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import app.backup.DatabaseSetup;
import gmin.app.weekplan.tasks.lt.R;

@RunWith(RobolectricTestRunner.class)
public class BootRescheduleTest {
    private Application app;
    private AlarmManager am;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        new DatabaseSetup(app).initialize("en");
    }

    private ShadowAlarmManager.ScheduledAlarm alarmWithAction(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
                return a;
        return null;
    }

    private void awaitAlarmRebuild() throws InterruptedException {
        String key = app.getString(R.string.shPref_lastSetAlarmID);
        for (int i = 0; i < 200 && app.getSharedPreferences(app.getPackageName(), 0).getInt(key, -1) != 1; i++)
            Thread.sleep(50);
    }

    @Test
    public void bootWorkRunsDueCheckAndArmsMidnightAlarm() throws Exception {
        // the start-up check of initialize runs first; its midnight alarm is dropped
        awaitAlarmRebuild();
        am.cancel(alarmWithAction("jksje553k022043992gdfd").operation);
        app.getSharedPreferences(app.getPackageName(), 0).edit().remove(app.getString(R.string.shPref_lastSetAlarmID)).commit();
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        awaitAlarmRebuild();

        ShadowAlarmManager.ScheduledAlarm midnight = alarmWithAction("jksje553k022043992gdfd");
        assertNotNull(midnight);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(midnight.triggerAtTime);
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(12, c.get(Calendar.SECOND));
        assertTrue(midnight.triggerAtTime > System.currentTimeMillis());
    }
}
