package com.pridatra.magpie.callbacks;

import com.pridatra.magpie.grpc.MagpieStreamObserver;
import com.pridatra.magpie.model.MagpieUpdateEvent;

/**
 * onError is overloaded: one form takes only the throwable, the other names the event that failed.
 */
public interface ObserverCallback {
    void onError(Throwable t);
    void onCompleted(MagpieStreamObserver observer);
    void onNext(MagpieUpdateEvent value);
    void onError(String eventUuid, Throwable err);
    /**
     * Receives the uuid of an event that the server accepted.
     */
    void onSucceed(String eventUuid);
}
