/*
 * Singleton at the centre of the SDK: it owns the event helper, a network callback and a periodic
 * WorkManager job, and it decides when stored events are uploaded. init sets these up once and
 * asks MagpieHelper whether the device values are ready. After that, each tracked event is queued
 * with the current ready flag. Uploads start when the helper reports ready, when the network comes
 * back while the SDK is ready, or when MagpieWorker calls retryUpdate. A worker callback waits in
 * mProvider until retryUpdate finds an upload already running or the five-minute timeout completes
 * it.
 */
package com.pridatra.magpie;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pridatra.magpie.model.MagpieEvent;
import com.pridatra.magpie.utils.HashUtils;
import com.pridatra.magpie.utils.Logger;
import com.pridatra.magpie.utils.MagpieUtils;
import com.pridatra.magpie.utils.NetworkMonitor;
import com.pridatra.magpie.utils.SharedPreferencesHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

class MagpieSDK {
    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile MagpieSDK instance;

    /**
     * 用于异步通信，主要是Worker使用
     */
    private final ExecutorService mExecutorService = Executors.newFixedThreadPool(3);
    /**
     * 辅助事件收集存储和上传
     */
    private MagpieEventHelper mEventHelper;
    /**
     * 网络监听
     */
    private NetworkMonitor mNetworkMonitor;
    /**
     * Set once by the first init call and used for the preferences, WorkManager and readiness
     * checks.
     */
    private Context mContext;
    /**
     * SDK 是否初始化完毕
     */
    private boolean mIsInitialized;
    /**
     * Magpie Helper 是否初始化完毕
     */
    private boolean mIsReady;
    /**
     * Null until init, so trackEvent calls made before init record nothing in Firebase either.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds the callback from the latest worker run. A newer run replaces it, and the timeout
     * takes and clears it in a single getAndSet.
     */
    private final AtomicReference<MagpieWorker.MagpieWorkerProvider> mProvider = new AtomicReference<>();

    public static MagpieSDK getInstance() {
        if (instance == null) {
            synchronized (MagpieSDK.class) {
                if (instance == null) {
                    instance = new MagpieSDK();
                }
            }
        }
        return instance;
    }

