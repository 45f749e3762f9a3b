/*
 * Checks PurchaseProdAct against the two purchase windows read by LicenseChecker. When the billing
 * answer is unpaid, both buy buttons leave both expiry labels empty and both windows invalid. With
 * BillingClient switched to paid, the "adb" buy button opens only that window and fills its expiry
 * label, while the other window stays closed.
 */
package gmin.app.weekplan.tasks.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.backup.LicenseChecker;
import billing.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseProdActTest {
    @Test
    public void unpaidAnswerLeavesBothWindowsClosedPaidOpensOne() {
        PurchaseProdAct act = Robolectric.buildActivity(PurchaseProdAct.class).setup().get();
        act.findViewById(R.id.adb_buy_btn).performClick();
        act.findViewById(R.id.ntbcp_buy_btn).performClick();
        assertEquals("", ((TextView) act.findViewById(R.id.adb_expiry_tv)).getText().toString());
        assertEquals("", ((TextView) act.findViewById(R.id.ntbcp_expiry_tv)).getText().toString());
        assertFalse(LicenseChecker.isAdbValid(act));
        assertFalse(LicenseChecker.isNtbcpValid(act));

        BillingClient.setPaidForTest(true);
        // The paid flag is static, so it is reset in finally; otherwise it would carry over into
        // later tests even if the click threw.
        try {
            act.findViewById(R.id.adb_buy_btn).performClick();
        } finally {
            BillingClient.setPaidForTest(false);
        }
        assertTrue(LicenseChecker.isAdbValid(act));
        assertFalse(((TextView) act.findViewById(R.id.adb_expiry_tv)).getText().toString().isEmpty());
        assertFalse(LicenseChecker.isNtbcpValid(act));
    }
}
