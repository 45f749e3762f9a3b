/*
 * Applies a stored volume profile to the device's audio streams, or restores volumes saved by an
 * earlier profile. applyProfile loads the profile record, stops if it is absent or not marked for
 * audio volume, and leaves volumes alone when the ringer is silent or vibrating. A profile of type
 * 2 restores each saved stream volume and resets that slot to -1. Any other type first clears all
 * six slots to -1, then, for each enabled stream, saves the current volume and applies the
 * profile's volume. The config slots are the shared state that links one call to a later restore.
 */
package app.backup;

import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.os.Process;
import android.os.Vibrator;

import gmin.app.weekplan.tasks.lt.R;

public class ProfileVolume {
    public static void applyProfile(Context context, long pProfileId) {
        // Raises the calling thread's priority for the rest of its work; the priority is not reset
        // before returning.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO );

        // A new helper is created on each call and passed to every database read and write below.
        DatabaseHelper dbH = new DatabaseHelper(context);
        ContentValues profileRec = ProfileDao.getProfile(pProfileId, context, dbH);
        // A missing or empty record, or one whose audio-volume flag is 0, ends the call with
        // nothing changed.
        if(profileRec==null || profileRec.size()==0) return;
        if(0==profileRec.getAsInteger(context.getString(R.string.tc_vp_is4audiovol))) return;

        // The audio service is looked up through the application context, and a null service ends
        // the call before any slot is touched.
        AudioManager audioMgr = (AudioManager)context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if(audioMgr==null) return;
        // Check phone's mode - silent, vibrate or normal
        switch (audioMgr.getRingerMode() ){
            case AudioManager.RINGER_MODE_SILENT:
                return;
            case AudioManager.RINGER_MODE_VIBRATE:
                Vibrator vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                if(vibrator==null) return;
                if (vibrator.hasVibrator() ) {
                    // Any exception from vibrate is swallowed, so the call still returns quietly.
                    try {
                        vibrator.vibrate(350);
                    } catch(Exception e) {}
                }
                return;
        }

        // Type 2 restores volumes rather than setting them. Each slot holds a saved volume as a
        // decimal string, and -1 means nothing is saved.
        if (profileRec.getAsInteger(context.getString(R.string.tc_vp_type))==2 ) {
            // ----- If there is restore option, check for record that contains saved last system volumes
            int lastSaved;

            lastSaved = Integer.parseInt(
                                DatabaseSetup.readConfigValue(
                                        context,dbH,context.getString(R.string.appCfg_rstVolMusic) ));
            // Writing -1 after restoring makes the restore happen once: a second type-2 call finds
            // -1 and leaves music alone. For example, a slot holding "7" sets music to 7 and then
            // becomes "-1".
            if (lastSaved!=-1) {
                // FLAG_SHOW_UI makes the system display its volume panel for this change.
                audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, lastSaved, AudioManager.FLAG_SHOW_UI);
                DatabaseSetup.updateConfigValue(context, dbH,
                        context.getString(R.string.appCfg_rstVolMusic), "-1");
            }

            lastSaved = Integer.parseInt(
                    DatabaseSetup.readConfigValue(
                            context,dbH,context.getString(R.string.appCfg_rstVolRing) ));
            // The ring stream gets the same read, restore and reset step as music, and the blocks
            // below repeat it for the remaining streams.
            if (lastSaved!=-1) {
                audioMgr.setStreamVolume(AudioManager.STREAM_RING, lastSaved, AudioManager.FLAG_SHOW_UI);
                DatabaseSetup.updateConfigValue(context, dbH,
                        context.getString(R.string.appCfg_rstVolRing), "-1");
            }

            lastSaved = Integer.parseInt(
                    DatabaseSetup.readConfigValue(
                            context,dbH,context.getString(R.string.appCfg_rstVolVoiceCall) ));
            if (lastSaved!=-1) {
                audioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, lastSaved, AudioManager.FLAG_SHOW_UI);
                DatabaseSetup.updateConfigValue(context, dbH,
                        context.getString(R.string.appCfg_rstVolVoiceCall), "-1");
            }

            lastSaved = Integer.parseInt(
                    DatabaseSetup.readConfigValue(
                            context,dbH,context.getString(R.string.appCfg_rstVolNotyfication) ));
            if (lastSaved!=-1) {
                audioMgr.setStreamVolume(AudioManager.STREAM_NOTIFICATION, lastSaved, AudioManager.FLAG_SHOW_UI);
                DatabaseSetup.updateConfigValue(context, dbH,
                        context.getString(R.string.appCfg_rstVolNotyfication), "-1");
            }

            lastSaved = Integer.parseInt(
                    DatabaseSetup.readConfigValue(
                            context,dbH,context.getString(R.string.appCfg_rstVolSystem) ));
            if (lastSaved!=-1) {
                audioMgr.setStreamVolume(AudioManager.STREAM_SYSTEM, lastSaved, AudioManager.FLAG_SHOW_UI);
                DatabaseSetup.updateConfigValue(context, dbH,
                        context.getString(R.string.appCfg_rstVolSystem), "-1");
            }

