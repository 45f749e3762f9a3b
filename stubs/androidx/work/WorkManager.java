// Replaces androidx.work.WorkManager (not available here): enqueue creates the worker with
// (Context, WorkerParameters) and runs its doWork on one background thread.
package androidx.work;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WorkManager {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;

    private WorkManager(Context context) {
        this.context = context;
    }

    public static WorkManager getInstance(Context context) {
        return new WorkManager(context.getApplicationContext());
    }

    public void enqueue(final WorkRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ListenableWorker worker = request.workerClass
                            .getConstructor(Context.class, WorkerParameters.class)
                            .newInstance(context, new WorkerParameters(request.inputData));
                    if (worker instanceof Worker) {
                        ((Worker) worker).doWork();
                    }
                } catch (Exception e) {
                    Log.e("WorkManager", "work failed: " + request.workerClass.getName(), e);
                }
            }
        });
    }
}
