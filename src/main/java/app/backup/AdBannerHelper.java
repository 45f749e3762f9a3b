package app.backup;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Builds an adaptive banner sized to the screen width, with or without an explicit consent flag.
 */
public class AdBannerHelper {
    
    private AdSize getAdSize(Activity a) {
        // Determine the screen width to use for the ad width.
        Display display = a.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();        
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels are converted to dp; for example 1080 px at density 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);

        // Get the ad size for that width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(a, adWidth);
    }

    // A null consent builds the default request
    private void loadAd(Activity a, AdView adView, Boolean consent) {
        adView.setAdSize(getAdSize(a)); 

        AdConsent ac = new AdConsent();
        // A null consent builds the plain request; any non-null value builds the collapsible
        // request, anchored at the top when true.
        adView.loadAd(consent==null?ac.createAdRequest(a):ac.createCollapsibleAdRequest(a, consent));
    }

    public void showBanner(Activity a, LinearLayout layout) {
        // The initialization result is ignored; loading continues without waiting for it.
        MobileAds.initialize(a, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {}
        });    

        // Remove all existing views
        layout.removeAllViews();

        // Create new ad view
        final AdView adView = new AdView(a );
        // The banner view replaces whatever the layout held before.
        layout.addView(adView);

        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        loadAd(a, adView, null);
    }

    public void showBannerWithConsent(Activity a, LinearLayout layout) {
        MobileAds.initialize(a, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {}
        });    

        // Remove all existing views
        layout.removeAllViews();

        // Create new ad view
        final AdView adView = new AdView(a );
        layout.addView(adView);

        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Same as showBanner except that it always passes consent = true.
        loadAd(a, adView, true);
    }
}
