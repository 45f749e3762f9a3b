// Stand-in for the ads SDK's AdView: an empty view group (no height), since no ad can be fetched here.
package com.google.android.gms.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Activity activity) { super(activity); }

    public void setAdSize(AdSize size) {}

    public void setAdUnitId(String id) {}

    public void loadAd(AdRequest request) {}

    public void destroy() {}

    public void pause() {}

    public void resume() {}
}
