package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import java.io.FileOutputStream;
import app.backup.AppointmentButton;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensScratchTmpTest {
    @Test
    public void dump() throws Exception {
        Activity a = Robolectric.buildActivity(ActMainCal.class).setup().get();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.adViewContainer).setVisibility(View.GONE);
        draw(a, "/tmp/screens/cal.png");
        AppointmentButton b = find(a.getWindow().getDecorView());
        System.out.println("DUMP first item " + b);
        b.performClick();
        ShadowLooper.idleMainLooper();
        draw(a, "/tmp/screens/cal_footer.png");
        Activity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 15; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
        draw(m, "/tmp/screens/grid.png");
        dump(m.getWindow().getDecorView(), "");
    }
    static AppointmentButton find(View v) {
        if (v instanceof AppointmentButton) return (AppointmentButton) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { AppointmentButton r = find(((ViewGroup) v).getChildAt(i)); if (r != null) return r; }
        return null;
    }
    static void draw(Activity a, String f) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    static void dump(View v, String ind) {
        String id = v.getId() > 0 ? safeName(v) : "";
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " [" + v.getLeft() + "," + v.getTop() + "," + v.getWidth() + "x" + v.getHeight() + "]" + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup && ind.length() < 40) for (int i = 0; i < ((ViewGroup) v).getChildCount() && i < 9; i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    static String safeName(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "" + v.getId(); } }
}
