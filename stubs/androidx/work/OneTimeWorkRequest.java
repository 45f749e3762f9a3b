// Replaces androidx.work.OneTimeWorkRequest (not available here): a request to run a worker once.
package androidx.work;

public final class OneTimeWorkRequest extends WorkRequest {
    private OneTimeWorkRequest(Class<? extends ListenableWorker> workerClass, Data inputData) {
        super(workerClass, inputData);
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private Data inputData = new Data.Builder().build();

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(workerClass, inputData);
        }
    }
}
