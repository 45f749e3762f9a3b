// Stand-in for the ads SDK's adaptive banner size (no banner is drawn here, so the width is not kept).
package com.google.android.gms.ads;

import android.app.Activity;

public class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Activity activity, int dpWidth) {
        return new AdSize();
    }
}
