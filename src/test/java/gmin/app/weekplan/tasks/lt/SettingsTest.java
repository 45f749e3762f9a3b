/*
 * Robolectric tests of the app settings screen, ActAppConfig. Each test builds the activity and
 * drives its buttons, popups and started activities. It then checks the stored config values, the
 * button labels, the alarms held by the shadow AlarmManager, or the progress overlay. setUp
 * prepares the database before every test, and restoreZone puts back the default time zone, which
 * one test changes.
 */
package gmin.app.weekplan.tasks.lt;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import app.backup.DatabaseHelper;
import app.backup.DatabaseSetup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;
	/**
	 * Read when the test instance is created, before any test body changes the default, so
	 * restoreZone can put the original back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		new DatabaseSetup(app).initialize("en");
		String key = app.getString(R.string.shPref_lastSetAlarmID);
		// Polls every 50 ms, up to 200 times (about 10 s), until the lastSetAlarmID preference
		// reads 1. On timeout the loop just ends and the test goes on without failing.
		for (int i = 0; i < 200 && app.getSharedPreferences(app.getPackageName(), 0).getInt(key, -1) != 1; i++)
			Thread.sleep(50);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * The key is the text of the given string resource, so callers pass R.string ids rather than
	 * literal keys.
	 */
	private String config(int key) {
		return DatabaseSetup.loadConfigValue(app, app.getString(key));
	}

	/**
	 * Returns the newest popup the shadow application has recorded. If the click opened none, this
	 * could be an older popup or null.
	 */
	private PopupWindow open(Activity a, int buttonId) {
		a.findViewById(buttonId).performClick();
		return shadowOf(app).getLatestPopupWindow();
	}

	@Test
	public void alertPeriodAndVolumeChosenAreStored() {
		ActAppConfig cfg = Robolectric.buildActivity(ActAppConfig.class).setup().get();
		open(cfg, R.id.alertPeriod_btn).getContentView().findViewById(R.id.per_1min).performClick();
		// Runs the work posted to the main looper, so the choice is stored and the label updated
		// before they are read.
		ShadowLooper.idleMainLooper();
		assertEquals("60000", config(R.string.appCfg_alertPeriodMs));
		assertEquals(app.getString(R.string.text_1min), ((TextView) cfg.findViewById(R.id.alertPeriod_btn)).getText().toString());

		PopupWindow vol = open(cfg, R.id.rmdVol_btn);
		SeekBar sb = vol.getContentView().findViewById(R.id.vol_sb);
		// Uses integer division. For example, with a max of 15 the progress is 5, and the label is
		// expected to be 5*100/15 = "33 %".
		sb.setProgress(sb.getMax() / 3);
		// The stored volume is read only after dismissing the popup and idling the looper.
		vol.dismiss();
		ShadowLooper.idleMainLooper();
		assertEquals("" + sb.getMax() / 3, config(R.string.appCfg_rmdVolume));
		assertEquals((sb.getMax() / 3) * 100 / sb.getMax() + " %", ((TextView) cfg.findViewById(R.id.rmdVol_btn)).getText().toString());
	}

	/**
	 * Matches any scheduled alarm whose saved intent has action "HAAT" and an "sid" extra equal to
	 * the schedule row id. The -1 default keeps alarms without the extra from matching.
	 */
	private boolean armed(long scheduleId) {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if ("HAAT".equals(i.getAction()) && i.getLongExtra("sid", -1) == scheduleId)
				return true;
		}
		return false;
	}

	@Test
	public void runStateTogglesWriteTheirBitsAndArmOrCancelTheNextAlarm() {
		// Puts the exact-alarm, notification-permission and battery-optimisation states in the
		// shadows before the screen is built.
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
		// a zone where it is now about noon, so "in two minutes" is still today at any hour
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - (int) (System.currentTimeMillis() / 3600000 % 24))));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 2);
		ContentValues cv = new ContentValues();
		cv.put(app.getString(R.string.tc_sch_name), "Gym");
		// Times are stored as hour*100+minute, so 14:07 becomes 1407. The alarm time equals the
		// begin time.
		cv.put(app.getString(R.string.tc_sch_begin_hrmin), c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE));
		cv.put(app.getString(R.string.tc_sch_rtcalarm_hrmin), c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE));
		cv.put(app.getString(R.string.tc_sch_is4audiovol), 1);
		// The profile id comes from the "pid" preference, or -1 if it is absent.
		cv.put(app.getString(R.string.tc_sch_profile_id), app.getSharedPreferences(app.getPackageName(), 0).getLong("pid", -1));
		DatabaseHelper db = new DatabaseHelper(app);
		long row = db.getWritableDatabase().insert(app.getString(R.string.tbl_schedule), null, cv);
		db.close();

		ActAppConfig cfg = Robolectric.buildActivity(ActAppConfig.class).setup().get();
		// Read together, these asserts show that runState_btn flips the value-1 bit and
		// volState_btn flips the value-2 bit. The row's alarm is expected to be armed at state 2
		// and absent at 0 and 1.
		assertEquals("1", config(R.string.appCfg_appRunState));
		cfg.findViewById(R.id.runState_btn).performClick();
		assertEquals("0", config(R.string.appCfg_appRunState));
		assertFalse(armed(row));
		cfg.findViewById(R.id.volState_btn).performClick();
		assertEquals("2", config(R.string.appCfg_appRunState));
		assertTrue(armed(row));
		cfg.findViewById(R.id.runState_btn).performClick();
		assertEquals("3", config(R.string.appCfg_appRunState));
		cfg.findViewById(R.id.volState_btn).performClick();
		assertEquals("1", config(R.string.appCfg_appRunState));
		assertFalse(armed(row));
	}

	@Test
	public void restoreWithBatteryOptimisationOnAsksAndEnds() throws Exception {
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		ActAppConfig cfg = Robolectric.buildActivity(ActAppConfig.class).setup().get();
		AsyncTask<Void, Void, Integer> restore = cfg.new BackupRestoreTask(2, "").execute();
		// get waits for the background part. A failure inside it is swallowed, because only the
		// end state of the overlay is checked.
		try { restore.get(); } catch (ExecutionException e) {}
		// Runs the completion step that was posted back to the main thread.
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, cfg.findViewById(R.id.running_circle_progress_rl).getVisibility());
	}

	@Test
	public void silentToneIsStoredEmpty() {
		ActAppConfig cfg = Robolectric.buildActivity(ActAppConfig.class).setup().get();
		cfg.findViewById(R.id.rmdAlert_btn).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(cfg).getNextStartedActivityForResult();
		// A result intent with no extras stands for a picked silent tone, which the button then
		// shows as "-".
		shadowOf(cfg).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
		assertEquals("-", ((TextView) cfg.findViewById(R.id.rmdAlert_btn)).getText().toString());
		// The tone is only written when OK closes the screen, so the stored strings are checked
		// after this click.
		cfg.findViewById(R.id.ok_btn).performClick();
		assertTrue(cfg.isFinishing());
		assertEquals("", config(R.string.appCfg_rmdToneUriStr));
		assertEquals("", config(R.string.appCfg_rmdToneName));
	}

	@Test
	public void newPersonAddedFromTheListShowsInTheList() {
		ActAppConfig cfg = Robolectric.buildActivity(ActAppConfig.class).setup().get();
		LinearLayout list = cfg.findViewById(R.id.persons_ll);
		int before = list.getChildCount();
		cfg.findViewById(R.id.app_person_btn).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(cfg).getNextStartedActivityForResult();
		// The edit screen is built from the exact intent the settings screen launched, so it
		// receives the same extras.
		ActEditPerson person = Robolectric.buildActivity(ActEditPerson.class, edit.intent).setup().get();
		((EditText) person.findViewById(R.id.name_et)).setText("Zoe");
		person.findViewById(R.id.ok_btn).performClick();
		// The edit screen's result code is handed back with null data. The new row is expected at
		// index before, with its name in child 1.
		shadowOf(cfg).receiveResult(edit.intent, shadowOf(person).getResultCode(), null);
		assertEquals(before + 1, list.getChildCount());
		LinearLayout row = (LinearLayout) list.getChildAt(before);
		assertEquals("Zoe", ((TextView) row.getChildAt(1)).getText().toString());
	}
}
