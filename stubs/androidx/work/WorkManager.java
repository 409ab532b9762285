// Stand-in for WorkManager (androidx.work, not served by any registry these machines reach): the
// members that the project calls; periodic work runs on the main looper.
package androidx.work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs each unique periodic request on the main looper: after every interval, when its network
 * constraint holds, a new worker is made and started.
 */
public final class WorkManager {
    private static final String TAG = "WM-WorkManager";
    private static WorkManager instance;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mUniqueWorkNames = new HashSet<>();

    private WorkManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManager(context);
        }
        return instance;
    }

    public synchronized void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy policy,
                                                       PeriodicWorkRequest request) {
        // KEEP, the only policy: an existing schedule of that name stays.
        if (mUniqueWorkNames.add(uniqueWorkName)) {
            schedule(request);
        }
    }

    private void schedule(PeriodicWorkRequest request) {
        // The first run comes a full interval after enqueueing, and the schedule is lost with the
        // process. WorkManager keeps its schedules across restarts.
        mHandler.postDelayed(() -> {
            if (constraintsMet(request.mConstraints)) {
                startWorker(request);
            }
            schedule(request);
        }, request.mIntervalMillis);
    }

    private boolean constraintsMet(Constraints constraints) {
        if (constraints.mRequiredNetworkType == NetworkType.NOT_REQUIRED) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void startWorker(PeriodicWorkRequest request) {
        try {
            ListenableWorker worker = request.mWorkerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(mContext, new WorkerParameters());
            ListenableFuture<ListenableWorker.Result> future = worker.startWork();
            future.addListener(() -> Log.i(TAG, request.mWorkerClass.getName() + " finished"), Runnable::run);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Could not create worker " + request.mWorkerClass.getName(), e);
        }
    }
}
