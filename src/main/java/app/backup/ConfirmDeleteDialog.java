/*
 * Shows a centred, cancelable confirmation dialog whose OK and Cancel buttons both report through
 * the same handler callback. Each button tap sends a message carrying its own view ID in arg1,
 * then dismisses the dialog. The callback tells confirm from cancel by comparing arg1 with the
 * button IDs.
 */
package app.backup;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.dialog.StyledDialog;

import gmin.app.weekplan.tasks.lt.R;

public class ConfirmDeleteDialog {

    /** Post the clicked dialog button's ID back to the handler, then dismiss the dialog. */
    public static boolean postClickAndDismiss(View pView, Dialog dialog, Handler.Callback pHandler) {
        Handler mHandler = new Handler(pHandler );
        Message msg = new Message();
        msg.arg1 = pView.getId();
        // The message is queued before the dismissal, but the callback runs later on the looper,
        // after dismiss has returned.
        mHandler.sendMessage(msg);
        dialog.dismiss();
        return true;
    }

    static public void showConfirmDelete(
            View pView,
            String pTitle,
            Handler.Callback pHandler,
            boolean pAlsoPbk
    ) {
        final Dialog dialog = new StyledDialog( pView.getContext(), R.style.notitle_dialog_style);
        dialog.setContentView(R.layout.confirm_delete_dialog);

        dialog.setTitle( pTitle );

        DialogStyler.styleDialog(dialog);

        final Handler.Callback mapHandler = pHandler;
        dialog.setCancelable(true);

        Window w = dialog.getWindow();

        WindowManager.LayoutParams layoutParams = w.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Clearing this bit keeps the area behind the dialog unblurred. The gravity and flags take
        // effect only once they are written back with setAttributes.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;

        w.setAttributes(layoutParams);

        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                postClickAndDismiss(view, dialog, mapHandler);
            }
        });

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                postClickAndDismiss(view, dialog, mapHandler);
            }
        });

        // The extra row is visible only when pAlsoPbk is true, and GONE also removes the space it
        // would take in the layout.
        if (pAlsoPbk) dialog.findViewById(R.id.del_pbook_also_rl).setVisibility(View.VISIBLE);
        else dialog.findViewById(R.id.del_pbook_also_rl).setVisibility(View.GONE);

        dialog.show();
    }

}
