/*
 * Shows a popup with a seek bar that sets an alarm volume, plays a preview at each change and
 * reports the chosen value when the popup closes. All state lives in static fields that show()
 * fills before the listener can run, so only one dialog's state is kept at a time. The value goes
 * back to the caller as arg1 of a Message sent to the given Callback on dismiss.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import alarm.AlarmSoundPlayer;
import app.dialog.PopupDialog;

import gmin.app.weekplan.tasks.lt.R;

public class VolumeDialog {

	private static View dialogView;
	private static PopupDialog popup;
	static VolumeSeekListener seekListener = new VolumeSeekListener();
  static int volume;
	static String profileName;
	static Activity activity;
	static DatabaseHelper dbHelper;
	static AlarmSoundPlayer soundPlayer;

	/**
	 * The Handler is bound to the calling thread's Looper, so the callback receives arg1 = volume
	 * later from that thread's queue.
	 */
	public static boolean sendVolumeMessage(Callback c){
		Handler h = new Handler(c);
		Message m = new Message();
		m.arg1=volume;
		h.sendMessage(m);
		return true;
	}

	static class VolumeSeekListener implements OnSeekBarChangeListener {

	  @Override
	  public void onProgressChanged(SeekBar seekBar, int progress,
		    boolean fromUser) {
	  	volume = progress;
	  	soundPlayer.playAlarmSound(volume, profileName);
	  	// Integer percent of the seek bar range, e.g. progress 7 of max 15 gives 46.
	  	int per = progress * 100 / seekBar.getMax();
		  popup.setTitle(activity.getString(R.string.text_audioVolume)+"   "+per+" %");
	  }

	  public void onStartTrackingTouch(SeekBar seekBar) {
	  }

	  public void onStopTrackingTouch(SeekBar seekBar) {
	  }
	}

	public static void show(  	  
	    final Activity activity1,
			View anchor,
			DatabaseHelper dbHelper1,
			final int volume1,
			String profile,
			final Callback callback
	) {
		
		activity = activity1;
		dbHelper = dbHelper1;

		volume = volume1;
		
		profileName = profile;
		
		soundPlayer = new AlarmSoundPlayer(activity);

		popup = new PopupDialog();
		popup.inflate(activity1,R.layout.audio_cfg_dlg);
		dialogView = popup.getContentView();
		PopupWindow popupWindow = popup.getPopupWindow();

		AudioManager am = (AudioManager) activity
		    .getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		SeekBar sb_volume = (SeekBar) dialogView.findViewById(R.id.vol_sb);
		// The range follows the media stream's maximum, so volume is counted in that stream's
		// steps.
		int mediaMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		sb_volume.setMax(mediaMaxVolume);
		sb_volume.setProgress(volume1);
		sb_volume.setOnSeekBarChangeListener(seekListener);		
		int per = volume1 * 100 / sb_volume.getMax();		
		popup.setTitle(activity.getString(R.string.text_audioVolume)+"   "+per+" %");
		
		popupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {				
				sendVolumeMessage(callback);
			}
		});
				
		popup.show(activity1,anchor, DialogStyler.getThemeIndex(activity1));		
	}
}
