// Stand-in for the ads SDK's banner view: an empty view group (no height), since no ad can be fetched here.
package ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;

public class BannerView extends FrameLayout {
    public BannerView(Activity activity) { super(activity); }

    public void setAdSize(BannerSize size) {}

    public void setAdUnitId(String id) {}

    public void load(AdRequest request) {}
}
