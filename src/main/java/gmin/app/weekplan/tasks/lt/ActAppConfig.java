/*
 * Settings screen for a planner app. It edits the reminder tone and volume, the alert period, the
 * run and volume toggles, the backup password and folder, the cloud backup option and the list of
 * persons, and it runs backup and restore. onCreate wires the views and onStart refreshes them
 * through setupCloudControls and loadSettings. Most listeners write to the config store at once,
 * but the tone name, tone URI and bcpPath are written only by saveAndFinish when OK is pressed.
 * Pickers, sign-in and settings screens report back through onActivityResult, keyed by request
 * code. Backup and restore run in BackupRestoreTask, whose restore path first runs
 * checkPrerequisites on the UI thread; a successful restore relaunches the activity.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import alarm.AlarmScheduler;

import app.backup.ActionPopup;
import app.backup.BackupManager;
import app.backup.DatabaseHelper;
import app.backup.DatabaseSetup;
import app.backup.DialogStyler;
import app.backup.LicenseChecker;
import app.backup.NameEditDialog;
import app.backup.NoteBackup;
import app.backup.PermissionHelper;
import app.backup.PersonDao;
import app.backup.RowValues;
import app.backup.ScheduleDb;
import app.backup.TimeFormat;
import app.backup.VolumeDialog;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;

import androidx.documentfile.provider.DocumentFile;

import driveapi.DriveService;

import app.storage.SafFsUtils;

import utils.AppStore;
import battery.BatteryOptimiser;
import utils.NetworkStatus;
import app.dialog.PopupDialog;

import gmin.app.weekplan.tasks.lt.rmd.ServiceHpAv;
import gmin.app.weekplan.tasks.lt.rmd.ServiceToDo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Lifecycle order matters here: onCreate restores the tone fields and attaches listeners, then
 * onStart runs on every return to the foreground and reloads views. Fields that already hold a
 * value are kept by loadSettings instead of being re-read from the config store.
 */
public class ActAppConfig extends Activity{
    /**
     * Request code sent with the exact alarm settings intent in checkPrerequisites.
     */
    private final int exactAlarmRequestCode = 43613;
    private DatabaseSetup settingsStore = null;
    /**
     * Created in onCreate with the application context and passed to every config read and write
     * below; closed in saveAndFinish and again in onDestroy.
     */
    private DatabaseHelper dbHelper=null;
    /**
     * Alias for this, so anonymous listeners and BackupRestoreTask can reach the activity without
     * qualifying this.
     */
    Activity activity=this;
    /**
     * Created in onCreate on the UI thread and handed to PermissionHelper.requestPermissions in
     * the notification permission checks.
     */
    Handler handler=null;
    /**
     * Set from the return of BackupManager.createBackup or from the 21122 result extra;
     * showFileBackupResultDlg treats a null or empty value as a failed backup.
     */
    String backupFilePath=null;
    /**
     * Filled from the document picker result under request code 17034 and read by the restore
     * branch of BackupRestoreTask.
     */
    Uri restoreUri=null;
    /**
     * Stays null until loadSettings copies bcpPath into it on its first run.
     */
    String backupDir=null;
    /**
     * -1 means not loaded yet; loadSettings reads the config value only in that case, so a period
     * picked through periodCallback is not overwritten when onStart runs again.
     */
    int alertPeriodMs =-1;

    /**
     * Mode flags passed to BackupRestoreTask; doInBackground and onPostExecute branch on them.
     */
    private static int MODE_BACKUP=1;
    private static int MODE_RESTORE=2;

