// Stand-in for Play services' MobileAds (the ads service is not rebuilt): initialisation completes at once.
package com.google.android.gms.ads;

import android.app.Activity;

import adsinit.AdsStatus;
import adsinit.InitializationListener;

public class MobileAds {
    public static void a(Activity activity, InitializationListener listener) {
        listener.onComplete(new AdsStatus());
    }
}
