/*
 * Drives the calendar and settings screens through Robolectric to tie the stored purchase start
 * times to what the app does. Without a start time, the ad container shows and ticking cloud
 * backup is undone behind a renewal dialog. A current "adb.180" hides the ads. A current
 * "ntbcp.180", together with a Wi-Fi network reported as having internet and an account returned
 * by sign-in, turns on the "ntbcp" flag. The back key on the calendar then writes one backup file
 * under files/drive/<account>. Once "ntbcp.180" is 184 days old, the back key writes nothing.
 */
package gmin.app.weekplan.tasks.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AdsCloudTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE, and the file is named after the package. These are the preferences
     * that hold the "adb.180", "ntbcp.180" and "ntbcp" keys read by the tests.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    @Test
    public void withoutLicenceAdsShowAndCloudBackupAsksForRenewal() {
        ActMainCal cal = Robolectric.buildActivity(ActMainCal.class).setup().get();
        assertEquals(View.VISIBLE, cal.findViewById(R.id.adViewContainer).getVisibility());

        ActAppConfig cfg = Robolectric.buildActivity(ActAppConfig.class).setup().get();
        CheckBox cloud = cfg.findViewById(R.id.cloud_cb);
        cloud.setChecked(true);
        // Without a purchase window the screen reverts the tick straight away, so the box reads
        // unchecked right after setChecked(true).
        assertFalse(cloud.isChecked());
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.text_PurchaseRenewalRquiredEx), shadowOf(dlg).getMessage().toString());
        assertFalse(prefs.getBoolean("ntbcp", false));
    }

    @Test
    public void withAdFreeStartTheAdContainerIsHidden() {
        prefs.edit().putLong("adb.180", System.currentTimeMillis()).commit();
        ActMainCal cal = Robolectric.buildActivity(ActMainCal.class).setup().get();
        assertEquals(View.GONE, cal.findViewById(R.id.adViewContainer).getVisibility());
    }

    @Test
    public void signedInCloudBackupUploadsABackupOnExit() throws Exception {
        prefs.edit().putLong("ntbcp.180", System.currentTimeMillis()).commit();
        // The permission and the Wi-Fi network with internet capability are set before any screen
        // is built, so the upload path finds them in place.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        ActMainCal cal = Robolectric.buildActivity(ActMainCal.class).setup().get();
        ActAppConfig cfg = Robolectric.buildActivity(ActAppConfig.class).setup().get();
        ((CheckBox) cfg.findViewById(R.id.cloud_cb)).setChecked(true);
        ShadowActivity.IntentForResult signIn;
        // Other activities may be started first, so the loop skips started intents until it
        // reaches the one with request code 31047. The sign-in answer is fed back under that code.
        do signIn = shadowOf(cfg).getNextStartedActivityForResult(); while (signIn.requestCode != 31047);
        shadowOf(cfg).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com").putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        assertTrue(prefs.getBoolean("ntbcp", false));

        cal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        File drive = new File(app.getFilesDir(), "drive/me@example.com");
        // The upload runs off the test thread, so the loop polls up to 200 times 50 ms, about 10
        // s, until a file appears.
        for (int i = 0; i < 200 && (drive.list() == null || drive.list().length == 0); i++)
            Thread.sleep(50);
        assertEquals(1, drive.list().length);
        assertTrue(drive.list()[0].contains("bcp"));

        // Past the purchase window the back key uploads nothing, though "ntbcp" stays set.
        prefs.edit().putLong("ntbcp.180", System.currentTimeMillis() - 184 * 86400000L).commit();
        drive.listFiles()[0].delete();
        cal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A fixed 1.5 s wait stands in for the poll, since the expected outcome is that no file
        // ever appears.
        Thread.sleep(1500);
        assertEquals(0, drive.list().length);
    }
}
