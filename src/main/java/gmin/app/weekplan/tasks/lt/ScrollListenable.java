/*
 * Lets the scroll-sync classes register themselves as a view's ScrollListener.
 */
package gmin.app.weekplan.tasks.lt;

interface ScrollListenable {
	public void setScrollListener(ScrollListener sl);
}
