package views;

import android.app.Activity;
import android.widget.Button;

/**
 * One time-axis slot button of the week view.
 */
public class HourButton extends Button {
    /**
     * Both flags start false; the constructor does not set them.
     */
    public boolean highlighted;
    public boolean nextDay;

    public HourButton(Activity activity, int hour, int minute) {
        super(activity);
    }
}
