/*
 * Shows a popup built from a layout resource and turns taps on chosen views into handler messages.
 * showActionDialog sets up each given view ID so that a tap first dismisses the popup and then
 * calls postViewClick. postViewClick sends a message whose arg1 is the tapped view's ID.
 */
package app.backup;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import app.dialog.PopupDialog;

public class ActionPopup {

    /** Posts the clicked view's ID to the handler. */
    static public boolean postViewClick(View pView, Handler.Callback pHandler){

        // The Handler binds to the calling thread's looper, so the callback runs on a later pass
        // of that loop, not inside this call.
        Handler mHandler = new Handler(pHandler );
        Message msg = new Message();
        msg.arg1 = pView.getId();
        mHandler.sendMessage(msg);
        return true;
    }

    static public void showActionDialog(
            Activity pMapActivity,
            Handler.Callback pMapHandler,
            int pLayoutRes,
            int pIDs[], String pTitle,
            View pView){

        final Activity mapActivity = pMapActivity;
        final Handler.Callback mapHandler = pMapHandler;

        PopupDialog createEventsDialog = new PopupDialog();
        createEventsDialog.inflate( pMapActivity, pLayoutRes );
        View dlgv = createEventsDialog.getContentView();
        final PopupWindow dialog = createEventsDialog.getPopupWindow();
        createEventsDialog.setTitle(pTitle);

        // Every ID must name a view in the inflated layout, because findViewById would return null
        // here.
        for( int id : pIDs){
            dlgv.findViewById( id).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    ActionPopup.postViewClick(view, mapHandler );
                }
            });
        }

        createEventsDialog.show( mapActivity, pView, DialogStyler.getThemeIndex(pMapActivity) );

    }

}
