package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensScratchTmpTest {
    @Test
    public void dump() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ActMainCal.class).setup();
        draw(Robolectric.buildActivity(ActEditScheduleItem.class, new Intent(app, ActEditScheduleItem.class).putExtra("isav", 0).putExtra("pi", 1L)).setup().get(), "esi0");
        draw(Robolectric.buildActivity(ActEditScheduleItem.class, new Intent(app, ActEditScheduleItem.class).putExtra("isav", 1).putExtra("hm", 1230)).setup().get(), "esi1");
        draw(Robolectric.buildActivity(ActEditVolProfile.class, new Intent(app, ActEditVolProfile.class).putExtra("isav", 1).putExtra("id", 1L)).setup().get(), "evp");
        draw(Robolectric.buildActivity(ActEditPerson.class, new Intent(app, ActEditPerson.class).putExtra("pi", 2L)).setup().get(), "ep");
        draw(Robolectric.buildActivity(ColorPickerAct.class, new Intent(app, ColorPickerAct.class).putExtra("cb", -16731727)).setup().get(), "cp");
        draw(Robolectric.buildActivity(ActUsageHelp.class, new Intent(app, ActUsageHelp.class).putExtra("md", 0)).setup().get(), "help");
        draw(Robolectric.buildActivity(TimePickerDlgAct.class, new Intent(app, TimePickerDlgAct.class).putExtra("h", 9).putExtra("m", 30).putExtra("mg", 5).putExtra("svi", R.id.begin_time_btn)).setup().get(), "tp");
    }
    static void draw(Activity a, String f) throws Exception {
        for (int i = 0; i < 5; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("/tmp/screens/" + f + ".png")) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
