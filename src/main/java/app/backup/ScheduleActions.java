/*
 * Drives the footer info bar and the footer menu. showScheduleFooter reads a schedule row and its
 * profile through DatabaseHelper. It fills the footer either with the schedule's name, description
 * and alarm time, or with per-stream volume percentages for audio-volume schedules. It then tints
 * the time area from the profile colour and shows the bar with an animation. resetFooter clears
 * and hides the bar at once, while hideFooterBar animates it away only when it is visible.
 * setupFooterMenu keeps two animations in fields that its click listener shares to toggle the
 * button row.
 */
package app.backup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import gmin.app.weekplan.tasks.lt.R;

public class ScheduleActions {
	
	private Animation menuOutAnimation;
	private Animation menuInAnimation;
	
	public static void hideFooterBar(final Activity activity) {
		// Animates only a visible bar, so a bar that is already GONE does not replay the hide
		// animation.
		if(activity.findViewById(R.id.fotter_bar_ll).getVisibility() == View.VISIBLE) {
			hideFooterBarAnimated(activity);
		}
	}
	
	/**
	 * Clears every footer text and hides the reminder button. A tap on the time area is wired to
	 * hide the bar, and the bar goes GONE at once without animating.
	 */
	public static void resetFooter(final Activity activity) {
		((TextView) activity.findViewById(R.id.fotter_hrMin_tv)).setText("");
		((Button) activity.findViewById(R.id.fotter_rmd_hrMin_btn)).setText("");
		((Button) activity.findViewById(R.id.fotter_rmd_hrMin_btn)).setVisibility(View.GONE);
		((TextView) activity.findViewById(R.id.fotter_title_tv)).setText("");
		((TextView) activity.findViewById(R.id.fotter_prof_name_tv)).setText("");
		((TextView) activity.findViewById(R.id.fotter_descr_tv)).setText("");		
		
		((LinearLayout) activity.findViewById(R.id.fotter_hrMin_ll)).setClickable(true);
		((LinearLayout) activity.findViewById(R.id.fotter_hrMin_ll)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideFooterBar(activity);			
			}
		});
		((LinearLayout) activity.findViewById(R.id.fotter_bar_ll)).setVisibility(View.GONE);
	}
	/**
	 * GONE is set in onAnimationEnd, so the animation plays on a bar that is still visible.
	 */
	private static void hideFooterBarAnimated(final Activity activity) {

		
		Animation anim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_hide_fotter_infobar);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				activity.findViewById(R.id.fotter_bar_ll).setVisibility(View.GONE);				
			}
		});
		activity.findViewById(R.id.fotter_bar_ll).startAnimation(anim);			
	
	}
	
	public static void showScheduleFooter(final Activity activity, long schedule_id) {
		
		DatabaseHelper dbH = new DatabaseHelper(activity);
		ContentValues vals = ScheduleDb.readValues(schedule_id, activity, dbH);
		
		// A missing or empty schedule or profile returns early and leaves the footer as it was.
		if(vals == null || vals.size() == 0) {
			return;
		}
		
		ContentValues prof_vals = ProfileDao.getProfile(vals.getAsLong(activity.getString(R.string.tc_sch_profile_id)), activity, dbH);		
		
		if(prof_vals == null || prof_vals.size() == 0) {
			return;
		}
		
		// A flag of 0 marks a regular schedule. Its title is hidden when the schedule name is
		// empty, and the profile name fills the second line.
		if(vals.getAsInteger(activity.getString(R.string.tc_sch_is4audiovol)) == 0) {
			((TextView) activity.findViewById(R.id.fotter_prof_name_tv)).setText(prof_vals.getAsString(activity.getString(R.string.tc_vp_name)));
			if(vals.getAsString(activity.getString(R.string.tc_sch_name)).isEmpty()) {
				activity.findViewById(R.id.fotter_title_tv).setVisibility(View.GONE);
			} else {
				((TextView) activity.findViewById(R.id.fotter_title_tv)).setText(vals.getAsString(activity.getString(R.string.tc_sch_name)));
				activity.findViewById(R.id.fotter_title_tv).setVisibility(View.VISIBLE);
			}
			((TextView) activity.findViewById(R.id.fotter_descr_tv)).setText(vals.getAsString(activity.getString(R.string.tc_sch_desc)));
		} else {
			
			// Profile type 2 shows only its name. Any other type lists the enabled stream volumes.
			if (prof_vals.getAsInteger(activity.getString(R.string.tc_vp_type)) != 2) {
				
				AudioManager audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
				
				// With no audio service the method returns before the bar is shown.
				if(audioManager == null) {
					return;
				}
				
				String volumes = "";
				
				// Each stream flagged 1 adds a line giving the stored volume as a truncated
				// percentage of that stream's maximum, so 7 of 15 shows 46 %. Lines after the
				// first are preceded by a newline.
				if (1 == prof_vals.getAsInteger(activity.getString(R.string.tc_vp_music_enabled))) {
					int maxmusicvolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					int setMusicVolume = prof_vals.getAsInteger(activity.getString(R.string.tc_vp_vol_music));
					int prosent = (int) (setMusicVolume * 100.0f / maxmusicvolume);
					volumes = "   " + activity.getString(R.string.text_MusicC) + "    " + prosent + " %";	
				}
				
				if (1 == prof_vals.getAsInteger(activity.getString(R.string.tc_vp_ring_enabled))) {
					int maxRing = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
					int setRingtoneV = prof_vals.getAsInteger(activity.getString(R.string.tc_vp_vol_ring));
					int prosent = ((int) (setRingtoneV * 100.0f / maxRing));
					if(!volumes.isEmpty()) {
						volumes+="\n";
					}
					volumes += "   " + activity.getString(R.string.text_CallRingC) + "    " + prosent + " %";
				}
				
				if (1 == prof_vals.getAsInteger(activity.getString(R.string.tc_vp_voicecall_enabled))) {
					int maxVoiceCall = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
					int setVoiceCallV = prof_vals.getAsInteger(activity.getString(R.string.tc_vp_vol_voicecall));
					int prosent = (int) (setVoiceCallV * 100.0f / maxVoiceCall );
					if(!volumes.isEmpty()) {
						volumes+="\n";
					}
					volumes += "   " + activity.getString(R.string.text_VoiceCallC) + "    " + prosent + " %";
				}
				
				if (1 == prof_vals.getAsInteger(activity.getString(R.string.tc_vp_alarm_enabled))) {
					int maxAlarm = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
					int setAlarmVol = prof_vals.getAsInteger(activity.getString(R.string.tc_vp_vol_alarm));
					int prosent = (int) (setAlarmVol * 100.0f / maxAlarm);
					if(!volumes.isEmpty()) {
						volumes+="\n";
					}
					volumes += "   " + activity.getString(R.string.text_AlarmC) + "    " + prosent + " %";
				}
				
				// For audio schedules the title is the profile name, and it is hidden when that
				// name is empty.
				if(prof_vals.getAsString(activity.getString(R.string.tc_vp_name)).isEmpty()) {
					activity.findViewById(R.id.fotter_title_tv).setVisibility(View.GONE);
				} else {
					((TextView) activity.findViewById(R.id.fotter_title_tv)).setText(prof_vals.getAsString(activity.getString(R.string.tc_vp_name)));
					activity.findViewById(R.id.fotter_title_tv).setVisibility(View.VISIBLE);
				}
				((TextView) activity.findViewById(R.id.fotter_prof_name_tv)).setText(volumes);		
				
				

			} else {
				((TextView) activity.findViewById(R.id.fotter_title_tv)).setText("");
				activity.findViewById(R.id.fotter_title_tv).setVisibility(View.GONE);
				((TextView) activity.findViewById(R.id.fotter_prof_name_tv)).setText(prof_vals.getAsString(activity.getString(R.string.tc_vp_name)));		
			}
			
			((TextView) activity.findViewById(R.id.fotter_descr_tv)).setText("");
			((Button) activity.findViewById(R.id.fotter_rmd_hrMin_btn)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.vol_noty_ico, 0, 0, 0);
            ((Button) activity.findViewById(R.id.fotter_rmd_hrMin_btn)).setText("");
            activity.findViewById(R.id.fotter_rmd_hrMin_btn).setVisibility(View.VISIBLE);
			
		}
		((TextView) activity.findViewById(R.id.fotter_hrMin_tv)).setText( TimeFormat.formatPacked(activity, vals.getAsInteger(activity.getString(R.string.tc_sch_begin_hrmin))));
		// Each channel is darkened by 33 only when the result stays above 0, so rgb(40,20,100)
		// becomes rgb(7,20,67). Color.rgb makes the tint opaque.
		int colorB = prof_vals.getAsInteger(activity.getString(R.string.tc_vp_color_b));
		int r = Color.red(colorB);
		int g = Color.green(colorB);
		int b = Color.blue(colorB);
		if(r - 33 > 0) {
			r -= 33;
		}
		if(g - 33 > 0) {
			g -= 33;
		}
		if(b - 33 > 0) {
			b -= 33;
		}
		((LinearLayout) activity.findViewById(R.id.fotter_hrMin_ll)).setBackgroundColor(Color.rgb(r,g,b));
        if(vals.getAsInteger(activity.getString(R.string.tc_sch_is4audiovol)) == 0) {
            // An alarm time of -1 means there is no reminder. Otherwise the packed time is shown
            // beside the bell.
            if(-1 == vals.getAsInteger(activity.getString(R.string.tc_sch_rtcalarm_hrmin))) {
                activity.findViewById(R.id.fotter_rmd_hrMin_btn).setVisibility(View.GONE);

            } else {
                ((Button) activity.findViewById(R.id.fotter_rmd_hrMin_btn)).setText(TimeFormat.formatPacked(activity, vals.getAsInteger(activity.getString(R.string.tc_sch_rtcalarm_hrmin))));
                ((Button) activity.findViewById(R.id.fotter_rmd_hrMin_btn)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.bell, 0, 0, 0);
                activity.findViewById(R.id.fotter_rmd_hrMin_btn).setVisibility(View.VISIBLE);
            }
        }
		((LinearLayout) activity.findViewById(R.id.fotter_bar_ll)).setVisibility(View.VISIBLE);
	
		((LinearLayout) activity.findViewById(R.id.listview_footerB)).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fotter_infobar));	
	}
	/**
	 * The same toggle pattern as the footer bar uses the visibility of footer_btns_layout as its
	 * state. Call it once after the layout holds ft_menu and footer_btns_layout.
	 */
	public void setupFooterMenu(final Activity activity) {
		
		menuOutAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_ft_btns_out);

		menuOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				// Made visible at the start so the buttons are seen sliding out. Clicks made from
				// now on run the in animation.
				activity.findViewById(R.id.footer_btns_layout).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			    ImageButton menu_btn = (ImageButton) activity.findViewById(R.id.ft_menu);
				// The icon comes from a theme attribute, so it follows the active theme.
				menu_btn.setImageResource(DialogStyler.resolveAttr(activity, R.attr.fotterMenuRoundHide_ico));
			}
		});
		
		menuInAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_ft_btns_in);

		menuInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Set to INVISIBLE, which is the value the click listener checks to decide to
				// slide the buttons out again.
				activity.findViewById(R.id.footer_btns_layout).setVisibility(View.INVISIBLE);
			    ImageButton menu_btn = (ImageButton) activity.findViewById(R.id.ft_menu);
				menu_btn.setImageResource(DialogStyler.resolveAttr(activity, R.attr.fotterMenuRoundMenu_ico));

			}
		});
		
		 ((ImageButton) activity.findViewById(R.id.ft_menu)).setImageResource(DialogStyler.resolveAttr(activity, R.attr.fotterMenuRoundMenu_ico));
		// Starts hidden with the menu icon, so the first click opens the row.
		activity.findViewById(R.id.footer_btns_layout).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.ft_menu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(activity.findViewById(R.id.footer_btns_layout).getVisibility() == View.INVISIBLE) {
					activity.findViewById(R.id.footer_btns_layout).startAnimation(menuOutAnimation );	
				} else {
					activity.findViewById(R.id.footer_btns_layout).startAnimation(menuInAnimation);	
				}				
			}
		});
		
	}
	
	

}
