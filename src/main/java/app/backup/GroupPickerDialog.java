/*
 * Builds a popup list from the volume-profile table, filtered by the audio flag and sorted by
 * name. Each row becomes a button labelled with the name on its stored colour. A tap closes the
 * popup and hands the row id on, while the cursor is read fully and closed before the popup is
 * shown.
 */
package app.backup;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.dialog.PopupDialog;

import gmin.app.weekplan.tasks.lt.R;

/**
 * Lists the groups (audioMode 0) or the volume profiles (audioMode 1), each in its colour; a pick
 * posts its id as a Long in obj.
 */
public class GroupPickerDialog {

    public static void showGroupPicker(int audioMode, Activity activity, View anchor,
        DatabaseHelper dbHelper, final Handler.Callback callback) {

        final PopupDialog dlg = new PopupDialog();
        dlg.inflate(activity, R.layout.sel_group_dlg);
        dlg.setTitle(activity.getString(audioMode == 0 ? R.string.text_Group : R.string.text_AudioProfile));
        LinearLayout list = (LinearLayout) dlg.getContentView().findViewById(R.id.items_list_ll);

        // Columns are requested as id, name and colour, which is the order that the getLong(0),
        // getString(1) and getInt(2) calls below rely on.
        Cursor c = dbHelper.getReadableDatabase().query(activity.getString(R.string.tbl_volprofile),
            new String[]{ activity.getString(R.string.tc_id), activity.getString(R.string.tc_vp_name), activity.getString(R.string.tc_vp_color_b) },
            activity.getString(R.string.tc_vp_is4audiovol) + "=?", new String[]{ String.valueOf(audioMode) },
            null, null, activity.getString(R.string.tc_vp_name));
        while (c.moveToNext()) {
            final long id = c.getLong(0);
            Button b = new Button(activity);
            DialogStyler.applyStyle(activity, b, R.style.dialog_menu_item_style);
            b.setText(c.getString(1));
            // The stored colour is used as an ARGB int directly.
            b.setBackgroundColor(c.getInt(2));
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.getPopupWindow().dismiss();
                    // The id captured for this button is passed to
                    // SelectPersonDialog.postSelection, together with the clicked view and the
                    // callback.
                    SelectPersonDialog.postSelection(v, callback, id);
                }
            });
            list.addView(b);
        }
        // Buttons keep their own copy of the id, so closing the cursor here does not affect later
        // taps. With no matching rows, only the title is shown.
        c.close();

        dlg.show(activity, anchor, DialogStyler.getThemeIndex(activity));
    }
}