    /**
     * If there are entries to alert on, ensures the permissions and settings
     * needed for exact alerts are granted.
     * @return 0 for ok, 1 when the flow was interrupted;
     */
    private int checkPrerequisites()
    {
        // Becomes true as soon as either row list has one element; the loops break on their first
        // element, so they only test for emptiness.
        boolean profilesExist=false;
        List<RowValues> list= ScheduleDb.listByDayAlarms(-1, -1, activity,dbHelper);
        for( RowValues tr: list) { profilesExist=true; break;}
        if(!profilesExist)
        {
            // The NoteBackup rows are consulted only when there are no day alarm rows.
            list= NoteBackup.getRows(activity,dbHelper,1);
            for( RowValues tr: list) { profilesExist=true; break;}
        }
        // With no rows in either list, every check is skipped and 0 is returned, so callers
        // reschedule alarms without prompting.
        if(profilesExist)
        {
            //alert time accuracy
            // exact alarm permission
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
                // On API 31 and up, when exact alarms are not allowed, the system screen for this
                // package is opened through a package: URI and the flow stops.
                AlarmManager alarmMgr = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                if (!alarmMgr.canScheduleExactAlarms()) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, exactAlarmRequestCode);

                    // A return of 1 makes the toggle listeners skip rescheduleAlarms and makes the
                    // restore task skip the restore.
                    return 1;//flow interrupted
                }
            }
			// On Android 13 and up, a true return from PermissionHelper is taken as an interrupted
			// flow; the progress overlay is hidden so it does not stay on screen.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
                        //On devices running Android 13 and higher, user have to grant POST_NOTIFICATIONS permission by themselves
                if(PermissionHelper.requestPermissions(this, handler, 6))
                {
                    // Hides the overlay that BackupRestoreTask.onPreExecute may have shown; any
                    // failure to find or change the view is ignored.
                    try { findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE); } catch(Exception e){}
                    return 1; //flow interrupted
                }
            }
            //check notifications settings on both OS < 13 and >=13
            if(!NotificationManagerCompat.from(activity).areNotificationsEnabled())
            {
                try { findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE); } catch(Exception e){}

                Intent intent = new Intent();

                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

                startActivityForResult(intent, 9999);
                return 1; //flow interrupted
            }
            //
            BatteryOptimiser optimiser = new BatteryOptimiser();
            if(!optimiser.isExempt(activity))
            {
                //if enabled
                DialogStyler.showDialog(activity, activity.getString(R.string.text_batteryOptimiserOFFrequired), null, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg)
                    {
                        optimiser.requestExemption(activity);
                        return false;
                    }
                });
                try { findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE); } catch(Exception e){}

                return 1;//flow interrupted
            }
            //
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
                //check accuracy of event alerts
                AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
                if(!alarmMgr.canScheduleExactAlarms())
                {
                    //send user to the permission setting activity
                    Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    try { findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE); } catch(Exception e){}

                    activity.startActivity(intent);
                    return 1;//flow interrupted
                }
            }
            //
        }
        // 0 means every check passed, or there were no alarm rows at all.
        return 0; //flow completed, no interruption
    }

    // Handle the result
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // For request code 3894 on Android 13 and up, the app notification settings screen is
        // opened whatever the grantResults hold; other codes are ignored.
        if( requestCode == 3894 )
        {
            // notifications request permission result
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivityForResult(intent, 9999);
            }
        }
    }

    /**
     * Request code for the Google Sign-In intent; onActivityResult matches it before any
     * resultCode check.
     */
    private static final int RC_SIGN_IN =31047;

    public ActAppConfig() {
        super();
    }

    //================================================================================
    // Google Drive service related part
    //================================================================================

    private static void onSignInError(Exception e) {
    }

    /**
     * getSignedInAccountFromIntent yields an asynchronous task; on success initDriveAccount stores
     * the cloud flag, and on failure only onSignInError is called.
     */
    private void handleSignInResult(Intent data) {
        // Called upon sign in success/failure
        final ActAppConfig that=this;
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(googleSignInAccount -> {
                    that.initDriveAccount(googleSignInAccount);
                })
                .addOnFailureListener(e -> onSignInError(e));
    }

    /**
     * Runs on every onStart. The checkbox shows the "ntbcp" preference, which is set true only by
     * initDriveAccount and set false when the box is unchecked.
     */
    private void setupCloudControls()
    {
        SharedPreferences shPref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        ((CheckBox)findViewById(R.id.cloud_cb)).setChecked( shPref.getBoolean("ntbcp",false)  );

        ((CheckBox)findViewById(R.id.cloud_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton coButton, boolean isOn)
            {
                if(isOn)
                {
                    //check if purchase granted
                    if(false==LicenseChecker.isNtbcpValid(activity))
                    {
                        coButton.setChecked(false);

                        DialogStyler.showDialog(activity, getString(R.string.text_PurchaseRenewalRquiredEx),
                                null, new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg)
                                    {
                                        return false;
                                    }
                                });
                    }
                    else {
                        //request permission to send local notifications
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                            // On Android 13 and up, when the permission request is shown the
                            // method returns with the box still checked, and neither sign-in nor
                            // the preference is touched.
                            if (PermissionHelper.requestPermissions(activity, handler, 6)) {
                                return;
                            }
                        }

                            //check notifications enabled
                        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                            startActivityForResult(intent, 9999);
                            return;
                        }
                        // no network connection
                        if (NetworkStatus.getType(activity) == 0) {
                            DialogStyler.showMessage(activity, getString(R.string.text_NoNetworkConn));
                            coButton.setChecked(false);
                            return;
                        }
                        //proceed with signin
                        startGoogleSignIn();
                    }
                }//if(isOn)
                else
                {
                    //save preference
                    SharedPreferences shPref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    SharedPreferences.Editor editor = shPref.edit();
                    editor.putBoolean("ntbcp",false);
                    editor.commit();
                }
            }
        });

        // The cloud icon shows a two-part hint dialog whose callback does nothing.
        findViewById(R.id.cloud_ico).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                DialogStyler.showDialog(activity, getString(R.string.text_NtBcpHint_2)
                        , getString(R.string.text_NtBcpHint_2_red), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg)
                            {
                                return false;
                            }
                        });
            }
        });

    }
    //
    private void initDriveAccount(GoogleSignInAccount googleAccount){
        // Use the authenticated account to sign in to the Drive service.
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        // The credential asks for the drive.file scope and uses the email of the signed-in account
        // as the account name.
        credential.setSelectedAccountName(googleAccount.getEmail());
        new DriveService.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                credential)
                .setApplicationName(getString(R.string.app_name))
                .build();

        //save preference
        SharedPreferences shPref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = shPref.edit();
        editor.putBoolean("ntbcp",true);
        editor.commit();
    }

    /**
     * Asks for the email and the drive.file scope, so the account passed on by handleSignInResult
     * carries the email that initDriveAccount uses.
     */
    private void startGoogleSignIn(){
        //
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(
                        GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(activity, signInOptions);

        startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * handles permission and picker intents
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData){
        super.onActivityResult(requestCode, resultCode, resultData);
        // Sign-in is handled before the resultCode check because a cancel or failure must also
        // uncheck the box and show a message.
        if(requestCode == RC_SIGN_IN)
        {
            if( resultCode == Activity.RESULT_OK && resultData != null)
            {
                handleSignInResult(resultData);
            }
            else
            {
                ((CheckBox)findViewById(R.id.cloud_cb)).setChecked(false);
                DialogStyler.showMessage(activity, getString(R.string.text_SignInFailedX));
            }
            return;
        }
        // Every code below is handled only on RESULT_OK, so a cancelled picker or screen leaves
        // the fields and the config as they were.
        if (resultCode != Activity.RESULT_OK) {
            //User cancelled?
            return;
        }
        //Folder picker result, store the chosen folder
        if(requestCode == 17032) {
            SafFsUtils saf=new SafFsUtils();
            saf.saveTreeUri(activity, resultData);
            if(!saf.hasSavedUri(activity))
                return;
            DatabaseSetup.configureBackupPath(activity);
        }

        //Folder picker opened from backup button, start dir backup
        if(requestCode == 17033) {
            SafFsUtils saf=new SafFsUtils();
            saf.saveTreeUri(activity, resultData);
            if(!saf.hasSavedUri(activity))
                return;

            DatabaseSetup.configureBackupPath(activity);
            new BackupRestoreTask(MODE_BACKUP,getResources().getString(R.string.text_backup_waitMsg)).execute();
        }
        //File picker opened from restore button, call do restore
        else if(requestCode == 17034) {
            SafFsUtils saf=new SafFsUtils();
            restoreUri = saf.takeUriFromIntent(activity, resultData);
            //
            saf.getDisplayName(getApplicationContext(),restoreUri);
            //
            try{
                new BackupRestoreTask(MODE_RESTORE,getResources().getString(R.string.text_restore_waitMsg)).execute();
            }catch(Exception ex)
            {}
        }
        else if( requestCode == 21123 )
        {
            bcpPath=resultData.getStringExtra(getResources( ).getString(R.string.appCfg_bcp_path));
        }
        // A separate if, not part of the else chain. Without the bcp path extra it returns;
        // otherwise it stores backupFilePath and starts a restore task.
        if(requestCode==21122)
        {
            if(!resultData.hasExtra(getResources( ).getString(R.string.appCfg_bcp_path)))
            {
                return;
            }
            backupFilePath=resultData.getStringExtra(getResources( ).getString(R.string.appCfg_bcp_path));
            //execute restore backup task
            new BackupRestoreTask(MODE_RESTORE,getResources().getString(R.string.text_Wait)).execute();
        }
        //ringtone picker result
        if(requestCode==1121)
        {
            Uri uri = resultData.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            ringtoneName = (String) (Object) resultData.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_TYPE);
            Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(), uri);
            ringtoneName = rt!=null ? rt.getTitle(getApplicationContext()) : null;
            // A null pick (silent) keeps a null URI (saved as empty), and the button shows "-".
            ringtoneUri = uri!=null ? uri.toString() : null;
            if(ringtoneName!=null) {
                ((Button)findViewById(R.id.rmdAlert_btn)).setText(ringtoneName);
            }
            else {
                ((Button)findViewById(R.id.rmdAlert_btn)).setText("-");
            }
        }
        // ActEditPerson finished with RESULT_OK, so the persons list is rebuilt from the database.
        if(requestCode==12932)
        {
            populatePersonList();
        }
    }//onActivityResult

    //================================================================================
    // Google Drive service related part - ends
    //================================================================================

    private boolean handleBackupRestoreClick(View view)
    {
        ///////////////////////////////////////////////////////
        //select backup dir
        ///////////////////////////////////////////////////////
        if( view.getId() == R.id.bcp_btn)
        {
            // Without a saved folder the method only asks for folder access and returns. The
            // picker's answer is handled in onActivityResult, and no backup is started from here.
            SafFsUtils saf=new SafFsUtils();
            if(!saf.hasSavedUri(activity))
            {
                saf.requestFolderAccessAlt(activity);
                return true;
            }
            // A folder is already saved, so the backup task starts at once with the backup wait
            // message.
            new BackupRestoreTask(MODE_BACKUP,getResources().getString(R.string.text_backup_waitMsg)).execute();
            return true;
        }
        else if( view.getId() == R.id.rst_btn)//restore btn clicked
        {
            // The document picker opens at the saved folder when there is one, otherwise with a
            // null initial URI; the restore itself starts from onActivityResult.
            Uri initialUri=null;
            SafFsUtils saf=new SafFsUtils();
            if(false==saf.hasSavedUri(activity))
            {}
            else
                initialUri = saf.getSavedUri(activity);
            saf.openDocumentPicker(activity, initialUri);
            return true;
        }
        // Always returns true, and both click listeners ignore the result.
        return true;
    }//handleBackupRestoreClick

    /**
     * Loaded by loadSettings only while null, replaced by the 21123 result, passed to
     * createBackup, and saved by saveAndFinish when it is not empty.
     */
    private String bcpPath=null;
    /**
     * Both tone fields go into the instance state and are written to the config by saveAndFinish.
     * loadSettings may already have set the name to "?", and that value is then stored.
     */
    String ringtoneName=null;
    String ringtoneUri=null;
    /**
     * Save modifications to the db and finish
     */
    private void saveAndFinish()
    {
        //save bcpPath
        if(bcpPath!=null && bcpPath.length()>0)
            DatabaseSetup.updateConfigValue(activity, dbHelper, activity.getString(R.string.appCfg_bcp_path), bcpPath);
        //
        DatabaseSetup.updateConfigValue(activity, dbHelper, getResources( ).getString(R.string.appCfg_rmdToneName), ringtoneName==null ? "" : ringtoneName);
        DatabaseSetup.updateConfigValue(activity, dbHelper, getResources( ).getString(R.string.appCfg_rmdToneUriStr), ringtoneUri==null ? "" : ringtoneUri);
        //
        dbHelper.close();
        //
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Receives the text from NameEditDialog in msg.obj. A non-String object returns false and
     * stores nothing.
     */
    Handler.Callback passwordCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            Object s = msg.obj;
            if(!(s instanceof String))
                return false;

            String pw = (String)s;

            if(pw==null) pw="";
            // Empty stays empty, up to 32 characters are kept, and longer input is cut to its
            // first 31 characters; for example, 40 characters become 31.
            pw = pw.isEmpty() ? "" : (pw.length()>32 ? pw.substring(0,31) : pw);

            //Store the input string as password in shared pref
            //save preference
            SharedPreferences shPref = activity.getSharedPreferences(activity.getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor editor = shPref.edit();
            // Stored in the app's shared preferences under the same key that onCreate reads to
            // fill the password field.
            editor.putString(getString(R.string.appBackupPass_shPrefName), pw);
            editor.commit();

            ((TextView)findViewById(R.id.bcp_password_et)).setText(pw);
            return true;
        }
    };

    /**
     * Loads the stored settings into the views
     */
    private void loadSettings()
    {
        // A null result from readConfigValues skips every view update below, including the persons
        // list.
        ContentValues cv = DatabaseSetup.readConfigValues(activity);
        if(cv==null )
            return;

        //bcp path
        if(bcpPath==null) bcpPath = cv.getAsString(getResources().getString(R.string.appCfg_bcp_path));

        //backupDir defaults to bcpPath
        if( backupDir==null ){
            // backupDir is set from bcpPath once, and the directory is created when it cannot be
            // read.
            backupDir = bcpPath;
            File bDir = new File(backupDir);
            if(!bDir.canRead())
            {
                bDir.mkdirs();
            }
        }
        String path=bcpPath.trim();
        path = path.replace("/mnt","");

        // Creates the bcpPath directory when it is not already a directory; exceptions are
        // ignored.
        File file = new File(bcpPath);
        if (!file.isDirectory()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }

        // The tone name and URI are read from the config only when still null, which keeps values
        // restored in onCreate or picked in onActivityResult.
        if(ringtoneName==null) ringtoneName = DatabaseSetup.readConfigValue(activity, dbHelper, getString(R.string.appCfg_rmdToneName));
        if(ringtoneUri==null)
            ringtoneUri = DatabaseSetup.readConfigValue(activity, dbHelper, getString(R.string.appCfg_rmdToneUriStr));

        // A null or empty name is shown as "?".
        if(ringtoneName==null) ringtoneName="?";
        else
            ringtoneName=ringtoneName.isEmpty() ? "?" : ringtoneName;
        //

        ((Button)findViewById(R.id.rmdAlert_btn)).setText(ringtoneName);

        // The stored volume must be an integer string, otherwise parseInt throws and the rest of
        // the load is skipped.
        String sv_str = DatabaseSetup.readConfigValue(activity, dbHelper, getString(R.string.appCfg_rmdVolume));
        int vol = Integer.parseInt(sv_str);
        //volume
        AudioManager audioManager = (AudioManager)activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        float maxVol = (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The raw stream step is multiplied by 100 and then divided by maxVol, and the compound
        // division truncates back to int; for example, step 7 of 15 gives 700 / 15 = 46.67, shown
        // as 46 %.
        int currVol= (int)((float)vol*100.0);
        currVol /= maxVol;

        ((Button)findViewById(R.id.rmdVol_btn)).setText("" + currVol + " %");

        //alert period
        if(alertPeriodMs==-1)
        {
            String spv_str = DatabaseSetup.readConfigValue(activity, dbHelper, activity.getString(R.string.appCfg_alertPeriodMs));
            alertPeriodMs =Integer.parseInt(spv_str);
        }
        ((Button)findViewById(R.id.alertPeriod_btn)).setText( activity.getString( periodToStringRes(alertPeriodMs)) );

        populatePersonList();
    }//loadSettings

    /**
     * Maps only these exact millisecond values to labels; for example, 60000 gives text_1min. Any
     * other value returns -1.
     */
    private int periodToStringRes(int periodMs)
    {
        switch (periodMs)
            {
                case 3*1000:         return R.string.text_3secs;
                case 5*1000:         return R.string.text_5secs;
                case 10*1000:        return R.string.text_10secs;
                case 15*1000:        return R.string.text_15secs;
                case 30*1000:        return R.string.text_30secs;
                case 60*1000:        return R.string.text_1min;
                case 5*60*1000:      return R.string.text_5min;
            }
        return -1;
    }


    /**
     * Clears the container and rebuilds one clickable row per person. It is called from
     * loadSettings and after ActEditPerson returns OK.
     */
    private void populatePersonList()
    {
        ((LinearLayout)findViewById(R.id.persons_ll)).removeAllViews();
        //
        LinearLayout.LayoutParams plusIcon_lp = new LinearLayout.LayoutParams((int)(activity.getResources().getDimensionPixelSize(R.dimen.plusIcon_size)* 0.8),
                (int)(activity.getResources().getDimensionPixelSize(R.dimen.plusIcon_size)* 0.8));
        plusIcon_lp.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                activity.getResources().getDimensionPixelSize(R.dimen.formInputEntries_marginH)*0,
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                activity.getResources().getDimensionPixelSize(R.dimen.formInputEntries_marginH)*0);
        plusIcon_lp.gravity = Gravity.CENTER_VERTICAL;


        LinearLayout.LayoutParams Label_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        Label_lp.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
        Label_lp.gravity = Gravity.CENTER_VERTICAL;

        // A null list leaves the container empty; an empty list does the same without returning
        // early.
        ArrayList<RowValues> persons = PersonDao.getPersons(activity, dbHelper);
        if(persons==null) return;

        //create a clickable row for each person
        for(RowValues prsn : persons)
        {
            // Copied into a local so the click listener below can capture it.
            long personId=prsn.getId();
            LinearLayout ll = new LinearLayout(activity);
            ll.setBackgroundResource(R.drawable.td_row_selector);
            LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_lp.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
            ImageView iv = new ImageView(activity);
            int color = DialogStyler.resolveColor(activity, R.attr.textWhiteColor);
            // A flag of 1 picks the default-person icon. A theme index below 4 selects one icon
            // set and any other index selects the _thl variants.
            if(1 == prsn.getValues().getAsInteger(getString(R.string.tc_prsn_isdefault))){
                iv.setImageResource(
                        ( DialogStyler.getThemeIndex(activity)<4 ? R.drawable.ic_profile_default : R.drawable.ic_profile_default_thl )
                );

            }else
            {
                iv.setImageResource(
                        ( DialogStyler.getThemeIndex(activity)<4 ? R.drawable.ic_profile : R.drawable.ic_profile_thl )
                );
            }
            //
            color = DialogStyler.resolveColor(activity, R.attr.textWhiteColor);
            TextView Label_tv = new TextView(activity);
            DialogStyler.applyStyle(activity, Label_tv, R.style.dataForm_labelStyle);
            //
            Label_tv.setTextColor(color);
            //
            Label_tv.setText(prsn.getValues().getAsString(activity.getString(R.string.tc_prsn_name)));
            // The name is kept to one line and ellipsized at the end, so long names don't widen
            // the row.
            Label_tv.setMaxLines(1);
            Label_tv.setEllipsize(TextUtils.TruncateAt.END);
            Label_tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            Label_tv.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
            );
            ll.setClickable(true);
            // The row opens ActEditPerson with the person id under "pi" and ACTION_PICK, under
            // request code 12932, so an OK result rebuilds this list.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(activity, ActEditPerson.class);
                    intent.putExtra("pi", personId);
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(intent, 12932);
                }
            });
            ll.addView(iv, plusIcon_lp);
            ll.addView(Label_tv, Label_lp);

            ((LinearLayout)findViewById(R.id.persons_ll)).addView(ll, ll_lp);
        }
        //
        //
        ((LinearLayout)findViewById(R.id.persons_ll)).invalidate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the tone fields are saved here; the other settings are reloaded from the config by
        // loadSettings in onStart.
        outState.putString("rtn", ringtoneName);
        outState.putString("rtu", ringtoneUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restored before onStart runs loadSettings, whose null checks then keep these values
        // instead of re-reading the config.
        if (savedInstanceState != null) {
            ringtoneName = savedInstanceState.getString("rtn");
            ringtoneUri = savedInstanceState.getString("rtu");
        }
        // The theme and the no-title feature are applied before setContentView; Android requires
        // window features to be requested before content is set.
        DialogStyler.applyTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_app_config);
        //
        settingsStore = new DatabaseSetup(activity);
        dbHelper = new DatabaseHelper(getApplicationContext());
        //
        handler =  new Handler();

        //theme selection
        DialogStyler.setupThemeButton(activity, (Button) findViewById(R.id.uiThemeSel_btn));
        // The theme button opens the theme picker; the label is prepared by setupThemeButton just
        // above.
        findViewById(R.id.uiThemeSel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                DialogStyler.showThemePicker(activity);
            }
        });
        // open saf dir picker
        findViewById(R.id.files_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SafFsUtils saf=new SafFsUtils();
                saf.requestFolderAccess(activity);
            }
        });

        // notification alert ringtone selection ---------------------------------------------
        //
        ((Button)findViewById(R.id.rmdAlert_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Opens the system picker for notification sounds with no current selection,
                    // under request code 1121.
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, activity.getString(R.string.text_rmdAudioName));
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable)null);
                    //start
                    startActivityForResult(intent, 1121);
                }
        });

        // show volume /media/ dialog
        ((Button)findViewById(R.id.rmdVol_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The dialog gets the stored volume step, the current tone URI and
                    // volumeCallback, which shows and stores the new value.
                    VolumeDialog.show(activity, v, dbHelper, Integer.parseInt(DatabaseSetup.readConfigValue(activity,dbHelper, activity.getString(R.string.appCfg_rmdVolume))), ringtoneUri, volumeCallback);
                }
        });

        //alert period selection dialog
        ((Button)findViewById(R.id.alertPeriod_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The period dialog offers three choices whose view ids periodCallback
                        // maps to 15 s, 1 min and 5 min.
                        ActionPopup.showActionDialog(activity, periodCallback, R.layout.sel_alert_period_dlg, new int[]{R.id.per_15sec, R.id.per_1min, R.id.per_5mins}, activity.getString(R.string.text_AlertPeriodC), v );
                    }
        });
        //alert run state toggles
        ((ToggleButton)findViewById(R.id.runState_btn)).setChecked(false);
        ((ToggleButton)findViewById(R.id.volState_btn)).setChecked(false);
        //State setting
        if("3".equals(  DatabaseSetup.readConfigValue(activity, dbHelper, getString(R.string.appCfg_appRunState)) ))
        {
            ((ToggleButton)findViewById(R.id.runState_btn)).setChecked(true);
            ((ToggleButton)findViewById(R.id.volState_btn)).setChecked(true);
        }else
        if("1".equals(  DatabaseSetup.readConfigValue(activity, dbHelper, getString(R.string.appCfg_appRunState)) ))
        {
            ((ToggleButton)findViewById(R.id.runState_btn)).setChecked(true);
            ((ToggleButton)findViewById(R.id.volState_btn)).setChecked(false);
        }else
        if("2".equals(  DatabaseSetup.readConfigValue(activity, dbHelper, getString(R.string.appCfg_appRunState)) ))
        {
            ((ToggleButton)findViewById(R.id.runState_btn)).setChecked(false);
            ((ToggleButton)findViewById(R.id.volState_btn)).setChecked(true);
        }

        //runState_btn change listener
        ((ToggleButton)findViewById(R.id.runState_btn)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            // The new state combines both toggles, for example run on with volume off stores "1".
            // The config is written before checkPrerequisites, so an interrupted flow keeps the
            // new state but skips rescheduleAlarms.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    if(!((ToggleButton)findViewById(R.id.volState_btn)).isChecked())
                        DatabaseSetup.updateConfigValue(activity, dbHelper, getString(R.string.appCfg_appRunState), "1");
                    else
                        DatabaseSetup.updateConfigValue(activity, dbHelper, getString(R.string.appCfg_appRunState), "3");
                }else
                {
                    if (!((ToggleButton) findViewById(R.id.volState_btn)).isChecked())
                        DatabaseSetup.updateConfigValue(activity, dbHelper, getString(R.string.appCfg_appRunState), "0");
                    else
                        DatabaseSetup.updateConfigValue(activity, dbHelper, getString(R.string.appCfg_appRunState), "2");
                }
                //
                if( 1==checkPrerequisites() ) return;
                new AlarmScheduler().rescheduleAlarms(getApplicationContext());
            }
        });

        //volState_btn change listener
        ((ToggleButton)findViewById(R.id.volState_btn)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Volume uses the same state codes as the run toggle, for example volume on with
                // run off stores "2". It also switches the on/off image in every
                // MyAppWidgetProvider widget instance through a partial update.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                RemoteViews remoteViews = new RemoteViews(activity.getPackageName(), R.layout.widget_avol_onoff);

                boolean runState_btnChecked = ((ToggleButton) findViewById(R.id.runState_btn)).isChecked();
                if (isChecked) {
                    if (runState_btnChecked)
                        DatabaseSetup.updateConfigValue(activity, dbHelper, getString(R.string.appCfg_appRunState), "3");
                    else
                        DatabaseSetup.updateConfigValue(activity, dbHelper, getString(R.string.appCfg_appRunState), "2");
                }
                else
                {
                    if (!runState_btnChecked)
                        DatabaseSetup.updateConfigValue(activity, dbHelper, getString(R.string.appCfg_appRunState), "0");
                    else
                        DatabaseSetup.updateConfigValue(activity, dbHelper, getString(R.string.appCfg_appRunState), "1");
                }
                //
                remoteViews.setImageViewResource(R.id.cfg_iv, isChecked ? R.drawable.ic_widget_avol_on: R.drawable.ic_widget_avol_off);
                // Instruct the widget manager to update the widget
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(activity, MyAppWidgetProvider.class)), remoteViews);
                //
                if( 1==checkPrerequisites() ) return;
                // rescheduleAlarms runs only after checkPrerequisites returned 0.
                new AlarmScheduler().rescheduleAlarms(getApplicationContext());
            }
        });

        // OK btn ---------------------------------------------
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The OK button is the only path that writes the tone fields and bcpPath before
                // finishing.
                saveAndFinish();
            }
        });
        // --------------------------------------------
        //password input dialog
        //show password edit dialog
        findViewById(R.id.bcp_password_et).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The field's current text is passed as the starting value; passwordCallback
                // stores the edited text.
                String str = ((TextView)findViewById(R.id.bcp_password_et)).getText().toString();
                str = str==null? "" : str;
                NameEditDialog.showNameEditDialog(activity, v, getString(R.string.text_PasswordC), str, passwordCallback);
            }
        });

        // The backup and restore buttons share handleBackupRestoreClick, which branches on the
        // view id.
        findViewById(R.id.bcp_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                handleBackupRestoreClick(v);
            }
        });
        //
        findViewById(R.id.rst_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                handleBackupRestoreClick(v);
            }
        });

        findViewById(R.id.app_person_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActEditPerson.class);
                // Opens ActEditPerson without a "pi" extra, under the same request code, so an OK
                // result refreshes the list.
                startActivityForResult(intent, 12932);
            }
        });

        findViewById(R.id.paid_info_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PurchaseProdAct.class);
                startActivity(intent);
            }
        });

        // Version binding and the store button sit in one try block, so a failure in either leaves
        // both unbound without stopping onCreate.
        try{
            AppStore as = new AppStore();
            as.bindVersion(getApplicationContext(), (TextView)findViewById(R.id.appVersion_tv));

            findViewById( R.id.appStore_btn ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    as.openStore(activity, "", false );
                }
            });
        }catch (Exception e){
        }
        // Password display
        SharedPreferences shPref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        ((TextView)findViewById(R.id.bcp_password_et)).setText( shPref.getString(getString(R.string.appBackupPass_shPrefName),  "") );

    }//onCreate

    @Override
    protected void onDestroy()
    {
        if(dbHelper!=null) dbHelper.close();
        super.onDestroy();
    }
    /**
     * callbacks for sel_alert_period_dlg
     */
    Handler.Callback periodCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.arg1)
            {

                case R.id.per_15sec:   alertPeriodMs =15*1000;
                    break;
                case R.id.per_1min:   alertPeriodMs =60*1000;
                    break;
                case R.id.per_5mins:  alertPeriodMs =5*60*1000;
                    break;
            }

            ((Button)findViewById(R.id.alertPeriod_btn)).setText( activity.getString(  periodToStringRes(alertPeriodMs) ) );
            //update config table
            DatabaseSetup.updateConfigValue(activity, dbHelper, activity.getString(R.string.appCfg_alertPeriodMs), "" + alertPeriodMs);
            return true;
        }//handleMessage
    };//periodCallback

    /**
     * msg.arg1 holds the raw volume step chosen in VolumeDialog.
     */
    Handler.Callback volumeCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            setVolumeDisplay(msg.arg1);
            return true;
        }//handleMessage
    };//volumeCallback

    /**
     * Stores the raw step in the config, then shows it as a percentage of the music stream's
     * maximum volume.
     */
    public void setVolumeDisplay(int progress)
    {
        //save config
        DatabaseSetup.updateConfigValue(activity, dbHelper, activity.getString(R.string.appCfg_rmdVolume), "" + progress);

        AudioManager audioManager = (AudioManager)activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        float maxVol = (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Same scale as loadSettings: progress is a raw stream step, e.g. 5 of 15 shows 33 %.
        // The float division keeps the fraction until the final cast truncates it.
        int currVol= (int)((float)(progress*100)/maxVol);

        ((Button) findViewById(R.id.rmdVol_btn)).setText("" + currVol + " %");
    }

    /**
     * Resets the last alert beep time to 0 on every start, then reloads the cloud checkbox and all
     * settings, so changes made in other activities are shown.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        try {
            SharedPreferences shPref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor editor = shPref.edit();
            editor.putLong(getString(R.string.shPref_lastAlertBeepMs), 0);// time of 1970
            editor.commit();
        } catch (Exception e) {}
        //
        setupCloudControls();
        loadSettings();
    }

    /**
     * The file name is the part after the last separator, for example "/a/b/x.bak" gives "x.bak".
     * A path with no separator leaves the name empty.
     */
    public void showFileBackupResultDlg(View v)
    {
        String backupFileName="";
        if(backupFilePath!=null)
        {
            if(backupFilePath.contains(File.separator))
                backupFileName = backupFilePath.substring(backupFilePath.lastIndexOf(File.separator)+1);
        }
        SafFsUtils saf = new SafFsUtils();
        // Without a saved folder tree the dialog is not shown at all.
        Uri root = saf.getSavedUri(activity);
        if(root==null)
            return;

        DocumentFile df = DocumentFile.fromTreeUri(activity, root);
        // Looks up the backup by name among the direct children of the saved tree.
        DocumentFile backupDf = df.findFile(backupFileName);

        // A failed backup has no file to find, and goes on to its failure dialog.
        if(backupDf==null && backupFilePath!=null && !backupFilePath.isEmpty())
            return;

        // On the failure path there is no file, so Uri.EMPTY is used and the share button is
        // hidden below.
        Uri backupFileUri = backupDf==null ? Uri.EMPTY : backupDf.getUri();

        String storageInfo="";
        //path part
        String path=backupFileUri.getPath();
        // For a document path such as "a:b/c", the name becomes "/b/c" and the part before the
        // first colon is "a". That prefix picks the device storage label when it contains
        // dirUriStrPattern_primary, otherwise the SD card label.
        if(path.contains(":"))
        {
            //the part after the colon is the path within the storage
            backupFileName = path.substring(path.lastIndexOf(":")+1);
            backupFileName = File.separator + backupFileName;
            //look to sd or internal
            storageInfo = path.substring(0, path.indexOf(":"));
            if(!storageInfo.contains(getString(R.string.dirUriStrPattern_primary)))
                storageInfo=getString(R.string.text_SDcardStorageC);
            else
                storageInfo=getString(R.string.text_DeviceStorageC);
        }
        else
            storageInfo=getString(R.string.text_DeviceStorageC);
        //
        //
        final PopupDialog popupDlg = new PopupDialog();
        popupDlg.inflate(activity, R.layout.bcp_result_dlg);
        View dialog = popupDlg.getContentView();
        //
        final PopupWindow window = popupDlg.getPopupWindow();
        // A null or empty backupFilePath shows the failure form: a red failed text, a cancel icon
        // on OK, and no share button.
        if( backupFilePath==null || backupFilePath.isEmpty()) {
            popupDlg.setTitle(" !");
            ((TextView)dialog.findViewById(R.id.alert_text1)).setTextColor( DialogStyler.resolveColor(activity, R.attr.textRedColor) );
            ((TextView)dialog.findViewById(R.id.alert_text1)).setText(getString(R.string.text_failed));
            ((ImageButton)dialog.findViewById(R.id.ok_btn)).setImageResource(R.drawable.ic_cancel);
            dialog.findViewById(R.id.share_btn).setVisibility(View.GONE);
        }
        else {
            popupDlg.setTitle(storageInfo);
            ((TextView)dialog.findViewById(R.id.alert_text1)).setMaxLines(6);
            ((TextView)dialog.findViewById(R.id.alert_text1)).setText( backupFileName );
        }

        // Shares the backup URI with a read grant to the receiver, and the subject combines the
        // app name, a backup label and the current date and time.
        dialog.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                window.dismiss();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setDataAndType(backupFileUri, "application/x-binary");
                shareIntent.putExtra(Intent.EXTRA_STREAM, backupFileUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.text_BackupC)+ "  " +
                        TimeFormat.formatDateTime(getApplicationContext(), Calendar.getInstance()));

                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.text_Send)));
            }
        });
        //
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //close
                window.dismiss();
            }
        });
        //
        popupDlg.show(activity, v, DialogStyler.getThemeIndex(activity));
    }
