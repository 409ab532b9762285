// Stand-in for WorkManager (androidx.work, not served by any registry these machines reach): the
// members that the project calls; periodic work runs on the main looper.
package androidx.work;

public final class Constraints {
    final NetworkType mRequiredNetworkType;

    private Constraints(NetworkType requiredNetworkType) {
        mRequiredNetworkType = requiredNetworkType;
    }

    public static final class Builder {
        private NetworkType mRequiredNetworkType = NetworkType.NOT_REQUIRED;

        public Builder setRequiredNetworkType(NetworkType networkType) {
            mRequiredNetworkType = networkType;
            return this;
        }

        public Constraints build() {
            return new Constraints(mRequiredNetworkType);
        }
    }
}
