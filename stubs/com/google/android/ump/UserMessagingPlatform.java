// Stand-in for the consent SDK's UserMessagingPlatform; the consent service is not rebuilt here.
package com.google.android.ump;

import android.app.Activity;

public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener { void onConsentFormLoadSuccess(ConsentForm form); }
    public interface OnConsentFormLoadFailureListener { void onConsentFormLoadFailure(FormError error); }

    public static ConsentInformation getConsentInformation(Activity activity) {
        return new ConsentInformation();
    }

    // No consent form can be had here, so loading always reports failure (the form never shows).
    public static void loadConsentForm(Activity activity, OnConsentFormLoadSuccessListener onLoaded, OnConsentFormLoadFailureListener onLoadFailed) {
        onLoadFailed.onConsentFormLoadFailure(new FormError(3));
    }
}
