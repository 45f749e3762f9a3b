package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Same logic as VerticalScrollSync; bindDateScrolls links the date buttons row with the
 * reservation rows.
 */
public class HorizontalScrollSync implements ScrollListener {
	private ArrayList<ScrollListenable> scrollListeners = new ArrayList<ScrollListenable>(4);
	private volatile boolean syncing = false;
	private int scrollMode = 1;

	public static void bindDateScrolls(Activity activity) {
		HorizontalScrollSync datesHScrollsync = new HorizontalScrollSync();
		datesHScrollsync.addScrollView((SyncedHorizontalScrollView) (activity.findViewById(R.id.date_buttons_hscroll)));
		datesHScrollsync.addScrollView((SyncedHorizontalScrollView) (activity
				.findViewById(R.id.reservation_rows_hscroll)));
	}

	@Override
	public void onScrollChanged(View who, int xNew, int yNew, int xOld, int yOld) {
		// Prevent recursion
		if (syncing)
			return;
		// Set before moving partners so their own scroll callbacks are ignored.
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
			// Horizontal moves reach only HorizontalScrollView partners, vertical moves only
			// ScrollView or ListView ones.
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
