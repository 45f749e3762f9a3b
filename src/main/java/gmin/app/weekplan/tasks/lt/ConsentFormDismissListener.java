package gmin.app.weekplan.tasks.lt;

import app.backup.AdConsent;

    /**
     * Handles dismissal of the consent form. Reloading repeats the form until consent status is 3
     * with a first consent recorded.
     */
    class ConsentFormDismissListener implements v3.b_2.a_2{
        final ConsentFormLoader loader;
        ConsentFormDismissListener(ConsentFormLoader loader) {
            this.loader=loader;
        }
        @Override
        public void a(v3.e_2 em) {
            // Status 3 with the first consent already set ends the flow; otherwise the form is loaded again.
            if (loader.mainCal.consentInfo.a() == 3) {
                // Status 3 alone is not enough. Without a recorded first consent the form loops
                // again.
                if (true == new AdConsent().hasFirstConsentSet(loader.activity)) {
                    loader.mainCal.logConsentError(loader.activity, "onConsentFormDismissed()");
                } else {
                    loader.mainCal.loadConsentForm(loader.activity);
                }
            } else {
                loader.mainCal.loadConsentForm(loader.activity);
            }
        }
    }
