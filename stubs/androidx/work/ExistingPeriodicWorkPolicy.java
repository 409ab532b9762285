// Stand-in for WorkManager (androidx.work, not served by any registry these machines reach): the
// members that the project calls; periodic work runs on the main looper.
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    /** An existing schedule of the same name is kept and the new request dropped. */
    KEEP
}
