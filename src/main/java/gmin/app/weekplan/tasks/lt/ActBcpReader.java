/*
 * Lets the user confirm and import a backup file that the activity was opened with as its intent
 * data. onCreate keeps the URI in backupUri, looks up a display name through the content resolver
 * and shows it. The OK button starts ImportTask, which restores the backup in the background and
 * reads backupUri from the activity. The task calls the alarm schedulers once before the restore
 * and once after it, then closes the shared database. On success the main calendar opens after a
 * short delay; on failure only the cancel button is left.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import app.backup.BackupManager;
import app.backup.DatabaseHelper;
import app.backup.DialogStyler;
import gmin.app.weekplan.tasks.lt.rmd.ServiceHpAv;
import gmin.app.weekplan.tasks.lt.rmd.ServiceToDo;

public class ActBcpReader extends Activity {
	Activity activity = this;
	DatabaseHelper database = null;
	boolean busy = false;
	Uri backupUri = null;
	ImportTask importTask = null;
	/**
	 * Tries the document display-name column first, then the two media display-name columns, and
	 * falls back to the unknown-file-type text when all three give an empty string.
	 */
	private String getFileName(Uri uri) { 
	    String result = queryColumn(uri, DocumentsContract.Document.COLUMN_DISPLAY_NAME) ;
	    
	    if(result.isEmpty()) {
	    	result = queryColumn(uri, MediaStore.Audio.Media.DISPLAY_NAME);
	    }

	    if(result.isEmpty()) {
	    	result = queryColumn(uri, MediaStore.Video.Media.DISPLAY_NAME);
	    }
	    
	    if(result.isEmpty()) {
			try {
				getContentResolver().getType(uri);
			}
			catch (Exception e) {
			}		    	
	    	result = getString(R.string.text_UnknownFileType);
	    }
	    
        return result;
	}
	// Returns the column value of the first row, or an empty string
	private String queryColumn(Uri uri, String columnName){
		String columnValue = "";
		// The projection asks only for the requested column; a provider lacking it makes the
		// lookup throw, which the catch below turns into an empty string.
		// A file link, or a provider that returns no cursor, gives an empty string.
		Cursor cursor = getContentResolver().query(uri,  new String[]{columnName}, null, null, null);
		if (cursor == null) return columnValue;
		// On an empty cursor there is no current row, so getString throws and the catch keeps the
		// empty string.
		cursor.moveToFirst();
		try {
	        columnValue = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
		} catch (Exception e) {
		}
		cursor.close();
        return columnValue;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogStyler.applyTheme(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_bcp_reader);
		
		findViewById(R.id.progress_spinner).setVisibility(View.GONE);
		
		backupUri = getIntent().getData();
		if(backupUri==null) return;
		String fileName = getFileName(backupUri);
		if(fileName==null) return;
		int bcpIndex = fileName.indexOf("bcp");
		// Drops any prefix before the first "bcp", e.g. "my_bcp.zip" (index 3) becomes "bcp.zip";
		// an index of 0 or -1 leaves the name unchanged.
		if(0 < bcpIndex) {
			fileName = fileName.substring(bcpIndex);
		}
		((TextView)findViewById(R.id.msg_tv)).setText(getString(R.string.text_ImportBackupFromC) + "\n" + fileName);
		
		findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				((TextView)findViewById(R.id.msg_tv)).setText(getString(R.string.text_loadingData_dots));
				findViewById(R.id.progress_spinner).setVisibility(View.VISIBLE);
				// Disabling OK stops a second tap from starting another import while this one
				// runs.
				findViewById(R.id.ok_btn).setEnabled(false);
				importTask = new ImportTask();
				importTask.execute();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	class ImportTask extends AsyncTask<Void, Void, Integer> {
		boolean imported = false;
		long startTime = 0;
		public ImportTask() {
		}
		@Override
		protected Integer doInBackground(Void... arg0) {
			startTime = System.currentTimeMillis();
			// Created on first use and closed at the end of the run.
			if (database == null)
			database = new DatabaseHelper(activity);
			// One intent object is reused for all six scheduler calls, so each call sees the
			// action and "at" extra set just before it.
			Intent alarmIntent = new Intent();
			alarmIntent.setAction("HACA");
			alarmIntent.putExtra("at", 0);
			ServiceHpAv.scheduleNextAlarms(activity, alarmIntent);
			alarmIntent.putExtra("at", 1);
			ServiceHpAv.scheduleNextAlarms(activity, alarmIntent);
			alarmIntent.setAction("TDCA");
			alarmIntent.putExtra("at", 2);
			ServiceToDo.scheduleTodoAlarms(activity, alarmIntent);					
			// The boolean result is kept in the field so that onPostExecute can choose between the
			// success and failure screens.
			imported = BackupManager.restoreBackup(false, BackupManager.readMode, backupUri, activity, database);
			alarmIntent.setAction("HAAO");
			alarmIntent.putExtra("at", 0);
			ServiceHpAv.scheduleNextAlarms(activity, alarmIntent);
			alarmIntent.putExtra("at", 1);
			ServiceHpAv.scheduleNextAlarms(activity, alarmIntent);
			alarmIntent.setAction("TDAO");
			alarmIntent.putExtra("at", 2);
			ServiceToDo.scheduleTodoAlarms(activity, alarmIntent);					
			database.close();
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(imported) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						((TextView)findViewById(R.id.msg_tv)).setText(getString(R.string.text_ImportOkStartingApp_dots));
						findViewById(R.id.fotter_ll).setVisibility(View.GONE);
					}
				});
				// Keeps the success message up for about two seconds from the start of the import,
				// e.g. a 500 ms restore waits 1500 ms more. A restore longer than two seconds
				// makes msec negative, and then the full 2000 ms is used.
				long elapsed = System.currentTimeMillis() - startTime;
				long msec = 2000L - elapsed;
				if(0 > msec) {
					msec =2000L;
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(activity, ActMainCal.class);						
						// NEW_TASK and REORDER_TO_FRONT bring an existing calendar activity
						// forward instead of stacking a new copy. Finishing this activity
						// afterwards removes the import screen.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
						startActivity(intent);
						finish();
					}
				}, msec);
			} else {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.progress_spinner).setVisibility(View.GONE);
						((TextView)findViewById(R.id.msg_tv)).setText(getString(R.string.text_UnknownFileType));
						// Hiding OK and the gap leaves cancel as the only footer button, so it
						// gets the single-button background.
						findViewById(R.id.ok_btn).setVisibility(View.GONE);
						findViewById(R.id.dlg_fotter_btns_gap).setVisibility(View.GONE);
						findViewById(R.id.cancel_btn).setBackgroundResource(R.drawable.r_dlg_fotter_btn_selector);
					}
				});
			}
		}

		@Override
		protected void onPreExecute() {
			findViewById(R.id.progress_spinner).setVisibility(View.VISIBLE);
		}
	}
}
