/*
 * Creates, seeds and upgrades the app's SQLite tables, and reads and writes rows of its name/value
 * config table. initialize checks the config, volume profile, person, schedule, to-do and history
 * tables with one-row queries. It creates any table the check finds missing and fills it with
 * default or sample rows. It then passes its open DatabaseHelper to upgradeSchema, which adds
 * later columns, relocates the backup folder and turns stored schedule durations into end times,
 * before the helper is closed and AppStartup runs. Row ids from the profile and person inserts are
 * kept in locals for the sample schedule rows, so the seeding order matters. The static config
 * helpers look up, list or update rows by the param-name column; some use the caller's
 * DatabaseHelper and leave it open, others open and close their own.
 */
package app.backup;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.AudioManager;

import androidx.core.content.ContextCompat;

import app.defaults.LegacyDefaults;

import gmin.app.weekplan.tasks.lt.R;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds only the Context passed to the constructor; every method either builds its own
 * DatabaseHelper or takes one as an argument, so no database handle is kept in a field between
 * calls.
 */
public class DatabaseSetup
{
    private final boolean active = true;
    private final boolean paused = false;
    /**
     * initialize reads resources, the audio service and shared preferences through this context;
     * the other methods work only with the Context argument they are given.
     */
    private Context context = null;

    public DatabaseSetup(Context context)
    {
        this.context = context;
    }

    /**
     * Returns true when the table already answers a query or was created by createSql, and false
     * only when the CREATE statement itself fails. It uses its own DatabaseHelper built from the
     * application context and closes it on both the success and failure paths, so a helper held by
     * the caller is left alone.
     */
    private boolean createTableIfMissing(Context ctx, String table, String createSql)
    {
      boolean exists = false;
      SQLiteOpenHelper dbHelper = new DatabaseHelper(ctx.getApplicationContext());
      String [] columns = new String [1];
      columns[0] = "_id";
      try {
        // A one-row read of _id is the existence check: it throws when the table is missing, and
        // the cursor is closed at once because only the absence of an exception matters. A table
        // without an _id column also throws here and is then treated as missing.
        dbHelper.getWritableDatabase().query(table, columns, "", new String[0], "", "", "", "1").close();
        exists = true;
      } catch (Exception localException) {}
      if (!exists) {
        try {
          // createSql is run as given, so it must be a complete CREATE TABLE statement; if it
          // fails, for example because the table was created in the meantime or the SQL is
          // invalid, the helper is closed and false is returned.
          dbHelper.getWritableDatabase().execSQL(createSql);
        } catch (Exception e) {
          dbHelper.close();
          return false; }
      }
      dbHelper.close();
      return true;
    }

