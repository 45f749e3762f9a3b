/*
 * Lets the user reorder the to-do entries and saves the new order. The rows are loaded once into
 * rows. Each up or down arrow swaps two neighbours in that list and rebuilds the whole view, so
 * the screen always mirrors the list. Nothing is written until OK, when saveOrder stores each
 * entry's index as its list position; Cancel drops the changes.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backup.DatabaseHelper;
import app.backup.DialogStyler;
import app.backup.NoteBackup;
import app.backup.RowValues;

import java.util.ArrayList;
import java.util.Collections;

/** Moves tasks up and down; OK stores each task's place in tc_td_list_pos. */
public class ActSetTodoListOrder extends Activity {

	Activity activity = this;
	ArrayList<RowValues> rows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogStyler.applyTheme(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.todo_order_act);

		DatabaseHelper helper = new DatabaseHelper(activity);
		// The widest time window is passed so that the range does not narrow the list.
		rows = NoteBackup.loadRows(-1, Long.MAX_VALUE, activity, helper, 0);
		helper.close();

		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveOrder();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		buildRows();
	}

	private void buildRows() {
		LinearLayout list = (LinearLayout) findViewById(R.id.order_rows_ll);
		// Old row views are cleared first, because buildRows runs again after every swap.
		list.removeAllViews();
		for (int i = 0; i < rows.size(); i++) {
			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.HORIZONTAL);
			TextView name = new TextView(activity);
			DialogStyler.applyStyle(activity, name, R.style.dialog_menu_item_style);
			name.setText(rows.get(i).getValues().getAsString(getString(R.string.tc_td_name)));
			// Width 0 with weight 1 lets the name take the space left beside the two arrows.
			row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(moveButton(android.R.drawable.arrow_up_float, i, -1));
			row.addView(moveButton(android.R.drawable.arrow_down_float, i, 1));
			list.addView(row);
		}
	}

	/**
	 * pos and step are fixed when the button is built; they stay correct only because every swap
	 * rebuilds all the buttons with fresh positions.
	 */
	private ImageButton moveButton(int drawable, final int pos, final int step) {
		ImageButton btn = new ImageButton(activity);
		btn.setImageResource(drawable);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int other = pos + step;
				// Moving the first row up or the last row down is ignored; with 3 rows, pos 2 and
				// step 1 give 3, which is out of range.
				if (other >= 0 && other < rows.size()) {
					Collections.swap(rows, pos, other);
					buildRows();
				}
			}
		});
		return btn;
	}

	private void saveOrder() {
		DatabaseHelper helper = new DatabaseHelper(activity);
		// One ContentValues is reused; each put replaces the position, so every update carries
		// only that one column.
		ContentValues values = new ContentValues();
		for (int i = 0; i < rows.size(); i++) {
			values.put(getString(R.string.tc_td_list_pos), i);
			NoteBackup.updateNote(rows.get(i).getId(), values, activity, helper);
		}
		helper.close();
		setResult(RESULT_OK);
		finish();
	}
}
