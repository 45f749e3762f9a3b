// Stand-in for the consent SDK's consent form (never produced by the f_2 stand-in).
package v3;

import android.app.Activity;

public interface b_2 {
    interface a_2 { void a(e_2 errorOrNull); }

    void a(Activity activity, a_2 onDismissed);
}
