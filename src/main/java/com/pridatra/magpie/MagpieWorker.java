/*
 * A WorkManager job that makes sure the SDK is initialized and its stored events get an upload
 * attempt. It returns a future that stays pending until MagpieSDK calls the callback, either right
 * away when an upload is already running or when the five-minute timeout fires.
 */
package com.pridatra.magpie;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pridatra.magpie.utils.Logger;

public class MagpieWorker extends ListenableWorker {

    public MagpieWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        Logger.log("[MagpieWorker] init");
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // Completed only from the callbacks below, not on return from startWork.
        SettableFuture<Result> future = SettableFuture.create();

        Logger.log("[MagpieWorker] doWork, " + MagpieSDK.getInstance().isInitialized());

        // init & retry
        if (MagpieSDK.getInstance().isInitialized()) {
            // 执行上传任务，等执行完事件，发送回调
            MagpieSDK.getInstance().retryUpdate(success -> {
                // The boolean is ignored. Both branches set only Result.success, so the job is
                // never marked as failed or retried.
                Logger.log("[MagpieWorker] Result.success()");
                future.set(Result.success());
            });
        } else {
            // SDK 初始化，并且执行上传事件，等执行完事件，发送回调
            MagpieSDK.getInstance().init(getApplicationContext(), success -> {
                Logger.log("[MagpieWorker] Result.success()");
                future.set(Result.success());
            });
        }

        return future;
    }

    public interface MagpieWorkerProvider {
        /**
         * Every call shown here passes true.
         */
        void onMagpieWorkerResult(boolean isFinish);
    }

}
