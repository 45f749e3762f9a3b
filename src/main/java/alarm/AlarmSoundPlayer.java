/*
 * Plays one sound URI on the music stream at a requested stream volume. It saves the stream's
 * volume before the first play and restores it when playback completes or fails to start. One
 * MediaPlayer is reused through reset() while it exists. The completion listener releases it and
 * clears the field, so the next call builds a new one.
 */
package alarm;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

public class AlarmSoundPlayer {

    Context context;
    public AlarmSoundPlayer(Context ctx) {
        context = ctx;
    }

    MediaPlayer player = null;
    int importance = NotificationManager.IMPORTANCE_HIGH;
    int savedVolume = -1;

    MediaPlayer.OnCompletionListener completionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The finished player is released, and the next play builds a new one; a throw
                    // here must not skip the volume restore below.
                    try {
                        player.release();
                    }
                    catch (Exception e2) {
                    }
                    player = null;
                    AudioManager _am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    //restore the saved volume, which playAlarmSound forced whatever the ringer mode
                    if (savedVolume != -1)
                        _am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            };

    public void playAlarmSound(int volume, String uriString) {
        if (uriString == null)
            return;

        Uri uri = Uri.parse(uriString);

        if (player == null)
            player = new MediaPlayer();
        player.reset();
        player.setOnCompletionListener  (completionListener);
        AudioManager _am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // savedVolume is never reset to -1, so every later restore returns the stream to the
        // volume read on the first call, not to a volume set in between.
        if (savedVolume == -1) { //save original system volume - ONLY ONCE !!!
            savedVolume = _am. getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // FLAG_REMOVE_SOUND_AND_VIBRATE keeps the volume change from producing its own feedback
        // sound or vibration.
        _am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(context, uri);
            player.setVolume(volume, volume);
            // prepare() is synchronous, so this call blocks until the source is ready. Any
            // exception from setDataSource through start, including one from an unreadable URI,
            // lands in the catch.
            player.prepare();
            player.start();
        }
        catch (Exception e2) {
            if (savedVolume != -1) { //restore volume in case fail
                _am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
    }
}
