/*
 * Shows an OK and Cancel dialog and maps the pressed button to arg1 of a message posted to the
 * callback. Both buttons share one listener.
 */
package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

/**
 * Confirmation dialog: the callback gets arg1 == 1 on OK, 0 on Cancel.
 */
public class DialogUtils {
    public static void showConfirmDialog(Activity activity, String title, String msg, final Handler.Callback callback) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Message m = new Message();
                // OK passes BUTTON_POSITIVE and Cancel passes BUTTON_NEGATIVE. Closing the dialog
                // with back or an outside touch calls neither, so no message is posted.
                m.arg1 = which == DialogInterface.BUTTON_POSITIVE ? 1 : 0;
                // The Handler uses the looper of the thread running onClick, so the callback runs
                // there afterwards.
                new Handler(callback).sendMessage(m);
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }
}
