/*
 * Shows and buys the ad-free and cloud-backup windows. bindWindow ties each window's preference
 * key to its expiry label and its buy button. A successful BillingClient.purchase stores the
 * current time under that key in the app's private preferences and refreshes the label; a failed
 * one shows a toast. showExpiry reads the stored start time, 0 when there is none, and lets
 * LicenseChecker format it.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import app.backup.DialogStyler;
import app.backup.LicenseChecker;

import billing.BillingClient;

/**
 * Purchase screen of the two 183-day windows (ad-free and cloud backup). A paid answer stores the
 * window's start time; each window shows its expiry, empty while it is not purchased.
 */
public class PurchaseProdAct extends Activity {
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogStyler.applyTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_purchase_prod);
        bindWindow(LicenseChecker.getAdbKey(), R.id.adb_expiry_tv, R.id.adb_buy_btn);
        bindWindow(LicenseChecker.getNtbcpKey(), R.id.ntbcp_expiry_tv, R.id.ntbcp_buy_btn);
    }

    private void bindWindow(final String key, final int expiryId, int buyId) {
        showExpiry(key, expiryId);
        findViewById(buyId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new BillingClient().purchase(activity, key)) {
                    // A new purchase overwrites any earlier start time, so the window restarts
                    // from now; commit writes synchronously before the label is refreshed.
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putLong(key, System.currentTimeMillis()).commit();
                    showExpiry(key, expiryId);
                } else {
                    Toast.makeText(activity, getString(R.string.text_PurchaseNotPaid), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showExpiry(String key, int expiryId) {
        // 0 is the default for a key that was never stored, meaning the window was never
        // purchased.
        long start = getSharedPreferences(getPackageName(), MODE_PRIVATE).getLong(key, 0);
        ((TextView) findViewById(expiryId)).setText(LicenseChecker.formatExpiry(activity, key, start));
    }
}
