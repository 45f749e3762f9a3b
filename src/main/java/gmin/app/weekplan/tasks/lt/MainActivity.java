/*
 * Runs the main schedule screen. It sets up the database, restores the selected person, and wires
 * the menu, add and person buttons. Each reload starts a LoadTask that pauses briefly on a
 * background thread and then has ScheduleGridBuilder build the date bar and the grid through the
 * shared handler. The person id and view mode are static, and they are persisted in the "mashp"
 * preferences under "pid" and "iav". When the settings screen returns with a different theme
 * index, the activity restarts itself instead of reloading.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import gmin.app.weekplan.tasks.lt.rmd.AlarmAudioService;
import gmin.app.weekplan.tasks.lt.wdg.ListWidgetProvider;

import app.backup.DatabaseHelper;
import app.backup.DatabaseSetup;
import app.backup.DialogStyler;
import app.backup.PersonDao;
import app.backup.ScheduleActions;
import app.backup.ScheduleGridBuilder;

import java.util.Calendar;

public class MainActivity extends Activity {
	private Activity activity = this;
	/**
	 * The theme index at creation, compared with the current one when settings returns in order to
	 * detect a theme change.
	 */
	private static int savedThemeIndex = 0;
	/**
	 * Static and starting at 1. It picks the header text, and it is passed to the item editor and
	 * to the grid builder.
	 */
	private static int viewMode = 1;
	private DatabaseHelper dbHelper = null;
	/**
	 * Constructed with the activity, so it is bound to the main thread's looper. Loads and
	 * permission handling post through it.
	 */
	private Handler handler = new Handler();
	/**
	 * The latest load. reloadData cancels it before starting a new one.
	 */
	LoadTask loadTask = null;
	private final int settingsRequestCode = 9093;
	/**
	 * Static, so it outlives this instance. -1 means no person has been chosen yet.
	 */
	private static long personId = -1;

	/**
	 * cancel(true) interrupts the old task's sleep, so it returns early. With AsyncTask's default
	 * serial executor, the new task runs after the old one finishes.
	 */
	private void reloadData() {

		if (loadTask != null) {
			if (!loadTask.isCancelled()) {
				loadTask.cancel(true);
			}
		}
		loadTask = new LoadTask(handler);
		loadTask.execute();

	}

	private void initPreferences() {

		getSharedPreferences("mashp", MODE_PRIVATE);
	}

	/**
	 * Needs dbHelper, so it does nothing before onCreate assigns it. A stored "pid" is used only
	 * if PersonDao still finds that person. Otherwise the default person's id is used and written
	 * back. For example, pid 7 with no matching person falls back to the default.
	 */
	private void restorePersonId() {
		if (this.dbHelper == null) {
			return;
		}
		SharedPreferences settings = getSharedPreferences("mashp", MODE_PRIVATE);

		long showPersonId = settings.getLong("pid", -1);
		if (showPersonId == -1
				|| PersonDao.getPerson(showPersonId, activity, this.dbHelper)
						.size() < 1) {
			personId = PersonDao.getDefaultPersonId(activity, dbHelper);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("pid", personId);
			// commit writes synchronously, so the id is stored before this returns.
			editor.commit();
		} else {
			personId = showPersonId;
		}
	}

	private void saveViewMode() {

		SharedPreferences settings = getSharedPreferences("mashp", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("iav", viewMode);
		editor.commit();
	}

	private void savePersonId() {

		SharedPreferences settings = getSharedPreferences("mashp", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("pid", personId);
		editor.commit();
	}

	/**
	 * Asks every ListWidgetProvider instance to reload its widget_listv collection.
	 */
	void notifyWidgets(Context context) {
		// Tell the list widgets that their data has changed
		Context appContext = context.getApplicationContext();
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(appContext);
		int[] ids = widgetManager.getAppWidgetIds(new ComponentName(appContext,
				ListWidgetProvider.class));

		widgetManager.notifyAppWidgetViewDataChanged(ids, R.id.widget_listv);
	}

	/**
	 * For the settings request, a changed theme finishes the activity and starts it fresh with a
	 * fade, skipping the reload. Every other request code falls through to reloadData.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case settingsRequestCode:
			if (savedThemeIndex != DialogStyler
					.getThemeIndex(activity)) {
				activity.finish();
				activity.startActivity(new Intent(activity, activity
						.getClass()));
				activity.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				return;
			} else {
				// No break follows, so execution runs through default and then on to reloadData.
				restorePersonId();
			}
		default:

			break;

		}

		reloadData();

	}

	/**
	 * The order matters: the theme comes before setContentView, database setup comes before the
	 * helper, and restorePersonId comes after the helper, since it returns early while dbHelper is
	 * null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		DialogStyler.applyTheme(activity);
		savedThemeIndex = DialogStyler.getThemeIndex(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.employee_absence_cal_act);
		HorizontalScrollSync.bindDateScrolls(activity);
		ActivitySetup.setup(this.activity);

		DatabaseSetup dbSetup = new DatabaseSetup(activity);
		// The database is initialised with "en" before the helper that reads it is created.
		dbSetup.initialize("en");

		this.dbHelper = new DatabaseHelper(activity);

		restorePersonId();

		initPreferences();

		// The default person is taken only when no person id could be restored.
		if (personId == -1) personId = PersonDao.getDefaultPersonId(activity, this.dbHelper);
		// Writes the current static viewMode under "iav" on every creation.
		saveViewMode();
		// View mode 1 shows the audio volume schedule title, with its colons removed. Any other
		// mode shows the app name without " Lt.".
		if (viewMode == 1) {
			((TextView) findViewById(R.id.hdr_label)).setText(getString(
					R.string.text_DeviceAudioVolumeSchedule).replace(":", ""));
		} else {
			((TextView) findViewById(R.id.hdr_label)).setText(getString(
					R.string.app_name).replace(" Lt.", ""));
		}
		// The menu icon opens the same custom options menu as the menu key, with menuCallback
		// handling the choice.
		findViewById(R.id.menu_iv).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						new app.backup.OptionsMenu().show(MainActivity.this.activity,
								menuCallback, 1);
					}
				});
		// Opens the schedule item editor with the view mode under "isav" and, only in mode 0, the
		// person id. Request code 19392 reloads through the default branch of onActivityResult.
		findViewById(R.id.main_add_round_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(activity,
								ActEditScheduleItem.class);
						i.putExtra("isav", viewMode);
						if (viewMode == 0) {
							i.putExtra("pi", personId);
						}

						startActivityForResult(i, 19392);
					}
				});

		ScheduleActions.resetFooter(activity);
		// The person dialog returns the chosen id as a Long in message.obj, and a null obj is
		// ignored. A new choice is saved, the footer is hidden, and the data reloads.
		findViewById(R.id.person_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						app.backup.SelectPersonDialog
								.showPersonDialog(activity, dbHelper, v,
										activity.getString(R.string.text_PersonsC),
										false, new Handler.Callback() {
											public boolean handleMessage(
													final Message message) {
												if (null != message.obj) {
													personId = (Long) message.obj;
													savePersonId();
													ScheduleActions.hideFooterBar(activity);
													reloadData();
												}
												return false;
											}
										});

					}
				});

		// Permission results come back through onRequestPermissionsResult, which hands them to the
		// same helper along with the handler.
		app.backup.PermissionHelper.requestPermissions(this, handler, 0);
	}

	/**
	 * Runs the grid build off the UI thread. The builders receive callbackHandler so they can post
	 * their view work back to the main thread.
	 */
	class LoadTask extends AsyncTask<Void, Void, Integer> {

		private Handler callbackHandler = null;

		public LoadTask(Handler callbackHandler) {
			this.callbackHandler = callbackHandler;
		}

		@Override
		protected void onPreExecute() {
			if (this.callbackHandler == null) {
				return;
			}
			this.callbackHandler.post(new Runnable() {
				public void run() {

				}
			});
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// The 200 ms pause lets a quick second reload cancel this one. cancel(true)
				// interrupts the sleep, and the exception is ignored so the cancelled check below
				// runs.
				Thread.sleep(200);
			} catch (Exception ignore) {
				
			}
			// A reload or destroy that cancelled this load while it waited stops it here.
			if (isCancelled()) {
				return 0;
			}
			if (this.callbackHandler == null) {
				return 0;
			}

			if (MainActivity.this.dbHelper == null) {
				return 0;
			}

			Calendar nowCal = Calendar.getInstance();

			DatabaseSetup dbSetup = new DatabaseSetup(activity);

			// The date bar is built first and then the grid, using the static personId and
			// viewMode as they are at that moment.
			ScheduleGridBuilder.buildDateBar(activity, dbSetup, this.callbackHandler);
			ScheduleGridBuilder.buildGrid(
					personId, 
					viewMode, 
					activity, 
					dbHelper, 
					this.callbackHandler);

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (this.callbackHandler == null) {
				return;
			}

			this.callbackHandler.post(new Runnable() {
				public void run() {

				}

			});

		}

	}

	/**
	 * arg1 holds the picked menu item's id. Tasks and settings are started for a result, so the
	 * screen reloads when they return. The data-type item replaces this screen with ActMainCal.
	 */
	final Handler.Callback menuCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			Intent i;
			switch (message.arg1) {
			case R.id.app_opt_datatype:
				Intent intent = new Intent(getApplicationContext(),
						ActMainCal.class);
				startActivity(intent);
				finish();

				break;
			case R.id.app_opt_tasks:
				i = new Intent(activity, ActToDoList.class);
				activity.startActivityForResult(i, 19072);

				break;
			case R.id.app_opt_settings:
				i = new Intent(activity, ActAppConfig.class);
				activity.startActivityForResult(i, settingsRequestCode);

				break;
			case R.id.app_opt_usage:
				intent = new Intent(getApplicationContext(),
						ActUsageHelp.class);
				intent.putExtra("md", 0);
				startActivity(intent);

				return false;
			}
			return false;
		}
	};

	/**
	 * The custom menu is shown instead, and returning false keeps the system options menu from
	 * opening.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new app.backup.OptionsMenu().show(activity, menuCallback, 1);
		return false;
	}

	/**
	 * The load is cancelled first, and the 150 ms wait gives a running load a moment to stop
	 * before its database helper is closed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (this.loadTask != null) {
			this.loadTask.cancel(true);
		}
		try {
			Thread.sleep(150);
		} catch (Exception ignore) {

		}

		if (this.dbHelper != null) {
			this.dbHelper.close();
		}
	}

	/**
	 * Back with the footer bar visible only hides the bar. Returning false without calling super
	 * keeps the activity open. Otherwise the list widgets are refreshed and the activity finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (((LinearLayout) findViewById(R.id.fotter_bar_ll))
					.getVisibility() == View.VISIBLE) {
				ScheduleActions.hideFooterBar(activity);
				return false;
			} else {
				notifyWidgets(activity);
				this.finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		app.backup.PermissionHelper.handleResult(activity, handler, requestCode,
				permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Each start writes "alen" = false to the preferences file named after the package, which is a
	 * different file from "mashp". It then releases the alarm wake lock, hides the footer and
	 * reloads, so the first load after onCreate happens here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences prefs = getSharedPreferences(
				MainActivity.this.getApplicationContext().getPackageName(),
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("alen", false);
		editor.commit();

		AlarmAudioService.releaseWakeLock(activity);

		ScheduleActions.hideFooterBar(activity);

		reloadData();
		
		// A launch with "scs" equal to 1 and a non-negative "scsid" opens the footer for that
		// schedule item right after the reload is started.
		if (getIntent() != null && getIntent().getIntExtra("scs", 0) == 1 && getIntent().getLongExtra("scsid", -1) > -1){
			ScheduleActions.showScheduleFooter(activity, getIntent().getLongExtra("scsid",0));
		}

	}
}
