/*
 * Shows a popup of choices in which pType selects which row of buttons in a shared list layout is
 * visible. showItemDialog hides the rows, reveals the one for the given type, and gives each
 * direct Button child a listener that dismisses the popup and calls postViewClick. postViewClick
 * sends the tapped view's ID in arg1 and, for buttons, the button label in obj. The handler
 * therefore learns both which button was tapped and its displayed text.
 */
package app.backup;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.dialog.PopupDialog;

import gmin.app.weekplan.tasks.lt.R;

public class ItemListPopup {

    /** Posts the clicked view's ID and, for buttons, their text to the handler. */
    static public boolean postViewClick(View pView, Handler.Callback pHandler){

        Handler mHandler = new Handler(pHandler );
        Message msg = new Message();
        msg.arg1 = pView.getId();
        msg.obj = "";
        // Views that are not buttons, such as the RSV_DUR auto option, send "" in obj rather than
        // null.
        if( pView instanceof Button ){
            msg.obj = ((Button)pView).getText().toString();
        }
        mHandler.sendMessage(msg);
        return true;
    }

    /**
     * Type codes passed as pType to showItemDialog; each one selects a branch below.
     */
    static public int CALENDAR_TIMESLOT = 1,
            RSV_DUR = 2, RSV_DUR_AUTO = 3,
            DELETE_AFTER = 4,
            NO_ITEM_VIEW = 5,
            NUM_OF_WEEKS = 6,
            GRPMSG_MODE = 7,
            CANCEL_MODE = 8;
    static public void showItemDialog(Activity pMapActivity, View pView, String pTitle, int pType,
                                      Handler.Callback pHandler
    ){

        final Activity mapActivity = pMapActivity;
        final Handler.Callback mapHandler = pHandler;

        PopupDialog createEventsDialog = new PopupDialog();
        // Every type uses this one layout, and the branches below only change which rows are
        // visible.
        createEventsDialog.inflate( pMapActivity, R.layout.common_list_dialog );
        View dlgv = createEventsDialog.getContentView();
        final PopupWindow dialog = createEventsDialog.getPopupWindow();
        createEventsDialog.setTitle(pTitle);

        // hide items at first and then show specific line
        LinearLayout lineView = null;
        ((LinearLayout) dlgv.findViewById(  R.id.items_list_calTimeslot)).setVisibility(View.GONE);
        ((LinearLayout) dlgv.findViewById(  R.id.items_list_rsvDur)).setVisibility(View.GONE);
        ((LinearLayout) dlgv.findViewById(  R.id.items_list_deleteAfter)).setVisibility(View.GONE);
        ((LinearLayout) dlgv.findViewById(  R.id.items_list_numOfWeeks)).setVisibility(View.GONE);
        // Any pType outside 1 to 8 returns before the popup is shown, so nothing appears.
        if ( pType==CALENDAR_TIMESLOT ) {
            lineView = (LinearLayout) dlgv.findViewById(  R.id.items_list_calTimeslot);
        } else if ( pType==RSV_DUR ) {
            lineView = (LinearLayout) dlgv.findViewById(  R.id.items_list_rsvDur);
        } else if ( pType==RSV_DUR_AUTO ) {
            // RSV_DUR_AUTO reuses the duration row but hides its auto option.
            lineView = (LinearLayout) dlgv.findViewById(  R.id.items_list_rsvDur);
            dlgv.findViewById(  R.id.btn_rsvDur_auto_ll).setVisibility(View.GONE);
        } else if ( pType==DELETE_AFTER ) {
            lineView = (LinearLayout) dlgv.findViewById(  R.id.items_list_deleteAfter);
        } else if ( pType == NO_ITEM_VIEW ){
            // nothing to show
        } else if ( pType == NUM_OF_WEEKS ){
            lineView = (LinearLayout) dlgv.findViewById(  R.id.items_list_numOfWeeks);
        } else if ( pType == GRPMSG_MODE ){
            lineView = (LinearLayout) dlgv.findViewById( R.id.items_list_grpmsg_mode);
        } else if ( pType == CANCEL_MODE ){
            // nothing to show
        } else
            return;
        // NO_ITEM_VIEW and CANCEL_MODE leave lineView null, so their dialog shows the title alone.
        if ( lineView!=null )
            lineView.setVisibility(View.VISIBLE);

        // Only RSV_DUR gets a listener on the auto option, and RSV_DUR_AUTO hides it instead.
        if (pType==RSV_DUR) {
            dlgv.findViewById(R.id.btn_rsvDur_auto_ll).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    ItemListPopup.postViewClick(view, mapHandler);
                }
            });
        }

        // The null test in the loop condition skips this setup for NO_ITEM_VIEW and CANCEL_MODE.
        // Only direct children are checked, so buttons nested deeper get no listener.
        for(int ix=0; lineView!=null && ix<lineView.getChildCount(); ix++) {
            if ( lineView.getChildAt(ix) instanceof Button ) {
                lineView.getChildAt(ix).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                        ItemListPopup.postViewClick(view, mapHandler);
                    }
                });
            }
        }


        createEventsDialog.show( mapActivity, pView, DialogStyler.getThemeIndex(pMapActivity) );

    }
}
