// Stand-in for the exit ad shown when the app closes; no ad service here, so nothing is shown.
package notice;

import android.app.Activity;

public class ExitNotice {
    public void show(Activity activity) {}
}
