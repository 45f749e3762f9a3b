/*
 * Forwards every horizontal scroll change to one registered ScrollListener after the view has
 * applied it. It passes itself along so the listener can tell which view moved.
 */
package gmin.app.weekplan.tasks.lt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports its scroll changes to its ScrollListener (layout tag).
 */
public class SyncedHorizontalScrollView extends HorizontalScrollView implements ScrollListenable {
	/**
	 * Holds at most one listener; a new one replaces the old one, and null stops the forwarding.
	 */
	private ScrollListener scrollListener;

	public SyncedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(ScrollListener sl) {
		scrollListener = sl;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		// super runs first so the view's own scroll state is updated before the listener sees the
		// change.
		super.onScrollChanged(x, y, oldX, oldY);
		if (scrollListener != null)
			scrollListener.onScrollChanged(this, x, y, oldX, oldY);
	}
}