    private void addColumnIfMissing(DatabaseHelper dbHelper, String table, String column, String type, String defaultValue)
    {
      Cursor localCursor = dbHelper.getWritableDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
      boolean missing = false;
      // When the cursor is null or empty, for example because the table does not exist, missing stays
      // false and no ALTER is issued.
      if (localCursor != null && localCursor.moveToFirst()) {
        for (;;)
          {
            if (!localCursor.getString(1).equals(column)) {
              // missing becomes true only after the last row has been checked without a name match. A
              // match breaks out of the loop while missing is still false, so an existing column is
              // never added twice.
              if (!localCursor.moveToNext()) {
                missing = true;
                break;
              }
            }
              else
                break;
          }
      }
      // The cursor is closed before any ALTER runs, so the schema change does not happen while
      // this read is still open.
      if (localCursor != null)
        localCursor.close();

      if (missing) {
        // type and defaultValue are pasted into the SQL as written, so defaultValue must be a
        // valid SQL literal; every call shown passes a bare number. Existing rows take that
        // default for the new column, for example 30 for a newly added duration column.
        dbHelper.getWritableDatabase().execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + " DEFAULT " + defaultValue);
      }
    }

  /**
   * Reports true only when the config table can be queried and holds at least one row. A missing
   * table, a failed query and an empty table all give false, so callers treat an empty config
   * table like a missing one.
   */
  private static boolean configTableExists(Context ctx, DatabaseHelper dbHelper)
    {
      boolean exists = false;
      String table = ctx.getResources().getString(R.string.tbl_config);
      Cursor localCursor = null;
      try {
        localCursor = dbHelper.getWritableDatabase().query(table, new String [] { ctx.getString(R.string.tc_cfg_param_name) }, "", new String [0], "", "", "", "1");
        // With the limit of "1", the count is either 0 or 1, so this test separates "has rows"
        // from "empty"; an empty but existing table therefore reads as absent.
        if (localCursor.getCount() == 1)
          exists = true;
        localCursor.close();
      } catch (Exception localException) {}
      return exists;
    }

    @SuppressLint("Range")
    public static ContentValues readConfigValues(Context ctx)
    {
      ContentValues localContentValues = new ContentValues();
      String table = ctx.getResources().getString(R.string.tbl_config);
      boolean queried = false;
      DatabaseHelper localDatabaseHelper = new DatabaseHelper(ctx);
      String[] columns = new String[2];
      columns[0] = ctx.getString(R.string.tc_cfg_param_name);
      columns[1] = ctx.getString(R.string.tc_cfg_param_value);
      Cursor localCursor = null;
      try {
        // Null selection, grouping, ordering and limit read every row of the table with just the
        // two config columns.
        localCursor = localDatabaseHelper.getWritableDatabase().query(table, columns, null, null, null, null, null, null);
        queried = true;
      } catch (Exception localException) {}
      if (queried) {
        // Each row becomes one entry keyed by its param name; because the param name is the
        // table's primary key, no two rows share a key, and later puts would replace earlier ones
        // in any case.
        if ((localCursor != null) && (localCursor.moveToFirst()))
          do
            localContentValues.put(localCursor.getString(localCursor.getColumnIndex(ctx.getResources().getString(R.string.tc_cfg_param_name))), localCursor.getString(localCursor.getColumnIndex(ctx.getResources().getString(R.string.tc_cfg_param_value))));
          while (localCursor.moveToNext());
      }
      if (localCursor != null)
        localCursor.close();
      // The helper made at the start of this method is closed on every path, including the one
      // where the query threw.
      localDatabaseHelper.close();
      return localContentValues;
    }

    @SuppressLint("Range")
    public static String readConfigValue(Context ctx, DatabaseHelper dbHelper, String name)
    {
      String[] columns = new String[2];
      columns[0] = ctx.getString(R.string.tc_cfg_param_name);
      columns[1] = ctx.getString(R.string.tc_cfg_param_value);
      String[] selectionArgs = new String[1];
      selectionArgs[0] = name;
      // The name is bound through the ? placeholder rather than concatenated, so any characters in
      // it are matched literally.
      String selection = ctx.getString(R.string.tc_cfg_param_name) + " = ?";
      String table = ctx.getString(R.string.tbl_config);
      String value = null;
      Cursor localCursor = null;
      try {
        localCursor = dbHelper.getWritableDatabase().query(table, columns, selection, selectionArgs, null, null, null, null);
        if (localCursor != null)
          if (localCursor.moveToFirst())
            value = localCursor.getString(localCursor.getColumnIndex(ctx.getString(R.string.tc_cfg_param_value)));
      } catch (Exception localException) {
      }
      if (localCursor != null)
        localCursor.close();
      return value;
    }

    @SuppressLint("Range")
    public static String loadConfigValue(Context ctx, String name)
    {
      DatabaseHelper localDatabaseHelper = new DatabaseHelper(ctx);
      String[] columns = new String[2];
      columns[0] = ctx.getResources().getString(R.string.tc_cfg_param_name);
      columns[1] = ctx.getResources().getString(R.string.tc_cfg_param_value);
      String[] selectionArgs = new String[1];
      selectionArgs[0] = name;
      String selection = ctx.getString(R.string.tc_cfg_param_name) + " = ?";
      String table = ctx.getResources().getString(R.string.tbl_config);
      String value = null;
      Cursor localCursor = null;
      try {
        localCursor = localDatabaseHelper.getWritableDatabase().query(table, columns, selection, selectionArgs, null, null, null, null);
        if (localCursor != null)
          if (localCursor.moveToFirst())
            value = localCursor.getString(localCursor.getColumnIndex(ctx.getResources().getString(R.string.tc_cfg_param_value)));
      } catch (Exception localException) {
      }
      if (localCursor != null)
        localCursor.close();
      // Closed after the cursor, so the value has been copied into a String before the database
      // goes away.
      localDatabaseHelper.close();
      return value;
    }

    /**
     * Moves source to target: a directory's children are moved one by one into target under their
     * own names and the emptied source directory is deleted; a file is renamed into place after
     * any missing parent directories of target are created. Every failure becomes a
     * RuntimeException, and a failure partway through leaves the children already moved at target
     * and the rest at source.
     */
    private static void moveRecursively(File source, File target)
    {
      if (source.isDirectory())
      {
        // The recursion runs depth first, so every child of a directory, and everything below it,
        // has left that directory before the delete below is tried.
        File[] children = source.listFiles();
        int count = children.length;
        int index = 0;
        while (index < count)
        {
            File child = children[index];
            // Each child keeps its name under the new parent, for example source/a/b.txt is moved
            // to target/a/b.txt.
            moveRecursively(child, new File(target, child.getName()));
            index++;
        }
        // The delete succeeds only when the directory is empty, so it also confirms that every
        // child was moved. An empty source directory is just deleted; no matching directory is
        // created at target for it.
        boolean bool = source.delete();
        if (!bool) {
          throw new RuntimeException();
        }
      }

      else
      {
        boolean bool;
        // Parent directories are created only for files, which is how the target directory tree
        // gets built as the files arrive.
        if (!target.getParentFile().exists()) {
            bool = target.getParentFile().mkdirs();
        }
        else
          bool = true;
        if (bool) {
            // File.renameTo reports failure by returning false rather than by throwing, so the
            // result is checked and turned into an exception below.
            bool = source.renameTo(target);
        }
        else
          throw new RuntimeException();
        if (!bool) {
          throw new RuntimeException();
        }
      }
    }

    @SuppressLint("Range")
    private void recalculateScheduleEnds(Context ctx)
    {
        // One Calendar, with seconds cleared, is reused for all rows; only its hour and minute are
        // set per row, so the date is today's and only matters when a duration crosses midnight.
        Calendar itemDate = Calendar.getInstance();

        SQLiteOpenHelper dbHelper = new DatabaseHelper(ctx);
        ContentValues localContentValues = new ContentValues();
        // The filter "duration <> -1" selects rows that still hold a duration; -1 is what this
        // method writes once a row is converted, and it is also the column's default in the CREATE
        // statement in initialize.
        String selection = ctx.getString(R.string.tc_sch_dur_mins) + " <> ?";
        String [] whereArgs = new String [1];
        whereArgs[0] = "-1";
        String table = ctx.getResources().getString(R.string.tbl_schedule);

        String[] idArgs = null;
        String [] columns = new String [4];
        columns[0] = ctx.getString(R.string.tc_id);
        columns[1] = ctx.getString(R.string.tc_sch_begin_hrmin);
        columns[2] = ctx.getString(R.string.tc_sch_end_hrmin);
        columns[3] = ctx.getString(R.string.tc_sch_dur_mins);
        itemDate.set(Calendar.SECOND, 0);

      Cursor localCursor1 = dbHelper.getWritableDatabase().query(table, columns, selection, whereArgs, null, null, null, null);
      if ((localCursor1 != null) && (localCursor1.moveToFirst())) {
          do {
              Long rowId = Long.valueOf(localCursor1.getLong(localCursor1.getColumnIndex(ctx.getString(R.string.tc_id))));
              int j = localCursor1.getInt(localCursor1.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_begin_hrmin)));
              // unpackTime gives the hour at index 0 and the minute at index 1, which are placed
              // on the Calendar.
              int[] beginHm = TimeFormat.unpackTime(j);
              itemDate.set(Calendar.HOUR_OF_DAY, beginHm[0]);
              itemDate.set(Calendar.MINUTE, beginHm[1]);
              int k = localCursor1.getInt(localCursor1.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_dur_mins)));
              // Adding minutes through the Calendar lets the hour and the day roll over. For
              // example, a begin of 21:00 with 15 minutes gives 21:15, and 23:30 with 45 minutes
              // rolls to 00:15 on the next day.
              itemDate.add(Calendar.MINUTE, k);

              // Clear old Duration:
              k = itemDate.get(Calendar.HOUR_OF_DAY);
              j = itemDate.get(Calendar.MINUTE);
              // The end is stored as hour * 100 + minute, so 21:15 becomes 2115 and 00:15 becomes
              // 15.
              int endHrMin = k * 100 + j;

              // The same ContentValues is reused for every row; both keys are overwritten each
              // time, so no value from an earlier row is carried over.
              localContentValues.put(ctx.getString(R.string.tc_sch_end_hrmin), Integer.valueOf(endHrMin));
              // Setting the duration to -1 takes the row out of this method's filter, so a second
              // run does not add the duration again to an already computed end.
              localContentValues.put(ctx.getString(R.string.tc_sch_dur_mins), Integer.valueOf(-1));
              idArgs = new String[1];
              idArgs[0] = (""+rowId);

              // Each row is updated by its _id while the cursor is still being read; the update
              // changes only the end and duration columns, which the cursor has already read for
              // this row.
              dbHelper.getWritableDatabase().update(table, localContentValues, "_id = ?", idArgs);
          } while (localCursor1.moveToNext());
      }

      if (localCursor1 != null)
          localCursor1.close();

      dbHelper.close();
    }

    /**
     * Overwrites the value of an existing config row through the caller's DatabaseHelper, which
     * stays open. When no row has that name the update matches zero rows and nothing is inserted,
     * so only keys already seeded by initialize can be set this way. Database errors are not
     * caught here.
     */
    public static void updateConfigValue(Context ctx, DatabaseHelper dbHelper, String name, String value)
    {
        ContentValues localContentValues = new ContentValues();
        String [] whereArgs = new String [1];
        whereArgs[0] = name;
        String selection = ctx.getString(R.string.tc_cfg_param_name) + " = ?";
        String table = ctx.getString(R.string.tbl_config);
        localContentValues.clear();
        // Concatenating with "" stores the value as text; a null value is stored as the four
        // letters "null", not as SQL NULL.
        localContentValues.put(ctx.getString(R.string.tc_cfg_param_value), "" + value);

        dbHelper.getWritableDatabase().update(table, localContentValues, selection, whereArgs);
    }

  /**
   * Points the backup path config entry at a folder under the primary external files directory,
   * moving the contents of the folder it pointed to before if the stored path differs. It does
   * nothing when that directory is unavailable or when the config table is missing or empty. It
   * opens and closes its own DatabaseHelper and is run by upgradeSchema on every initialize.
   */
  public static void configureBackupPath(Context ctx)
    {
      File[] dirs = ContextCompat.getExternalFilesDirs(ctx, null);
      // Index 0 of getExternalFilesDirs is the primary external storage; an entry is null while
      // that storage is not available, which ends the method before any database work.
      File extDir = dirs[0];
      if (extDir == null){
          return;
      }

        DatabaseHelper localDatabaseHelper = new DatabaseHelper(ctx);
        ContentValues localContentValues = new ContentValues();
        String selection = ctx.getString(R.string.tc_cfg_param_name) + " = ?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = ctx.getString(R.string.appCfg_bcp_path);
        String table = ctx.getResources().getString(R.string.tbl_config);
        // Both a missing and an empty config table stop the method here, so the backup path is
        // only changed once initialize has seeded the config rows.
        if (!configTableExists(ctx, localDatabaseHelper))
        {
            localDatabaseHelper.close();
            return;
        }
        String storedPath = readConfigValue(ctx, localDatabaseHelper, ctx.getString(R.string.appCfg_bcp_path));
        // The new path is the external files directory, then the separator, then the
        // appSafSubDirName_prefix string, the same path that initialize stores for a fresh install
        // when storage is available.
        String newPath = ContextCompat.getExternalFilesDirs(ctx, null)[0] + File.separator + ctx.getString(R.string.appSafSubDirName_prefix);
        // storedPath is null when the backup path key is absent. That throws here, and this method's
        // callers do not catch it.
        if (!storedPath.equals(newPath)) {
          // Move the old backup folder contents to the new location
          try {
            // Moving the old tree into the new path also deletes the old directory once it is
            // empty. If the stored path is not an existing directory it is treated as a file, and
            // the rename failure raises an exception that the catch below handles.
            moveRecursively(new File(storedPath), new File(newPath));
          } catch (Exception e) {
            // A failed move is only printed; the method goes on and stores the new path anyway, so
            // any files not yet moved remain under the old folder.
            e.printStackTrace();
          }
      }
        localContentValues.clear();
        localContentValues.put(ctx.getString(R.string.tc_cfg_param_name), ctx.getString(R.string.appCfg_bcp_path));
        localContentValues.put(ctx.getString(R.string.tc_cfg_param_value), newPath);
        try
        {
            // The update matches by param name, so it rewrites the existing backup path row; if
            // that row did not exist nothing would be inserted. Update errors are ignored.
            localDatabaseHelper.getWritableDatabase().update(table, localContentValues, selection, selectionArgs);
        }
        catch (Exception localException)
        {
        }
        localDatabaseHelper.close();
     }

    /**
     * Brings tables created by older schemas up to the current column set, then relocates the
     * backup folder and converts schedule durations into end times. Each column and table step
     * checks first, so running it on every initialize is harmless for an up-to-date database.
     */
    private void upgradeSchema(Context ctx, DatabaseHelper dbHelper)
    {
        // Existing schedule rows receive person id 1, the id given to the default person in
        // initialize, and a duration of 30 minutes.
        addColumnIfMissing(dbHelper, ctx.getString(R.string.tbl_schedule), ctx.getString(R.string.tc_sch_person_id), "INTEGER", "1");
        // Because existing rows get a duration of 30 rather than -1, the recalculateScheduleEnds
        // call at the end of this method gives each of them an end 30 minutes after its begin.
        addColumnIfMissing(dbHelper, ctx.getString(R.string.tbl_schedule), ctx.getString(R.string.tc_sch_dur_mins), "INTEGER", "30");

        // This CREATE statement has no due-date column; that column is added by the
        // addColumnIfMissing call that follows, so tables made here and those made by initialize
        // end up with the same columns.
        String createSql = "CREATE TABLE " + ctx.getString(R.string.db_tbl_history) + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + ctx.getString(R.string.tc_hist_complete_ts) + " DATE DEFAULT -1," + ctx.getString(R.string.tc_hist_grp_name) + " TEXT DEFAULT ''," + ctx.getString(R.string.tc_hist_item_name) + " TEXT DEFAULT ''," + ctx.getString(R.string.tc_hist_item_desc) + " TEXT DEFAULT ''," + ctx.getString(R.string.tc_hist_closing_comment) + " TEXT DEFAULT '' )";
        // The result is ignored; if creation fails, the following ALTER on the missing table finds
        // no columns and does nothing.
        createTableIfMissing(ctx, ctx.getString(R.string.db_tbl_history), createSql);
        addColumnIfMissing(dbHelper, ctx.getString(R.string.db_tbl_history), ctx.getString(R.string.tc_hist_td_due_ts), "DATE", "-1");

        // Zero is the "never fired" value for existing schedule rows, matching the default in
        // initialize's CREATE statement.
        addColumnIfMissing(dbHelper, ctx.getString(R.string.tbl_schedule), ctx.getString(R.string.tc_sch_rtcalarm_lastfired_ts), "DATE", "0");

        addColumnIfMissing(dbHelper, ctx.getString(R.string.tbl_todolist), ctx.getString(R.string.tc_td_rmd_lastfired_ts), "DATE", "0");

        // The end column must exist before recalculateScheduleEnds runs, since that method both
        // reads and writes it; its default of -1 marks a row that has no end yet.
        addColumnIfMissing(dbHelper, ctx.getString(R.string.tbl_schedule), ctx.getString(R.string.tc_sch_end_hrmin), "INTEGER", "-1");

        // Run here so an existing install's stored backup path is checked against the current
        // external files directory on every start.
        configureBackupPath(ctx);

        // Runs last so that the duration and end columns added above already exist; it also
        // converts the durations given to the sample schedule rows by initialize.
        recalculateScheduleEnds(ctx);
    }

    /**
     * Creates and seeds every table that is missing, runs upgradeSchema, closes the database and
     * then calls AppStartup.prepare and AppStartup.start. Failures in the config seeding are
     * caught, but inserts into the profile, person, schedule and to-do tables are not wrapped, so
     * such a failure leaves initialize with an exception before the upgrade and startup calls.
     * When it returns, the result is true.
     */
    public boolean initialize(String paramString)
    {
        Resources localResources = this.context.getApplicationContext().getResources();

        DatabaseHelper localDatabaseHelper = new DatabaseHelper(this.context);

        String[] idColumn = new String[1];
        idColumn[0] = "_id";
        String[] noArgs = new String[0];
        String configTable = this.context.getResources().getString(R.string.tbl_config);
        // The config table uses the row-count check, so an empty table is reseeded, while the
        // other tables below count as present as soon as a one-row query succeeds, even when they
        // are empty.
        boolean tableExists = configTableExists(this.context, localDatabaseHelper);

        // The config table is seeded when it is missing or empty. A failure at any insert abandons
        // the rest of the defaults, which stay unset.
        if (!tableExists)
        {
            // The param name is the primary key, so a second insert of the same key fails in
            // insertOrThrow and jumps to the catch at the end of this block.
            String str3 = "CREATE TABLE " + configTable + "(" + localResources.getString(R.string.tc_cfg_param_name) + " TEXT PRIMARY KEY," + localResources.getString(R.string.tc_cfg_param_value) + " TEXT )";
            // Create the config table (an empty one is kept) and seed its default values; any
            // failed insert skips the rest
            try
            {
                // The CREATE error is swallowed separately so that an existing but empty config
                // table, where CREATE fails, still gets its default rows inserted.
                try { localDatabaseHelper.getWritableDatabase().execSQL(str3); } catch (Exception localException) {}
                localDatabaseHelper.getWritableDatabase().setVersion( 1);
                localDatabaseHelper.getWritableDatabase().setLocale(Locale.getDefault());

                ContentValues localContentValues = new ContentValues();
                new LegacyDefaults();
                // The default backup folder is the same path that configureBackupPath computes, so
                // a fresh install does not trigger a move later; with no primary external storage
                // it stays empty until configureBackupPath can set it.
                File localExtDir = ContextCompat.getExternalFilesDirs(this.context, null)[0];
                // When the external files directory is available, this is the same path that
                // configureBackupPath computes, so the later upgradeSchema call finds nothing to
                // move.
                str3 = localExtDir == null ? "" : localExtDir + File.separator + this.context.getString(R.string.appSafSubDirName_prefix);
                localContentValues.clear();
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_name), localResources.getString(R.string.appCfg_bcp_path));
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_value), str3);

                // insertOrThrow throws instead of returning -1, so the first failed insert jumps
                // to the outer catch and every later default in this block is skipped.
                localDatabaseHelper.getWritableDatabase().insertOrThrow(configTable, null, localContentValues);

                // The backup folder is created right away so it exists before anything is written
                // to it; a failure to create it is ignored and does not stop the seeding.
                File localFile = new File(str3);
                if (!localFile.isDirectory()) {
                    try
                    {
                      localFile.mkdirs();
                    }
                    catch (Exception localException2)
                    {
                    }
                }

                localContentValues.clear();
                // The run-state entry starts as "1"; updateConfigValue can later change it because
                // the row now exists.
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_name), localResources.getString(R.string.appCfg_appRunState));
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_value), "1");
                localDatabaseHelper.getWritableDatabase().insertOrThrow(configTable, null, localContentValues);

                localContentValues.clear();
                Object localObject = localResources.getString(R.string.tc_cfg_param_name);
                String str6 = localResources.getString(R.string.appCfg_rstVolMusic);
                localContentValues.put((String)localObject, str6);
                localObject = localResources.getString(R.string.tc_cfg_param_value);
                // The volume restore entries all start at "-1"; like every config value they are
                // stored as text.
                str6 = "-1";
                localContentValues.put((String)localObject, str6);
                localDatabaseHelper.getWritableDatabase().insertOrThrow(configTable, null, localContentValues);

                localContentValues.clear();
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_name), localResources.getString(R.string.appCfg_rstVolRing));
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_value), "-1");

                localDatabaseHelper.getWritableDatabase().insertOrThrow(configTable, null, localContentValues);

                localContentValues.clear();
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_name), localResources.getString(R.string.appCfg_rstVolVoiceCall));
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_value), "-1");

                localDatabaseHelper.getWritableDatabase().insertOrThrow(configTable, null, localContentValues);

                localContentValues.clear();
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_name), localResources.getString(R.string.appCfg_rstVolNotyfication));
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_value), "-1");

                localDatabaseHelper.getWritableDatabase().insertOrThrow(configTable, null, localContentValues);

                localContentValues.clear();
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_name), localResources.getString(R.string.appCfg_rstVolSystem));
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_value), "-1");

                localDatabaseHelper.getWritableDatabase().insertOrThrow(configTable, null, localContentValues);

                localContentValues.clear();
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_name), localResources.getString(R.string.appCfg_rstVolAlarm));
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_value), "-1");

                localDatabaseHelper.getWritableDatabase().insertOrThrow(configTable, null, localContentValues);

                localContentValues.clear();
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_name), localResources.getString(R.string.appCfg_rstVolVibrate));
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_value), "-1");

                localDatabaseHelper.getWritableDatabase().insertOrThrow(configTable, null, localContentValues);

                localContentValues.clear();
                // The reminder tone name and URI start as empty strings and are filled in later
                // through updateConfigValue.
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_name), localResources.getString(R.string.appCfg_rmdToneName));
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_value), "");

                localDatabaseHelper.getWritableDatabase().insertOrThrow(configTable, null, localContentValues);

                localContentValues.clear();
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_name), localResources.getString(R.string.appCfg_rmdToneUriStr));
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_value), "");

                localDatabaseHelper.getWritableDatabase().insertOrThrow(configTable, null, localContentValues);

                // The audio service is used only for the maximum of the music stream, from which
                // the reminder volume is derived.
                AudioManager localAudioManager = (AudioManager)this.context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

                localContentValues.clear();
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_name), localResources.getString(R.string.appCfg_rmdVolume));
                // The reminder volume is set to 70% of the music stream's maximum, truncated; with a
                // maximum of 15 this gives 10.
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_value), "" + (int)(0.7D * localAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));

                localDatabaseHelper.getWritableDatabase().insertOrThrow(configTable, null, localContentValues);

                localContentValues.clear();
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_name), localResources.getString(R.string.appCfg_alertPeriodMs));
                // The alert period is stored as milliseconds in text, here 15000, which is 15
                // seconds.
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_value), "15000");

                localDatabaseHelper.getWritableDatabase().insertOrThrow(configTable, null, localContentValues);

                localContentValues.clear();
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_name), localResources.getString(R.string.shPref_lastAlertBeepMs));
                // The last alert beep time starts at "0", so the first comparison against it sees
                // no earlier beep.
                localContentValues.put(localResources.getString(R.string.tc_cfg_param_value), "0");

                localDatabaseHelper.getWritableDatabase().insertOrThrow(configTable, null, localContentValues);
            }
            catch (Exception localException4)
            {
            }
        }

        String profileTable = localResources.getString(R.string.tbl_volprofile);
        Cursor localCursor = null;
        tableExists = true;
        try
        {
            // This probe, like those for the person, schedule, to-do and history tables, only
            // needs the query not to throw; an existing but empty table counts as present and is
            // not seeded. Its cursor is kept in localCursor and closed before the next probe
            // reuses the variable.
            localCursor = localDatabaseHelper.getWritableDatabase().query(profileTable, idColumn, "", noArgs, "", "", "", "1");
        }
        catch (Exception localException3)
        {
            localCursor = null;
            tableExists = false;
        }

        // Row ids of the sample volume profiles, referenced by the sample schedule entries
        long mediProfileId = 0;
        long dogProfileId = 0;
        long sportProfileId;
        // These ids start at 0 and receive real row ids only when the profile table is seeded in
        // this call; if it already existed, sample schedule rows seeded below carry profile id 0.
        long tvProfileId = sportProfileId = 0;
        long nightProfileId = sportProfileId;
        long radioAdsProfileId = sportProfileId;
        long restoreProfileId = sportProfileId;
        long workProfileId = sportProfileId;

        if (!tableExists)
        {
            // Column defaults fill any field a sample row leaves out: volumes 3 with each stream
            // enabled, type 1, vibrate 0 and the default colours. The Radio, TV, Sport, Medi,
            // Family and Dog rows below set only name, colours and the audio-volume flag, so their
            // volumes come from these defaults.
            String str3 = "CREATE TABLE " + profileTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + localResources.getString(R.string.tc_vp_name) + " TEXT DEFAULT ''," + localResources.getString(R.string.tc_vp_color_h) + " INTEGER DEFAULT -16711681," + localResources.getString(R.string.tc_vp_color_s) + " INTEGER DEFAULT -16711681," + localResources.getString(R.string.tc_vp_color_b) + " INTEGER DEFAULT -16731727," + localResources.getString(R.string.tc_vp_type) + " INTEGER DEFAULT " + 1 + ", " + localResources.getString(R.string.tc_vp_vol_music) + " INTEGER DEFAULT 3," + localResources.getString(R.string.tc_vp_music_enabled) + " INTEGER DEFAULT 1," + localResources.getString(R.string.tc_vp_vol_ring) + " INTEGER DEFAULT 3," + localResources.getString(R.string.tc_vp_ring_enabled) + " INTEGER DEFAULT 1," + localResources.getString(R.string.tc_vp_vol_voicecall) + " INTEGER DEFAULT 3," + localResources.getString(R.string.tc_vp_voicecall_enabled) + " INTEGER DEFAULT 1," + localResources.getString(R.string.tc_vp_vol_notyfication) + " INTEGER DEFAULT 3," + localResources.getString(R.string.tc_vp_notyfication_enabled) + " INTEGER DEFAULT 1," + localResources.getString(R.string.tc_vp_vol_system) + " INTEGER DEFAULT 3," + localResources.getString(R.string.tc_vp_system_enabled) + " INTEGER DEFAULT 1," + localResources.getString(R.string.tc_vp_vol_alarm) + " INTEGER DEFAULT 3," + localResources.getString(R.string.tc_vp_alarm_enabled) + " INTEGER DEFAULT 1," + localResources.getString(R.string.tc_vp_vibrate) + " INTEGER DEFAULT 0," + localResources.getString(R.string.tc_vp_vibrate_enabled) + " INTEGER DEFAULT 1," + localResources.getString(R.string.tc_vp_is4audiovol) + " INTEGER DEFAULT 0," + localResources.getString(R.string.tc_hist_complete_ts) + " DATE DEFAULT -1 )";
            try
            {
                localDatabaseHelper.getWritableDatabase().execSQL(str3);
                tableExists = true;
            }
            catch (Exception localException1)
            {
                tableExists = false;
            }
            // The version and locale are set again whenever a table is created here; the config
            // branch does the same.
            localDatabaseHelper.getWritableDatabase().setVersion(1);
            localDatabaseHelper.getWritableDatabase().setLocale(Locale.getDefault());
            ContentValues localContentValues = new ContentValues();

            AudioManager localAudioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
            // Default maxima of 7 are used when AudioManager cannot report one.
            int maxMusic = 7;
            try
            {
                maxMusic = localAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
            catch (Exception localException27)
            {
            }
            int maxRing = 7;
            try
            {
                maxRing = localAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            }
            catch (Exception localException26)
            {
            }
            int maxVoiceCall = 7;
            try
            {
                maxVoiceCall = localAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            }
            catch (Exception localException25)
            {
            }
            int maxNotification = 7;
            try
            {
                maxNotification = localAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            }
            catch (Exception localException24)
            {
            }
            int maxSystem = 7;
            try
            {
                maxSystem = localAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            }
            catch (Exception localException23)
            {
            }
            int maxAlarm = 7;
            try
            {
                maxAlarm = localAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            }
            catch (Exception localException22)
            {
            }
            localContentValues.clear();
            localContentValues.put(localResources.getString(R.string.tc_vp_name), localResources.getString(R.string.text_Default));
            // The Default profile is the only seeded row with type 0; Restore uses type 2 and
            // every other row takes the column default of 1.
            localContentValues.put(localResources.getString(R.string.tc_vp_type), 0);
            localContentValues.put(localResources.getString(R.string.tc_vp_color_h), Integer.valueOf(-16711681));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_s), Integer.valueOf(-16711681));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_b), Integer.valueOf(-16731727));

            // Each Default volume is 45% of its stream maximum, truncated by the int cast: with a
            // maximum of 15 this gives 6, and with the fallback of 7 it gives 3.
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_music), Integer.valueOf((int)(0.45F * maxMusic)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_ring), Integer.valueOf((int)(0.45F * maxRing)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_voicecall), Integer.valueOf((int)(0.45F * maxVoiceCall)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_notyfication), Integer.valueOf((int)(0.45F * maxNotification)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_system), Integer.valueOf((int)(0.45F * maxSystem)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_alarm), Integer.valueOf((int)(0.45F * maxAlarm)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vibrate), 0);

            localDatabaseHelper.getWritableDatabase().insertOrThrow(profileTable, null, localContentValues);

            localContentValues.clear();
            localContentValues.put(localResources.getString(R.string.tc_vp_name), localResources.getString(R.string.test_pname_Radio));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_h), Integer.valueOf(-16769281));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_s), Integer.valueOf(-16773889));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_b), Integer.valueOf(-12168449));
            localContentValues.put(localResources.getString(R.string.tc_vp_is4audiovol), 0);

            // The returned row id is not kept because no sample schedule row refers to this
            // profile; the same holds for the Default and Family rows.
            localDatabaseHelper.getWritableDatabase().insertOrThrow(profileTable, null, localContentValues);

            localContentValues.clear();
            localContentValues.put(localResources.getString(R.string.tc_vp_name), localResources.getString(R.string.test_pname_TV));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_h), Integer.valueOf(-16711897));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_s), Integer.valueOf(-14352640));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_b), Integer.valueOf(-16738048));
            localContentValues.put(localResources.getString(R.string.tc_vp_is4audiovol), 0);

            // The row ids returned here, kept in the ...ProfileId locals, are the profile ids used
            // by the sample schedule rows further down.
            tvProfileId = localDatabaseHelper.getWritableDatabase().insertOrThrow(profileTable, null, localContentValues);

            localContentValues.clear();
            localContentValues.put(localResources.getString(R.string.tc_vp_name), localResources.getString(R.string.test_pname_Sport));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_h), Integer.valueOf(-851713));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_s), Integer.valueOf(-65362));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_b), Integer.valueOf(-5308322));
            localContentValues.put(localResources.getString(R.string.tc_vp_is4audiovol), 0);

            sportProfileId = localDatabaseHelper.getWritableDatabase().insertOrThrow(profileTable, null, localContentValues);

            localContentValues.clear();
            localContentValues.put(localResources.getString(R.string.tc_vp_name), localResources.getString(R.string.test_pname_Medi));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_h), Integer.valueOf(-16713985));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_s), Integer.valueOf(-16715521));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_b), Integer.valueOf(-16740193));

            localContentValues.put(localResources.getString(R.string.tc_vp_is4audiovol), 0);
            mediProfileId = localDatabaseHelper.getWritableDatabase().insertOrThrow(profileTable, null, localContentValues);

            localContentValues.clear();
            localContentValues.put(localResources.getString(R.string.tc_vp_name), localResources.getString(R.string.test_pname_Family));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_h), Integer.valueOf(-256));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_s), Integer.valueOf(-256));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_b), Integer.valueOf(-7105792));
            localContentValues.put(localResources.getString(R.string.tc_vp_is4audiovol), 0);

            localDatabaseHelper.getWritableDatabase().insertOrThrow(profileTable, null, localContentValues);

            localContentValues.clear();
            localContentValues.put(localResources.getString(R.string.tc_vp_name), localResources.getString(R.string.test_pname_Dog));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_h), Integer.valueOf(-256));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_s), Integer.valueOf(-9472));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_b), Integer.valueOf(-5930752));
            localContentValues.put(localResources.getString(R.string.tc_vp_is4audiovol), 0);

            dogProfileId = localDatabaseHelper.getWritableDatabase().insertOrThrow(profileTable, null, localContentValues);

            localContentValues.clear();
            localContentValues.put(localResources.getString(R.string.tc_vp_name), localResources.getString(R.string.text_Night));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_h), Integer.valueOf(-16769281));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_s), Integer.valueOf(-16773889));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_b), Integer.valueOf(-12168449));
            // Night keeps most streams at 20% of their maximum but the alarm at 80%: with maxima
            // of 15 and 7 that is 3 for music and 5 for the alarm.
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_music), Integer.valueOf((int)(0.2F * maxMusic)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_ring), Integer.valueOf((int)(0.2F * maxRing)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_voicecall), Integer.valueOf((int)(0.2F * maxVoiceCall)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_notyfication), Integer.valueOf((int)(0.2F * maxNotification)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_system), Integer.valueOf((int)(0.2F * maxSystem)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_alarm), Integer.valueOf((int)(0.8F * maxAlarm)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vibrate), 0);

            // Night, Work, RadioAds and Restore are the profiles flagged for audio volume, and the
            // schedule rows that use them are flagged the same way.
            localContentValues.put(localResources.getString(R.string.tc_vp_is4audiovol), 1);
            int i4 = (int)(0.2F * maxMusic);
            nightProfileId = localDatabaseHelper.getWritableDatabase().insertOrThrow(profileTable, null, localContentValues);

            localContentValues.clear();
            localContentValues.put(localResources.getString(R.string.tc_vp_name), localResources.getString(R.string.text_Work));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_h), Integer.valueOf(-16711897));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_s), Integer.valueOf(-4915456));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_b), Integer.valueOf(-10705152));

            // Work sets stream volumes between 60% and 100% of each maximum; for example 0.8 * 7
            // gives 5 for the ring stream.
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_music), Integer.valueOf((int)(0.6F * maxMusic)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_ring), Integer.valueOf((int)(0.8F * maxRing)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_voicecall), Integer.valueOf((int)(0.8F * maxVoiceCall)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_notyfication), Integer.valueOf((int)(1.0F * maxNotification)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_system), Integer.valueOf((int)(0.9F * maxSystem)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_alarm), Integer.valueOf((int)(0.9F * maxAlarm)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vibrate), 0);

            localContentValues.put(localResources.getString(R.string.tc_vp_is4audiovol), 1);
            workProfileId = localDatabaseHelper.getWritableDatabase().insertOrThrow(profileTable, null, localContentValues);

            localContentValues.clear();
            localContentValues.put(localResources.getString(R.string.tc_vp_name), localResources.getString(R.string.text_RadioAds));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_h), Integer.valueOf(-851713));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_s), Integer.valueOf(-65362));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_b), Integer.valueOf(-6094766));

            localContentValues.put(localResources.getString(R.string.tc_vp_vol_music), Integer.valueOf((int)(0.15F * maxMusic)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_music), Integer.valueOf(i4));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_ring), Integer.valueOf((int)(0.4F * maxRing)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_voicecall), Integer.valueOf((int)(0.8F * maxVoiceCall)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_notyfication), Integer.valueOf((int)(0.8F * maxNotification)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_system), Integer.valueOf((int)(0.5F * maxSystem)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_alarm), Integer.valueOf((int)(0.5F * maxAlarm)));
            localContentValues.put(localResources.getString(R.string.tc_vp_vibrate), Integer.valueOf(-1));

            localContentValues.put(localResources.getString(R.string.tc_vp_is4audiovol), 1);
            radioAdsProfileId = localDatabaseHelper.getWritableDatabase().insertOrThrow(profileTable, null, localContentValues);

            localContentValues.clear();
            localContentValues.put(localResources.getString(R.string.tc_vp_name), localResources.getString(R.string.text_Restore));
            // Restore is the only profile of type 2, and every volume and vibrate field is -1
            // rather than a level.
            localContentValues.put(localResources.getString(R.string.tc_vp_type), Integer.valueOf(2));

            localContentValues.put(localResources.getString(R.string.tc_vp_color_h), Integer.valueOf(-256));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_s), Integer.valueOf(-256));
            localContentValues.put(localResources.getString(R.string.tc_vp_color_b), Integer.valueOf(-6053120));

            localContentValues.put(localResources.getString(R.string.tc_vp_vol_music), Integer.valueOf(-1));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_ring), Integer.valueOf(-1));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_voicecall), Integer.valueOf(-1));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_notyfication), Integer.valueOf(-1));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_system), Integer.valueOf(-1));
            localContentValues.put(localResources.getString(R.string.tc_vp_vol_alarm), Integer.valueOf(-1));
            localContentValues.put(localResources.getString(R.string.tc_vp_vibrate), Integer.valueOf(-1));

            localContentValues.put(localResources.getString(R.string.tc_vp_is4audiovol), 1);
            restoreProfileId = localDatabaseHelper.getWritableDatabase().insertOrThrow(profileTable, null, localContentValues);
        }

        // l10 and l9 receive the row ids of the second and third person rows; they stay -1 when
        // the person table already existed, and sample schedule rows that use them then carry
        // person id -1.
        long l9 = -1;
        long l10 = l9;

        String personTable = localResources.getString(R.string.tbl_person);
        tableExists = false;
        try
        {
            if (localCursor != null)
                localCursor.close();
            // The previous probe's cursor is closed before localCursor is pointed at the person
            // probe.
            localCursor = localDatabaseHelper.getWritableDatabase().query(personTable, idColumn, "", noArgs, "", "", "", "1");
            tableExists = true;
        }
        catch (Exception localException5)
        {
            tableExists = false;
        }
        if (!tableExists)
        {
            String str3 = "CREATE TABLE " + personTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + localResources.getString(R.string.tc_prsn_name) + " TEXT DEFAULT ''," + localResources.getString(R.string.tc_prsn_isdefault) + " INTEGER DEFAULT 0 )";
            try
            {
                localDatabaseHelper.getWritableDatabase().execSQL(str3);
                tableExists = true;
            }
            catch (Exception localException19)
            {
                tableExists = false;
            }
            localDatabaseHelper.getWritableDatabase().setVersion(1);
            localDatabaseHelper.getWritableDatabase().setLocale(Locale.getDefault());

            ContentValues localContentValues1 = new ContentValues();
            localContentValues1.clear();
            // The default person is given _id 1 explicitly, which matches the person id default of
            // 1 in the schedule table and in upgradeSchema's column addition.
            localContentValues1.put("_id", 1);
            localContentValues1.put(localResources.getString(R.string.tc_prsn_name), localResources.getString(R.string.text_Default));
            localContentValues1.put(localResources.getString(R.string.tc_prsn_isdefault), 1);
            localDatabaseHelper.getWritableDatabase().insertOrThrow(personTable, null, localContentValues1);
            // The person id 1 is stored as "pid" in the package-named preferences; commit writes
            // it synchronously, so it is saved before the next insert starts.
            this.context.getSharedPreferences(
                    this.context.getPackageName(), Context.MODE_PRIVATE).edit().putLong("pid", 1).commit();
            localContentValues1.clear();
            localContentValues1.put(localResources.getString(R.string.tc_prsn_name), localResources.getString(R.string.text_Daughter));
            localContentValues1.put(localResources.getString(R.string.tc_prsn_isdefault), 0);

            // The returned id is kept in l10 for the first of the two per-person sport schedule
            // rows.
            l10 = localDatabaseHelper.getWritableDatabase().insertOrThrow(personTable, null, localContentValues1);

            localContentValues1.clear();
            localContentValues1.put(localResources.getString(R.string.tc_prsn_name), localResources.getString(R.string.text_Son));
            localContentValues1.put(localResources.getString(R.string.tc_prsn_isdefault), 0);

            // The returned id is kept in l9 for the second per-person sport schedule row.
            l9 = localDatabaseHelper.getWritableDatabase().insertOrThrow(personTable, null, localContentValues1);

            localContentValues1.clear();
            localContentValues1.put(localResources.getString(R.string.tc_prsn_name), localResources.getString(R.string.text_Summer));
            localContentValues1.put(localResources.getString(R.string.tc_prsn_isdefault), 0);

            localDatabaseHelper.getWritableDatabase().insertOrThrow(personTable, null, localContentValues1);

            localContentValues1.clear();
            localContentValues1.put(localResources.getString(R.string.tc_prsn_name), localResources.getString(R.string.text_Winter));
            localContentValues1.put(localResources.getString(R.string.tc_prsn_isdefault), 0);

            localDatabaseHelper.getWritableDatabase().insertOrThrow(personTable, null, localContentValues1);

            localContentValues1.clear();
            localContentValues1.put(localResources.getString(R.string.tc_prsn_name), localResources.getString(R.string.text_Hollidays));
            localContentValues1.put(localResources.getString(R.string.tc_prsn_isdefault), 0);

            localDatabaseHelper.getWritableDatabase().insertOrThrow(personTable, null, localContentValues1);
        }

        String scheduleTable = localResources.getString(R.string.tbl_schedule);
        int i15;
        int i16;

        int i11;
        int i12;
        tableExists = false;

        try
        {
            if (localCursor != null)
                localCursor.close();
            // Same probe as for the other tables; the person probe's cursor is closed first.
            localCursor = localDatabaseHelper.getWritableDatabase().query(scheduleTable, idColumn, "", noArgs, "", "", "", "1");
            tableExists = true;
        }
        catch (Exception localException6)
        {
            tableExists = false;
        }
        int i13;

        int i14;
        int i17;
        int i19;
        int i20;
        if (!tableExists)
        {
            // Column defaults for sample rows: begin 1215, end and duration -1, every weekday flag
            // 1, person 1 and audio-volume flag 0. A row that sets none of the day flags therefore
            // runs every day.
            String str15 = "CREATE TABLE " + scheduleTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + localResources.getString(R.string.tc_sch_profile_id) + " INTEGER DEFAULT -1," + localResources.getString(R.string.tc_sch_begin_hrmin) + " INTEGER DEFAULT 1215," +localResources.getString(R.string.tc_sch_end_hrmin) + " INTEGER DEFAULT -1," + localResources.getString(R.string.tc_sch_rtcalarm_hrmin) + " INTEGER DEFAULT -1," + localResources.getString(R.string.tc_sch_mon) + " INTEGER DEFAULT 1," + localResources.getString(R.string.tc_sch_tue) + " INTEGER DEFAULT 1," + localResources.getString(R.string.tc_sch_wed) + " INTEGER DEFAULT 1," + localResources.getString(R.string.tc_sch_thu) + " INTEGER DEFAULT 1," + localResources.getString(R.string.tc_sch_fri) + " INTEGER DEFAULT 1," + localResources.getString(R.string.tc_sch_sat) + " INTEGER DEFAULT 1," + localResources.getString(R.string.tc_sch_sun) + " INTEGER DEFAULT 1," + localResources.getString(R.string.tc_sch_dur_mins) + " INTEGER DEFAULT -1," + localResources.getString(R.string.tc_sch_name) + " TEXT DEFAULT ''," + localResources.getString(R.string.tc_sch_desc) + " TEXT DEFAULT ''," + localResources.getString(R.string.tc_sch_is4audiovol) + " INTEGER DEFAULT 0," + localResources.getString(R.string.tc_sch_person_id) + " INTEGER DEFAULT 1," + localResources.getString(R.string.tc_sch_rtcalarm_lastfired_ts) + " DATE DEFAULT 0 )";

            try
            {
                localDatabaseHelper.getWritableDatabase().execSQL(str15);
                tableExists = true;
            }
            catch (Exception localException18)
            {
                tableExists = false;
            }
            localDatabaseHelper.getWritableDatabase().setVersion(1);
            localDatabaseHelper.getWritableDatabase().setLocale(Locale.getDefault());

            ContentValues localContentValues2 = new ContentValues();
            Calendar localCalendar = Calendar.getInstance();
            // The Calendar is set to 16:00:00 today and moved on to 16:01 here; it is read only by
            // the consecutive RadioAds and Restore rows further down.
            localCalendar.set(Calendar.SECOND, 0);
            localCalendar.set(Calendar.MINUTE, 0);
            localCalendar.set(Calendar.HOUR_OF_DAY, 16);
            i11 = localCalendar.get(Calendar.HOUR_OF_DAY);
            localCalendar.add(Calendar.MINUTE, 1);
            localContentValues2.clear();
            // This row sets an end time and no duration, so its duration keeps the default -1 and
            // recalculateScheduleEnds leaves it unchanged.
            localContentValues2.put(localResources.getString(R.string.tc_sch_profile_id), Long.valueOf(dogProfileId));
            i12 = TimeFormat.packTime(19, 30);
            localContentValues2.put(localResources.getString(R.string.tc_sch_begin_hrmin), Integer.valueOf(i12));
            i13 = TimeFormat.packTime(20, 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_end_hrmin), Integer.valueOf(i13));
            localContentValues2.put(localResources.getString(R.string.tc_sch_name), localResources.getString(R.string.test_p_Dog_desc));
            localContentValues2.put(localResources.getString(R.string.tc_sch_desc), localResources.getString(R.string.test_p_Dog_desc));
            localDatabaseHelper.getWritableDatabase().insertOrThrow(scheduleTable, null, localContentValues2);

            localContentValues2.clear();
            localContentValues2.put(localResources.getString(R.string.tc_sch_profile_id), Long.valueOf(mediProfileId));
            localContentValues2.put(localResources.getString(R.string.tc_sch_begin_hrmin), Integer.valueOf(TimeFormat.packTime(21, 0)));
            // The rows with a duration, such as 21:00 plus 15 minutes here, get their end computed
            // by recalculateScheduleEnds when upgradeSchema runs at the end of initialize.
            localContentValues2.put(localResources.getString(R.string.tc_sch_dur_mins), Integer.valueOf(15));
            localContentValues2.put(localResources.getString(R.string.tc_sch_desc), localResources.getString(R.string.test_p_Medi_desc2));
            localDatabaseHelper.getWritableDatabase().insertOrThrow(scheduleTable, null, localContentValues2);

            localContentValues2.clear();
            localContentValues2.put(localResources.getString(R.string.tc_sch_profile_id), Long.valueOf(tvProfileId));
            i14 = TimeFormat.packTime(20, 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_begin_hrmin), Integer.valueOf(i14));
            localContentValues2.put(localResources.getString(R.string.tc_sch_dur_mins), Integer.valueOf(60));

            localContentValues2.put(localResources.getString(R.string.tc_sch_desc), localResources.getString(R.string.test_p_TV_desc3));
            localDatabaseHelper.getWritableDatabase().insertOrThrow(scheduleTable, null, localContentValues2);

            localContentValues2.clear();
            localContentValues2.put(localResources.getString(R.string.tc_sch_profile_id), Long.valueOf(tvProfileId));
            i15 = TimeFormat.packTime(21, 30);
            localContentValues2.put(localResources.getString(R.string.tc_sch_begin_hrmin), Integer.valueOf(i15));
            localContentValues2.put(localResources.getString(R.string.tc_sch_dur_mins), Integer.valueOf(30));
            localContentValues2.put(localResources.getString(R.string.tc_sch_desc), localResources.getString(R.string.test_p_TV_desc1));
            // Clearing every day but Monday makes this row run on Mondays only.
            localContentValues2.put(localResources.getString(R.string.tc_sch_sun), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_tue), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_wed), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_thu), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_fri), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_sat), 0);
            localDatabaseHelper.getWritableDatabase().insertOrThrow(scheduleTable, null, localContentValues2);

            localContentValues2.clear();
            localContentValues2.put(localResources.getString(R.string.tc_sch_profile_id), Long.valueOf(tvProfileId));
            i16 = TimeFormat.packTime(22, 15);
            localContentValues2.put(localResources.getString(R.string.tc_sch_begin_hrmin), Integer.valueOf(i16));
            localContentValues2.put(localResources.getString(R.string.tc_sch_dur_mins), Integer.valueOf(45));
            localContentValues2.put(localResources.getString(R.string.tc_sch_desc), localResources.getString(R.string.test_p_TV_desc2));
            // Clearing every day but Sunday makes this row run on Sundays only.
            localContentValues2.put(localResources.getString(R.string.tc_sch_mon), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_tue), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_wed), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_thu), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_fri), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_sat), 0);
            localDatabaseHelper.getWritableDatabase().insertOrThrow(scheduleTable, null, localContentValues2);

            localContentValues2.clear();
            localContentValues2.put(localResources.getString(R.string.tc_sch_profile_id), Long.valueOf(sportProfileId));
            i17 = TimeFormat.packTime(18, 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_begin_hrmin), Integer.valueOf(i17));
            localContentValues2.put(localResources.getString(R.string.tc_sch_dur_mins), Integer.valueOf(90));
            localContentValues2.put(localResources.getString(R.string.tc_sch_name), localResources.getString(R.string.test_p_Sport_desc1));
            localContentValues2.put(localResources.getString(R.string.tc_sch_desc), localResources.getString(R.string.test_p_Sport_desc1));

            localDatabaseHelper.getWritableDatabase().insertOrThrow(scheduleTable, null, localContentValues2);

            localContentValues2.clear();
            // The first per-person sport row belongs to the person id kept in l10 and runs on
            // Mondays, Tuesdays and Thursdays after the four day flags below are cleared.
            localContentValues2.put(localResources.getString(R.string.tc_sch_person_id), Long.valueOf(l10));
            localContentValues2.put(localResources.getString(R.string.tc_sch_profile_id), Long.valueOf(sportProfileId));
            i19 = TimeFormat.packTime(19, 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_begin_hrmin), Integer.valueOf(i19));
            i20 = 30;
            localContentValues2.put(localResources.getString(R.string.tc_sch_dur_mins), Integer.valueOf(30));
            localContentValues2.put(localResources.getString(R.string.tc_sch_desc), localResources.getString(R.string.test_p_Sport_desc2));
            localContentValues2.put(localResources.getString(R.string.tc_sch_sun), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_wed), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_fri), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_sat), 0);
            localDatabaseHelper.getWritableDatabase().insertOrThrow(scheduleTable, null, localContentValues2);

            localContentValues2.clear();
            // The second per-person sport row reuses the 18:00 begin time held in i17 and the
            // 30-minute length held in i20, belongs to the person id kept in l9, and runs on
            // Mondays, Wednesdays and Saturdays.
            localContentValues2.put(localResources.getString(R.string.tc_sch_person_id), Long.valueOf(l9));
            localContentValues2.put(localResources.getString(R.string.tc_sch_profile_id), Long.valueOf(sportProfileId));
            localContentValues2.put(localResources.getString(R.string.tc_sch_begin_hrmin), Integer.valueOf(i17));
            localContentValues2.put(localResources.getString(R.string.tc_sch_dur_mins), Integer.valueOf(i20));
            localContentValues2.put(localResources.getString(R.string.tc_sch_desc), localResources.getString(R.string.test_p_Sport_desc2));
            localContentValues2.put(localResources.getString(R.string.tc_sch_sun), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_tue), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_thu), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_fri), 0);

            localDatabaseHelper.getWritableDatabase().insertOrThrow(scheduleTable, null, localContentValues2);

            // This step moves the Calendar to 16:02, so the first row written by the loop below
            // starts at 16:03.
            localCalendar.add(Calendar.MINUTE, 1);
            localContentValues2.clear();
            i11 = TimeFormat.packTime(7, 0);
            // The Work row starts at 07:00 on weekdays only, sets no duration and keeps the
            // default end of -1.
            localContentValues2.put(localResources.getString(R.string.tc_sch_profile_id), Long.valueOf(workProfileId));
            localContentValues2.put(localResources.getString(R.string.tc_sch_begin_hrmin), Integer.valueOf(i11));
            localContentValues2.put(localResources.getString(R.string.tc_sch_sat), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_sun), 0);
            localContentValues2.put(localResources.getString(R.string.tc_sch_is4audiovol), 1);

            localDatabaseHelper.getWritableDatabase().insertOrThrow(scheduleTable, null, localContentValues2);

            // Three pairs of rows at consecutive minutes alternate between the RadioAds and
            // Restore profiles.
            for (int i21 = 0; i21 < 3; i21++)
            {
                // Each step adds one minute, so the rows begin at 16:03 RadioAds, 16:04 Restore,
                // 16:05 RadioAds, 16:06 Restore, 16:07 RadioAds and 16:08 Restore.
                localCalendar.add(Calendar.MINUTE, 1);
                localContentValues2.clear();
                int i22 = localCalendar.get(Calendar.HOUR_OF_DAY);
                int i23 = localCalendar.get(Calendar.MINUTE);
                int i24 = TimeFormat.packTime(i22, i23);
                localContentValues2.put(localResources.getString(R.string.tc_sch_profile_id), Long.valueOf(radioAdsProfileId));
                localContentValues2.put(localResources.getString(R.string.tc_sch_begin_hrmin), Integer.valueOf(i24));
                localContentValues2.put(localResources.getString(R.string.tc_sch_is4audiovol), 1);
                localDatabaseHelper.getWritableDatabase().insertOrThrow(scheduleTable, null, localContentValues2);

                localCalendar.add(Calendar.MINUTE, 1);
                localContentValues2.clear();
                i22 = localCalendar.get(Calendar.HOUR_OF_DAY);
                i23 = localCalendar.get(Calendar.MINUTE);
                i24 = TimeFormat.packTime(i22, i23);
                localContentValues2.put(localResources.getString(R.string.tc_sch_profile_id), Long.valueOf(restoreProfileId));
                localContentValues2.put(localResources.getString(R.string.tc_sch_begin_hrmin), Integer.valueOf(i24));
                localContentValues2.put(localResources.getString(R.string.tc_sch_is4audiovol), 1);

                localDatabaseHelper.getWritableDatabase().insertOrThrow(scheduleTable, null, localContentValues2);
            }

            localContentValues2.clear();
            i11 = TimeFormat.packTime(23, 15);
            // The Night row starts at 23:15 every day, with no duration and the default end of -1.
            localContentValues2.put(localResources.getString(R.string.tc_sch_profile_id), Long.valueOf(nightProfileId));
            localContentValues2.put(localResources.getString(R.string.tc_sch_begin_hrmin), Integer.valueOf(i11));
            localContentValues2.put(localResources.getString(R.string.tc_sch_is4audiovol), 1);

            localDatabaseHelper.getWritableDatabase().insertOrThrow(scheduleTable, null, localContentValues2);
        }

        String todoTable = localResources.getString(R.string.tbl_todolist);
        tableExists = false;

        try {
            if (localCursor != null)
                localCursor.close();
            // Same probe pattern for the to-do table; the schedule probe's cursor is closed first.
            localCursor = localDatabaseHelper.getWritableDatabase().query(todoTable, idColumn, "", noArgs, "", "", "", "1");
            tableExists = true;
        } catch (Exception localException7) {
            tableExists = false;
        }
        if (!tableExists)
        {
            // Unset due and reminder times default to -1, list position to -1, done to 0 and the
            // last-fired time to 0.
            String str16 = "CREATE TABLE " + todoTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + localResources.getString(R.string.tc_td_name) + " TEXT DEFAULT ''," + localResources.getString(R.string.tc_td_desc) + " TEXT DEFAULT ''," + localResources.getString(R.string.tc_td_due_ts) + " INTEGER DEFAULT -1," + localResources.getString(R.string.tc_td_rmd_ts) + " INTEGER DEFAULT -1," + localResources.getString(R.string.tc_td_isdone) + " INTEGER DEFAULT 0," + localResources.getString(R.string.tc_td_list_pos) + " INTEGER DEFAULT -1," + localResources.getString(R.string.tc_td_rmd_lastfired_ts) + " DATE DEFAULT 0 )";
            try
            {
                localDatabaseHelper.getWritableDatabase().execSQL(str16);
                tableExists = true;
            }
            catch (Exception localException17)
            {
                tableExists = false;
            }
            localDatabaseHelper.getWritableDatabase().setVersion(1);
            localDatabaseHelper.getWritableDatabase().setLocale(Locale.getDefault());

            ContentValues localContentValues5 = new ContentValues();
            Calendar localCalendar3 = Calendar.getInstance();

            // Sample tasks without due date
            int n = 1;
            int i1 = 0;
            while (i1 < 4) {
                localContentValues5.clear();
                localContentValues5.put(localResources.getString(R.string.tc_td_name), this.context.getString(R.string.text_Task).replace(":", "") + "_" + n++);
                localContentValues5.put(localResources.getString(R.string.tc_td_desc), this.context.getString(R.string.text_Description).replace(":", "") + "_" + n + "...");

                localContentValues5.put(localResources.getString(R.string.tc_td_due_ts), Integer.valueOf(-1));
                localContentValues5.put(localResources.getString(R.string.tc_td_rmd_ts), Integer.valueOf(-1));

                localContentValues5.put(localResources.getString(R.string.tc_td_isdone), 0);
                // Only the undated rows get list positions, 0 to 3; the dated rows below keep the
                // default of -1.
                localContentValues5.put(localResources.getString(R.string.tc_td_list_pos), Integer.valueOf(i1));
                localDatabaseHelper.getWritableDatabase().insertOrThrow(todoTable, null, localContentValues5);
                i1++;
            }

            // Sample tasks with due date and reminder, spread forward in time
            for (i11 = 0; i11 < 4; i11++)
            {
                // The time moves 2 hours forward on each pass, and from the third pass on also 5
                // days: starting from now, the passes land at +2 h, +4 h, +6 h plus 5 days and +8
                // h plus 10 days.
                localCalendar3.add(Calendar.MINUTE, 120);
                localCalendar3.set(Calendar.SECOND, 0);
                if (i11 > 1) {
                    localCalendar3.add(Calendar.DATE, 5);
                }
                localContentValues5.clear();
                localContentValues5.put(localResources.getString(R.string.tc_td_name), this.context.getString(R.string.text_Task).replace(":", "") + "_" + n++);
                localContentValues5.put(localResources.getString(R.string.tc_td_desc), this.context.getString(R.string.text_Description).replace(":", "") + "_" + n + "...");
                l10 = localCalendar3.getTimeInMillis();
                // The due time is 300000 ms, that is 5 minutes, before the reminder time written
                // next, and both are epoch milliseconds with the seconds cleared.
                localContentValues5.put(localResources.getString(R.string.tc_td_due_ts), Long.valueOf(l10 - 300000L));
                l9 = localCalendar3.getTimeInMillis();
                localContentValues5.put(localResources.getString(R.string.tc_td_rmd_ts), Long.valueOf(l9));

                // Only the third dated row is marked done; the rest keep the default of 0.
                if (i11 == 2)
                    localContentValues5.put(localResources.getString(R.string.tc_td_isdone), 1);

                localDatabaseHelper.getWritableDatabase().insertOrThrow(todoTable, null, localContentValues5);

            }

        }

        int i25 = 0;

        String historyTable = localResources.getString(R.string.db_tbl_history);
        tableExists = false;
        try
        {
            if (localCursor != null)
                localCursor.close();
            // Same probe pattern for the history table; the to-do probe's cursor is closed first.
            localCursor = localDatabaseHelper.getWritableDatabase().query(historyTable, idColumn, "", noArgs, "", "", "", "1");

            tableExists = true;
        }
        catch (Exception localException8)
        {
            tableExists = false;
        }

        if (!tableExists)
        {
            // This CREATE already includes the due-date column, so on a fresh install
            // upgradeSchema finds both the table and the column and adds neither.
            String str20 = "CREATE TABLE " + historyTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + localResources.getString(R.string.tc_hist_complete_ts) + " DATE DEFAULT -1," + localResources.getString(R.string.tc_hist_td_due_ts) + " DATE DEFAULT -1," + localResources.getString(R.string.tc_hist_grp_name) + " TEXT DEFAULT ''," + localResources.getString(R.string.tc_hist_item_name) + " TEXT DEFAULT ''," + localResources.getString(R.string.tc_hist_item_desc) + " TEXT DEFAULT ''," + localResources.getString(R.string.tc_hist_closing_comment) + " TEXT DEFAULT '' )";

            try {
                localDatabaseHelper.getWritableDatabase().execSQL(str20);
                tableExists = true;
            } catch (Exception localException19) {
                String str21 = localException19.toString();
                tableExists = false;
            }
            new ContentValues();
            Calendar.getInstance();
            for (; i25 < 210; i25++);
        }

       // upgradeSchema runs after all creation and seeding, so it both upgrades older tables and
       // converts the durations of the sample schedule rows just written into end times.
       upgradeSchema(this.context, localDatabaseHelper);

        // The last probe cursor is closed here; each earlier one is closed before the next probe.
        if (localCursor != null)
            localCursor.close();

        // The database is closed before AppStartup runs, so AppStartup does not use this method's
        // helper.
        localDatabaseHelper.close();

        // prepare is called before start, and both come only after every table has been created
        // and upgraded.
        AppStartup.prepare(this.context);
        AppStartup.start(this.context);
        return true;
    }
}
