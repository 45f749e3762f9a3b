package views;

import android.app.Activity;
import android.widget.Button;

/**
 * Header button of one day in the week view; it keeps its day of month.
 */
public class DayButton extends Button {
    public int dayOfMonth;

    public DayButton(Activity activity, int year, int month, int dayOfMonth, int dayOfWeek, boolean flag, boolean isToday) {
        super(activity);
        // A minimum width of 0 lets the button shrink below the default button minimum.
        setMinimumWidth(0);
        this.dayOfMonth = dayOfMonth;
    }
}
