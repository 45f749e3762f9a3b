// Stand-in for the consent SDK's entry class (obfuscated name kept as the app calls it); the consent service is not rebuilt here.
package v3;

import android.app.Activity;

public class f_2 {
    public interface b_2 { void a(v3.b_2 form); }
    public interface a_2 { void b(e_2 error); }

    public static c_2 a(Activity activity) {
        return new c_2();
    }

    // No consent form can be had here, so loading always reports failure (the form never shows).
    public static void b(Activity activity, b_2 onLoaded, a_2 onLoadFailed) {
        onLoadFailed.b(new e_2(3));
    }
}
