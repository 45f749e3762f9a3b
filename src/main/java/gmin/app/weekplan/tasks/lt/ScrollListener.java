/*
 * Callback taking the scrolled view and its new and old offsets.
 */
package gmin.app.weekplan.tasks.lt;

import android.view.View;

interface ScrollListener {
	public void onScrollChanged(View who, int xNew, int yNew, int xOld, int yOld);
}
