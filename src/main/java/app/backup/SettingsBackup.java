/*
 * Inserts one row of values into the history table and returns the new row id, or -1 on failure.
 */
package app.backup;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.weekplan.tasks.lt.R;

/* history table (db_tbl_history) access */
public class SettingsBackup {

	public static long insertHistory(ContentValues values, Context ctx, DatabaseHelper m_dbHelper) {
		return m_dbHelper.getWritableDatabase().insert(ctx.getString(R.string.db_tbl_history), null, values);
	}
}
