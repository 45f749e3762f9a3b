/*
 * Wraps a PopupWindow holding a title above an inflated layout. Calls must follow the order
 * inflate, then getContentView or setTitle, then show, since the fields stay null until inflate
 * runs. The theme colours are applied only in show, so one inflated popup could be shown in any
 * theme index.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.backup.DialogStyler;

import gmin.app.weekplan.tasks.lt.R;

/**
 * A focusable popup: a title above an inflated layout, closed by an outside touch, shown centred
 * over the anchor's window in the colours of a theme index.
 */
public class PopupDialog {
    private View contentView;
    private TextView titleView;
    private PopupWindow popupWindow;

    public void inflate(Activity activity, int layoutRes) {
        LinearLayout frame = new LinearLayout(activity);
        frame.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(activity);
        DialogStyler.applyStyle(activity, titleView, R.style.dataForm_labelStyle);
        // The same dialog_btn_padding value pads all four sides of the title.
        int pad = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding);
        titleView.setPadding(pad, pad, pad, pad);
        frame.addView(titleView);
        contentView = LayoutInflater.from(activity).inflate(layoutRes, frame, false);
        frame.addView(contentView);
        // Full screen width minus the layout margin on each side; for example, 1080 px with a 24
        // px margin gives 1032 px.
        int width = DialogStyler.dialogWidth(activity) - 2 * activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin);
        popupWindow = new PopupWindow(frame, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Together with focusable true, a touch outside the popup dismisses it.
        popupWindow.setOutsideTouchable(true);
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void show(Activity activity, View anchor, int themeIndex) {
        Context theme = new ContextThemeWrapper(activity, DialogStyler.THEMES[themeIndex]);
        // The theme's colorBackground becomes the popup background, and the title takes its text
        // colour.
        popupWindow.setBackgroundDrawable(new ColorDrawable(DialogStyler.resolveColor(theme, android.R.attr.colorBackground)));
        titleView.setTextColor(DialogStyler.resolveColor(theme, R.attr.textWhiteColor));
        // The anchor only identifies the window; the popup is centred in it with no offset.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
