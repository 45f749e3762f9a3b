package app.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A Dialog in the given theme.
 */
public class StyledDialog extends Dialog {
    /**
     * A themeResId of 0 makes Dialog use the context's default dialog theme.
     */
    public StyledDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
