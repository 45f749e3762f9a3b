package views;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * One day column of the week view (a horizontal LinearLayout of its sub-columns) and its date.
 */
public class DayContainer extends LinearLayout {
    /**
     * touchY starts at 0; the constructor sets only the date fields.
     */
    public float touchY;
    public int year, month, dayOfMonth;

    public DayContainer(Activity activity, int year, int month, int dayOfMonth, boolean flag) {
        super(activity);
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }
}
