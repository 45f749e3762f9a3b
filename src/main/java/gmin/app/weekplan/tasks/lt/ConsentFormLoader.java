package gmin.app.weekplan.tasks.lt;

import android.app.Activity;

import app.backup.AdConsent;

    /**
     * Called when the consent form has loaded. It stores the form on ActMainCal so the dismiss
     * listener can reach it.
     */
    class ConsentFormLoader implements v3.f_2.b_2 {
        final ActMainCal mainCal;
        final Activity activity;
        ConsentFormLoader(ActMainCal mainCal, Activity activity) {
            this.mainCal = mainCal;
            this.activity = activity;
        }
        @Override
        public void a(v3.b_2 consentForm) {
            // Showing a form on a finishing activity would fail, so the result is dropped.
            if (mainCal.activity.isFinishing()) {
                return;
            }
            AdConsent c = new AdConsent();
            mainCal.consentForm = consentForm;
            // The form is shown when status is 2 or no first consent was ever recorded. Otherwise
            // only a log call is made.
            if (mainCal.consentInfo.a() == 2 || c.hasFirstConsentSet(activity) == false) {
                mainCal.consentState = 2;
                // Show the consent form.

                mainCal.consentForm.a(activity,new ConsentFormDismissListener(this));
            } else {
                mainCal.logConsentError(activity, "onConsentFormLoadSuccess() ConsentStatus != REQUIRED");
            }
        }
    }
