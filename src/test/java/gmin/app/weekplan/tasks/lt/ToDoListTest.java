/*
 * Robolectric tests of the to-do flows: adding an entry with a due date through the editor and its
 * date picker, ticking a task done with a closing comment written to history, and saving a new
 * task order. Each test drives one screen, then opens ActToDoList through openList and reads the
 * row labels with names. setUp initializes the database and makes AsyncTasks run inline on the
 * calling thread; reset removes that override after each test.
 */
package gmin.app.weekplan.tasks.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backup.DatabaseHelper;
import app.backup.DatabaseSetup;
import gmin.app.weekplan.tasks.lt.history.DlgAddHistClosingComment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ToDoListTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** The main screen sets the database up before "Tasks" can be opened; list loads run inline. */
	@Before
	public void setUp() {
		new DatabaseSetup(ctx).initialize("en");
		// Runnable::run makes execute run the background part on the test thread, so lists are
		// filled before the activity is returned.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void reset() {
		ShadowPausedAsyncTask.reset();
	}

	/** Opens the list with range mode lm (as "tdp" holds it), all tasks, without the animation thread. */
	private ActToDoList openList(int lm) {
		// commit writes synchronously, so the activity reads these values when it is created.
		ctx.getSharedPreferences("tdp", Context.MODE_PRIVATE).edit().putInt("lm", lm).putInt("vm", 3).commit();
		ActToDoList act = Robolectric.buildActivity(ActToDoList.class,
				new Intent(ctx, ActToDoList.class).putExtra("scs", 1)).setup().get();
		// Runs posted UI work so the rows exist when the caller inspects them.
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	/** Task names of the list's rows (their Button) or of the order screen's rows (first view). */
	private static List<String> names(LinearLayout rows) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) rows.getChildAt(i);
			TextView label = (TextView) row.getChildAt(0);
			// The label defaults to the first child, and the last Button in the row replaces it.
			// This serves both the list's rows and the order screen's rows.
			for (int k = 0; k < row.getChildCount(); k++) {
				if (row.getChildAt(k) instanceof Button) {
					label = (TextView) row.getChildAt(k);
				}
			}
			out.add(label.getText().toString());
		}
		return out;
	}

	@Test
	public void entryWithDueDateIsListedInTheRangeHoldingIt() {
		Activity ed = Robolectric.buildActivity(ActEditToDoEntry.class).setup().get();
		((EditText) ed.findViewById(R.id.name_et)).setText("Dentist");
		ed.findViewById(R.id.due_date_btn).performClick();
		Intent pick = shadowOf(ed).getNextStartedActivityForResult().intent;
		assertEquals(DatePickerAct.class.getName(), pick.getComponent().getClassName());
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_YEAR, 4);
		// The "svi" extra is echoed back from the picker's own intent. The month is Calendar's
		// zero-based value.
		shadowOf(ed).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("svi", pick.getIntExtra("svi", -1))
				.putExtra("y", due.get(Calendar.YEAR)).putExtra("m", due.get(Calendar.MONTH))
				.putExtra("d", due.get(Calendar.DAY_OF_MONTH)));
		ed.findViewById(R.id.ok_btn).performClick();
		assertTrue(ed.isFinishing());

		// An entry four days ahead is expected in range mode 3 and not in range mode 2.
		assertTrue(names((LinearLayout) openList(3).findViewById(R.id.text_rows_ll)).contains("Dentist"));
		assertFalse(names((LinearLayout) openList(2).findViewById(R.id.text_rows_ll)).contains("Dentist"));
	}

	@Test
	public void tickingDoneWritesHistoryWithTheGivenComment() {
		ActToDoList act = openList(6);
		LinearLayout checks = act.findViewById(R.id.cb_rows_ll);
		int i = 0;
		// Finds the first unticked row. If every row is ticked, getChildAt returns null and the
		// loop throws, so the seeded data needs at least one unticked task.
		while (((CheckBox) ((LinearLayout) checks.getChildAt(i)).getChildAt(0)).isChecked()) {
			i++;
		}
		// Checkbox rows and text rows line up by index, so the same i gives the task's name.
		String name = names((LinearLayout) act.findViewById(R.id.text_rows_ll)).get(i);
		((LinearLayout) checks.getChildAt(i)).getChildAt(0).performClick();

		// Ticking a task opens the comment dialog as a plain activity. Its "id" extra is the
		// history row id queried below.
		Intent dlg = shadowOf(act).getNextStartedActivity();
		assertEquals(DlgAddHistClosingComment.class.getName(), dlg.getComponent().getClassName());
		Activity comment = Robolectric.buildActivity(DlgAddHistClosingComment.class, dlg).setup().get();
		((EditText) comment.findViewById(R.id.comment_et)).setText("went fine");
		comment.findViewById(R.id.ok_btn).performClick();

		DatabaseHelper helper = new DatabaseHelper(ctx);
		Cursor c = helper.getReadableDatabase().query(ctx.getString(R.string.db_tbl_history), null, "_id=?",
				new String[] { "" + dlg.getLongExtra("id", -1) }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(name, c.getString(c.getColumnIndexOrThrow(ctx.getString(R.string.tc_hist_item_name))));
		assertEquals("went fine", c.getString(c.getColumnIndexOrThrow(ctx.getString(R.string.tc_hist_closing_comment))));
		c.close();
		helper.close();
	}

	@Test
	public void newOrderIsTheOrderTheListShows() {
		Activity ord = Robolectric.buildActivity(ActSetTodoListOrder.class).setup().get();
		LinearLayout rows = ord.findViewById(R.id.order_rows_ll);
		List<String> before = names(rows);
		((LinearLayout) rows.getChildAt(0)).getChildAt(2).performClick();
		((LinearLayout) rows.getChildAt(rows.getChildCount() - 1)).getChildAt(1).performClick();
		// expected is read back after the two clicks, so the test relies only on the first task
		// ending up second, not on what each button does exactly.
		List<String> expected = names(rows);
		assertEquals(before.get(0), expected.get(1));
		ord.findViewById(R.id.ok_btn).performClick();

		// The list opened in range mode 6 must show the saved order exactly.
		assertEquals(expected, names((LinearLayout) openList(6).findViewById(R.id.text_rows_ll)));
	}
}
