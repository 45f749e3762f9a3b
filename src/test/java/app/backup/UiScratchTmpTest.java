package app.backup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowLooper;

import gmin.app.weekplan.tasks.lt.DatePickerAct;
import gmin.app.weekplan.tasks.lt.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UiScratchTmpTest {
    @Test
    public void scratch() {
        Context app = RuntimeEnvironment.getApplication();
        DatePickerAct a = Robolectric.buildActivity(DatePickerAct.class).setup().get();
        int c0 = DialogStyler.resolveColor(a, android.R.attr.colorBackground);
        DialogStyler.showThemePicker(a);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        LinearLayout l = p.getContentView().findViewById(R.id.items_list_ll);
        assertEquals(5, l.getChildCount());
        System.out.println("btn text " + ((TextView) l.getChildAt(2)).getText());
        l.getChildAt(4).performClick();
        assertEquals(4, DialogStyler.getThemeIndex(app));
        DatePickerAct b = Robolectric.buildActivity(DatePickerAct.class).setup().get();
        int c4 = DialogStyler.resolveColor(b, android.R.attr.colorBackground);
        System.out.println(Integer.toHexString(c0) + " " + Integer.toHexString(c4));
        assertNotEquals(c0, c4);
        final int[] got = {0};
        new OptionsMenu().show(b, new Handler.Callback() { public boolean handleMessage(Message m) { got[0] = m.arg1; return false; } }, 1);
        PopupWindow m = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        m.getContentView().findViewById(R.id.app_opt_tasks).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.app_opt_tasks, got[0]);
        assertFalse(m.isShowing());
        got[0] = 0;
        DialogStyler.showDialog(b, "hello", "red", new Handler.Callback() { public boolean handleMessage(Message m) { got[0] = 7; return false; } });
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(7, got[0]);
        common.DialogUtils.showConfirmDialog(b, "t", "m", new Handler.Callback() { public boolean handleMessage(Message m) { got[0] = m.arg1; return false; } });
        d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, got[0]);
        DialogStyler.showMessage(b, "x");
    }
}
