// Replaces androidx.work.Worker (not available here): a worker whose doWork runs on WorkManager's thread.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {
    public Worker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public abstract Result doWork();
}
