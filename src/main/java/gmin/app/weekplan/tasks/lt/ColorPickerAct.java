package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import app.backup.DialogStyler;

/**
 * Colour picker of a volume profile or group (ActEditVolProfile, request 1437): hue, saturation and
 * brightness bars. Extras in and out, ARGB ints as stored in tc_vp_color_h/s/b: "ch" the pure hue,
 * "cs" the hue at the chosen saturation, "cb" the picked colour.
 */
public class ColorPickerAct extends Activity {
	private final float[] hsb = new float[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogStyler.applyTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.color_picker_act);
		// A missing "cb" reads as -1, which is opaque white: hue 0, saturation 0, brightness 1.
		Color.colorToHSV(getIntent().getIntExtra("cb", -1), hsb);
		bindBar(R.id.hue_sb, 0, 360);
		bindBar(R.id.sat_sb, 1, 100);
		bindBar(R.id.bri_sb, 2, 100);
		showColor();
		findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// "ch" forces full saturation and brightness; "cs" keeps the chosen saturation at
				// full brightness.
				data.putExtra("ch", Color.HSVToColor(new float[]{hsb[0], 1f, 1f}));
				data.putExtra("cs", Color.HSVToColor(new float[]{hsb[0], hsb[1], 1f}));
				data.putExtra("cb", Color.HSVToColor(hsb));
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	/** Hue runs 0..360 degrees, saturation and brightness 0..100 %. */
	private void bindBar(int id, final int part, final int max) {
		SeekBar bar = (SeekBar) findViewById(id);
		// hsb holds hue in degrees but saturation and brightness as 0..1, so those bars divide by
		// 100: progress 40 gives 0.4.
		final float scale = (part == 0) ? 1f : 100f;
		bar.setMax(max);
		// Set before the listener is attached, so this rounded value is not written back into hsb.
		bar.setProgress(Math.round(hsb[part] * scale));
		bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				hsb[part] = progress / scale;
				showColor();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
	}

	private void showColor() {
		findViewById(R.id.color_preview).setBackgroundColor(Color.HSVToColor(hsb));
	}
}
