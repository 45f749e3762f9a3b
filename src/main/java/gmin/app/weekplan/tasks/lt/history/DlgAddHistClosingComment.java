/*
 * Dialog that stores a closing comment for the history row named by the "id" extra. OK writes the
 * trimmed text into that row's comment column and returns RESULT_OK. Cancel finishes without
 * setting a result and leaves the row unchanged.
 */
package gmin.app.weekplan.tasks.lt.history;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import app.backup.DatabaseHelper;
import app.backup.DialogStyler;

import gmin.app.weekplan.tasks.lt.R;

/** Asks for the closing comment of the history row "id" and stores it in tc_hist_closing_comment. */
public class DlgAddHistClosingComment extends Activity {

	Activity activity = this;
	/**
	 * Stays -1 when the intent carries no "id" extra.
	 */
	long histId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogStyler.applyTheme(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hist_comment_dlg);
		histId = getIntent().getLongExtra("id", -1);

		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContentValues values = new ContentValues();
				// The text is trimmed, and an empty comment is still written, replacing any
				// earlier one.
				values.put(getString(R.string.tc_hist_closing_comment),
						((EditText) findViewById(R.id.comment_et)).getText().toString().trim());
				DatabaseHelper helper = new DatabaseHelper(activity);
				// The id is passed as the bound argument of the _id=? clause, so only that one row
				// is updated.
				helper.getWritableDatabase().update(getString(R.string.db_tbl_history), values, "_id=?",
						new String[] { "" + histId });
				helper.close();
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
