// Stand-in for Play services tasks (com.google.android.gms.tasks, not served by any registry these
// machines reach): the members that the project calls.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** A task finished with its result: its listeners are called on the main thread, as Play services does. */
public class Task<T> {
    private final T mResult;

    public Task(T result) {
        mResult = result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return mResult;
    }
}
