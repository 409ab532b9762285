// Stand-in for Play services tasks (com.google.android.gms.tasks, not served by any registry these
// machines reach): the members that the project calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
