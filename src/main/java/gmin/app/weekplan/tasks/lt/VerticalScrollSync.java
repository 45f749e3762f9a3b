package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Mirrors one scroll view's movement onto the other registered views; bindHourScrolls links the
 * hour buttons with the appointment area.
 */
public class VerticalScrollSync implements ScrollListener {
	private ArrayList<ScrollListenable> scrollListeners = new ArrayList<ScrollListenable>(4);
	/**
	 * Guards re-entry: scrollTo on a partner fires this listener again, and the flag makes that
	 * call return at once.
	 */
	private volatile boolean syncing = false;
	private int scrollMode = 1;

	public static void bindHourScrolls(Activity activity) {
		VerticalScrollSync hoursVScrollSync = new VerticalScrollSync();
		hoursVScrollSync.addScrollView((SyncedScrollView) (activity.findViewById(R.id.hour_btns_scroll)));
		hoursVScrollSync.addScrollView((SyncedScrollView) (activity.findViewById(R.id.center_appointments_vvs)));
	}

	@Override
	public void onScrollChanged(View who, int xNew, int yNew, int xOld, int yOld) {
		// Prevent recursion
		if (syncing)
			return;
		syncing = true;

		// check if a horizontal scroll happened, and if so, ignore vertical
		if (xNew != xOld)
			scrollMode = 1;
		else if (yNew != yOld)
			scrollMode = 2;
		else { // did not move, so no point to go any further.
			syncing = false;
			return;
		}

		// Make sure others conform to new scroll
		for (ScrollListenable item : scrollListeners) {
			View sl = (View) item; // don't scroll the one that started an event
			if (sl == who)
				continue;
			if ((scrollMode == 1 && sl instanceof HorizontalScrollView) || (scrollMode == 2 && sl instanceof ScrollView)
					|| (scrollMode == 2 && sl instanceof ListView)) {
				sl.scrollTo(xNew, yNew);
			}
		}

		// no longer syncing; can now respond to other events
		syncing = false;
	}

	public void addScrollView(ScrollListenable view) {
		scrollListeners.add(view);
		view.setScrollListener(this);
	}
}
