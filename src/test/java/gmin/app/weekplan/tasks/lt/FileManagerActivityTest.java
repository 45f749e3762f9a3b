/*
 * Checks FileManagerActivity's listing, filtering and picking. The test builds a folder that holds
 * a subfolder, a ".bcp" file and a ".txt" file, then starts the activity on that folder with the
 * extras it reads. Rows are matched by their content description, which holds the full path. The
 * subfolder and the parent folder are listed; the text file is filtered out. A long press must
 * neither enter a folder nor pick a file, while a plain click on the file finishes the activity
 * with its path.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {
	/** A finger held down past the long-press time, then lifted. */
	private static void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		// The down event lands at (1,1), inside the view's bounds.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Idling the paused main looper for one second moves its clock past the long-press
		// timeout, so the posted long-click check fires before the finger lifts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The up event reuses the down time, which closes the same gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void listsFolderAndReturnsPickedFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getCacheDir(), "fm");
		new File(dir, "sub").mkdirs();
		File backup = new File(dir, "x_bcp.bcp");
		backup.createNewFile();
		new File(dir, "notes.txt").createNewFile();
		String key = app.getString(R.string.appCfg_bcp_path);
		Intent start = new Intent(app, FileManagerActivity.class)
				.putExtra(key, dir.getPath()).putExtra("md", 2).putExtra("sf", ".bcp");
		FileManagerActivity fm = Robolectric.buildActivity(FileManagerActivity.class, start).setup().get();

		LinearLayout rows = fm.findViewById(R.id.data_rows);
		List<String> paths = new ArrayList<>();
		View picked = null, sub = null;
		for (int i = 0; i < rows.getChildCount(); i++) {
			CharSequence d = rows.getChildAt(i).getContentDescription();
			// Rows without a content description hold no path and are skipped.
			if (d == null) continue;
			paths.add(d.toString());
			if (d.toString().equals(backup.getPath())) picked = rows.getChildAt(i);
			if (d.toString().equals(new File(dir, "sub").getPath())) sub = rows.getChildAt(i);
		}
		assertTrue(paths.contains(new File(dir, "sub").getPath()));
		assertTrue(paths.contains(dir.getParent()));
		assertFalse(paths.contains(new File(dir, "notes.txt").getPath()));

		// A long press opens the file menu only: it neither enters the folder nor picks the file.
		longPress(sub);
		// The picked row is still a child of the same list, so the long press on the subfolder did
		// not reload the list with the subfolder's contents.
		assertSame(rows, picked.getParent());
		longPress(picked);
		assertFalse(fm.isFinishing());
		picked.performClick();
		assertTrue(fm.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(fm).getResultCode());
		// The chosen path comes back under the same extra key that carried the start folder in.
		assertEquals(backup.getPath(), shadowOf(fm).getResultIntent().getStringExtra(key));
	}
}
