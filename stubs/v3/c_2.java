// Stand-in for the consent SDK's consent-information object: the update succeeds at once, no form is available, status 1 (not required).
package v3;

import android.app.Activity;

public class c_2 {
    public interface b_2 { void a(); }
    public interface a_2 { void a(e_2 error); }

    public void c(Activity activity, d_2 params, b_2 onUpdated, a_2 onUpdateFailed) {
        onUpdated.a();
    }

    public boolean b() {
        return false;
    }

    public int a() {
        return 1;
    }
}
