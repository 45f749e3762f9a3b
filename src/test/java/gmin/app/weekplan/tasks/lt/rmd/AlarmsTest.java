/*
 * Robolectric tests of reminders, volume automation and the on/off widget. Receivers and services
 * are called directly with "HAAT", "TDAT" and related intents. The results are read from shadows:
 * notifications, started and stopped services, stream volumes, scheduled alarms, and the widget's
 * views. Helpers insert rows with DatabaseHelper, read and write the appRunState config value,
 * find alarms by action and task id, and read the "alen" preference that marks a sounding tone.
 */
package gmin.app.weekplan.tasks.lt.rmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import alarm.AlarmScheduler;
import app.backup.DatabaseHelper;
import app.backup.DatabaseSetup;
import gmin.app.weekplan.tasks.lt.MyAppWidgetProvider;
import gmin.app.weekplan.tasks.lt.R;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		new DatabaseSetup(app).initialize("en");
		// initialize queues the startup due check; it has run once the alarms are rebuilt
		String key = app.getString(R.string.shPref_lastSetAlarmID);
		// Polls every 50 ms, up to 200 times (about 10 s). The loop ends without failing if the
		// value never reaches 1.
		for (int i = 0; i < 200 && app.getSharedPreferences(app.getPackageName(), 0).getInt(key, -1) != 1; i++)
			Thread.sleep(50);
	}

	/**
	 * Returns the new row id, or -1 if SQLiteDatabase.insert fails. The helper is closed after
	 * each insert.
	 */
	private long insert(int table, ContentValues cv) {
		DatabaseHelper db = new DatabaseHelper(app);
		long id = db.getWritableDatabase().insert(app.getString(table), null, cv);
		db.close();
		return id;
	}

	private void setRunState(String v) {
		DatabaseHelper db = new DatabaseHelper(app);
		DatabaseSetup.updateConfigValue(app, db, app.getString(R.string.appCfg_appRunState), v);
		db.close();
	}

	private String runState() {
		return DatabaseSetup.loadConfigValue(app, app.getString(R.string.appCfg_appRunState));
	}

	/* a schedule row of person 1, due this minute */
	private void insertDueRow(String name, int is4audiovol, long profileId) {
		Calendar c = Calendar.getInstance();
		// hour*100+minute of the current time, so 09:05 gives 905. The row counts as due only if
		// the receiver runs within the same minute.
		int hrmin = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
		ContentValues cv = new ContentValues();
		cv.put(app.getString(R.string.tc_sch_name), name);
		cv.put(app.getString(R.string.tc_sch_begin_hrmin), hrmin);
		cv.put(app.getString(R.string.tc_sch_rtcalarm_hrmin), hrmin);
		cv.put(app.getString(R.string.tc_sch_is4audiovol), is4audiovol);
		cv.put(app.getString(R.string.tc_sch_profile_id), profileId);
		insert(R.string.tbl_schedule, cv);
	}

	/**
	 * Returns the first alarm whose saved intent has the given action and a "tid" extra equal to
	 * the task id, or null if there is none.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarm(String action, long todoId) {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (action.equals(i.getAction()) && i.getLongExtra("tid", -1) == todoId)
				return a;
		}
		return null;
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private boolean alen() {
		// The preference is false when absent, so a tone that was never started reads as not
		// sounding.
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("alen", false);
	}

	@Test
	public void dueReminderNotifiesAndLoopsToneUntilStopped() throws Exception {
		// With is4audiovol 0 this is a reminder row rather than a volume row, tied to profile 1.
		insertDueRow("Dentist", 0, 1);
		new RTCAlarmRcv4HpAv().onReceive(app, new Intent(app, RTCAlarmRcv4HpAv.class).setAction("HAAT"));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification is expected to carry the row's name as its title.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Dentist", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(alen());
		assertEquals(AlarmAudioService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Delivers the notification's delete intent, which is what the system sends when the user
		// dismisses it. This must clear "alen" and stop the tone service.
		new RTCAlarmRcv4Beep().onReceive(app, shadowOf(n.deleteIntent).getSavedIntent());
		assertFalse(alen());
		assertEquals(AlarmAudioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void dueReminderOfADoneTaskStartsNoTone() {
		ContentValues cv = new ContentValues();
		cv.put(app.getString(R.string.tc_td_name), "Call");
		// Reminder time one minute in the past, with the task already marked done.
		cv.put(app.getString(R.string.tc_td_rmd_ts), System.currentTimeMillis() - 60000);
		cv.put(app.getString(R.string.tc_td_isdone), 1);
		insert(R.string.tbl_todolist, cv);
		new RTCAlarmRcv4ToDo().onReceive(app, new Intent(app, RTCAlarmRcv4ToDo.class).setAction("TDAT"));
		assertFalse(alen());
	}

	@Test
	public void dueVolumeItemSetsTheStreamVolumesOfItsProfile() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Both streams start at 1, so the profile's values of 5 and 4 are visible afterwards.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
		ContentValues p = new ContentValues();
		p.put(app.getString(R.string.tc_vp_name), "Loud");
		p.put(app.getString(R.string.tc_vp_is4audiovol), 1);
		p.put(app.getString(R.string.tc_vp_vol_music), 5);
		p.put(app.getString(R.string.tc_vp_vol_ring), 4);
		// The four remaining enabled columns of the profile are set to 0.
		for (int en : new int[] {R.string.tc_vp_voicecall_enabled, R.string.tc_vp_notyfication_enabled,
				R.string.tc_vp_system_enabled, R.string.tc_vp_alarm_enabled})
			p.put(app.getString(en), 0);
		// A volume row with an empty name, pointing at the profile row just inserted by its id.
		insertDueRow("", 1, insert(R.string.tbl_volprofile, p));
		setRunState("2");

		new RTCAlarmRcv4HpAv().onReceive(app, new Intent(app, RTCAlarmRcv4HpAv.class).setAction("HAAT"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ServiceAVtask.class.getName(), started.getComponent().getClassName());
		// The service is built from the intent the receiver started, and onHandleIntent runs on
		// the test thread so the volumes change before the asserts.
		Robolectric.buildService(ServiceAVtask.class, started).create().get().onHandleIntent(started);

		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void todoReminderIsArmedExactlyAndRestoreCancelsAndRearmsIt() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 30);
		// Seconds and milliseconds are cleared, so the stored timestamp and the expected trigger
		// time are equal to the millisecond.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		ContentValues cv = new ContentValues();
		cv.put(app.getString(R.string.tc_td_name), "Call");
		cv.put(app.getString(R.string.tc_td_rmd_ts), c.getTimeInMillis());
		long id = insert(R.string.tbl_todolist, cv);
		new AlarmScheduler().rescheduleAlarms(app);
		ShadowAlarmManager.ScheduledAlarm a = alarm("TDAT", id);
		assertNotNull(a);
		assertEquals(AlarmManager.RTC_WAKEUP, a.type);
		assertEquals(c.getTimeInMillis(), a.triggerAtTime);
		// The alarm must be exact, wake the device (RTC_WAKEUP) and be allowed while idle.
		assertEquals(ShadowAlarmManager.WINDOW_EXACT, a.getWindowLengthMs());
		assertTrue(a.allowWhileIdle);

		// A "TDCA" intent removes the task's alarm. A "TDAO" intent handled by ServiceToDo arms it
		// again at the same time.
		ServiceToDo.scheduleTodoAlarms(app, new Intent("TDCA"));
		assertNull(alarm("TDAT", id));
		Robolectric.buildService(ServiceToDo.class).create().get().onHandleIntent(new Intent("TDAO"));
		assertEquals(c.getTimeInMillis(), alarm("TDAT", id).triggerAtTime);
	}

	@Test
	public void volumeServiceArmsTheNextThreeDaysOfADailySlot() {
		TimeZone zone = TimeZone.getDefault();
		// a weekday other than Sunday, where the day index and the offset from today differ;
		// the slot at 23:59 is still ahead today
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
		if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
		try {
			ContentValues cv = new ContentValues();
			cv.put(app.getString(R.string.tc_sch_rtcalarm_hrmin), 2359);
			cv.put(app.getString(R.string.tc_sch_is4audiovol), 1);
			long id = insert(R.string.tbl_schedule, cv);
			Intent at = new Intent("HAAT").putExtra("at", 1);
			Robolectric.buildService(ServiceHpAv.class, at).create().get().onHandleIntent(at);

			// MILLISECOND is left at the current value, which is why both lists are compared in
			// whole seconds.
			Calendar slot = Calendar.getInstance();
			slot.set(Calendar.HOUR_OF_DAY, 23);
			slot.set(Calendar.MINUTE, 59);
			slot.set(Calendar.SECOND, 0);
			List<Long> armed = new ArrayList<>();
			for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms())
				if (shadowOf(a.operation).getSavedIntent().getLongExtra("sid", -1) == id)
					armed.add(a.triggerAtTime / 1000);
			Collections.sort(armed);
			List<Long> expected = new ArrayList<>();
			// Expects 23:59:00 today, tomorrow and the day after, three alarms in all.
			for (int d = 0; d < 3; d++, slot.add(Calendar.DAY_OF_YEAR, 1))
				expected.add(slot.getTimeInMillis() / 1000);
			assertEquals(expected, armed);
		} finally {
			// Restored in finally so a failed assert does not leave the zone changed for later
			// tests.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void twoWidgetTapsTurnAutomationOffAndOnAgain() {
		// Starting from state 3, the first tap is expected to give 1 with the off icon, and the
		// second to give 3 again with the on icon.
		setRunState("3");
		ShadowAppWidgetManager w = shadowOf(AppWidgetManager.getInstance(app));
		// Makes getViewFor reflect the latest update, so the icon check sees the provider's newest
		// views.
		w.setAlwaysRecreateViewsDuringUpdate(true);
		int id = w.createWidget(MyAppWidgetProvider.class, R.layout.widget_avol_onoff);

		tap(w, id);
		assertEquals("1", runState());
		assertEquals(R.drawable.ic_widget_avol_off, icon(w, id));

		tap(w, id);
		assertEquals("3", runState());
		assertEquals(R.drawable.ic_widget_avol_on, icon(w, id));
	}

	/* the click's broadcast is handed to the provider, as the launcher would deliver it */
	private void tap(ShadowAppWidgetManager w, int id) {
		// Clicking the widget's view only records a broadcast; the next line delivers it.
		w.getViewFor(id).findViewById(R.id.qcall_rl).performClick();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last recorded broadcast is taken to be the click's and is handed straight to the
		// widget's provider.
		w.getAppWidgetProviderFor(id).onReceive(app, sent.get(sent.size() - 1));
	}

	private int icon(ShadowAppWidgetManager w, int id) {
		ImageView iv = w.getViewFor(id).findViewById(R.id.cfg_iv);
		// getCreatedFromResId gives the drawable resource id the ImageView was set from, so it can
		// be compared with R.drawable ids.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}
}
