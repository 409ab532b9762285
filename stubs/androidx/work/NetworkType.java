// Stand-in for WorkManager (androidx.work, not served by any registry these machines reach): the
// members that the project calls; periodic work runs on the main looper.
package androidx.work;

public enum NetworkType {
    NOT_REQUIRED,
    CONNECTED
}
