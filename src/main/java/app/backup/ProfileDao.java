/*
 * Reads and changes rows of the volume-profile table, which also holds the groups, through the
 * shared helper. Single-row reads return an empty ContentValues when nothing matches.
 */
package app.backup;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.weekplan.tasks.lt.R;

/* volume profile / group table (tbl_volprofile) access */
public class ProfileDao {

	public static ContentValues getProfile(long id, Context ctx, DatabaseHelper m_dbHelper) {
		return DatabaseHelper.readRow(m_dbHelper.getWritableDatabase().query(ctx.getString(R.string.tbl_volprofile), null,
				"_id = ?", new String[] {"" + id}, null, null, null));
	}

	/* the seeded "Default" row (type 0), with its _id */
	public static ContentValues getDefault(Context ctx, DatabaseHelper m_dbHelper) {
		// Sorting by _id with a limit of 1 picks the oldest type-0 row when there are several.
		return DatabaseHelper.readRow(m_dbHelper.getWritableDatabase().query(ctx.getString(R.string.tbl_volprofile), null,
				ctx.getString(R.string.tc_vp_type) + " = ?", new String[] {"0"}, null, null, "_id", "1"));
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public static long insertProfile(ContentValues values, Context ctx, DatabaseHelper m_dbHelper) {
		return m_dbHelper.getWritableDatabase().insert(ctx.getString(R.string.tbl_volprofile), null, values);
	}

	public static void updateProfile(long id, ContentValues values, Context ctx, DatabaseHelper m_dbHelper) {
		m_dbHelper.getWritableDatabase().update(ctx.getString(R.string.tbl_volprofile), values, "_id = ?", new String[] {"" + id});
	}

	public static void deleteProfile(long id, Context ctx, DatabaseHelper m_dbHelper) {
		m_dbHelper.getWritableDatabase().delete(ctx.getString(R.string.tbl_volprofile), "_id = ?", new String[] {"" + id});
	}
}
