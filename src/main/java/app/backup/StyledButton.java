package app.backup;

import android.content.Context;
import android.widget.Button;

/**
 * The three colours are only stored here; this class does not apply them.
 */
public class StyledButton extends Button {

    public int normalColor;
    public int pressedColor;
    public int disabledColor;

    public StyledButton(Context context, int normalColor, int pressedColor, int disabledColor) {
        super(context);
        this.normalColor=normalColor;
        this.pressedColor=pressedColor;
        this.disabledColor=disabledColor;
    }
}
