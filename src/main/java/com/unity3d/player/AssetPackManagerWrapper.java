/*
 * Adapts the Play Core AssetPackManager to callback interfaces: it queries pack states, starts
 * downloads, cancels or removes packs, returns a pack's assets path and shows the cellular data
 * confirmation. Each listener records the Looper of the thread that created it and posts its
 * results through a Handler on that Looper, so callbacks run on the requesting thread and not on
 * the thread that completes the task. A download request first reads the pack's state. Packs with
 * an error or status 4, 5 or 0 are reported at once, and the rest go to fetchPack, which adds them
 * to pendingPacks and shares a single StateUpdateListener. When the last pending pack reaches one
 * of those statuses, that listener is unregistered and cleared. One instance exists, created
 * through getInstance.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class AssetPackManagerWrapper implements d {
    /**
     * Set by the first getInstance call and then never replaced; it is also the lock that guards
     * pendingPacks and stateListener.
     */
    private static AssetPackManagerWrapper instance = null;
    /**
     * The shared StateUpdateListener registered by fetchPack, or null while no fetched pack is
     * pending.
     */
    private Object stateListener = null;
    /**
     * Names of fetched packs not yet seen with status 4, 5 or 0; changed only while holding the
     * instance lock.
     */
    private HashSet pendingPacks = null;
    private AssetPackManager packManager = null;

    private static final class ConfirmationResultRunnable implements Runnable {
        private IAssetPackManagerMobileDataConfirmationCallback callback;
        private boolean consented;

        ConfirmationResultRunnable(IAssetPackManagerMobileDataConfirmationCallback iAssetPackManagerMobileDataConfirmationCallback, boolean z) {
            this.callback = null;
            this.consented = false;
            this.callback = iAssetPackManagerMobileDataConfirmationCallback;
            this.consented = z;
        }

        @Override // java.lang.Runnable
        public final void run() {
            // Runs on the Looper saved by CellularDataConfirmListener.
            this.callback.onMobileDataConfirmationResult(this.consented);
        }
    }

    private static final class CellularDataConfirmListener implements OnSuccessListener {
        private IAssetPackManagerMobileDataConfirmationCallback callback;
        private Looper looper = null;

        public CellularDataConfirmListener(IAssetPackManagerMobileDataConfirmationCallback iAssetPackManagerMobileDataConfirmationCallback) {
            this.callback = null;
            this.callback = iAssetPackManagerMobileDataConfirmationCallback;
            // Captures the creating thread's Looper so that the result is delivered back on that
            // thread.
            this.looper = Looper.myLooper();
        }

        private void notifyConfirmation(Integer num) {
            if (this.callback != null) {
                // Consent is reported only for result code -1, and any other code is reported as
                // refusal.
                new Handler(this.looper).post(new ConfirmationResultRunnable(this.callback, num.intValue() == -1));
            }
        }

        @Override // com.google.android.play.core.tasks.OnSuccessListener
        public final void onSuccess(Object obj) {
            notifyConfirmation((Integer) obj);
        }
    }

    private static final class DownloadStatusListener implements OnCompleteListener {
        private IAssetPackManagerDownloadStatusCallback callback;
        private Looper looper;
        private String packName;

        public DownloadStatusListener(IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback, String str) {
            this.callback = null;
            this.looper = null;
            this.packName = "";
            this.callback = iAssetPackManagerDownloadStatusCallback;
            this.looper = Looper.myLooper();
            this.packName = str;
        }

        private void notifyStatus(String str, int i, int i2, long j) {
            // Only this request's callback is notified, whereas state updates reach every callback
            // added to the shared listener.
            Set singleton = Collections.singleton(this.callback);
            // A completed pack reports all of its bytes as downloaded
            long bytesDownloaded = i == 4 ? j : 0;
            // Progress is passed as 0, and the total comes from the whole result, which was
            // queried for this one pack.
            new Handler(this.looper).post(new StatusUpdateRunnable(singleton, str, i, j, bytesDownloaded, 0, i2));
        }

        @Override // com.google.android.play.core.tasks.OnCompleteListener
        public final void onComplete(Task task) {
            AssetPackStates assetPackStates;
            try {
                assetPackStates = (AssetPackStates) task.getResult();
            } catch (RuntimeExecutionException e) {
                // A failed state query is reported as status 0 with the task's error code and zero
                // bytes; nothing more happens because the states stay null.
                notifyStatus(this.packName, 0, e.getErrorCode(), 0);
                assetPackStates = null;
            }
            if (assetPackStates != null) {
                Map packStates = assetPackStates.packStates();
                if (packStates.size() == 0) {
                    // An empty result notifies nothing.
                    return;
                }
                for (AssetPackState assetPackState : (Collection<AssetPackState>) packStates.values()) {
                    // A pack with an error or with status 4, 5 or 0 is reported directly. Any
                    // other status is handed to fetchPack, which starts a download and tracks it
                    // through state updates.
                    if (assetPackState.errorCode() != 0 || assetPackState.status() == 4 || assetPackState.status() == 5 || assetPackState.status() == 0) {
                        notifyStatus(assetPackState.name(), assetPackState.status(), assetPackState.errorCode(), assetPackStates.totalBytes());
                    } else {
                        // Goes through the static instance because this nested class is static;
                        // passing the saved Looper keeps later updates on the requesting thread.
                        AssetPackManagerWrapper.instance.fetchPack(assetPackState.name(), this.callback, this.looper);
                    }
                }
            }
        }
    }

    private static final class StatusQueryListener implements OnCompleteListener {
        private IAssetPackManagerStatusQueryCallback callback;
        private Looper looper;
        private String[] packNames;

        private static final class StatusQueryResultRunnable implements Runnable {
            private IAssetPackManagerStatusQueryCallback callback;
            private int[] errorCodes;
            private String[] packNames;
            private int[] statuses;
            private long totalBytes;

            StatusQueryResultRunnable(IAssetPackManagerStatusQueryCallback iAssetPackManagerStatusQueryCallback, long j, String[] strArr, int[] iArr, int[] iArr2) {
                this.callback = null;
                this.totalBytes = 0;
                this.packNames = null;
                this.statuses = null;
                this.errorCodes = null;
                this.callback = iAssetPackManagerStatusQueryCallback;
                this.totalBytes = j;
                this.packNames = strArr;
                this.statuses = iArr;
                this.errorCodes = iArr2;
            }

            @Override // java.lang.Runnable
            public final void run() {
                this.callback.onStatusResult(this.totalBytes, this.packNames, this.statuses, this.errorCodes);
            }
        }

        public StatusQueryListener(IAssetPackManagerStatusQueryCallback iAssetPackManagerStatusQueryCallback, String[] strArr) {
            this.callback = null;
            this.looper = null;
            this.packNames = null;
            this.callback = iAssetPackManagerStatusQueryCallback;
            this.looper = Looper.myLooper();
            this.packNames = strArr;
        }

        @Override // com.google.android.play.core.tasks.OnCompleteListener
        public final void onComplete(Task task) {
            int i2 = 0;
            // With no callback there is nobody to answer, so the result is not read.
            if (this.callback == null) {
                return;
            }
            try {
                AssetPackStates assetPackStates = (AssetPackStates) task.getResult();
                long totalBytes = assetPackStates.totalBytes();
                Map packStates = assetPackStates.packStates();
                // The arrays are filled in the map's iteration order, so index i of names,
                // statuses and error codes describes the same pack; that order need not match the
                // requested names.
                String[] strArr = new String[packStates.size()];
                int[] iArr = new int[packStates.size()];
                int[] iArr2 = new int[packStates.size()];
                for (AssetPackState assetPackState : (Collection<AssetPackState>) packStates.values()) {
                    strArr[i2] = assetPackState.name();
                    iArr[i2] = assetPackState.status();
                    iArr2[i2] = assetPackState.errorCode();
                    i2++;
                }
                new Handler(this.looper).post(new StatusQueryResultRunnable(this.callback, totalBytes, strArr, iArr, iArr2));
            } catch (RuntimeExecutionException e) {
                // On failure the exception message is searched for each requested name. The first
                // name found gets a one-pack result with status 0 and the error code, and the
                // other packs are not reported; for example, if {"a","b"} is requested and the
                // message contains "b", the result is {"b"}, {0}, {code}.
                int errorCode = e.getErrorCode();
                String message = e.getMessage();
                String[] strArr2 = this.packNames;
                int length = strArr2.length;
                while (i2 < length) {
                    String str = strArr2[i2];
                    if (message.contains(str)) {
                        new Handler(this.looper).post(new StatusQueryResultRunnable(this.callback, 0L, new String[]{str}, new int[]{0}, new int[]{errorCode}));
                        return;
                    }
                    i2++;
                }
                // If no name appears in the message, every requested pack is reported with status
                // 0, the same error code and total bytes 0.
                String[] strArr3 = this.packNames;
                int[] iArr3 = new int[strArr3.length];
                int[] iArr4 = new int[strArr3.length];
                i2 = 0;
                while (true) {
                    String[] strArr4 = this.packNames;
                    if (i2 < strArr4.length) {
                        iArr3[i2] = 0;
                        iArr4[i2] = errorCode;
                        i2++;
                    } else {
                        new Handler(this.looper).post(new StatusQueryResultRunnable(this.callback, 0L, strArr4, iArr3, iArr4));
                        return;
                    }
                }
            }
        }
    }

    private static final class StatusUpdateRunnable implements Runnable {
        private Set callbacks;
        private String packName;
        private int progress;
        private int status;
        private int errorCode = 0;
        private long totalBytes = 0;
        private long bytesDownloaded = 0;

        /**
         * Arguments are callbacks, name, status, total bytes, bytes downloaded, progress and error
         * code, the same order onStatusUpdate receives them in.
         */
        StatusUpdateRunnable(Set set, String str, int i, long j, long j2, int i2, int i3) {
            this.callbacks = null;
            this.packName = null;
            this.status = 0;
            this.progress = 0;
            this.callbacks = set;
            this.packName = str;
            this.status = i;
            this.totalBytes = j;
            this.bytesDownloaded = j2;
            this.progress = i2;
            this.errorCode = i3;
        }

        @Override // java.lang.Runnable
        public final void run() {
            // StateUpdateListener hands over a copy, so addCallback calls made meanwhile do not
            // change the set while it is being iterated here.
            for (IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback : (Set<IAssetPackManagerDownloadStatusCallback>) this.callbacks) {
                iAssetPackManagerDownloadStatusCallback.onStatusUpdate(this.packName, this.status, this.totalBytes, this.bytesDownloaded, this.progress, this.errorCode);
            }
        }
    }

    private final class StateUpdateListener implements AssetPackStateUpdateListener {
        /**
         * Every callback added to this listener; each state update is posted to all of them.
         */
        private HashSet callbacks = new HashSet();
        private Looper looper;

        public StateUpdateListener(IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback) {
            // Delivery goes to the calling thread's Looper.
            this(iAssetPackManagerDownloadStatusCallback, Looper.myLooper());
        }

        public StateUpdateListener(IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback, Looper looper) {
            this.looper = null;
            this.callbacks.add(iAssetPackManagerDownloadStatusCallback);
            this.looper = looper;
        }

        private static Set cloneCallbacks(HashSet hashSet) {
            // Shallow copy, made while onPackStateChanged holds this listener's lock, so
            // addCallback cannot change the set during the copy.
            return (Set) hashSet.clone();
        }

        private synchronized void onPackStateChanged(AssetPackState assetPackState) {
            if (assetPackState.status() == 4 || assetPackState.status() == 5 || assetPackState.status() == 0) {
                // Takes the same lock fetchPack holds while it adds to pendingPacks and registers
                // the shared listener.
                synchronized (AssetPackManagerWrapper.instance) {
                    AssetPackManagerWrapper.this.pendingPacks.remove(assetPackState.name());
                    if (AssetPackManagerWrapper.this.pendingPacks.isEmpty()) {
                        // Once nothing is pending, the shared listener is unregistered and
                        // cleared, so the next fetchPack registers a new one; a(Object) ignores a
                        // null argument.
                        AssetPackManagerWrapper.this.a(AssetPackManagerWrapper.this.stateListener);
                        AssetPackManagerWrapper.this.stateListener = null;
                    }
                }
            }
            // The pending bookkeeping above runs even when there is no callback to notify.
            if (this.callbacks.size() == 0) {
                return;
            }
            // Unlike DownloadStatusListener, this reports the pack's own byte counts and transfer
            // percentage.
            new Handler(this.looper).post(new StatusUpdateRunnable(cloneCallbacks(this.callbacks), assetPackState.name(), assetPackState.status(), assetPackState.totalBytesToDownload(), assetPackState.bytesDownloaded(), assetPackState.transferProgressPercentage(), assetPackState.errorCode()));
        }

        public final synchronized void addCallback(IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback) {
            this.callbacks.add(iAssetPackManagerDownloadStatusCallback);
        }

        public final void onStateUpdate(Object obj) {
            onPackStateChanged((AssetPackState) obj);
        }
    }

    private AssetPackManagerWrapper(Context context) {
        // getInstance constructs only while instance is null, so this stops any second
        // construction.
        if (instance != null) {
            throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
        }
        this.packManager = AssetPackManagerFactory.getInstance(context);
        this.pendingPacks = new HashSet();
    }

    public static d getInstance(Context context) {
        if (instance == null) {
            instance = new AssetPackManagerWrapper(context);
        }
        return instance;
    }

    private void fetchPack(String str, IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback, Looper looper) {
        synchronized (instance) {
            // The first pending fetch registers a listener with the manager. Later fetches reuse
            // it and only add their callback, so the Looper passed with them is not used and
            // delivery stays on the first one's Looper.
            if (this.stateListener == null) {
                StateUpdateListener stateUpdateListener = new StateUpdateListener(iAssetPackManagerDownloadStatusCallback, looper);
                this.packManager.registerListener(stateUpdateListener);
                this.stateListener = stateUpdateListener;
            } else {
                ((StateUpdateListener) this.stateListener).addCallback(iAssetPackManagerDownloadStatusCallback);
            }
            // Added before fetch so that a state update for this pack finds it pending.
            this.pendingPacks.add(str);
            this.packManager.fetch(Collections.singletonList(str));
        }
    }

    @Override // com.unity3d.player.d
    public final Object a(IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback) {
        StateUpdateListener stateUpdateListener = new StateUpdateListener(iAssetPackManagerDownloadStatusCallback);
        this.packManager.registerListener(stateUpdateListener);
        return stateUpdateListener;
    }

    @Override // com.unity3d.player.d
    public final String a(String str) {
        AssetPackLocation packLocation = this.packManager.getPackLocation(str);
        // A pack with no location gives an empty string rather than null.
        return packLocation == null ? "" : packLocation.assetsPath();
    }

    @Override // com.unity3d.player.d
    public final void a(Activity activity, IAssetPackManagerMobileDataConfirmationCallback iAssetPackManagerMobileDataConfirmationCallback) {
        // Only a successful confirmation task reaches the callback, and a failed one posts
        // nothing.
        this.packManager.showCellularDataConfirmation(activity).addOnSuccessListener(new CellularDataConfirmListener(iAssetPackManagerMobileDataConfirmationCallback));
    }

    @Override // com.unity3d.player.d
    public final void a(Object obj) {
        // Anything that is not a StateUpdateListener, null included, is ignored.
        if (obj instanceof StateUpdateListener) {
            this.packManager.unregisterListener((StateUpdateListener) obj);
        }
    }

    @Override // com.unity3d.player.d
    public final void a(String[] strArr) {
        this.packManager.cancel(Arrays.asList(strArr));
    }

    @Override // com.unity3d.player.d
    public final void a(String[] strArr, IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback) {
        // Each name gets its own state query and listener, so results arrive one pack at a time
        // and in no fixed order.
        for (String str : strArr) {
            this.packManager.getPackStates(Collections.singletonList(str)).addOnCompleteListener(new DownloadStatusListener(iAssetPackManagerDownloadStatusCallback, str));
        }
    }

    @Override // com.unity3d.player.d
    public final void a(String[] strArr, IAssetPackManagerStatusQueryCallback iAssetPackManagerStatusQueryCallback) {
        // A single query covers all names; the listener keeps the names for its failure path.
        this.packManager.getPackStates(Arrays.asList(strArr)).addOnCompleteListener(new StatusQueryListener(iAssetPackManagerStatusQueryCallback, strArr));
    }

    @Override // com.unity3d.player.d
    public final void b(String str) {
        this.packManager.removePack(str);
    }
}
