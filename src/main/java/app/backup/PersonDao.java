/*
 * Reads and changes rows of the person table through the shared helper. Reads go through
 * DatabaseHelper, which copies and closes the cursor, and writes address a row by _id.
 */
package app.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import gmin.app.weekplan.tasks.lt.R;

import java.util.ArrayList;

/* person table (tbl_person) access */
public class PersonDao {

	/**
	 * With several default rows, the one with the lowest _id wins; -1 means no person is marked
	 * default.
	 */
	public static long getDefaultPersonId(Context ctx, DatabaseHelper m_dbHelper) {
		Cursor cur = m_dbHelper.getWritableDatabase().query(ctx.getString(R.string.tbl_person), new String[] {"_id"},
				ctx.getString(R.string.tc_prsn_isdefault) + " = ?", new String[] {"1"}, null, null, "_id", "1");
		long id = cur.moveToFirst() ? cur.getLong(0) : -1;
		cur.close();
		return id;
	}

	/**
	 * Returns an empty ContentValues when the id is not found.
	 */
	public static ContentValues getPerson(long id, Context ctx, DatabaseHelper m_dbHelper) {
		return DatabaseHelper.readRow(m_dbHelper.getWritableDatabase().query(ctx.getString(R.string.tbl_person), null,
				"_id = ?", new String[] {"" + id}, null, null, null));
	}

	/**
	 * Every person row, in _id order.
	 */
	public static ArrayList<RowValues> getPersons(Context ctx, DatabaseHelper m_dbHelper) {
		return DatabaseHelper.readRows(m_dbHelper.getWritableDatabase().query(ctx.getString(R.string.tbl_person), null,
				null, null, null, null, "_id"));
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
	 */
	public static long insertPerson(ContentValues values, Context ctx, DatabaseHelper m_dbHelper) {
		return m_dbHelper.getWritableDatabase().insert(ctx.getString(R.string.tbl_person), null, values);
	}

	public static void updatePerson(long id, ContentValues values, Context ctx, DatabaseHelper m_dbHelper) {
		m_dbHelper.getWritableDatabase().update(ctx.getString(R.string.tbl_person), values, "_id = ?", new String[] {"" + id});
	}

	public static void deletePerson(long id, Context ctx, DatabaseHelper m_dbHelper) {
		m_dbHelper.getWritableDatabase().delete(ctx.getString(R.string.tbl_person), "_id = ?", new String[] {"" + id});
	}
}
