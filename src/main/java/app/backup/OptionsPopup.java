/*
 * Opens a full-width options popup at the bottom of the screen and dims the activity behind it.
 * When one of the four option buttons is tapped, it sends its view ID in arg1 to the given
 * callback and dismisses the popup.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import gmin.app.weekplan.tasks.lt.R;

public class OptionsPopup {
    /** Posts the clicked menu item's ID to the handler, then dismisses the popup. */
    private void postMenuClick(int pViewId, PopupWindow popupWindow, Handler.Callback pHandler){
        Handler mHandler = new Handler(pHandler );
        Message msg = new Message();
        msg.arg1 = pViewId;
        mHandler.sendMessage(msg);
        popupWindow.dismiss();
    }

    public void showOptionsMenu(
            Activity pActivity,
            Handler.Callback pHandler
    ){
        // Inflate the layout
        LayoutInflater inflater = LayoutInflater.from( pActivity );
        // The view is inflated without a parent, so its size comes from the PopupWindow arguments
        // below rather than from layout params. The final true argument makes the popup focusable.
        View popupView = inflater.inflate(R.layout.todo_act_opts_dlg, null, false);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        int[] optsBtnIds = {
                R.id.what2show_btn,
                R.id.listLength_btn,
                R.id.todoOrder_btn,
                R.id.act_opt_history,
        };
        for(int ix=0; ix<optsBtnIds.length; ix++)
            popupView.findViewById( optsBtnIds[ix] ).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int viewId = view.getId();
                    postMenuClick(viewId, popupWindow, pHandler );
                }
            });

        popupWindow.setAnimationStyle(R.style.ActFotterMenuPopupAnimation2);
        // menu_btn only supplies a window token here; the popup is placed at the bottom of that
        // window with no offset.
        popupWindow.showAtLocation((View) pActivity.findViewById(R.id.menu_btn), Gravity.BOTTOM, 0, 0);

        // The content view's parent exists only once the popup is shown, which is why dimming
        // comes after showAtLocation. A dimAmount of 0.4f darkens what lies behind by 40 percent.
        View container = (View) popupWindow.getContentView().getParent();
        if (container != null) {
            WindowManager wm = (WindowManager) pActivity.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
            p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.4f;
            wm.updateViewLayout(container, p);
        }
    }

}
