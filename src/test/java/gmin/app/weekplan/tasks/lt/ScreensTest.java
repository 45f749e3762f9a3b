/*
 * Drives the app's editing screens end to end through Robolectric and checks the database rows or
 * views they produce. Before each test, exact alarms, notifications and battery-optimization
 * exemption are reported as granted. Screens load on background threads, so settle() alternates
 * sleeps with idling the main looper. Child activities are built from the intents their parents
 * started, and results are handed back with receiveResult, just as a real return would deliver
 * them. findItem searches a view tree for the calendar button with a given database id.
 */
package gmin.app.weekplan.tasks.lt;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import app.backup.AppointmentButton;
import app.backup.DatabaseHelper;
import app.backup.DatabaseSetup;
import app.backup.PersonDao;
import app.backup.ProfileDao;
import app.backup.RowValues;
import app.backup.ScheduleDb;
import app.backup.TimeFormat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Ordered Sunday first, so Calendar.DAY_OF_WEEK - 1 indexes it directly. On a Wednesday,
	 * DAY_OF_WEEK is 4, which selects index 3, wed_cb.
	 */
	private static final int[] DAYS = {R.id.sun_cb, R.id.mon_cb, R.id.tue_cb, R.id.wed_cb, R.id.thu_cb, R.id.fri_cb, R.id.sat_cb};
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void allowAlarms() {
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
	}

	/** The screens load on background tasks that post to the main looper. */
	private static void settle() throws InterruptedException {
		// Fifteen rounds of 100 ms, about 1.5 s: the sleep lets background threads finish, and the
		// idle then runs the results they posted.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Depth-first search that returns the first AppointmentButton whose getDbID matches id, or
	 * null when none is found.
	 */
	private static AppointmentButton findItem(View v, long id) {
		if (v instanceof AppointmentButton && ((AppointmentButton) v).getDbID() == id) return (AppointmentButton) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AppointmentButton b = findItem(((ViewGroup) v).getChildAt(i), id);
				if (b != null) return b;
			}
		return null;
	}

	/**
	 * The round add button starts the editor; the editor is built from that started intent so it
	 * sees the same extras.
	 */
	private ActEditScheduleItem newItemFromCalendar(ActMainCal cal) {
		cal.findViewById(R.id.main_add_round_btn).performClick();
		return Robolectric.buildActivity(ActEditScheduleItem.class, shadowOf(cal).getNextStartedActivity()).setup().get();
	}

	@Test
	public void appointmentSavedInEditorShowsInTodaysColumnWithFooterAndEditorAndGoesOnDelete() throws Exception {
		ActMainCal cal = Robolectric.buildActivity(ActMainCal.class).setup().get();
		settle();
		ActEditScheduleItem ed = newItemFromCalendar(cal);
		ed.findViewById(R.id.begin_time_btn_rl).performClick();
		// The begin-time picker is only opened to check its header and is never answered, so the
		// item keeps the editor's default begin time.
		TimePickerDlgAct begin = Robolectric.buildActivity(TimePickerDlgAct.class, shadowOf(ed).getNextStartedActivity()).setup().get();
		assertEquals(app.getString(R.string.text_FromtimeC), ((TextView) begin.findViewById(R.id.hdr_dur_tv)).getText().toString());
		((EditText) ed.findViewById(R.id.name_etv)).setText("Dentist");
		((CheckBox) ed.findViewById(DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1])).setChecked(true);
		ed.findViewById(R.id.ok_btn).performClick();
		assertTrue(ed.isFinishing());
		Intent result = shadowOf(ed).getResultIntent();
		// Passing the editor's own intent as the request makes the calendar treat the result as
		// the answer to the launch it made.
		shadowOf(cal).receiveResult(ed.getIntent(), shadowOf(ed).getResultCode(), result);
		settle();

		long id = result.getLongExtra("id", -1);
		// The first column of days_container is today's.
		View today = ((ViewGroup) cal.findViewById(R.id.days_container)).getChildAt(0);
		AppointmentButton item = findItem(today, id);
		assertNotNull(item);
		item.performClick();
		// A plain click selects the item and shows the footer with its name; a long click opens
		// the editor for the same id.
		assertEquals(View.VISIBLE, cal.findViewById(R.id.fotter_bar_ll).getVisibility());
		assertEquals("Dentist", ((TextView) cal.findViewById(R.id.fotter_title_tv)).getText().toString());
		item.performLongClick();
		Intent edit = shadowOf(cal).getNextStartedActivity();
		assertEquals(ActEditScheduleItem.class.getName(), edit.getComponent().getClassName());
		assertEquals(id, edit.getLongExtra("id", -1));

		ActEditScheduleItem editor = Robolectric.buildActivity(ActEditScheduleItem.class, edit).setup().get();
		editor.findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(editor.isFinishing());
		// The result is delivered with a null intent; the calendar has to refresh without one, and
		// the item is then gone from every column.
		shadowOf(cal).receiveResult(edit, shadowOf(editor).getResultCode(), null);
		settle();
		assertNull(findItem(cal.findViewById(R.id.days_container), id));
	}

	@Test
	public void appointmentStartingInsideAnotherOnesSlotGetsItsOwnSubColumn() throws Exception {
		DatabaseHelper db = new DatabaseHelper(app);
		new DatabaseSetup(app).initialize("en");
		long[] ids = new long[2];
		// Times are packed hour and minute, as 1230 is 12:30. The second item begins at 5:01,
		// inside the first's 5:00 to 5:05, so the two must not share a parent column.
		int[][] times = {{500, 505}, {501, 510}};
		for (int i = 0; i < 2; i++) {
			ContentValues cv = new ContentValues();
			cv.put(app.getString(R.string.tc_sch_is4audiovol), 0);
			cv.put(app.getString(R.string.tc_sch_begin_hrmin), times[i][0]);
			cv.put(app.getString(R.string.tc_sch_end_hrmin), times[i][1]);
			cv.put(app.getString(R.string.tc_sch_rtcalarm_hrmin), -1);
			cv.put(app.getString(R.string.tc_sch_person_id), PersonDao.getDefaultPersonId(app, db));
			cv.put(app.getString(R.string.tc_sch_profile_id), ProfileDao.getDefault(app, db).getAsLong(app.getString(R.string.tc_id)));
			// Every weekday is set, so both items show in today's column whatever the day.
			for (int day : new int[]{R.string.tc_sch_sun, R.string.tc_sch_mon, R.string.tc_sch_tue, R.string.tc_sch_wed, R.string.tc_sch_thu, R.string.tc_sch_fri, R.string.tc_sch_sat})
				cv.put(app.getString(day), 1);
			ids[i] = ScheduleDb.insert(cv, app, db);
		}
		ActMainCal cal = Robolectric.buildActivity(ActMainCal.class).setup().get();
		settle();
		View today = ((ViewGroup) cal.findViewById(R.id.days_container)).getChildAt(0);
		assertNotSame(findItem(today, ids[0]).getParent(), findItem(today, ids[1]).getParent());
	}

	@Test
	public void volumeItemSavedFromGridLongPressHasTheRowsBeginTime() throws Exception {
		// A Sunday-only row at 12:30, a time a new item never gets by default (the current hour).
		DatabaseHelper db = new DatabaseHelper(app);
		new DatabaseSetup(app).initialize("en");
		ContentValues sundayOnly = new ContentValues();
		sundayOnly.put(app.getString(R.string.tc_sch_is4audiovol), 1);
		sundayOnly.put(app.getString(R.string.tc_sch_begin_hrmin), 1230);
		sundayOnly.put(app.getString(R.string.tc_sch_profile_id), ProfileDao.getDefault(app, db).getAsLong(app.getString(R.string.tc_id)));
		for (int day : new int[]{R.string.tc_sch_mon, R.string.tc_sch_tue, R.string.tc_sch_wed, R.string.tc_sch_thu, R.string.tc_sch_fri, R.string.tc_sch_sat})
			sundayOnly.put(app.getString(day), 0);
		ScheduleDb.insert(sundayOnly, app, db);

		MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		ViewGroup rows = grid.findViewById(R.id.schedule_rows_tl);
		ViewGroup labels = grid.findViewById(R.id.empl_left_bar_ll);
		View emptyCell = null;
		// Finds the row whose left label reads 12:30. It scans the columns from 6 down to 0, so
		// the last assignment wins and emptyCell ends up as the leftmost cell whose class is
		// exactly LinearLayout; subclasses do not count.
		for (int r = 0; r < rows.getChildCount(); r++)
			if (((Button) labels.getChildAt(r)).getText().toString().equals(TimeFormat.formatPacked(app, 1230)))
				for (int c = 6; c >= 0; c--)
					if (((ViewGroup) rows.getChildAt(r)).getChildAt(c).getClass() == LinearLayout.class)
						emptyCell = ((ViewGroup) rows.getChildAt(r)).getChildAt(c);
		emptyCell.performLongClick();
		ActEditScheduleItem ed = Robolectric.buildActivity(ActEditScheduleItem.class, shadowOf(grid).getNextStartedActivity()).setup().get();
		// Ticks only the first enabled day box, so the new item gets exactly one day.
		for (int cb : DAYS)
			if (ed.findViewById(cb).isEnabled()) {
				((CheckBox) ed.findViewById(cb)).setChecked(true);
				break;
			}
		ed.findViewById(R.id.ok_btn).performClick();

		ContentValues row = ScheduleDb.readValues(shadowOf(ed).getResultIntent().getLongExtra("id", -1), app, db);
		assertEquals(1, (int) row.getAsInteger(app.getString(R.string.tc_sch_is4audiovol)));
		assertEquals(1230, (int) row.getAsInteger(app.getString(R.string.tc_sch_begin_hrmin)));
		// The new item keeps the row's begin time of 1230 and still has Sunday off.
		assertEquals(0, (int) row.getAsInteger(app.getString(R.string.tc_sch_sun)));
	}

	@Test
	public void renamedPersonShowsInThePickerAndPickingItSwitchesTheCalendar() throws Exception {
		ActMainCal cal = Robolectric.buildActivity(ActMainCal.class).setup().get();
		settle();
		long other = -1;
		// The picker needs a person other than the default; the last non-default person in the
		// list is used.
		for (RowValues p : PersonDao.getPersons(app, new DatabaseHelper(app)))
			if (p.getValues().getAsInteger(app.getString(R.string.tc_prsn_isdefault)) == 0) other = p.getId();
		ActEditPerson ep = Robolectric.buildActivity(ActEditPerson.class,
				new Intent(app, ActEditPerson.class).putExtra("pi", Long.valueOf(other))).setup().get();
		((EditText) ep.findViewById(R.id.name_et)).setText("Grandpa");
		ep.findViewById(R.id.ok_btn).performClick();
		assertTrue(ep.isFinishing());

		cal.findViewById(R.id.cp_employee_name_btn).performClick();
		ViewGroup list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.items_list_ll);
		Button grandpa = null;
		for (int i = 0; i < list.getChildCount(); i++)
			if ("Grandpa".equals(((Button) list.getChildAt(i)).getText().toString())) grandpa = (Button) list.getChildAt(i);
		grandpa.performClick();
		ShadowLooper.idleMainLooper();
		// Picking the person stores its id under "pid" and shows the new name on the calendar's
		// person button.
		assertEquals(other, app.getSharedPreferences(app.getPackageName(), 0).getLong("pid", -1));
		assertEquals("Grandpa", ((TextView) cal.findViewById(R.id.cp_employee_name_btn)).getText().toString());
	}

	@Test
	public void profileColourComesBackFromTheColourPicker() throws Exception {
		ActMainCal cal = Robolectric.buildActivity(ActMainCal.class).setup().get();
		ActEditScheduleItem ed = newItemFromCalendar(cal);
		ed.findViewById(R.id.add_profile_btn).performClick();
		ActEditVolProfile evp = Robolectric.buildActivity(ActEditVolProfile.class, shadowOf(ed).getNextStartedActivity()).setup().get();
		((ViewGroup) evp.findViewById(R.id.color_btn_ll)).getChildAt(0).performClick();
		Intent pick = shadowOf(evp).getNextStartedActivity();
		ColorPickerAct picker = Robolectric.buildActivity(ColorPickerAct.class, pick).setup().get();
		((SeekBar) picker.findViewById(R.id.hue_sb)).setProgress(240);
		((SeekBar) picker.findViewById(R.id.sat_sb)).setProgress(100);
		((SeekBar) picker.findViewById(R.id.bri_sb)).setProgress(50);
		picker.findViewById(R.id.ok_btn).performClick();
		shadowOf(evp).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		((EditText) evp.findViewById(R.id.name_etv)).setText("Blue");
		evp.findViewById(R.id.ok_btn).performClick();

		ContentValues p = ProfileDao.getProfile(shadowOf(evp).getResultIntent().getLongExtra("id", -1), app, new DatabaseHelper(app));
		assertEquals(Color.HSVToColor(new float[]{240f, 1f, .5f}), (int) p.getAsInteger(app.getString(R.string.tc_vp_color_b)));
		assertEquals(Color.BLUE, (int) p.getAsInteger(app.getString(R.string.tc_vp_color_h)));
	}

	@Test
	public void audioProfileKeepsNotificationAndSystemStreams() {
		new DatabaseSetup(app).initialize("en");
		ActEditVolProfile evp = Robolectric.buildActivity(ActEditVolProfile.class,
				new Intent(app, ActEditVolProfile.class).putExtra("isav", 1)).setup().get();
		((SeekBar) evp.findViewById(R.id.vol_notyfication_sb)).setProgress(2);
		((CheckBox) evp.findViewById(R.id.use_system_cb)).setChecked(false);
		evp.findViewById(R.id.ok_btn).performClick();

		ContentValues p = ProfileDao.getProfile(shadowOf(evp).getResultIntent().getLongExtra("id", -1), app, new DatabaseHelper(app));
		// Setting the notification volume to 2 also marks that stream enabled, while unticking the
		// system box stores it as disabled.
		assertEquals(1, (int) p.getAsInteger(app.getString(R.string.tc_vp_notyfication_enabled)));
		assertEquals(2, (int) p.getAsInteger(app.getString(R.string.tc_vp_vol_notyfication)));
		assertEquals(0, (int) p.getAsInteger(app.getString(R.string.tc_vp_system_enabled)));
	}

	@Test
	public void editorsRefuseAnEmptyField() throws Exception {
		ActEditScheduleItem ed = newItemFromCalendar(Robolectric.buildActivity(ActMainCal.class).setup().get());
		ed.findViewById(R.id.ok_btn).performClick();
		// The refusal toast is the field's label with ":" replaced by " !", and the editor stays
		// open.
		assertEquals(app.getString(R.string.text_DaysC).replace(":", " !"), ShadowToast.getTextOfLatestToast());
		assertFalse(ed.isFinishing());

		DatabaseHelper db = new DatabaseHelper(app);
		int persons = PersonDao.getPersons(app, db).size();
		ActEditPerson ep = Robolectric.buildActivity(ActEditPerson.class).setup().get();
		ep.findViewById(R.id.ok_btn).performClick();
		assertEquals(app.getString(R.string.text_itemName).replace(":", " !"), ShadowToast.getTextOfLatestToast());
		assertFalse(ep.isFinishing());
		// An empty name adds no person row.
		assertEquals(persons, PersonDao.getPersons(app, db).size());
	}

	@Test
	public void usageHelpOpensFromBothMenus() {
		for (Activity a : new Activity[]{Robolectric.buildActivity(ActMainCal.class).setup().get(),
				Robolectric.buildActivity(MainActivity.class).setup().get()}) {
			// The two main screens use different ids for their menu buttons.
			a.findViewById(a instanceof ActMainCal ? R.id.menu_btn : R.id.menu_iv).performClick();
			shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.app_opt_usage).performClick();
			ShadowLooper.idleMainLooper();
			Intent help = shadowOf(a).getNextStartedActivity();
			assertEquals(ActUsageHelp.class.getName(), help.getComponent().getClassName());
			assertEquals(0, help.getIntExtra("md", -1));
			// Building the help activity from the intent checks that it starts with the "md" value
			// of 0.
			Robolectric.buildActivity(ActUsageHelp.class, help).setup();
		}
	}
}
