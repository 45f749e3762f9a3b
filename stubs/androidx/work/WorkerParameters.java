// Replaces androidx.work.WorkerParameters (not available here): carries the input Data to the worker.
package androidx.work;

public final class WorkerParameters {
    final Data inputData;

    WorkerParameters(Data inputData) {
        this.inputData = inputData;
    }
}
