/*
 * Robolectric tests of the data layer after a first start. firstStart initializes the database for
 * "en", enqueues the Done marker worker and waits up to 20 seconds for it before opening the
 * helper. The tests check the seeded config, the default person and profile, and the create,
 * update and delete round trips of persons, profiles, to-dos and history. They also check that the
 * due-alarm check marks a volume row as fired while keeping its alarm time for the next week.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import alarm.AlarmScheduler;
import gmin.app.weekplan.tasks.lt.R;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/* queued behind the start-up work, so its run means that work is done */
	public static class Done extends Worker {
		/**
		 * The latch is static because WorkManager creates the worker itself; each firstStart sets
		 * a fresh latch before enqueueing.
		 */
		static CountDownLatch latch;
		public Done(Context c, WorkerParameters p) { super(c, p); }
		@Override public Result doWork() { latch.countDown(); return Result.success(); }
	}

	private Application app;
	private DatabaseHelper db;

	@Before
	public void firstStart() throws Exception {
		app = RuntimeEnvironment.getApplication();
		new DatabaseSetup(app).initialize("en");
		Done.latch = new CountDownLatch(1);
		WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(Done.class).build());
		// Setup fails if the marker has not run within 20 seconds.
		assertTrue(Done.latch.await(20, TimeUnit.SECONDS));
		db = new DatabaseHelper(app);
	}

	@Test
	public void firstStartCreatesAndSeedsTheDatabase() {
		// Run state "1" is the value a completed first start leaves in the config.
		assertEquals("1", DatabaseSetup.readConfigValue(app, db, app.getString(R.string.appCfg_appRunState)));
		long pid = PersonDao.getDefaultPersonId(app, db);
		assertEquals(app.getString(R.string.text_Default), PersonDao.getPerson(pid, app, db).getAsString(app.getString(R.string.tc_prsn_name)));
		ContentValues def = ProfileDao.getDefault(app, db);
		assertEquals(app.getString(R.string.text_Default), def.getAsString(app.getString(R.string.tc_vp_name)));
		// The profile read back by its id must carry the same name as the one returned as default.
		assertEquals(def.getAsString(app.getString(R.string.tc_vp_name)), ProfileDao.getProfile(def.getAsLong(app.getString(R.string.tc_id)), app, db).getAsString(app.getString(R.string.tc_vp_name)));
		// Seeding leaves at least one volume schedule row.
		assertFalse(ScheduleDb.listByAudioVol(0, 0, app, db).isEmpty());
		// AppStartup.start ran the due-alarm check, which arms at least the midnight alarm
		assertFalse(Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void daoRoundTrips() {
		ContentValues cv = new ContentValues();
		cv.put(app.getString(R.string.tc_prsn_name), "Ann");
		long ann = PersonDao.insertPerson(cv, app, db);
		cv.put(app.getString(R.string.tc_prsn_name), "Anna");
		PersonDao.updatePerson(ann, cv, app, db);
		assertEquals("Anna", PersonDao.getPerson(ann, app, db).getAsString(app.getString(R.string.tc_prsn_name)));
		// The count is taken after the insert, so the delete must lower it by exactly one.
		int persons = PersonDao.getPersons(app, db).size();
		PersonDao.deletePerson(ann, app, db);
		assertEquals(persons - 1, PersonDao.getPersons(app, db).size());

		cv = new ContentValues();
		cv.put(app.getString(R.string.tc_vp_name), "Gym");
		long gym = ProfileDao.insertProfile(cv, app, db);
		// cv still holds the name; the update adds the music volume as well.
		cv.put(app.getString(R.string.tc_vp_vol_music), 9);
		ProfileDao.updateProfile(gym, cv, app, db);
		assertEquals(9, (int) ProfileDao.getProfile(gym, app, db).getAsInteger(app.getString(R.string.tc_vp_vol_music)));
		ProfileDao.deleteProfile(gym, app, db);
		// A deleted row comes back as an empty ContentValues, which is why size 0 is checked.
		assertEquals(0, ProfileDao.getProfile(gym, app, db).size());

		// to-dos: flag 1 keeps only open ones with a reminder in range
		long now = System.currentTimeMillis();
		cv = new ContentValues();
		cv.put(app.getString(R.string.tc_td_name), "Call");
		// Due and reminder one hour ahead fall inside the two-hour window from now and inside the
		// open-ended window.
		cv.put(app.getString(R.string.tc_td_due_ts), now + 3600000L);
		cv.put(app.getString(R.string.tc_td_rmd_ts), now + 3600000L);
		long call = db.getWritableDatabase().insert(app.getString(R.string.tbl_todolist), null, cv);
		assertTrue(ids(NoteBackup.loadRows(now, now + 7200000L, app, db, 0)).contains(call));
		// With flag 1 and an open-ended window, the open entry with a reminder is still listed.
		assertTrue(ids(NoteBackup.loadRows(now, Long.MAX_VALUE, app, db, 1)).contains(call));
		assertTrue(ids(NoteBackup.getRows(app, db, 1)).contains(call));
		cv = new ContentValues();
		cv.put(app.getString(R.string.tc_td_isdone), 1);
		// Marking the entry done removes it from getRows with flag 1 but keeps it in flag 0.
		NoteBackup.updateNote(call, cv, app, db);
		assertFalse(ids(NoteBackup.getRows(app, db, 1)).contains(call));
		assertTrue(ids(NoteBackup.getRows(app, db, 0)).contains(call));
		assertEquals(1, (int) NoteBackup.getRow(call, app, db).getAsInteger(app.getString(R.string.tc_td_isdone)));
		NoteBackup.deleteNote(call, app, db);
		assertEquals(0, NoteBackup.getRow(call, app, db).size());

		cv = new ContentValues();
		cv.put(app.getString(R.string.tc_hist_item_name), "Call");
		long hist = SettingsBackup.insertHistory(cv, app, db);
		// A positive id shows that the history row was written.
		assertTrue(hist > 0);
	}

	@Test
	public void firedVolumeRowKeepsItsAlarmTimeForNextWeek() {
		// The run state is set to "2" before the alarm check runs.
		DatabaseSetup.updateConfigValue(app, db, app.getString(R.string.appCfg_appRunState), "2");
		Calendar c = Calendar.getInstance();
		// The row begins at the current hour and minute, so the check finds it due now.
		int hrMin = TimeFormat.packTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		ContentValues cv = new ContentValues();
		cv.put(app.getString(R.string.tc_sch_is4audiovol), 1);
		cv.put(app.getString(R.string.tc_sch_begin_hrmin), hrMin);
		long row = ScheduleDb.insert(cv, app, db);

		new AlarmScheduler().checkDueAlarms(app);

		ContentValues fired = ScheduleDb.readValues(row, app, db);
		// A positive last-fired timestamp shows that the check handled the row.
		assertTrue(fired.getAsLong(app.getString(R.string.tc_sch_rtcalarm_lastfired_ts)) > 0);
		// The alarm time still equals the begin time, and the row is still listed among today's
		// alarms for the default person.
		assertEquals(hrMin, (int) fired.getAsInteger(app.getString(R.string.tc_sch_rtcalarm_hrmin)));
		assertTrue(ids(ScheduleDb.listByDayAlarms(PersonDao.getDefaultPersonId(app, db), c.get(Calendar.DAY_OF_WEEK), app, db)).contains(row));
	}

	/**
	 * Collects the row ids so that membership can be checked with contains.
	 */
	private static ArrayList<Long> ids(ArrayList<RowValues> rows) {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (RowValues r : rows) ids.add(r.getId());
		return ids;
	}
}
