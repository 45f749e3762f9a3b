/*
 * Tests the backup file round trip against a seeded schedule table. Each test starts from the
 * seeded database and then follows the same pattern: backup() writes a file to the cache folder,
 * spoilTable() changes the table, and the file is then brought back through ActBcpReader or
 * BackupManager.restoreBackup. rows() snapshots the table so the result can be compared with the
 * state before the backup. Other tests cover a failed backup, a file that is not a backup, a
 * password-protected backup and an empty answer from the folder picker.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.backup.BackupManager;
import app.backup.DatabaseHelper;
import app.backup.DatabaseSetup;
import app.storage.SafFsUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
	/* names a shared file content://bcp.test/<name>, as a file manager would */
	public static class FilesProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// The projection and selection are ignored: every query returns one row whose display
			// name is the last path segment, so the reader sees the backup's own file name.
			MatrixCursor c = new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME});
			c.addRow(new Object[]{uri.getLastPathSegment()});
			return c;
		}
		public String getType(Uri uri) { return "application/x-binary"; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private Application app;
	private DatabaseHelper db;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Creates and seeds the tables in a fresh database for each test.
		new DatabaseSetup(app).initialize("");
		db = new DatabaseHelper(app);
		// the seeded volume rows as ScheduleDb.insert stores such rows (alarm time = begin), which an import does
		db.getWritableDatabase().execSQL("UPDATE " + app.getString(R.string.tbl_schedule) + " SET " + app.getString(R.string.tc_sch_rtcalarm_hrmin)
				+ " = " + app.getString(R.string.tc_sch_begin_hrmin) + " WHERE " + app.getString(R.string.tc_sch_is4audiovol) + " = 1");
		Robolectric.setupContentProvider(FilesProvider.class, "bcp.test");
		// AsyncTask work now runs synchronously on the thread that calls execute, so its results
		// are ready once the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Snapshots the schedule table as one string per row, ordered by _id, with every column joined
	 * by '|'. SQL NULLs appear as "null", so comparing two lists checks both the values and the
	 * row order.
	 */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		Cursor c = db.getReadableDatabase().query(app.getString(R.string.tbl_schedule), null, null, null, null, null, "_id");
		while (c.moveToNext()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) sb.append(c.getString(i)).append('|');
			rows.add(sb.toString());
		}
		c.close();
		return rows;
	}

	/**
	 * Renames every row and deletes the row with _id 1, so a restore has to both overwrite changed
	 * values and re-insert a missing row. The test assumes the seed contains a row with _id 1.
	 */
	private void spoilTable() {
		ContentValues cv = new ContentValues();
		cv.put(app.getString(R.string.tc_sch_name), "changed");
		db.getWritableDatabase().update(app.getString(R.string.tbl_schedule), cv, null, null);
		db.getWritableDatabase().delete(app.getString(R.string.tbl_schedule), "_id = ?", new String[]{"1"});
	}

	/**
	 * Writes a backup of the current database into the cache folder through a throwaway activity.
	 * It fails the test if no path is returned or the file name lacks "bcp".
	 */
	private String backup() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		String path = BackupManager.createBackup(app.getCacheDir().getPath(), act, db, false);
		assertNotNull(path);
		assertTrue(new File(path).getName().contains("bcp"));
		return path;
	}

	/* opens the file in ActBcpReader as a shared file and taps OK; returns the reader */
	private ActBcpReader importFile(String path) {
		// Only the file name goes into the URI, and FilesProvider reports that same name as the
		// display name.
		Uri uri = Uri.parse("content://bcp.test/" + new File(path).getName());
		// its content is read from the file (ParcelFileDescriptor.close fails on this JVM without --add-opens java.io)
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try { return new FileInputStream(path); } catch (IOException e) { throw new RuntimeException(e); }
		});
		Intent view = new Intent(Intent.ACTION_VIEW, uri);
		ActBcpReader reader = Robolectric.buildActivity(ActBcpReader.class, view).setup().get();
		reader.findViewById(R.id.ok_btn).performClick();
		// Runs the work that the OK click posted to the main looper before the caller inspects the
		// table.
		ShadowLooper.idleMainLooper();
		return reader;
	}

	@Test
	public void backupThenImportBringsBackTheRows() {
		List<String> before = rows();
		assertFalse(before.isEmpty());
		String path = backup();
		spoilTable();
		assertNotEquals(before, rows());

		ActBcpReader reader = importFile(path);
		assertEquals(before, rows());
		assertEquals(app.getString(R.string.text_ImportOkStartingApp_dots), ((TextView) reader.findViewById(R.id.msg_tv)).getText().toString());
		// The reader starts the calendar only after a delay, so the looper's clock is advanced 3 s
		// before the started intent is checked.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(ActMainCal.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backupOpenedAsAFileLinkImports() {
		List<String> before = rows();
		String path = backup();
		spoilTable();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)));
		ActBcpReader reader = Robolectric.buildActivity(ActBcpReader.class, view).setup().get();
		reader.findViewById(R.id.ok_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(before, rows());
	}

	@Test
	public void failedBackupShowsItsFailureDialog() {
		// The saved tree URI names an authority that no provider serves, so the backup task cannot
		// write and ends in its failure path.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
				.putString(app.getString(R.string.shPref_safTreeUri), "content://no.such/tree/primary%3Abcp").commit();
		ActAppConfig cfg = Robolectric.buildActivity(ActAppConfig.class).setup().get();
		cfg.new BackupRestoreTask(1, "").execute();
		ShadowLooper.idleMainLooper();
		// The failure message comes up as a popup window rather than an AlertDialog, so it is
		// looked up through the latest popup.
		View dlg = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(app.getString(R.string.text_failed), ((TextView) dlg.findViewById(R.id.alert_text1)).getText().toString());
	}

	@Test
	public void fileThatIsNotABackupIsRefused() throws Exception {
		// The name contains "bcp" but the content is plain text, so the refusal has to come from
		// reading the content, not from the file name.
		File other = new File(app.getCacheDir(), "notes_bcp.txt");
		FileOutputStream out = new FileOutputStream(other);
		out.write("just some text\n".getBytes());
		out.close();
		List<String> before = rows();

		ActBcpReader reader = importFile(other.getPath());
		assertEquals(before, rows());
		assertEquals(app.getString(R.string.text_UnknownFileType), ((TextView) reader.findViewById(R.id.msg_tv)).getText().toString());
		assertEquals(View.GONE, reader.findViewById(R.id.ok_btn).getVisibility());
	}

	@Test
	public void protectedBackupRestoresOnlyUnderItsPassword() throws Exception {
		String passKey = app.getString(R.string.appBackupPass_shPrefName);
		// The password is read from preferences both when the backup is written and when it is
		// restored; the backup here is written under "secret".
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString(passKey, "secret").commit();
		List<String> before = rows();
		String path = backup();
		spoilTable();
		List<String> spoilt = rows();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();

		for (String other : new String[]{"other", ""}) {
			app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString(passKey, other).commit();
			// Each wrong stored password makes restoreBackup return false and leaves the table
			// exactly as spoilt.
			assertFalse(BackupManager.restoreBackup(false, BackupManager.readMode, Uri.fromFile(new File(path)), act, db));
			assertEquals(spoilt, rows());
		}
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString(passKey, "secret").commit();
		assertTrue(BackupManager.restoreBackup(false, BackupManager.readMode, Uri.fromFile(new File(path)), act, db));
		assertEquals(before, rows());
	}

	@Test
	public void folderPickerAnsweringWithoutAFolderStoresNone() {
		ActAppConfig cfg = Robolectric.buildActivity(ActAppConfig.class).setup().get();
		cfg.findViewById(R.id.files_path).performClick();
		// The positive button of the first dialog leads on to the folder picker intent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent picker = shadowOf(cfg).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
		// The picker answers RESULT_OK with an intent that carries no URI, and afterwards no tree
		// URI is stored.
		shadowOf(cfg).receiveResult(picker, Activity.RESULT_OK, new Intent());
		assertNull(new SafFsUtils().getSavedUri(cfg));
	}
}
