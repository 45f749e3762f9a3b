// Stand-in for the consent SDK's ConsentForm (never produced by the UserMessagingPlatform stand-in).
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    interface OnConsentFormDismissedListener { void onConsentFormDismissed(FormError errorOrNull); }

    void show(Activity activity, OnConsentFormDismissedListener onDismissed);
}
