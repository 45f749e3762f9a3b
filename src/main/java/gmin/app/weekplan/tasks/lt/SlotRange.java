package gmin.app.weekplan.tasks.lt;

import java.util.ArrayList;

/**
 * Plain holder for a slice of slots: first index, count, total and the slot values.
 */
class SlotRange {
	int firstIndex, count, total;
	ArrayList<Integer> values;
}
