/*
 * Runs one screen that creates, edits or deletes a single volume profile or group record. onCreate
 * reads the "id" and "isav" extras, sizes every seek bar to the device's stream maximum, and wires
 * the checkboxes and buttons. onStart, and onConfigurationChanged when Android delivers one, then
 * call loadProfile, which fills the controls from ProfileDao once per launch, guarded by the
 * static loaded flag, and rebuilds the color button. The OK button gathers the control values and
 * inserts or updates through ProfileDao, the delete button goes through a confirm dialog whose
 * Handler callback removes the record, and colors travel to and from ColorPickerAct under request
 * code 1437 in static fields that saveProfile later reads.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.backup.ConfirmDeleteDialog;
import app.backup.DatabaseHelper;
import app.backup.DialogStyler;
import app.backup.AppointmentButton;
import app.backup.ScheduleActions;
import app.backup.ProfileDao;
import app.backup.ScheduleDb;

public class ActEditVolProfile extends Activity
{
    /**
     * Static, so it belongs to the class rather than to one screen instance; onCreate clears it
     * for each launch and loadProfile sets it on its first pass, so later onStart or configuration
     * calls do not overwrite the user's edits with database values.
     */
    private static boolean loaded = false; //flaga decyzuj¹ca czy dane profilu by³y ju¿ wczytywane (czy ju¿ siê nie zmieniaj¹ przez u¿ytkownika)
    /**
     * -1 marks a record that has not been saved yet; after insertProfile it holds the returned id,
     * which is sent back to the caller under "id".
     */
    private static long profileId;
    private DatabaseHelper dbHelper;
    private ScheduleActions helper=null;
    private Activity activity = this;
    /**
     * Read from the "isav" extra: -1 ends the screen in onCreate, 0 hides the volume section, and
     * 1 shows it and makes deletion also call ScheduleDb.deleteByOwner; saveProfile writes the
     * value unchanged into the record.
     */
    private static int isAudioVol;          //czy to profil audio -1 b³¹d, 1 audio, 0 grupa
    /**
     * Set only when an existing record is loaded; 0 or 2 hide the delete button and 2 also hides
     * the volume section, while the default -1 of a new record leaves both visible.
     */
    private static int profileType = -1;
    /**
     * Hue, saturation and brightness stay -1 until a record is loaded or the color picker returns
     * values; saveProfile stores them as they are, so a new profile whose color was never picked
     * is saved with -1 in all three.
     */
    private static int hue = -1;
    private static int saturation = -1;
    private static int brightness = -1;

    /**
     * The volume fields receive the stored levels in loadProfile and are then pushed into the seek
     * bars; saveProfile reads the seek bars, not these fields.
     */
    private static int musicVolume = -1;         //poziom g³osnoœci trwa³ego podk³adu muzycznego
    /**
     * The enabled flags are written by toggleVolumeControl, while saveProfile takes the enabled
     * state straight from the checkboxes.
     */
    private static boolean musicEnabled = false;
    private static int ringVolume = -1;          //poziom g³osnoœci dzwonka telefonu
    private static boolean ringEnabled = false;
    private static int voiceCallVolume = -1;     //poziom g³osnoœci rozmowy
    private static boolean voiceCallEnabled = false;
    private static int notificationVolume = -1;    //poziom g³osnoœci powiadomienia
    private static boolean notificationEnabled = false;
    private static int systemVolume = -1;        //poziom g³osnoœci sygna³ów systemu operacyjnego
    private static boolean systemEnabled = false;
    private static int alarmVolume = -1;
    private static boolean useAlarmVol = false;
    private Handler handler = new Handler();
    /**
     * Opacity given to a seek bar whose checkbox is unchecked, together with disabling and hiding
     * it; 1.0 restores it when the box is checked again.
     */
    private final float disabledAlpha = 0.34F;
    
    /**
     * Passed to ConfirmDeleteDialog; msg.arg1 carries the id of the pressed dialog button, and any
     * button other than ok_btn returns without doing anything.
     */
    final Handler.Callback callback = new Handler.Callback(){
    	@Override
        public boolean handleMessage(Message msg){
        	if(msg.arg1 != R.id.ok_btn)
        		return false;
        	// Only an existing record can be deleted; for a new one the delete button is hidden in
        	// onCreate and this branch would do nothing.
        	if(profileId != -1L){
        		// For an audio profile the schedule entries tied to its id are removed first, then
        		// the profile record itself.
        		if(isAudioVol == 1)
        			ScheduleDb.deleteByOwner(0, profileId, activity, dbHelper);
        		ProfileDao.deleteProfile(profileId, activity, dbHelper);
        		// The result carries "id" and "dtd" set to true, so the caller can tell a deletion
        		// apart from a save, which returns only "id".
        		Intent data = new Intent();
        		data.putExtra("id", profileId);
        		data.putExtra("dtd", true);
        		setResult(Activity.RESULT_OK, data);
        		finish();
        	}
        	return false;
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The theme is applied and the title bar removed before setContentView, because Android
    	// requires window features to be requested before content is added.
    	super.onCreate(savedInstanceState);
    	DialogStyler.applyTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.act_edit_volprofile);

        //pobranie id wybranego profilu audio (lub -1 gdy nadal nieutworzony)
        profileId = getIntent().getLongExtra("id", -1);
        
        //pobranie czy to profil audio czy grupa
        isAudioVol = getIntent().getIntExtra("isav", -1);
        // Without an "isav" extra the screen closes as canceled, and the else branch skips all
        // view setup.
        if (isAudioVol == -1)
        {
        	setResult(Activity.RESULT_CANCELED);
        	finish();
        }
        else
        {
        	//ustawienie tytu³u w zale¿noœci czy to grupa czy audioprofil
        	if(isAudioVol == 0)
        	{
        		// For a group the volume section is hidden and the title comes from text_Group
        		// with colons stripped, so for example "Group:" becomes "Group".
        		findViewById(R.id.vol_controls).setVisibility(View.GONE);
        		((TextView)findViewById(R.id.hdr_label)).setText(getString(R.string.text_Group).replace(":", ""));
        	}
        	else
        	{
        		findViewById(R.id.vol_controls).setVisibility(View.VISIBLE);
        		((TextView)findViewById(R.id.hdr_label)).setText(getString(R.string.text_AudioProfile));
        	}
        	
            // Reset here because the flag is static and may still be true from an earlier launch.
            loaded = false;         //ustawienie flagi na doczytanie danych z bazy
            
        	// onPause closes and nulls this helper, and onStart and onResume create a new one, so
        	// every call reads the current field instead of keeping a copy.
        	dbHelper = new DatabaseHelper(activity);
        	
        	// Each seek bar's maximum is set to the device's own maximum for its stream, so a
        	// stored progress is a stream volume index; if the device reports 7 for the ring
        	// stream, that bar runs 0 to 7. This happens in onCreate, before loadProfile sets
        	// progress in onStart.
        	AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    		((SeekBar) findViewById(R.id.vol_music_sb)).setMax(manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    		((SeekBar) findViewById(R.id.vol_ring_sb)).setMax(manager.getStreamMaxVolume(AudioManager.STREAM_RING));
    		((SeekBar) findViewById(R.id.vol_voicecall_sb)).setMax(manager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
    		((SeekBar) findViewById(R.id.vol_notyfication_sb)).setMax(manager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
    		((SeekBar) findViewById(R.id.vol_system_sb)).setMax(manager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
    		((SeekBar) findViewById(R.id.vol_alarm_sb)).setMax(manager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
    		
    		((CheckBox) activity.findViewById(R.id.use_music_cb)).setOnCheckedChangeListener(new OnCheckedChangeListener()
    		{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// The listener also fires when loadProfile or the new-profile branch calls
					// setChecked with a value different from the current one, which keeps the seek
					// bar state in step with the box.
					toggleVolumeControl(R.id.use_music_cb);
				}
			});
    		((CheckBox) activity.findViewById(R.id.use_ring_cb)).setOnCheckedChangeListener(new OnCheckedChangeListener()
    		{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					toggleVolumeControl(R.id.use_ring_cb);
				}
			});
    		((CheckBox) activity.findViewById(R.id.use_voicecall_cb)).setOnCheckedChangeListener(new OnCheckedChangeListener()
    		{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					toggleVolumeControl(R.id.use_voicecall_cb);
				}
			});
    		((CheckBox) activity.findViewById(R.id.use_notyfication_cb)).setOnCheckedChangeListener(new OnCheckedChangeListener()
    		{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					toggleVolumeControl(R.id.use_notyfication_cb);
				}
			});
    		((CheckBox) activity.findViewById(R.id.use_system_cb)).setOnCheckedChangeListener(new OnCheckedChangeListener()
    		{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					toggleVolumeControl(R.id.use_system_cb);
				}
			});
    		((CheckBox) activity.findViewById(R.id.use_alarm_cb)).setOnCheckedChangeListener(new OnCheckedChangeListener()
    		{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					toggleVolumeControl(R.id.use_alarm_cb);
				}
			});
    		
    		findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Cancel returns RESULT_CANCELED and writes nothing to the database.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
    		// For a new profile the delete button is hidden and every stream checkbox is checked;
    		// each setChecked that changes the box runs toggleVolumeControl and shows its seek
    		// bar.
    		if(profileId == -1){ //w przypadku braku id (w przypadku nowego obiektu), ukrycie przycisku usuniêcia			
    			findViewById(R.id.delete_btn).setVisibility(View.GONE);
    			((CheckBox) activity.findViewById(R.id.use_music_cb)).setChecked(true);
    			((CheckBox) activity.findViewById(R.id.use_ring_cb)).setChecked(true);
    			((CheckBox) activity.findViewById(R.id.use_voicecall_cb)).setChecked(true);
    			((CheckBox) activity.findViewById(R.id.use_notyfication_cb)).setChecked(true);
    			((CheckBox) activity.findViewById(R.id.use_system_cb)).setChecked(true);
    			((CheckBox) activity.findViewById(R.id.use_alarm_cb)).setChecked(true);
    		}
        	// The listener is attached even when the button is hidden, so it takes effect only
        	// when the button is visible.
        	findViewById(R.id.delete_btn).setOnClickListener(new OnClickListener()
    		{
    			@Override
    			public void onClick(View view)
    			{
    				// Deletion itself runs in callback once the dialog reports which button was
    				// pressed.
    				ConfirmDeleteDialog.showConfirmDelete(view, "?", callback, false);
    			}
    		});
    		
    		findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	// Saving also ends the screen, so OK is the only path that writes the record.
                	saveProfile();
                }
            });
    		
    		helper = new ScheduleActions();
        	// ScheduleActions builds the shared footer menu on this screen.
        	helper.setupFooterMenu(activity);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The helper is usually already closed and nulled by onPause, so it is closed here only
        // when it is still open.
        if (dbHelper != null) dbHelper.close();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The helper is closed while the screen is in the background and nulled so that onStart or
        // onResume open a new one.
        if(dbHelper != null)
        {
            dbHelper.close();
            dbHelper = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(dbHelper == null)
        	dbHelper = new DatabaseHelper(activity);
    }
    
    /**
     * Builds one ContentValues keyed by column names taken from string resources, then either
     * updates the known record or inserts a new one and returns its id to the caller.
     */
    private void saveProfile()
    {
    	ContentValues toSave = new ContentValues();
    	
    	String sTitle = ((EditText)findViewById(R.id.name_etv)).getText().toString();
    	// An empty name is stored as an empty string.
    	if(sTitle == null || sTitle.isEmpty())
    		sTitle = "";

    	toSave.put(activity.getString(R.string.tc_vp_name), sTitle);
    	toSave.put(activity.getString(R.string.tc_vp_color_h), hue);
    	toSave.put(activity.getString(R.string.tc_vp_color_s), saturation);
    	toSave.put(activity.getString(R.string.tc_vp_color_b), brightness);
    	toSave.put(activity.getString(R.string.tc_vp_is4audiovol), isAudioVol);
    	// For each stream the seek bar progress is saved even when its checkbox is off, together
    	// with 1 or 0 for the box, so a hidden bar keeps its last level in the record.
    	toSave.put(activity.getString(R.string.tc_vp_vol_music), ((SeekBar) findViewById(R.id.vol_music_sb)).getProgress());
    	if (true == ((CheckBox) activity.findViewById(R.id.use_music_cb)).isChecked())
    		toSave.put(activity.getString(R.string.tc_vp_music_enabled), 1);
    	else
    		toSave.put(activity.getString(R.string.tc_vp_music_enabled), 0);
    	
    	toSave.put(activity.getString(R.string.tc_vp_vol_ring), ((SeekBar) findViewById(R.id.vol_ring_sb)).getProgress());
    	if (true == ((CheckBox) activity.findViewById(R.id.use_ring_cb)).isChecked())
    		toSave.put(activity.getString(R.string.tc_vp_ring_enabled), 1);
    	else
    		toSave.put(activity.getString(R.string.tc_vp_ring_enabled), 0);
    	
    	toSave.put(activity.getString(R.string.tc_vp_vol_voicecall), ((SeekBar) findViewById(R.id.vol_voicecall_sb)).getProgress());
    	if (true == ((CheckBox) activity.findViewById(R.id.use_voicecall_cb)).isChecked())
    		toSave.put(activity.getString(R.string.tc_vp_voicecall_enabled), 1);
    	else
    		toSave.put(activity.getString(R.string.tc_vp_voicecall_enabled), 0);
    	
		// Notification and system use the conditional form, but store the same 1 or 0 as the
		// if/else blocks around them.
		toSave.put(activity.getString(R.string.tc_vp_vol_notyfication), ((SeekBar) findViewById(R.id.vol_notyfication_sb)).getProgress());
		toSave.put(activity.getString(R.string.tc_vp_notyfication_enabled), ((CheckBox) activity.findViewById(R.id.use_notyfication_cb)).isChecked() ? 1 : 0);
		toSave.put(activity.getString(R.string.tc_vp_vol_system), ((SeekBar) findViewById(R.id.vol_system_sb)).getProgress());
		toSave.put(activity.getString(R.string.tc_vp_system_enabled), ((CheckBox) activity.findViewById(R.id.use_system_cb)).isChecked() ? 1 : 0);
    	
    	toSave.put(activity.getString(R.string.tc_vp_vol_alarm), ((SeekBar) findViewById(R.id.vol_alarm_sb)).getProgress());
    	if (true == ((CheckBox) activity.findViewById(R.id.use_alarm_cb)).isChecked())
    		toSave.put(activity.getString(R.string.tc_vp_alarm_enabled), 1);
    	else
    		toSave.put(activity.getString(R.string.tc_vp_alarm_enabled), 0);    	    	
    	
    	// An existing id is updated; otherwise the id returned by insertProfile becomes profileId
    	// and is the one sent back in the result.
    	if(profileId != -1L)
    		ProfileDao.updateProfile(profileId, toSave, activity, dbHelper);
    	else
    	{
    		profileId = ProfileDao.insertProfile(toSave, activity, dbHelper);
    	}
    	// A save returns only "id", without the "dtd" flag used for deletion.
    	Intent data = new Intent();
		data.putExtra("id", profileId);
    	setResult(Activity.RESULT_OK, data);
    	finish();
    }
    
    /**
     * Wype³nia dane w kontrolkach danymi z bazy
     */
    private void loadProfile()
    {
        // Reads the database only for an existing record and only once per launch; for a new
        // record or a repeated call it goes straight to rebuilding the color button.
        if((profileId != -1) && (loaded == false)) //wczytanie danych tylko raz i tylko dla istniejacego obiektu
        {
        // The flag is set before the read, so a missing record is not fetched again on the next
        // onStart.
        loaded = true;
        ContentValues values = ProfileDao.getProfile(profileId, activity, dbHelper);
        // A missing or empty record returns here, which also skips buildColorButton at the end.
        if ((values == null) || (values.size() == 0))
            return;

    	//przepisanie danych do kontrolek
        	((EditText)findViewById(R.id.name_etv)).setText(values.getAsString(activity.getString(R.string.tc_vp_name)));            
            profileType = values.getAsInteger(activity.getString(R.string.tc_vp_type));
            if((profileType == 0) || (profileType == 2))
            	findViewById(R.id.delete_btn).setVisibility(View.GONE); 
            musicVolume = values.getAsInteger(activity.getString(R.string.tc_vp_vol_music));            
            // Only a stored value of exactly 1 counts as enabled; any other value leaves the
            // checkbox unchecked and the seek bar disabled and hidden.
            if (1 == values.getAsInteger(activity.getString(R.string.tc_vp_music_enabled)).intValue())
            {
            	((CheckBox) activity.findViewById(R.id.use_music_cb)).setChecked(true);
            	findViewById(R.id.vol_music_sb).setAlpha(1.0F);
            	findViewById(R.id.vol_music_sb).setEnabled(true);
            	findViewById(R.id.vol_music_sb).setVisibility(View.VISIBLE);
            }
            else
            {
            	((CheckBox) activity.findViewById(R.id.use_music_cb)).setChecked(false);
            	findViewById(R.id.vol_music_sb).setAlpha(disabledAlpha);
            	findViewById(R.id.vol_music_sb).setEnabled(false);
            	findViewById(R.id.vol_music_sb).setVisibility(View.GONE);
            }
            ringVolume = values.getAsInteger(activity.getString(R.string.tc_vp_vol_ring));
            if (1 == values.getAsInteger(activity.getString(R.string.tc_vp_ring_enabled)).intValue())
            {
            	((CheckBox) activity.findViewById(R.id.use_ring_cb)).setChecked(true);
            	findViewById(R.id.vol_ring_sb).setAlpha(1.0F);
            	findViewById(R.id.vol_ring_sb).setEnabled(true);
            	findViewById(R.id.vol_ring_sb).setVisibility(View.VISIBLE);
            }
            else
            {
            	((CheckBox) activity.findViewById(R.id.use_ring_cb)).setChecked(false);
            	findViewById(R.id.vol_ring_sb).setAlpha(disabledAlpha);
            	findViewById(R.id.vol_ring_sb).setEnabled(false);
            	findViewById(R.id.vol_ring_sb).setVisibility(View.GONE);
            }
            voiceCallVolume = values.getAsInteger(activity.getString(R.string.tc_vp_vol_voicecall));
            if (1 == values.getAsInteger(activity.getString(R.string.tc_vp_voicecall_enabled)).intValue())
            {
            	((CheckBox) activity.findViewById(R.id.use_voicecall_cb)).setChecked(true);
            	findViewById(R.id.vol_voicecall_sb).setAlpha(1.0F);
            	findViewById(R.id.vol_voicecall_sb).setEnabled(true);
            	findViewById(R.id.vol_voicecall_sb).setVisibility(View.VISIBLE);
            }
            else
            {
            	((CheckBox) activity.findViewById(R.id.use_voicecall_cb)).setChecked(false);
            	findViewById(R.id.vol_voicecall_sb).setAlpha(disabledAlpha);
            	findViewById(R.id.vol_voicecall_sb).setEnabled(false);
            	findViewById(R.id.vol_voicecall_sb).setVisibility(View.GONE);
            }
            notificationVolume = values.getAsInteger(activity.getString(R.string.tc_vp_vol_notyfication));
            if (1 == values.getAsInteger(activity.getString(R.string.tc_vp_notyfication_enabled)).intValue())
            {
            	((CheckBox) activity.findViewById(R.id.use_notyfication_cb)).setChecked(true);
            	findViewById(R.id.vol_notyfication_sb).setAlpha(1.0F);
            	findViewById(R.id.vol_notyfication_sb).setEnabled(true);
            	findViewById(R.id.vol_notyfication_sb).setVisibility(View.VISIBLE);
            }
            else
            {
            	((CheckBox) activity.findViewById(R.id.use_notyfication_cb)).setChecked(false);
            	findViewById(R.id.vol_notyfication_sb).setAlpha(disabledAlpha);
            	findViewById(R.id.vol_notyfication_sb).setEnabled(false);
            	findViewById(R.id.vol_notyfication_sb).setVisibility(View.GONE);
            }
            systemVolume = values.getAsInteger(activity.getString(R.string.tc_vp_vol_system));
            if (1 == values.getAsInteger(activity.getString(R.string.tc_vp_system_enabled)).intValue())
            {
            	((CheckBox) activity.findViewById(R.id.use_system_cb)).setChecked(true);
            	findViewById(R.id.vol_system_sb).setAlpha(1.0F);
            	findViewById(R.id.vol_system_sb).setEnabled(true);
            	findViewById(R.id.vol_system_sb).setVisibility(View.VISIBLE);
            }
            else
            {
            	((CheckBox) activity.findViewById(R.id.use_system_cb)).setChecked(false);
            	findViewById(R.id.vol_system_sb).setAlpha(disabledAlpha);
            	findViewById(R.id.vol_system_sb).setEnabled(false);
            	findViewById(R.id.vol_system_sb).setVisibility(View.GONE);
            }
            alarmVolume = values.getAsInteger(activity.getString(R.string.tc_vp_vol_alarm));
            if (1 == values.getAsInteger(activity.getString(R.string.tc_vp_alarm_enabled)).intValue())
            {
            	((CheckBox) activity.findViewById(R.id.use_alarm_cb)).setChecked(true);
            	findViewById(R.id.vol_alarm_sb).setAlpha(1.0F);
            	findViewById(R.id.vol_alarm_sb).setEnabled(true);
            	findViewById(R.id.vol_alarm_sb).setVisibility(View.VISIBLE);
            }
            else
            {
            	((CheckBox) activity.findViewById(R.id.use_alarm_cb)).setChecked(false);
            	findViewById(R.id.vol_alarm_sb).setAlpha(disabledAlpha);
            	findViewById(R.id.vol_alarm_sb).setEnabled(false);
            	findViewById(R.id.vol_alarm_sb).setVisibility(View.GONE);
            }
                        
            AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    		((SeekBar) findViewById(R.id.vol_music_sb)).setProgress(musicVolume);
    		((SeekBar) findViewById(R.id.vol_ring_sb)).setProgress(ringVolume);
    		((SeekBar) findViewById(R.id.vol_voicecall_sb)).setProgress(voiceCallVolume);
    		((SeekBar) findViewById(R.id.vol_notyfication_sb)).setProgress(notificationVolume);
    		((SeekBar) findViewById(R.id.vol_system_sb)).setProgress(systemVolume);
    		((SeekBar) findViewById(R.id.vol_alarm_sb)).setProgress(alarmVolume);
            
    		// The stored color is read here so that buildColorButton below draws the button with
    		// it.
    		hue = values.getAsInteger(activity.getString(R.string.tc_vp_color_h));
    		saturation = values.getAsInteger(activity.getString(R.string.tc_vp_color_s));
    		brightness = values.getAsInteger(activity.getString(R.string.tc_vp_color_b));
    		
    		// Profile type 2 hides the volume section even when the screen was opened as an audio
    		// profile.
    		if (profileType == 2)
    			findViewById(R.id.vol_controls).setVisibility(View.GONE);
        }
        // Runs on every call that is not cut short above, so a configuration change rebuilds the
        // button at the current dialog width without rereading the database.
        buildColorButton();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	// After onPause and onStop the helper is null, and onStart runs before onResume, so it is
    	// recreated here before loadProfile needs it.
    	if(dbHelper == null)
        	dbHelper = new DatabaseHelper(this);
        // On the first onStart this fills the controls; on later ones loaded is already true and
        // only the color button is rebuilt.
        loadProfile();
    }
    
    
    /* Dopasowuje kontrolki do zmienionej orientacji (dla colorButton aby zachowaæ rozmiary)*/
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // When Android passes a configuration change to this running instance, the loaded flag
        // makes loadProfile skip the database and only rebuild the color button.
        super.onConfigurationChanged(newConfig);
        if(dbHelper == null)
        	dbHelper = new DatabaseHelper(this);
        loadProfile();
    }
    
    /**
     * Creates a new AppointmentButton on each call and replaces whatever color_btn_ll held before;
     * width comes from DialogStyler.dialogWidth and height from the edit_text_height dimension.
     */
    private void buildColorButton()
    {
    	AppointmentButton btn = new AppointmentButton(activity, profileId, //id
    			DialogStyler.dialogWidth(activity),
				activity.getResources().getDimensionPixelSize(R.dimen.edit_text_height), //wysokoœæ
				brightness,
				brightness,
				1.0F,
				null,
				false,
				0
				);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		((LinearLayout)findViewById(R.id.color_btn_ll)).removeAllViews();
		((LinearLayout)findViewById(R.id.color_btn_ll)).addView(btn, param);
		btn.setClickable(true);
		// The label is the current contents of the name field, so a name typed after loading
		// appears once the button is rebuilt, for example after a color is picked.
		String s_title = ((EditText)findViewById(R.id.name_etv)).getText().toString();
		if(s_title == null)
			s_title="";
		btn.setText(s_title);
		btn.setContentDescription("color_btn");
		btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				// The picker receives the current hue, saturation and brightness under "ch", "cs"
				// and "cb", and returns new ones under the same keys with request code 1437.
				Intent i = new Intent(activity, ColorPickerAct.class);
				i.putExtra("ch", hue);
				i.putExtra("cs", saturation);
				i.putExtra("cb", brightness);
				startActivityForResult(i, 1437);
			}
		});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// A canceled picker leaves the colors and the button untouched.
    	if(resultCode != Activity.RESULT_OK)
			return;
		
    	if(requestCode == 1437)    		
        {
    		if(data.hasExtra("ch") && data.hasExtra("cs") && data.hasExtra("ch"))
    		{
    			// A key missing from the result is read as -1.
    			hue = data.getIntExtra("ch", -1);
    			saturation = data.getIntExtra("cs", -1);
    			brightness = data.getIntExtra("cb", -1);
    		}
    		// The button is rebuilt so that it shows the new color and the current name.
    		buildColorButton();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the screen without setting a result, so the caller sees Android's
                // default RESULT_CANCELED and nothing is saved.
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by each checkbox listener with that box's id; a checked box sets its flag and shows
     * its seek bar enabled at full opacity, an unchecked box clears the flag and hides the bar
     * disabled at disabledAlpha, and an id that matches no case does nothing.
     */
    private void toggleVolumeControl(int id)
    {
    	switch (id)
    	{
    		case R.id.use_music_cb:
    			if (true == ((CheckBox) activity.findViewById(R.id.use_music_cb)).isChecked())
        		{
    				musicEnabled = true;
        			findViewById(R.id.vol_music_sb).setAlpha(1.0F);
        			findViewById(R.id.vol_music_sb).setEnabled(true);
        			findViewById(R.id.vol_music_sb).setVisibility(View.VISIBLE);
        		}
        		else
        		{
        			musicEnabled = false;
        			findViewById(R.id.vol_music_sb).setAlpha(disabledAlpha);
        			findViewById(R.id.vol_music_sb).setEnabled(false);
        			findViewById(R.id.vol_music_sb).setVisibility(View.GONE);
        		}
    			break;
    		case R.id.use_ring_cb:
    			if (true == ((CheckBox) activity.findViewById(R.id.use_ring_cb)).isChecked())
        		{
    				ringEnabled = true;
    				findViewById(R.id.vol_ring_sb).setAlpha(1.0F);
        			findViewById(R.id.vol_ring_sb).setEnabled(true);
        			findViewById(R.id.vol_ring_sb).setVisibility(View.VISIBLE);
        		}
        		else
        		{
        			ringEnabled = false;
        			findViewById(R.id.vol_ring_sb).setAlpha(disabledAlpha);
        			findViewById(R.id.vol_ring_sb).setEnabled(false);
        			findViewById(R.id.vol_ring_sb).setVisibility(View.GONE);
        		}
    			break;
    		case R.id.use_voicecall_cb:
    			if (true == ((CheckBox) activity.findViewById(R.id.use_voicecall_cb)).isChecked())
        		{
    				voiceCallEnabled = true;
    				findViewById(R.id.vol_voicecall_sb).setAlpha(1.0F);
        			findViewById(R.id.vol_voicecall_sb).setEnabled(true);
        			findViewById(R.id.vol_voicecall_sb).setVisibility(View.VISIBLE);
        		}
        		else
        		{
        			voiceCallEnabled = false;
        			findViewById(R.id.vol_voicecall_sb).setAlpha(disabledAlpha);
        			findViewById(R.id.vol_voicecall_sb).setEnabled(false);
        			findViewById(R.id.vol_voicecall_sb).setVisibility(View.GONE);
        		}
    			break;
    		case R.id.use_notyfication_cb:
    			if (true == ((CheckBox) activity.findViewById(R.id.use_notyfication_cb)).isChecked())
        		{
    				notificationEnabled = true;
    				findViewById(R.id.vol_notyfication_sb).setAlpha(1.0F);
        			findViewById(R.id.vol_notyfication_sb).setEnabled(true);
        			findViewById(R.id.vol_notyfication_sb).setVisibility(View.VISIBLE);
        		}
        		else
        		{
        			notificationEnabled = false;
        			findViewById(R.id.vol_notyfication_sb).setAlpha(disabledAlpha);
        			findViewById(R.id.vol_notyfication_sb).setEnabled(false);
        			findViewById(R.id.vol_notyfication_sb).setVisibility(View.GONE);
        		}
    			break;
    		case R.id.use_system_cb:
    			if (true == ((CheckBox) activity.findViewById(R.id.use_system_cb)).isChecked())
        		{
    				systemEnabled = true;
    				findViewById(R.id.vol_system_sb).setAlpha(1.0F);
        			findViewById(R.id.vol_system_sb).setEnabled(true);
        			findViewById(R.id.vol_system_sb).setVisibility(View.VISIBLE);
        		}
        		else
        		{
        			systemEnabled = false;
        			findViewById(R.id.vol_system_sb).setAlpha(disabledAlpha);
        			findViewById(R.id.vol_system_sb).setEnabled(false);
        			findViewById(R.id.vol_system_sb).setVisibility(View.GONE);
        		}
    			break;
    		case R.id.use_alarm_cb:
    			if (true == ((CheckBox) activity.findViewById(R.id.use_alarm_cb)).isChecked())
        		{
    				useAlarmVol = true;
    				findViewById(R.id.vol_alarm_sb).setAlpha(1.0F);
        			findViewById(R.id.vol_alarm_sb).setEnabled(true);
        			findViewById(R.id.vol_alarm_sb).setVisibility(View.VISIBLE);
        		}
        		else
        		{
        			useAlarmVol = false;
        			findViewById(R.id.vol_alarm_sb).setAlpha(disabledAlpha);
        			findViewById(R.id.vol_alarm_sb).setEnabled(false);
        			findViewById(R.id.vol_alarm_sb).setVisibility(View.GONE);
        		}
    			break;
    	}
    }
}
