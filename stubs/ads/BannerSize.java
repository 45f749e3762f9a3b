// Stand-in for the ads SDK's adaptive banner size: keeps the width in dp.
package ads;

import android.app.Activity;

public class BannerSize {
    final int width;

    BannerSize(int width) { this.width = width; }

    public static BannerSize forWidth(Activity activity, int dpWidth) {
        return new BannerSize(dpWidth);
    }
}
