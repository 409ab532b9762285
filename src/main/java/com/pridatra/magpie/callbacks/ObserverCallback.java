package com.pridatra.magpie.callbacks;

import com.pridatra.magpie.grpc.MagpieStreamObserver;
import com.pridatra.magpie.model.MagpieUpdateEvent;

/**
 * onError is overloaded: one form takes only the throwable, the other adds a reason string.
 */
public interface ObserverCallback {
    void onError(Throwable t);
    void onCompleted(MagpieStreamObserver observer);
    void onNext(MagpieUpdateEvent value);
    void onError(String errorReason, Throwable err);
    /**
     * Receives the session token as a plain string once setup succeeds.
     */
    void onSucceed(String sessionToken);
}
