/*
 * Two Play Store helpers. One puts the installed version name into a TextView. The other opens a
 * store listing by package id and falls back to the web page when no app handles market: links.
 */
package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

public class AppStore {

    public void bindVersion(Context context, TextView tv) {
        try {
            // If the package lookup fails, the label keeps its old text.
            tv.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    // An empty packageName opens this app's listing; newTask starts the store in its own task.
    public void openStore(Activity activity, String packageName, boolean newTask) {
        String id = packageName.isEmpty() ? activity.getPackageName() : packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        if (newTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent, flags included, is reused with the https address; if nothing
            // handles that either, the second startActivity throws to the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + id));
            activity.startActivity(intent);
        }
    }
}