    private MagpieSDK() {
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public void initKeys(@NonNull Context context, String key, String secret) {
        // Neither key nor secret may be empty or contain a comma, or MagpieHelper.isKeyReady will
        // not see exactly two parts.
        String token = key + "," + secret;
        SharedPreferencesHelper.getInstance(context).putString(MagpieConstants.MAGPIE_USER_TOKEN, HashUtils.encodeToBase64(token));
    }

    /**
     * sdk 初始化，作为基本设置
     */
    public void init(@NonNull Context context) {
        // Later calls return here, so a different context passed to them is ignored.
        if (MagpieSDK.getInstance().isInitialized()) return;

        mContext = context;
        mEventHelper = new MagpieEventHelper(mContext);
        mNetworkMonitor = new NetworkMonitor();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Set before the steps below so that the session_start trackEvent passes its initialized
        // check.
        mIsInitialized = true;

        // Worker 定时任务
        initWorker();

        // Network
        addNetworkMonitor();

        // MagpieHelper
        mIsReady = MagpieHelper.getInstance().checkIsReady(mContext);

        // session_start 事件是必须的
        trackEvent(new MagpieEvent(MagpieConstants.MAGPIE_DEFAULT_EVENT_SESSION_START));

        // 有网络，并且设备参数正常，那么直接发送请求，否则等到有网络之后再发送请求
        if (mIsReady) {
            // When not ready, the upload happens later through handlerMagpieHelperReady, once
            // MagpieHelper.UpdateReady sees every value.
            mEventHelper.update();
        }

        // 获取网络状态
        Bundle bundle = new Bundle();
        bundle.putString("has_net", MagpieUtils.isNetworkConnected(context) ? "has_net" : "no_net");
        bundle.putString("net_type", MagpieUtils.getNetworkType(context));
        mFirebaseAnalytics.logEvent(MagpieConstants.MAGPIE_DEBUG_EVENT_NET_STATE, bundle);
    }

    /**
     * sdk 初始化
     *
     * @param provider 回调，用于监听 worker 成功或者失败
     */
    public void init(@NonNull Context context, MagpieWorker.MagpieWorkerProvider provider) {
        // Stored before init, so the timeout can complete it even when init returns early because
        // the SDK is already set up.
        mProvider.set(provider);
        init(context);

        // Worker 超时时间注册
        registerWorkerTimeout();
    }

    /**
     * Called by MagpieHelper.UpdateReady from background threads; it is ignored before init
     * because mEventHelper and mContext are still unset.
     */
    public void handlerMagpieHelperReady() {
        Logger.log("Magpie Ready");

        if (!mIsInitialized) return;

        mIsReady = MagpieHelper.getInstance().checkIsReady(mContext);

        // 尝试发送上传事件: update corrects the stored events (user id, NTP time) before it syncs them
        mEventHelper.update();
    }

    public void trackEvent(MagpieEvent event) {
        if (!mIsInitialized) {
            // 未初始化时 FirebaseAnalytics 尚不可用
            if (mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("send_event_name", event.getEvent_name());
                mFirebaseAnalytics.logEvent(MagpieConstants.MAGPIE_DEBUG_EVENT_ADD_EVENT_FAILED, bundle);
            }
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("send_event_name", event.getEvent_name());
        mFirebaseAnalytics.logEvent(MagpieConstants.MAGPIE_DEBUG_EVENT_ADD_EVENT, bundle);
        // The ready flag travels with the event into the event helper.
        mEventHelper.addEvent(event, mIsReady);
    }

    /**
     * Called by MagpieWorker on each periodic run. When an upload is already running, the callback
     * completes at once and no timeout is registered for it.
     */
    public void retryUpdate(final MagpieWorker.MagpieWorkerProvider provider) {
        // 如果正在上传，则尝试停止工作
        if (mEventHelper.isUploading()) {
            if (provider != null) provider.onMagpieWorkerResult(true);
            return;
        }

        mProvider.set(provider);

        // 检查初始化参数
        mIsReady = MagpieHelper.getInstance().checkIsReady(mContext);

        if (mIsReady) {
            // 尝试发送上传事件
            mEventHelper.update();
        }

        // Worker 超时时间注册
        registerWorkerTimeout();
    }

    private void addNetworkMonitor() {
        // 监听网络连接状态
        mNetworkMonitor.startNetworkCallback(mContext, () -> {
            // 监听到网络的变化之后，判断是否有网络，更改网络状态
            mEventHelper.networkAvailable();

            // 获取网络状态
            Bundle bundle = new Bundle();
            bundle.putBoolean("sdk_is_ready", mIsReady);
            mFirebaseAnalytics.logEvent(MagpieConstants.MAGPIE_DEBUG_EVENT_NET_AVAILABLE, bundle);

            // 如果正在上传事件，那么就不管了
            if (mEventHelper.isUploading()) return;

            // 有网络，并且设备参数正常，那么直接发送请求，否则等到有网络之后再发送请求
            if (mIsReady) {
                // When not ready, the check below only starts gathering the missing values; the
                // upload follows through handlerMagpieHelperReady.
                mEventHelper.sync();
            } else {
                MagpieHelper.getInstance().checkIsReady(mContext);
            }
        });
    }

    private void initWorker() {
        // 创建一个周期性的网络工作者定时任务
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // 15 minutes is the shortest period WorkManager allows for periodic work, and the job runs
        // only while a network is connected.
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(MagpieWorker.class, 15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();

        // KEEP leaves an existing schedule in place, so calling init again does not reset the
        // period.
        WorkManager.getInstance(mContext).enqueueUniquePeriodicWork(MagpieConstants.MAGPIE_WORKER_NAME, ExistingPeriodicWorkPolicy.KEEP, workRequest);
    }

    private void registerWorkerTimeout() {
        // The callback is completed with true no matter how the upload ended, so the worker
        // finishes after at most five minutes.
        mExecutorService.execute(() -> {
            try {
                // After 5 minutes the stored provider is taken, in one step that clears it, and
                // completed with true. A later retryUpdate or init can replace mProvider before
                // this fires, so the callback that gets completed may not be the one that was
                // registered with this timeout.
                Thread.sleep(1000 * 60 * 5);
                Logger.log("Worker Timeout");
            } catch (InterruptedException e) {
                Logger.log("Worker ignored");
            } finally {
                Logger.log("Stop Worker");

                // 派发 Worker 成功事件，并且清空回调
                MagpieWorker.MagpieWorkerProvider provider = mProvider.getAndSet(null);
                if (provider != null) {
                    provider.onMagpieWorkerResult(true);
                }
            }
        });
    }


}
