package gmin.app.weekplan.tasks.lt;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import app.backup.AdConsent;

    /**
     * Called when the consent form has loaded. It stores the form on ActMainCal so the dismiss
     * listener can reach it.
     */
    class ConsentFormLoader implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
        final ActMainCal mainCal;
        final Activity activity;
        ConsentFormLoader(ActMainCal mainCal, Activity activity) {
            this.mainCal = mainCal;
            this.activity = activity;
        }
        @Override
        public void onConsentFormLoadSuccess(ConsentForm consentForm) {
            // Showing a form on a finishing activity would fail, so the result is dropped.
            if (mainCal.activity.isFinishing()) {
                return;
            }
            AdConsent c = new AdConsent();
            mainCal.consentForm = consentForm;
            // The form is shown when status is REQUIRED or no first consent was ever recorded. Otherwise
            // only a log call is made.
            if (mainCal.consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED || !c.hasFirstConsentSet(activity)) {
                mainCal.consentState = 2;
                // Show the consent form.

                mainCal.consentForm.show(activity,new ConsentFormDismissListener(this));
            } else {
                mainCal.logConsentError(activity, "onConsentFormLoadSuccess() ConsentStatus != REQUIRED");
            }
        }
    }
