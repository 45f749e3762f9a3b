package gmin.app.weekplan.tasks.lt;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import app.backup.AdConsent;

    /**
     * Handles dismissal of the consent form. Reloading repeats the form until consent status is OBTAINED
     * with a first consent recorded.
     */
    class ConsentFormDismissListener implements ConsentForm.OnConsentFormDismissedListener{
        final ConsentFormLoader loader;
        ConsentFormDismissListener(ConsentFormLoader loader) {
            this.loader=loader;
        }
        @Override
        public void onConsentFormDismissed(FormError em) {
            // Status OBTAINED with the first consent already set ends the flow; otherwise the form is loaded again.
            if (loader.mainCal.consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                // OBTAINED alone is not enough. Without a recorded first consent the form loops
                // again.
                if (new AdConsent().hasFirstConsentSet(loader.activity)) {
                    loader.mainCal.logConsentError(loader.activity, "onConsentFormDismissed()");
                } else {
                    loader.mainCal.loadConsentForm(loader.activity);
                }
            } else {
                loader.mainCal.loadConsentForm(loader.activity);
            }
        }
    }
