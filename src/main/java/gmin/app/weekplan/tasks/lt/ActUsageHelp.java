package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import app.backup.DialogStyler;

/** Usage help, opened from the options menu of ActMainCal and MainActivity. */
public class ActUsageHelp extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogStyler.applyTheme(this);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usage_help_act);
	}
}
