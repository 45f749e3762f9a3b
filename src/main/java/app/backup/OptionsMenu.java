/*
 * Inflates the options layout into a full-width popup at the bottom of the activity's window. The
 * same listener is set on all five option buttons. Mode decides only whether the zoom entry is
 * visible.
 */
package app.backup;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import gmin.app.weekplan.tasks.lt.R;

/**
 * Options popup of the two main screens: a click posts the entry's id in arg1, then dismisses.
 * Zoom is offered in mode 0 (the calendar) only.
 */
public class OptionsMenu {

    public void show(Activity activity, final Handler.Callback callback, int mode) {
        View popupView = LayoutInflater.from(activity).inflate(R.layout.app_opts_dlg, null, false);
        // The final true makes the popup focusable, so it receives the back key and outside
        // touches.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int[] optsBtnIds = {
                R.id.app_opt_settings,
                R.id.app_opt_tasks,
                R.id.app_opt_datatype,
                R.id.app_opt_usage,
                R.id.app_opt_zoom,
        };
        for (int id : optsBtnIds)
            popupView.findViewById(id).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The popup is dismissed before the click is forwarded, so the callback never
                    // sees it still open.
                    popupWindow.dismiss();
                    ActionPopup.postViewClick(view, callback);
                }
            });
        if (mode != 0)
            popupView.findViewById(R.id.app_opt_zoom).setVisibility(View.GONE);

        popupWindow.setAnimationStyle(R.style.ActFotterMenuPopupAnimation2);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
