/*
 * Shows a popup with one text field prefilled from fieldName and, when OK is pressed, hands the
 * trimmed text back through a Handler.Callback. showNameEditDialog builds the popup from
 * name_edit_dlg, switches the field to a 32-character visible-password mode when the title is a
 * password label, and wires the OK button. postResult turns the text into a Message that the
 * callback receives later on the caller's looper.
 */
package app.backup;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.dialog.PopupDialog;

import gmin.app.weekplan.tasks.lt.R;

public class NameEditDialog {
  /*
   * name edit dialogs
   */
    public static boolean postResult(String name, View clickedView,
        Handler.Callback callback) {

        // The Handler is bound to the calling thread's Looper, so the callback runs after this
        // method returns, not inside it; the return value is always true.
        Handler handler = new Handler(callback);
        Message m = new Message();

        // arg1 carries the id of the clicked view, which is the OK button when called from the
        // dialog below.
        m.arg1 = clickedView.getId();
        m.obj = name;

        handler.sendMessage(m);
        return true;
    }

    public static void showNameEditDialog(Activity activity, View rootView, String title,
        String fieldName, Handler.Callback callback) {
        final Activity a = activity;
        final String fn = fieldName;
        final Handler.Callback cb = callback;

        PopupDialog dlg;
        PopupWindow dialog;
        View popupView; 

        dlg = new PopupDialog();
        dlg.inflate(a, R.layout.name_edit_dlg);
        popupView = dlg.getContentView();
        dialog = dlg.getPopupWindow();
        dlg.setTitle(title);

        ((TextView)popupView.findViewById(R.id.et_lbl)).setVisibility(View.GONE);

        // The title is matched by prefix, so any title that begins with either label string gets
        // the password field.
        if(   title.startsWith(a.getString(R.string.text_NewPasswordC))
            ||title.startsWith(a.getString(R.string.text_PasswordC)))
        {
            ((EditText)popupView.findViewById(R.id.name_edit)).setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            ((EditText)popupView.findViewById(R.id.name_edit)).setHint(R.string.text_hintMax32Letters);

            // The filter is set before setText below, so the 32-character cap also trims a longer
            // prefilled value.
            InputFilter lengthFilter = new InputFilter.LengthFilter(32);
            ((EditText)popupView.findViewById(R.id.name_edit)).setFilters(new InputFilter[]{lengthFilter});
        }
        ((EditText)popupView.findViewById(R.id.name_edit)).setText(fn.trim());

            // set dialog callbacks
            popupView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {   

                    // The popup is dismissed first and the result is only queued, so the callback
                    // always sees the dialog already gone.
                    dialog.dismiss();
                    NameEditDialog.postResult(((EditText)popupView.findViewById(R.id.name_edit)).getText().toString().trim(), v, cb);
                }
            });

        dlg.show(a, rootView, DialogStyler.getThemeIndex(a));
    }

  /*
   * end of: name edit dialogs
   */

}
