package app.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/* the app's one database; DatabaseSetup creates the tables and sets the version itself */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// Version 1 with empty onCreate and onUpgrade: this helper neither creates nor migrates
		// tables.
		super(context, "weekplan_tasks.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/* every row of the cursor as its _id plus all columns; closes the cursor */
	static ArrayList<RowValues> readRows(Cursor cur) {
		ArrayList<RowValues> list = new ArrayList<RowValues>();
		while (cur.moveToNext()) {
			ContentValues values = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cur, values);
			// The query must return an _id column; getColumnIndexOrThrow throws otherwise.
			list.add(new RowValues(cur.getLong(cur.getColumnIndexOrThrow("_id")), values));
		}
		cur.close();
		return list;
	}

	/* the first row of the cursor, empty when there is none; closes the cursor */
	static ContentValues readRow(Cursor cur) {
		ContentValues values = new ContentValues();
		// Only the first row is read; any further rows are ignored.
		if (cur.moveToFirst())
			DatabaseUtils.cursorRowToContentValues(cur, values);
		cur.close();
		return values;
	}
}
