/*
 * Edits a person's name or creates a new person, depending on whether the "pi" extra holds an id
 * or the default -1. The database opens in onCreate and closes in onDestroy, and every PersonDao
 * call in between uses it. onStart loads the stored name, OK saves it, and delete asks for
 * confirmation through messageCallback. Saving or deleting returns RESULT_OK and finishes.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

import app.backup.ConfirmDeleteDialog;
import app.backup.DatabaseHelper;
import app.backup.PersonDao;
import app.backup.DatabaseSetup;
import app.backup.ScheduleDb;
import app.backup.DialogStyler;

public class ActEditPerson extends Activity {
	private DatabaseHelper database;
	private DatabaseSetup settingsStore;
	Activity activity = this;
	Handler handler = new Handler();
	long personId = -1;
	
	private void savePerson(){
		String name = ((EditText)findViewById(R.id.name_et)).getText().toString();
		// An empty name shows the item-name label with its colon replaced by " !" and keeps the
		// activity open.
		if(name==null || name.isEmpty()) {
			DialogStyler.showMessage(activity, activity.getString(R.string.text_itemName).replace(":", " !"));
			return;
		}
		ContentValues data = new ContentValues();
		data.put(activity.getString(R.string.tc_prsn_name), 
				((EditText)findViewById(R.id.name_et)).getText().toString().trim());
		// personId is -1 only for a new person, so this picks update or insert.
		if(personId != -1) {
			PersonDao.updatePerson(personId, data, activity, database);
		} else {
			PersonDao.insertPerson(data, activity, database);
		}		
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogStyler.applyTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_edit_person);
        // Theme indexes below 4 use the plain delete icon and all others use the alternate one.
        if(DialogStyler.getThemeIndex(activity) < 4) {
			((ImageButton)findViewById(R.id.delete_btn)).setImageResource(R.drawable.ic_delete);
        } else {
			((ImageButton)findViewById(R.id.delete_btn)).setImageResource(R.drawable.ic_delete_thl3);
        }
		settingsStore = new DatabaseSetup(activity);
		database = new DatabaseHelper(activity);
		personId = getIntent().getLongExtra("pi", -1);
		  
		if(personId==-1) {
			findViewById(R.id.delete_btn).setVisibility(View.GONE);
		}
		
		findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				savePerson();
			}
		});		
		if(personId != -1) {
			ContentValues person = PersonDao.getPerson(personId, activity, database);
			// The default person (isdefault equal to 1) gets no delete button, so it cannot be
			// removed from here.
			if (person != null && person.size() > 0
					&& 1 == person.getAsInteger(getString(R.string.tc_prsn_isdefault))) {
				findViewById(R.id.delete_btn).setVisibility(View.GONE);
			} else {
				findViewById(R.id.delete_btn).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						ConfirmDeleteDialog.showConfirmDelete(view, "?", messageCallback, false);
					}
				});
			}
		}
    }
	
	@Override
	protected void onDestroy() {
		if(database!=null) database.close();
    	super.onDestroy();
    }	
	
    @Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the field is refilled from the database each time the activity
		// becomes visible again.
		if(personId != -1) {
			ContentValues person = PersonDao.getPerson(personId, activity, database);
			if (person != null && person.size() > 0) {
				((EditText)findViewById(R.id.name_et)).setText(person.getAsString(activity.getString(R.string.tc_prsn_name)));
			}
		}
	}
	Callback messageCallback = new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only a confirmation sent with the OK button id goes on to delete.
			if(msg.arg1!=R.id.ok_btn) { 
				return false;
			}
			SharedPreferences settings = getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
			// If the saved "pid" preference points at this person, it is moved to the default
			// person first, so it never names a deleted row.
			if(settings.getLong("pid", -1) == personId) {
				long defaultId = PersonDao.getDefaultPersonId(activity, database);
				Editor editor = settings.edit();
				editor.putLong("pid", defaultId);
				editor.commit();
			}
			// Removes this person's schedule rows before the person row itself.
			ScheduleDb.deleteByOwner(1, personId, activity, database);
			PersonDao.deletePerson(personId, activity, database);
			setResult(Activity.RESULT_OK);											
			finish();
			return false;
		}
	};
}
