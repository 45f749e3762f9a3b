package gmin.app.weekplan.tasks.lt;

import android.app.Activity;

/**
 * Per-screen setup after setContentView. MainActivity calls it; nothing in the code says what it
 * adds to the theme, scroll, footer and menu setup that MainActivity does itself.
 */
public class ActivitySetup {
	/**
	 * The body is empty, so the call leaves the activity as it is.
	 */
	public static void setup(Activity activity) {
	}
}
