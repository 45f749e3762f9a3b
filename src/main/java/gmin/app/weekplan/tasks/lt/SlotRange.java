package gmin.app.weekplan.tasks.lt;

import java.util.ArrayList;

/**
 * Plain holder for one time slot of a day: how many items cover it, its sub column count, a total and
 * the sub columns in use.
 */
class SlotRange {
	int itemCount, count, total;
	ArrayList<Integer> values;
}
