package app.backup;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import gmin.app.weekplan.tasks.lt.DatePickerAct;
import gmin.app.weekplan.tasks.lt.R;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UiScratch2TmpTest {
    @Test
    public void scratch() throws Exception {
        DatePickerAct a = Robolectric.buildActivity(DatePickerAct.class).setup().get();
        new DatabaseSetup(a).initialize("en");
        DatabaseHelper db = new DatabaseHelper(a);
        final Object[] got = {null, 0};
        for (int mode = 0; mode < 2; mode++) {
            GroupPickerDialog.showGroupPicker(mode, a, a.getWindow().getDecorView(), db, new Handler.Callback() { public boolean handleMessage(Message m) { got[0] = m.obj; return false; } });
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            LinearLayout l = p.getContentView().findViewById(R.id.items_list_ll);
            System.out.println("mode " + mode + " rows " + l.getChildCount());
            l.getChildAt(0).performClick();
            ShadowLooper.idleMainLooper();
            System.out.println("picked " + got[0]);
            assertNotNull(got[0]);
        }
        File f = new File(a.getCacheDir(), "x.txt"); f.createNewFile();
        FileMenuDialogs.showFileMenu(a, f, new Handler.Callback() { public boolean handleMessage(Message m) { got[1] = m.arg1; return false; } });
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        p.getContentView().findViewById(R.id.fm_rename_btn).performClick();
        ShadowLooper.idleMainLooper();
        p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) p.getContentView().findViewById(R.id.name_edit)).setText("y.txt");
        p.getContentView().findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, got[1]);
        File g = new File(a.getCacheDir(), "y.txt");
        assertTrue(g.exists());
        got[1] = 0;
        FileMenuDialogs.showFileMenu(a, g, new Handler.Callback() { public boolean handleMessage(Message m) { got[1] = m.arg1; return false; } });
        p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        p.getContentView().findViewById(R.id.fm_delete_btn).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, got[1]);
        assertFalse(g.exists());
    }
}
