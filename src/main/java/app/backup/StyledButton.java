package app.backup;

import android.content.Context;
import android.widget.Button;

/**
 * A day button of the date picker; the year, month and day it stands for are only stored here.
 */
public class StyledButton extends Button {

    public int year;
    public int month;
    public int day;

    public StyledButton(Context context, int year, int month, int day) {
        super(context);
        this.year=year;
        this.month=month;
        this.day=day;
    }
}
