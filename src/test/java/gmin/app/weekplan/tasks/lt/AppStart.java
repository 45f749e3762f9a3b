/*
 * Starts a single activity outside the normal test flow, renders its window to a PNG and prints
 * its visible texts. The activity is chosen by the "activity" system property; a name starting
 * with "." is resolved against the app package. Without the property, the first launcher activity
 * the package manager reports for this package is used. After the activity is set up, the main
 * looper is idled repeatedly, then the decor view is measured, laid out and drawn at a fixed
 * 480x800 size. printTexts then walks the view tree.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the normal test run): starts the manifest's launcher
 * activity (or the one named by -Dactivity=...), draws its window at phone size into
 * target/appstart.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity");
        if (name == null || name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // When more than one launcher activity matches, only the first entry in the query
            // result is used.
            ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            name = ri.activityInfo.name;
        } else if (name.startsWith(".")) {
            name = "gmin.app.weekplan.tasks.lt" + name;
        }
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, new Intent()).setup().get();
        // The screens load their rows on background tasks that post to the main looper.
        for (int i = 0; i < 20; i++) {
            // Each of the 20 rounds sleeps 100 ms and then idles the main looper, giving about 2 s
            // in all for posted results to land.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        // The window is measured and laid out by hand at 480x800 before drawing; without this the
        // decor view may have no size to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The relative path resolves against the JVM working directory, and FileOutputStream fails
        // if the target folder is missing.
        File png = new File("target/appstart.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + name + ", screen drawn to " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Depth-first walk that prints non-empty TextView texts in child order. A view that is not
     * VISIBLE ends the walk for its whole subtree, so texts inside hidden containers are never
     * printed.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
