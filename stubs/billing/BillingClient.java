// Stand-in for the store's billing service (not rebuilt here): every purchase is answered unpaid;
// only a test's own call to setPaidForTest may make it answer paid.
package billing;

import android.app.Activity;

public class BillingClient {
    static boolean paid;

    public static void setPaidForTest(boolean answer) { paid = answer; }

    public boolean purchase(Activity activity, String productKey) { return paid; }
}
