// Stand-in for WorkManager (androidx.work, not served by any registry these machines reach): the
// members that the project calls; periodic work runs on the main looper.
package androidx.work;

import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest {
    final Class<? extends ListenableWorker> mWorkerClass;
    final long mIntervalMillis;
    final Constraints mConstraints;

    private PeriodicWorkRequest(Builder builder) {
        mWorkerClass = builder.mWorkerClass;
        mIntervalMillis = builder.mIntervalMillis;
        mConstraints = builder.mConstraints;
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> mWorkerClass;
        private final long mIntervalMillis;
        private Constraints mConstraints = new Constraints.Builder().build();

        public Builder(Class<? extends ListenableWorker> workerClass, long repeatInterval, TimeUnit repeatIntervalTimeUnit) {
            mWorkerClass = workerClass;
            // Any interval is kept; WorkManager raises one under 15 minutes to 15 minutes.
            mIntervalMillis = repeatIntervalTimeUnit.toMillis(repeatInterval);
        }

        public Builder setConstraints(Constraints constraints) {
            mConstraints = constraints;
            return this;
        }

        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(this);
        }
    }
}
