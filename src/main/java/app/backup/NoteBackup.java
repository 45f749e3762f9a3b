/*
 * Reads and changes rows of the to-do table through the shared helper. Query results are copied
 * into RowValues or ContentValues and the cursor is closed by DatabaseHelper. The flag switches
 * both the column filtered on and the extra conditions.
 */
package app.backup;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.weekplan.tasks.lt.R;

import java.util.ArrayList;

/* to-do table (tbl_todolist) access; flag 1 = only open to-dos with a reminder, 0 = no such filter */
public class NoteBackup {

	/* flag 0: due time in [from, to] or none (list order); flag 1: reminder time in [from, to] */
	public static ArrayList<RowValues> loadRows(long from, long to, Context ctx, DatabaseHelper m_dbHelper, int flag) {
		// Flag 1 filters on the reminder time; any other value filters on the due time.
		String col = ctx.getString(flag == 1 ? R.string.tc_td_rmd_ts : R.string.tc_td_due_ts);
		// For example, with from 100 and to 200 and flag 0, due times of 150 and -1 match but 250
		// does not. With flag 1, a reminder at 150 matches only if the to-do is not done.
		String selection = flag == 1
				? col + " BETWEEN ? AND ? AND " + ctx.getString(R.string.tc_td_isdone) + " = 0"
				: "(" + col + " BETWEEN ? AND ? OR " + col + " = -1)";
		// Flag 0 sorts by list position first, and by due time within the same position.
		String order = flag == 1 ? col : ctx.getString(R.string.tc_td_list_pos) + ", " + col;
		// from and to are bound as string arguments to the two placeholders, in that order.
		return DatabaseHelper.readRows(m_dbHelper.getWritableDatabase().query(ctx.getString(R.string.tbl_todolist), null,
				selection, new String[] {"" + from, "" + to}, null, null, order));
	}

	public static ArrayList<RowValues> getRows(Context ctx, DatabaseHelper m_dbHelper, int flag) {
		String rmd = ctx.getString(R.string.tc_td_rmd_ts);
		// Any flag other than 1 applies no filter and returns every to-do. Both cases are sorted
		// by reminder time.
		String selection = flag == 1 ? rmd + " <> -1 AND " + ctx.getString(R.string.tc_td_isdone) + " = 0" : null;
		return DatabaseHelper.readRows(m_dbHelper.getWritableDatabase().query(ctx.getString(R.string.tbl_todolist), null,
				selection, null, null, null, rmd));
	}

	/**
	 * When no row has this id, the result is an empty ContentValues.
	 */
	public static ContentValues getRow(long id, Context ctx, DatabaseHelper m_dbHelper) {
		return DatabaseHelper.readRow(m_dbHelper.getWritableDatabase().query(ctx.getString(R.string.tbl_todolist), null,
				"_id = ?", new String[] {"" + id}, null, null, null));
	}

	public static void updateNote(long id, ContentValues values, Context ctx, DatabaseHelper m_dbHelper) {
		m_dbHelper.getWritableDatabase().update(ctx.getString(R.string.tbl_todolist), values, "_id = ?", new String[] {"" + id});
	}

	public static void deleteNote(long id, Context ctx, DatabaseHelper m_dbHelper) {
		m_dbHelper.getWritableDatabase().delete(ctx.getString(R.string.tbl_todolist), "_id = ?", new String[] {"" + id});
	}
}
