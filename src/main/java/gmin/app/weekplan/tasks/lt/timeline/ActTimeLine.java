/*
 * Read-only list of history rows, newest completion first. For each row it adds up to four styled
 * text lines: the formatted completion time, the item name, the description and the closing
 * comment, each with its own colour attribute and typeface. Empty or blank fields add no line, so
 * a row without a description or comment takes less space.
 */
package gmin.app.weekplan.tasks.lt.timeline;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backup.DatabaseHelper;
import app.backup.DialogStyler;
import app.backup.TimeFormat;

import gmin.app.weekplan.tasks.lt.R;

import java.util.Calendar;

/** History of completed tasks with their closing comments, newest first. */
public class ActTimeLine extends Activity {

	Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogStyler.applyTheme(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timeline_act);

		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout list = (LinearLayout) findViewById(R.id.hist_rows_ll);
		// One Calendar is reused for every row; setTimeInMillis replaces its whole value each
		// time.
		Calendar cal = Calendar.getInstance();
		DatabaseHelper helper = new DatabaseHelper(activity);
		// Reads all columns of all rows, ordered by completion timestamp, highest first.
		Cursor c = helper.getReadableDatabase().query(getString(R.string.db_tbl_history), null, null, null,
				null, null, getString(R.string.tc_hist_complete_ts) + " DESC");
		while (c.moveToNext()) {
			cal.setTimeInMillis(c.getLong(c.getColumnIndexOrThrow(getString(R.string.tc_hist_complete_ts))));
			addLine(list, TimeFormat.formatDateTime(activity, cal), R.attr.textOrangeColor, Typeface.NORMAL);
			addLine(list, column(c, R.string.tc_hist_item_name), R.attr.textWhiteColor, Typeface.BOLD);
			addLine(list, column(c, R.string.tc_hist_item_desc), R.attr.textColor_trd, Typeface.ITALIC);
			addLine(list, column(c, R.string.tc_hist_closing_comment), R.attr.textLightPurpleColor, Typeface.NORMAL);
		}
		// The cursor and helper are closed once all the lines are built; the views already hold
		// their text.
		c.close();
		helper.close();
	}

	private String column(Cursor c, int nameRes) {
		String s = c.getString(c.getColumnIndexOrThrow(getString(nameRes)));
		// A NULL column becomes an empty string so that addLine can trim it.
		return s == null ? "" : s;
	}

	private void addLine(LinearLayout list, String text, int colorAttr, int style) {
		// Blank text adds no view at all.
		if (text.trim().isEmpty()) {
			return;
		}
		TextView tv = new TextView(activity);
		DialogStyler.applyStyle(activity, tv, R.style.dialog_menu_item_style);
		tv.setTextColor(DialogStyler.resolveColor(activity, colorAttr));
		tv.setTypeface(Typeface.DEFAULT, style);
		tv.setText(text);
		list.addView(tv);
	}
}
