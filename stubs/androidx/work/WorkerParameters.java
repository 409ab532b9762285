// Stand-in for WorkManager (androidx.work, not served by any registry these machines reach): the
// members that the project calls; periodic work runs on the main looper.
package androidx.work;

/** What a worker is started with; the project's worker reads none of it. */
public final class WorkerParameters {
    WorkerParameters() {
    }
}
