/*
 * Runs the main weekly calendar screen: it applies the theme, decides on ads and the consent flow,
 * wires the menu, add and person buttons, and reloads the schedule for today whenever the screen
 * starts or a child screen returns. State shared across methods lives in shared preferences under
 * the package name, chiefly the selected person under "pid". The consent flow starts in
 * requestConsent, then passes to ConsentFormLoader and ConsentFormDismissListener, which read and
 * write consentInfo, consentForm and consentState on this object. A settings result whose theme
 * index differs from the one captured in onCreate restarts the activity.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import alarm.AlarmScheduler;
import app.backup.AdBannerHelper;
import app.backup.AdConsent;
import app.backup.AppStartup;
import app.backup.DatabaseHelper;
import app.backup.DatabaseSetup;
import app.backup.DialogStyler;
import app.backup.EmployeeFooterController;
import app.backup.ScheduleActions;
import app.backup.LicenseChecker;
import app.backup.OptionsMenu;
import app.backup.PermissionHelper;
import app.backup.PersonDao;
import app.backup.SelectPersonDialog;

import gmin.app.weekplan.tasks.lt.ntbcp.BgWorkerDrive;
import gmin.app.weekplan.tasks.lt.rmd.AlarmAudioService;

import java.util.Calendar;

import notice.ExitNotice;

public class ActMainCal extends Activity {
    /**
     * Request code that onActivityResult compares against to detect a return from the settings
     * screen and run its ad and theme checks.
     */
    private final int settingsRequestCode = 9093;
    /**
     * Lets the anonymous listeners and the consent helper classes reach this activity without
     * qualifying it.
     */
    Activity activity = this;
    private DatabaseHelper dbHelper;

    private EmployeeFooterController startupHelper;
    private DatabaseSetup languageHelper;
    AdView adView;
    /**
     * Shared by the permission request in onCreate and its result handling, so both calls get the
     * same handler.
     */
    private Handler handler = new Handler();
    Handler refreshHandler = new Handler();
    /**
     * Theme index captured in onCreate. onActivityResult compares it with the current index to
     * detect a theme change in settings.
     */
    int lastTheme = 0;
    int viewMode = 0;

    ConsentInformation consentInfo;
    ConsentForm consentForm;

    /**
     * Consent progress marker: requestConsent sets 1, and ConsentFormLoader sets 2 just before it
     * shows the form.
     */
    int consentState;
    /**
     * Dispatches on msg.arg1, the id of the menu entry chosen in OptionsMenu. It returns false in
     * every case.
     */
    final Handler.Callback menuCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Intent i;
            switch (msg.arg1) {
                case R.id.app_opt_settings:
                    i = new Intent(activity, ActAppConfig.class);
                    ActMainCal.this.startActivityForResult(i, settingsRequestCode);
                    break;
                case R.id.app_opt_tasks:
                    i = new Intent(activity, ActToDoList.class);
                    ActMainCal.this.startActivityForResult(i, 19072);
                    break;
                case R.id.app_opt_datatype:
                    ScheduleActions.hideFooterBar(activity);
                    Intent i2 = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i2);
                    // The other screen replaces this one, so the back stack does not keep both.
                    ActMainCal.this.finish();
                    break;
                case R.id.app_opt_usage:
                    i2 = new Intent(getApplicationContext(), ActUsageHelp.class);
                    i2.putExtra("md", 0);
                    startActivity(i2);
                    break;
                case R.id.app_opt_zoom:
                    SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Falls back to 1.0 when nothing is stored, so the first zoom tap stores 1.5.
                    float scale = preferences.getFloat(getString(R.string.shPref_scaleDivider), 1.0f);
                    // Cycle the zoom divider 1.0 -> 1.5 -> 2.0 -> 1.0
                    if (scale == 1.0f)
                        scale = 1.5f;
                    else if (scale == 1.5f)
                        scale = 2.0f;
                    else if (scale == 2.0f)
                        scale = 1.0f;
                    editor.putFloat(getString(R.string.shPref_scaleDivider), scale);
                    // Committed synchronously before the reload call below.
                    editor.commit();
                    // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so on a Wednesday
                    // this passes 4.
                    ScheduleLoader.reloadSchedule(activity, dbHelper, languageHelper, refreshHandler, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
                    break;
            }
            return false;
        }
    };


    final int stepOne=1;
    final int stepTwo=2;
    final int stepThree=3;

    public void showAppointmentSimpleMenuPopup(View view)
    {
    }
    public void showFreePlacePopup(View view)
    {
    }
    private void requestConsent(final Activity activity) {

        // Marks the consent request as started before the asynchronous update is made.
        consentState = 1;
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Stored on the field because ConsentFormLoader and ConsentFormDismissListener read the
        // status from mainCal.consentInfo.
        consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // When no form is available, the flow stops here and consentState stays at
                        // 1.
                        if (consentInfo.isConsentFormAvailable()) {
                            loadConsentForm(activity);
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError em) {
                        // Of the failure codes, only INTERNET_ERROR is logged. All others are ignored.
                        if (em.getErrorCode() == FormError.ErrorCode.INTERNET_ERROR)
                            logConsentError(activity, "onConsentInfoUpdateFailure() INTERNET_ERROR");
                    }
                });
    }

    /**
     * Shows the person selector only when at least two persons exist. The second check runs after
     * the first, so with zero or one person both buttons end up GONE.
     */
    private void updateEmployeeButton() {
        if (PersonDao.getPersons(activity, dbHelper).size() > 0) {
            SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // A value of -1 means no person was ever chosen, and the default person id from
            // PersonDao is used instead.
            long personId = preferences.getLong("pid", -1);
            if (personId == -1)
                personId = PersonDao.getDefaultPersonId(activity, dbHelper);
            ((TextView) findViewById(R.id.cp_employee_name_btn)).setText(PersonDao.getPerson(personId, activity, dbHelper).getAsString(getString(R.string.tc_prsn_name)));
            // The name is filled in but kept INVISIBLE, so it still takes space while only the
            // icon button is shown.
            findViewById(R.id.cp_employee_name_btn).setVisibility(View.INVISIBLE);
            // Theme index 2 gets the graphite icon, the other indexes below 4 get the standard
            // icon, and 4 or above gets the third variant.
            if (DialogStyler.getThemeIndex(activity) == 2)
                ((ImageButton) activity.findViewById(R.id.cp_employee_btn)).setImageResource(R.drawable.ic_fottermenu_round_person_me_sel_graphite);
            else if (DialogStyler.getThemeIndex(activity) < 4)
                ((ImageButton) activity.findViewById(R.id.cp_employee_btn)).setImageResource(R.drawable.ic_fottermenu_round_person_me_sel);
            else
                ((ImageButton) activity.findViewById(R.id.cp_employee_btn)).setImageResource(R.drawable.ic_fottermenu_round_person_me_sel_thl);
            findViewById(R.id.cp_employee_btn).setVisibility(View.VISIBLE);

        }
        // With exactly one person, this undoes the visibility set above and hides both buttons.
        if (PersonDao.getPersons(activity, dbHelper).size() < 2) {
            findViewById(R.id.cp_employee_name_btn).setVisibility(View.GONE);
            findViewById(R.id.cp_employee_btn).setVisibility(View.GONE);
        }
    }

    void showAddButton() {
        // Hides the footer bar first, then shows the round add button in its place.
        ScheduleActions.hideFooterBar(activity);
        findViewById(R.id.main_add_round_btn).setVisibility(View.VISIBLE);
    }

    final void logConsentError(Activity activity, String tag) {
    }

    /**
     * Hands the loaded form to a new ConsentFormLoader bound to this object. A load failure and
     * any thrown exception are both silently dropped, so the consent flow simply stops.
     */
    public void loadConsentForm(final Activity activity) {
        try {
            new AdConsent();

            UserMessagingPlatform.loadConsentForm(
                    activity,
                    new ConsentFormLoader(this, activity),
                    new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                        @Override
                        public void onConsentFormLoadFailure(FormError em) {
                        }
                    });
        } catch (Exception e) {
        }
    }

    public void onStateChanged(int state) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The progress view may be missing from the layout, so a failed lookup is swallowed.
        try {
            findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
        } catch (Exception e) {
        }

        if (requestCode == settingsRequestCode) {
            // A valid license hides the ad container as soon as the user returns from settings.
            if (LicenseChecker.isAdbValid(activity)) {
                findViewById(R.id.adViewContainer).setVisibility(View.GONE);
            }
            // A changed theme can only be applied by recreating the activity, because applyTheme
            // runs in onCreate before the content view is set.
            if (lastTheme != DialogStyler.getThemeIndex(activity)) {
                {
                    activity.finish();
                    activity.startActivity(new Intent(activity, activity.getClass()));
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        }
        // Runs for every request code, including the settings path above that has just called
        // finish.
        ScheduleLoader.reloadSchedule(activity, dbHelper, languageHelper, refreshHandler, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        showAddButton();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView for the inflated views to use it.
        DialogStyler.applyTheme(activity);
        lastTheme = DialogStyler.getThemeIndex(getApplicationContext());
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.maiin_cal);
        // Ads and the consent request appear only when the license check fails; otherwise the ad
        // container is hidden.
        if (!LicenseChecker.isAdbValid(activity)) {
            requestConsent(activity);
            findViewById(R.id.adViewContainer).setVisibility(View.VISIBLE);
            new AdBannerHelper().showBannerWithConsent(activity, (LinearLayout) findViewById(R.id.adViewContainer));
        } else
            findViewById(R.id.adViewContainer).setVisibility(View.GONE);

        // Created before any listener or reload that needs them. dbHelper is later closed in
        // onDestroy.
        languageHelper = new DatabaseSetup(getApplicationContext());
        languageHelper.initialize("en");
        dbHelper = new DatabaseHelper(getApplicationContext());
        VerticalScrollSync.bindHourScrolls(activity);
        ScheduleActions.resetFooter(activity);


        findViewById(R.id.menu_btn).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsMenu sm = new OptionsMenu();
                sm.show(activity,
                        menuCallback,0);
            }
        });
        findViewById(R.id.main_add_round_btn).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActEditScheduleItem.class);
                // The view mode travels as "isav". In mode 0 the target person id is added as
                // "pi", resolved as in updateEmployeeButton.
                intent.putExtra("isav", viewMode);
                if (ActMainCal.this.viewMode == 0) {
                    SharedPreferences sPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                    long personId = sPref.getLong("pid", -1);
                    if (personId == -1)
                        personId = PersonDao.getDefaultPersonId(activity, dbHelper);
                    intent.putExtra("pi", personId);
                }
                ActMainCal.this.startActivityForResult(intent, 19392);
            }
        });
        startupHelper = new EmployeeFooterController();
        startupHelper.setupEmployeeFooter(activity);
        findViewById(R.id.cp_employee_name_btn).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPersonDialog.showPersonDialog(activity, dbHelper, v, activity.getString(R.string.text_PersonsC), false, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // A null obj means no person was picked, so nothing is stored or
                        // refreshed.
                        if (null != msg.obj) {
                            SharedPreferences sPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sPref.edit();
                            // Stored before updateEmployeeButton, which reads "pid" back to show
                            // the new selection.
                            editor.putLong("pid", ((Long) msg.obj).longValue());
                            editor.commit();
                            updateEmployeeButton();
                            ScheduleActions.hideFooterBar(activity);
                            ScheduleLoader.reloadSchedule(activity, dbHelper, languageHelper, refreshHandler, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
                            // Alarms are rescheduled after the switch of the selected person.
                            new AlarmScheduler().rescheduleAlarms(getApplicationContext());

                        }
                        return false;
                    }
                });
            }
        });
        // Uses the same handler that onRequestPermissionsResult passes on.
        PermissionHelper.requestPermissions(this, handler, 0);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbHelper != null) {
            dbHelper.close();
        }
        if (null != adView) adView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. It may first show the exit notice when the app is eligible
        // and "ntbcp" is set.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        SharedPreferences sPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        boolean isCallNativAd = false;
        // The exit notice needs both eligibility and "ntbcp". The background worker below needs
        // "ntbcp" and a valid license, but not eligibility, so either one can run without the
        // other.
        if (AppStartup.isEligible(activity, dbHelper))
            if (true == sPref.getBoolean("ntbcp", false))
                isCallNativAd = true;
        if (isCallNativAd) {
            new ExitNotice().show(activity);
        }
        if (sPref.getBoolean("ntbcp", false) && LicenseChecker.isNtbcpValid(activity))
            WorkManager.getInstance(getApplicationContext()).enqueue(new OneTimeWorkRequest.Builder(BgWorkerDrive.class).build());
        // Back always finishes the activity, and returning false reports the key as not consumed.
        finish();

        return false;

    }

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }

    @Override
    protected void onPause() {

        super.onPause();
        if (null != adView) adView.pause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Forwards the result together with the handler passed in onCreate, so PermissionHelper
        // can match it to that request.
        PermissionHelper.handleResult(activity, handler, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (null != adView) adView.resume();

        // Refreshes on every resume so the person buttons match the stored "pid" and the current
        // person count.
        updateEmployeeButton();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences sPref = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        // "alen" is cleared to false each time the screen becomes visible, before the wake lock is
        // released.
        editor.putBoolean("alen", false);
        editor.commit();
        AlarmAudioService.releaseWakeLock(activity);
        // Theme indexes below 4 get the white menu icon; 4 and above get the dark one.
        if (DialogStyler.getThemeIndex(activity) < 4)
            ((ImageView) activity.findViewById(R.id.menu_btn)).setImageResource(R.drawable.ic_menu2_white);
        else
            ((ImageView) activity.findViewById(R.id.menu_btn)).setImageResource(R.drawable.ic_menu2_dark);
        // Reloads today's schedule on every start, so a return from another screen shows fresh
        // data, then brings the add button back.
        ScheduleLoader.reloadSchedule(activity, dbHelper, languageHelper, refreshHandler, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        showAddButton();

    }

}
