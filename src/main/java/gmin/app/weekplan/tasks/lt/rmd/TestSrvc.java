/*
 * Declares an IntentService whose handler reads each incoming intent's action and takes no further
 * step.
 */
package gmin.app.weekplan.tasks.lt.rmd;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TestSrvc extends IntentService
{
    String className = getClass().getName();
    private Context context;

    private IntentFilter intentFilter = new IntentFilter();
    //----------------------------------------------------------------------------------------------
    public TestSrvc() { super("XTRTT");
        // Three action names are kept in a per-instance filter field.
        intentFilter.addAction("HPAV"); intentFilter.addAction("TODO"); intentFilter.addAction("BEEP");
    }
    //----------------------------------------------------------------------------------------------
    @Override public void onCreate()
    {
        super.onCreate();
        // The application context is only available once onCreate runs, not in the constructor, so
        // it is stored here.
        context = getApplicationContext();
    }
    //----------------------------------------------------------------------------------------------
    @Override protected void onHandleIntent(Intent intent)
    {
        String action = intent.getAction();
    }
    //----------------------------------------------------------------------------------------------
}
