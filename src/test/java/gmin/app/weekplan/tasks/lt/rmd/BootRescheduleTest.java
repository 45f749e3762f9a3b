package gmin.app.weekplan.tasks.lt.rmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import alarm.AlarmScheduler;
import app.backup.DatabaseHelper;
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

    @Test
    public void bootWorkRunsDueCheckAndArmsMidnightAlarm() throws Exception {
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        String key = app.getString(R.string.shPref_lastSetAlarmID);
        for (int i = 0; i < 200 && app.getSharedPreferences(app.getPackageName(), 0).getInt(key, -1) != 1; i++)
            Thread.sleep(50);

        ShadowAlarmManager.ScheduledAlarm midnight = alarmWithAction("jksje553k022043992gdfd");
        assertNotNull(midnight);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(midnight.triggerAtTime);
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(12, c.get(Calendar.SECOND));
        assertTrue(midnight.triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void todoReminderIsArmedExactlyAtItsTime() {
        long due = (System.currentTimeMillis() / 1000 + 3600) * 1000;
        ContentValues cv = new ContentValues();
        cv.put(app.getString(R.string.tc_td_name), "Call");
        cv.put(app.getString(R.string.tc_td_rmd_ts), due);
        DatabaseHelper db = new DatabaseHelper(app);
        long id = db.getWritableDatabase().insert(app.getString(R.string.tbl_todolist), null, cv);
        db.close();

        new AlarmScheduler().rescheduleAlarms(app);

        ShadowAlarmManager.ScheduledAlarm a = alarmWithAction("TDAT");
        assertNotNull(a);
        assertEquals(id, shadowOf(a.operation).getSavedIntent().getLongExtra("tid", -1));
        assertEquals(AlarmManager.RTC_WAKEUP, a.type);
        assertEquals(due, a.triggerAtTime);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, a.getWindowLengthMs());
        assertTrue(a.allowWhileIdle);
    }
}
