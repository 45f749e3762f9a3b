/*
 * Shows a popup listing persons as buttons and posts the chosen person's id to a Handler.Callback.
 * showPersonDialog fills items_list_ll in a fixed order: a top separator, an optional "All" row,
 * one row per person from PersonDao.getPersons with a separator after each, and a transparent
 * bottom spacer. Each click dismisses the popup and calls postSelection, which queues a Message
 * whose obj is the id as a Long, with -1 standing for "All".
 */
package app.backup;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.dialog.PopupDialog;

import gmin.app.weekplan.tasks.lt.R;

import java.util.ArrayList;

public class SelectPersonDialog {

   /*
    * handle result of "select person" dialog
    */
    public static boolean postSelection(View clickedView, 
        Handler.Callback callback, long personId) {

        // Bound to the calling thread's Looper, so the callback runs after the click handler
        // returns; the return value is always true.
        Handler handler = new Handler(callback);
        Message m = new Message();

        // Only obj is set; receivers must read it as a Long, and arg1 stays 0.
        m.obj = (Long)personId;

        handler.sendMessage(m);
        return true;
    }

   /*
    * show "select person" dialog 
    */
    public static void showPersonDialog(Activity activity, DatabaseHelper dbHelper,
        View rootView, String title, 
        boolean showAll, Handler.Callback callback) {

        PopupDialog dlg;
        PopupWindow dialog;
        View popupView; 
        ArrayList<RowValues> list;
        Resources res;

        dlg = new PopupDialog();
        dlg.inflate(activity, R.layout.sel_person_dlg);
        popupView = dlg.getContentView();
        dialog = dlg.getPopupWindow();
        dlg.setTitle(title);
        res = activity.getResources(); 

        // Shared by every row button: full width, with the same margin on all four sides.
        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.setMargins(res.getDimensionPixelSize(R.dimen.dialog_btn_margin), 
            res.getDimensionPixelSize(R.dimen.dialog_btn_margin), 
            res.getDimensionPixelSize(R.dimen.dialog_btn_margin), 
            res.getDimensionPixelSize(R.dimen.dialog_btn_margin)); 

        // Separator lines are Buttons one thin-border-width tall, laid out with one of three
        // margin sets: the top one with full padding above, the bottom spacer with half of it, and
        // the row separators with none.
        LinearLayout.LayoutParams separator1Layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize (R.dimen.thinFrame_border_width_1));
        separator1Layout.setMargins(res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), res.getDimensionPixelSize(R.dimen.dialog_btn_padding), res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), 0);

        LinearLayout.LayoutParams separator2Layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize (R.dimen.thinFrame_border_width_1));
        // Integer division: a padding of 7 px gives a top margin of 3 px.
        separator2Layout.setMargins(res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), res.getDimensionPixelSize(R.dimen.dialog_btn_padding)/2, res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), 0);

        LinearLayout.LayoutParams separatorLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize (R.dimen.thinFrame_border_width_1));
        separatorLayout.setMargins(res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), 0, res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), 0);

        // clear content
        ((LinearLayout)popupView.findViewById(R.id.items_list_ll)).removeAllViews(); 

        // The top separator is always added first, even when no rows follow.
        Button b0 = new Button(activity);
        b0.setBackgroundColor(activity.getColor(R.color.menu_btns_separatorline_color));
        ((LinearLayout)popupView.findViewById(R.id.items_list_ll)).addView(b0, separator1Layout);


        // With showAll the first row selects everyone; it is styled like a person row but with a
        // fixed label and icon.
        if(showAll) {
            Button b = new Button(activity);
            DialogStyler.applyStyle(activity, b, R.style.dialog_menu_item_style);
            b.setBackgroundResource(R.drawable.td_row_selector);
            b.setTextColor(DialogStyler.resolveColor(activity, R.attr.textWhiteColor));

            b.setSingleLine();
            b.setEllipsize(TextUtils.TruncateAt.END);

            b.setMinHeight(res.getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight));
            b.setPadding(res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), res.getDimensionPixelSize(R.dimen.dialog_btn_padding), res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), res.getDimensionPixelSize(R.dimen.dialog_btn_padding));

            b.setText(res.getString(R.string.text_All));

            b.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight));     

            b.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_listlen_all,
                0,0,0
            );

            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                

                    dialog.dismiss();
                    // -1 is posted for the All row in place of a person id.
                    SelectPersonDialog.postSelection(v, callback, -1);
                }
            });

            ((LinearLayout)popupView.findViewById(R.id.items_list_ll)).addView(b, buttonLayout);
        
            Button b1 = new Button(activity);
            b1.setBackgroundColor(activity.getColor(R.color.menu_btns_separatorline_color));
            ((LinearLayout)popupView.findViewById(R.id.items_list_ll)).addView(b1, separatorLayout);
        }

        // Rows appear in the order PersonDao.getPersons returns them.
        list = PersonDao.getPersons(activity, dbHelper);

        // add rows
        for(RowValues item : list){ // fill data from row
            // Final copies so each click listener captures its own row's id.
            final long id;
            final String name;

            id = item.getId();
            // The column key is a string resource, so the name is found only if the row values use
            // that same key.
            name = item.getValues().getAsString(res.getString(R.string.tc_prsn_name));

            Button b = new Button(activity);
            DialogStyler.applyStyle(activity, b, R.style.dialog_menu_item_style);
            b.setBackgroundResource(R.drawable.td_row_selector);
            b.setTextColor(DialogStyler.resolveColor(activity, R.attr.textWhiteColor));

            b.setSingleLine();
            b.setEllipsize(TextUtils.TruncateAt.END);

            b.setMinHeight(res.getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight));
            b.setPadding(res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), res.getDimensionPixelSize(R.dimen.dialog_btn_padding), res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), res.getDimensionPixelSize(R.dimen.dialog_btn_padding));

            b.setText(name);

            b.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight));     

            // isdefault 1 gives the default-profile icon and anything else the plain one, while a
            // theme index of 4 or more picks the _thl variant; for example isdefault 1 with theme
            // index 5 gives ic_profile_default_thl. The flag is unboxed for the comparison, so a
            // row without it throws NullPointerException.
            b.setCompoundDrawablesWithIntrinsicBounds(
                1==item.getValues().getAsInteger(res.getString(R.string.tc_prsn_isdefault))?
                    (DialogStyler.getThemeIndex(activity)<4?
                        R.drawable.ic_profile_default
                        :R.drawable.ic_profile_default_thl
                    )
                    : (DialogStyler.getThemeIndex(activity)<4?
                        R.drawable.ic_profile
                        :R.drawable.ic_profile_thl
                    )
                ,
                0,0,0
            );

            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                

                    dialog.dismiss();
                    // Posts the id captured for this row.
                    SelectPersonDialog.postSelection(v, callback, id);
                }
            });

            ((LinearLayout)popupView.findViewById(R.id.items_list_ll)).addView(b, buttonLayout);
        
            // Every row, including the last, is followed by a separator.
            Button b1 = new Button(activity);
            b1.setBackgroundColor(activity.getColor(R.color.menu_btns_separatorline_color));
            ((LinearLayout)popupView.findViewById(R.id.items_list_ll)).addView(b1, separatorLayout);
        }
        

        Button b2 = new Button(activity);
        // The alpha byte is zero, so this bottom spacer takes up space without drawing a line.
        b2.setBackgroundColor(0x00aaaaaa);
        ((LinearLayout)popupView.findViewById(R.id.items_list_ll)).addView(b2, separator2Layout);

        // Shown only after all rows are added, using the same theme index that chose the icons.
        dlg.show(activity, rootView, DialogStyler.getThemeIndex(activity));
    }     
  /*
   * end of: show "select person" dialog 
   */

}
