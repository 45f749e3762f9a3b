// Stand-in for the ads SDK's adaptive banner size (no banner is drawn here, so the width is not kept).
package ads;

import android.app.Activity;

public class BannerSize {
    public static BannerSize forWidth(Activity activity, int dpWidth) {
        return new BannerSize();
    }
}
