package app.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.PopupDialog;

import gmin.app.weekplan.tasks.lt.R;

/**
 * The app's theme (its index is kept in the package-name preferences under "thm") and the themed
 * helpers every screen uses: attribute lookups, text styles, messages and the theme picker.
 */
public class DialogStyler {

    /**
     * The array position is the value stored under "thm" and the picker shows position + 1, so
     * reordering changes every saved choice.
     */
    public static final int[] THEMES = {
        R.style.AppTheme0, R.style.AppTheme1, R.style.AppTheme2, R.style.AppTheme3, R.style.AppTheme4
    };

    public static int getThemeIndex(Context context) {
        // Defaults to 0. Callers index THEMES with this value, so it must stay within
        // 0..THEMES.length-1.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("thm", 0);
    }

    /** Must run before setContentView. */
    public static void applyTheme(Activity activity) {
        applyTheme(activity, getThemeIndex(activity));
    }

    public static void applyTheme(Activity activity, int themeIndex) {
        activity.setTheme(THEMES[themeIndex]);
    }

    public static void applyStyle(Context context, TextView view, int styleRes) {
        view.setTextAppearance(context, styleRes);
    }

    public static int resolveColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        // 0 (transparent) when the theme does not define the attribute.
        int color = a.getColor(0, 0);
        // A TypedArray must be recycled once read.
        a.recycle();
        return color;
    }

    /** The resource id (e.g. a drawable) a theme attribute points to. */
    public static int resolveAttr(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        // 0 when the attribute is unset or is not a reference.
        int resId = a.getResourceId(0, 0);
        a.recycle();
        return resId;
    }

    /** Usable width for dialog content, in px. */
    public static int dialogWidth(Activity activity) {
        // The full screen width; PopupDialog subtracts its margins from it.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static void showMessage(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    /** Shows msg, then redMsg (if any) in red; OK posts a message to onOk. */
    public static void showDialog(Activity activity, String msg, String redMsg, final Handler.Callback onOk) {
        SpannableStringBuilder text = new SpannableStringBuilder(msg);
        if (redMsg != null) {
            int start = text.length();
            text.append("\n\n").append(redMsg);
            // The span starts before the blank line, so it covers "\n\n" plus redMsg.
            text.setSpan(new ForegroundColorSpan(resolveColor(activity, R.attr.textRedColor)), start, text.length(), 0);
        }
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posted to the click thread's looper, so onOk runs after the click
                        // handler returns.
                        new Handler(onOk).sendEmptyMessage(0);
                    }
                })
                .show();
    }

    /** Shows a theme on the button: its number in its own text colour on its own background. */
    private static void showTheme(Activity activity, Button button, int themeIndex) {
        Context theme = new ContextThemeWrapper(activity, THEMES[themeIndex]);
        button.setBackgroundColor(resolveColor(theme, android.R.attr.colorBackground));
        button.setTextColor(resolveColor(theme, R.attr.textWhiteColor));
        // Shown 1-based: index 0 reads "1".
        button.setText(String.valueOf(themeIndex + 1));
    }

    public static void setupThemeButton(Activity activity, Button button) {
        showTheme(activity, button, getThemeIndex(activity));
    }

    /** Lists the themes; the one picked is stored and the screen is recreated in it. */
    public static void showThemePicker(final Activity activity) {
        final PopupDialog dlg = new PopupDialog();
        dlg.inflate(activity, R.layout.sel_group_dlg);
        dlg.setTitle(activity.getString(R.string.text_uiTheme));
        LinearLayout list = (LinearLayout) dlg.getContentView().findViewById(R.id.items_list_ll);
        for (int ix = 0; ix < THEMES.length; ix++) {
            final int themeIndex = ix;
            Button b = new Button(activity);
            showTheme(activity, b, themeIndex);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.getPopupWindow().dismiss();
                    activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                            .edit().putInt("thm", themeIndex).commit();
                    // setTheme only takes effect before views exist, so the activity is rebuilt to
                    // show the new theme.
                    activity.recreate();
                }
            });
            list.addView(b);
        }
        // The picker itself is drawn in the current theme.
        dlg.show(activity, activity.getWindow().getDecorView(), getThemeIndex(activity));
    }

    public static void styleDialog(Dialog dialog) {
        // Full width; the height follows the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