//------------------

    class BackupRestoreTask extends AsyncTask<Void, Void, Integer>
    {
        boolean succeeded=false;
        int prerequisitesResult=0;
        String waitMessage=null;
        int mode;

        public BackupRestoreTask(int mode, String waitMessage)
        {
            super();
            this.waitMessage=waitMessage;
            this.mode = mode;
        }
        //
        @Override
        protected Integer doInBackground(Void... unused)
        {
            if(mode==MODE_BACKUP)
            {
                // createBackup's returned path feeds showFileBackupResultDlg, which treats null or
                // empty as a failure.
                backupFilePath = BackupManager.createBackup(bcpPath, activity, dbHelper, true);
            } else
                if(mode==MODE_RESTORE)
                {
                    // checkPrerequisites ran on the UI thread in onPreExecute; a return of 0 here
                    // still runs onPostExecute, with succeeded false, so a failed toast is shown.
                    if (1 == prerequisitesResult)
                        return 0;//error display already done
                    //notify the alarm services before the restore
                    //---------------------
                    Intent alarmIntent = new Intent();
                    alarmIntent.setAction( "HACA" );
                    alarmIntent.putExtra("at", 0);
                    ServiceHpAv.scheduleNextAlarms(activity, alarmIntent);
                    alarmIntent.putExtra("at", 1);
                    ServiceHpAv.scheduleNextAlarms(activity, alarmIntent);
                    alarmIntent.setAction("TDCA");
                    alarmIntent.putExtra("at", 2);
                    ServiceToDo.scheduleTodoAlarms(activity, alarmIntent);
                    //---------------------
                    //restore
                    succeeded = BackupManager.restoreBackup(false, BackupManager.readMode, restoreUri, activity, dbHelper);
                    //notify the alarm services again after the restore
                    alarmIntent.setAction( "HAAO" );
                    alarmIntent.putExtra("at", 0);
                    ServiceHpAv.scheduleNextAlarms(activity, alarmIntent);
                    alarmIntent.putExtra("at", 1);
                    ServiceHpAv.scheduleNextAlarms(activity, alarmIntent);
                    alarmIntent.setAction( "TDAO" );
                    alarmIntent.putExtra("at", 2);
                    ServiceToDo.scheduleTodoAlarms(activity, alarmIntent);

                }
            // Both modes return 1; onPostExecute ignores the result and uses succeeded and
            // backupFilePath instead.
            return 1;
        }//doInBackground
        /**
         *
         * @param result : fail/success
         */
        @Override
        protected void onPostExecute(Integer result)
        {
            if( activity == null)
                return;
            //
            findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);

            if(mode==MODE_RESTORE)
            {
                // On success, after a 200 ms delay the activity finishes and starts a new instance
                // of its own class with a fade, so every view reloads from the restored data.
                if(succeeded)
                {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                            activity.startActivity(new Intent(activity, activity.getClass()));
                            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }//run
                    }, 200);//delay

                }
                else
                {
                    // Also shown when checkPrerequisites interrupted the flow, since succeeded
                    // then stays false.
                    DialogStyler.showMessage(activity, activity.getString(R.string.text_failed));
                }
            }
            else
            if(mode==MODE_BACKUP)
            {
                findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                // The result dialog is anchored at the backup button.
                showFileBackupResultDlg(findViewById(R.id.bcp_btn));
            }
        }//onPostExecute

        @Override
        protected void onPreExecute()
        {
            ((TextView) findViewById(R.id.progress_spinner_tv)).setText(waitMessage);
            findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);
            if(mode==MODE_RESTORE) prerequisitesResult = checkPrerequisites();
        }
    }//BackupRestoreTask
    //-------------------------------------------------
}
