// Stand-in for WorkManager (androidx.work, not served by any registry these machines reach): the
// members that the project calls; periodic work runs on the main looper.
package androidx.work;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

public abstract class ListenableWorker {
    private final Context mAppContext;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        mAppContext = appContext;
    }

    public final Context getApplicationContext() {
        return mAppContext;
    }

    public abstract ListenableFuture<Result> startWork();

    public abstract static class Result {
        public static Result success() {
            return new Success();
        }

        private static final class Success extends Result {
            @Override
            public String toString() {
                return "Success";
            }
        }
    }
}