            lastSaved = Integer.parseInt(
                    DatabaseSetup.readConfigValue(
                            context,dbH,context.getString(R.string.appCfg_rstVolAlarm) ));
            if (lastSaved!=-1) {
                audioMgr.setStreamVolume(AudioManager.STREAM_ALARM, lastSaved, AudioManager.FLAG_SHOW_UI);
                DatabaseSetup.updateConfigValue(context, dbH,
                        context.getString(R.string.appCfg_rstVolAlarm), "-1");
            }

        } else {

            // -------- Set new volume for any stream;  first backup last values

            int userSetting[] = { R.string.appCfg_rstVolMusic,
                    R.string.appCfg_rstVolRing,
                    R.string.appCfg_rstVolVoiceCall,
                    R.string.appCfg_rstVolNotyfication,
                    R.string.appCfg_rstVolSystem,
                    R.string.appCfg_rstVolAlarm };

            // Clearing every slot first means a stream this profile leaves disabled has nothing to
            // restore. A value saved by an earlier profile is therefore not applied on the next
            // restore.
            for(int ix=0; ix<6; ix++) {
                DatabaseSetup.updateConfigValue(
                        context, dbH,
                        context.getString(userSetting[ix]), "-1" );
            }

            // Saving the current volume before setting the new one is what lets a type-2 profile
            // undo it. With music at 7 and a profile volume of 3, the slot becomes "7" and music
            // drops to 3.
            if (1==profileRec.getAsInteger(context.getString(R.string.tc_vp_music_enabled)) ){
                int profileVol = profileRec.getAsInteger(context.getString(R.string.tc_vp_vol_music));
                int prevVol = audioMgr.getStreamVolume( AudioManager.STREAM_MUSIC );
                DatabaseSetup.updateConfigValue(
                        context, dbH,
                        context.getString(R.string.appCfg_rstVolMusic), ""+prevVol );
                audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, profileVol, AudioManager.FLAG_SHOW_UI);
            }

            // Ring, voice call, notification, system and alarm follow the same save-then-set
            // pattern, each gated by its own enabled flag being 1.
            if (1==profileRec.getAsInteger(context.getString(R.string.tc_vp_ring_enabled)) ){
                int profileVol = profileRec.getAsInteger(context.getString(R.string.tc_vp_vol_ring));
                int prevVol = audioMgr.getStreamVolume( AudioManager.STREAM_RING );
                DatabaseSetup.updateConfigValue(
                        context, dbH,
                        context.getString(R.string.appCfg_rstVolRing), ""+prevVol );
                audioMgr.setStreamVolume(AudioManager.STREAM_RING, profileVol, AudioManager.FLAG_SHOW_UI);
            }

            if (1==profileRec.getAsInteger(context.getString(R.string.tc_vp_voicecall_enabled)) ){
                int profileVol = profileRec.getAsInteger(context.getString(R.string.tc_vp_vol_voicecall));
                int prevVol = audioMgr.getStreamVolume( AudioManager.STREAM_VOICE_CALL );
                DatabaseSetup.updateConfigValue(
                        context, dbH,
                        context.getString(R.string.appCfg_rstVolVoiceCall), ""+prevVol );
                audioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, profileVol, AudioManager.FLAG_SHOW_UI);
            }

            if (1==profileRec.getAsInteger(context.getString(R.string.tc_vp_notyfication_enabled)) ){
                int profileVol = profileRec.getAsInteger(context.getString(R.string.tc_vp_vol_notyfication));
                int prevVol = audioMgr.getStreamVolume( AudioManager.STREAM_NOTIFICATION );
                DatabaseSetup.updateConfigValue(
                        context, dbH,
                        context.getString(R.string.appCfg_rstVolNotyfication), ""+prevVol );
                audioMgr.setStreamVolume(AudioManager.STREAM_NOTIFICATION, profileVol, AudioManager.FLAG_SHOW_UI);
            }

            if (1==profileRec.getAsInteger(context.getString(R.string.tc_vp_system_enabled)) ){
                int profileVol = profileRec.getAsInteger(context.getString(R.string.tc_vp_vol_system));
                int prevVol = audioMgr.getStreamVolume( AudioManager.STREAM_SYSTEM );
                DatabaseSetup.updateConfigValue(
                        context, dbH,
                        context.getString(R.string.appCfg_rstVolSystem), ""+prevVol );
                audioMgr.setStreamVolume(AudioManager.STREAM_SYSTEM, profileVol, AudioManager.FLAG_SHOW_UI);
            }

            if (1==profileRec.getAsInteger(context.getString(R.string.tc_vp_alarm_enabled)) ){
                int profileVol = profileRec.getAsInteger(context.getString(R.string.tc_vp_vol_alarm));
                int prevVol = audioMgr.getStreamVolume( AudioManager.STREAM_ALARM );
                DatabaseSetup.updateConfigValue(
                        context, dbH,
                        context.getString(R.string.appCfg_rstVolAlarm), ""+prevVol );
                audioMgr.setStreamVolume(AudioManager.STREAM_ALARM, profileVol, AudioManager.FLAG_SHOW_UI);
            }

        }
    }
}
