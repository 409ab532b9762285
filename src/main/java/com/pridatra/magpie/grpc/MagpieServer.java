/*
 * Sends update events to a gRPC streaming service over one TLS channel, spread across a pool of up
 * to seven client streams. sendEvent asks getStreamObserver for a stream, which may create the
 * channel and open a new stream, then queues the event on it. Streams report back through the
 * ObserverCallback methods: per-event outcomes go on to ServerCallback, and successes and errors
 * are logged to Firebase Analytics. The stream list is shared with gRPC callback threads, so the
 * methods that touch it hold this object's lock. shutdown closes every stream, empties the list
 * and drops the channel, so the next send builds a new one.
 */
package com.pridatra.magpie.grpc;

import Events.CollectionGrpc;
import Events.Magpie;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pridatra.magpie.MagpieConstants;
import com.pridatra.magpie.callbacks.ObserverCallback;
import com.pridatra.magpie.callbacks.ServerCallback;
import com.pridatra.magpie.credentials.MagpieCallCredentials;
import com.pridatra.magpie.model.MagpieUpdateEvent;
import com.pridatra.magpie.utils.Logger;

import io.grpc.ConnectivityState;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class MagpieServer implements ObserverCallback {
    private static final String MAGPIE_SEVER_HOST = "stream-service.example";
    private static final int MAGPIE_SEVER_PORT = 443;
    /**
     * Cap on open streams; getStreamObserver opens no new stream once the list holds this many.
     */
    private static final int MAGPIE_MAX_OBSERVER_COUNT = 7;
    private Context mContext;
    private ManagedChannel mChannel;
    private CollectionGrpc.CollectionStub mStub;
    /**
     * Streams currently offered for sending, guarded by this object's lock.
     */
    private List<MagpieStreamObserver> mObservers;
    private ServerCallback mCallback;
    private ExecutorService mExecutorService;
    private FirebaseAnalytics mFirebaseAnalytics;

    public MagpieServer(Context context, ExecutorService executorService, ServerCallback callback) {
        mContext = context.getApplicationContext();
        mExecutorService = executorService;
        mObservers = new ArrayList<>();
        mCallback = callback;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    public void handlerNetAvailable() {
        if (mChannel != null) {
            // gRPC retries a channel waiting in reconnect backoff at once, rather than waiting for
            // the backoff to expire.
            mChannel.resetConnectBackoff();
        }
    }

    public boolean sendEvent(MagpieUpdateEvent event) {
        MagpieStreamObserver streamObserver = getStreamObserver();
        // Null means no stream could take the event, for example when all seven are at their event
        // limit or expired.
        if (streamObserver == null) return false;
        // The event is queued; it is sent at once only if the stream has nothing in flight.
        streamObserver.upload(event);
        // Log to firebase
        Bundle params = new Bundle();
        params.putString("send_event_name", event.event_name);
        mFirebaseAnalytics.logEvent(MagpieConstants.MAGPIE_DEBUG_EVENT_SEND_EVENT, params);
        return true;
    }

    public boolean isCanUpdate() {
        if (!checkChannelReady()) return false;
        // getState(true) also asks an idle channel to start connecting, so calling this can begin
        // a connection.
        return mChannel.getState(true) == ConnectivityState.READY;
    }

    public synchronized boolean isCanInsertEvents() {
        // There is room for a new stream, so the caller can always be served.
        if (mObservers.size() < MAGPIE_MAX_OBSERVER_COUNT) {
            return true;
        }
        // At the cap, an insert can still succeed if any existing stream is still valid.
        for (int i = 0; i < mObservers.size(); i++) {
            MagpieStreamObserver observer = mObservers.get(i);
            if (observer.isValid()) return true;
        }
        return false;
    }

    public synchronized boolean isUploading() {
        for (MagpieStreamObserver observer : mObservers) {
            if (observer == null) continue;
            if (observer.isUploading()) return true;
        }
        return false;
    }

    /**
     * Order of preference: an idle valid stream, then a new stream while under the cap, then any
     * valid stream even if busy, where the event waits in its queue. For example, with seven
     * streams all uploading, the first that is still valid is returned.
     */
    private synchronized MagpieStreamObserver getStreamObserver() {
        if (mObservers.isEmpty()) {
            return createStreamObserver();
        } else {
            for (int i = 0; i < mObservers.size(); i++) {
                MagpieStreamObserver observer = mObservers.get(i);
                if (!observer.isUploading() && observer.isValid()) {
                    return observer;
                }
            }
            if (mObservers.size() < MAGPIE_MAX_OBSERVER_COUNT) {
                return createStreamObserver();
            } else {
                for (int i = 0; i < mObservers.size(); i++) {
                    MagpieStreamObserver observer = mObservers.get(i);
                    if (observer.isValid()) {
                        return observer;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onSucceed(String eventUuid) {
        if (mCallback != null) {
            mCallback.onEventChange(eventUuid, true);
        }
    }

    @Override
    public void onNext(MagpieUpdateEvent event) {
        if (event == null) return;
        Bundle params = new Bundle();
        params.putString("send_event_name", event.event_name);
        mFirebaseAnalytics.logEvent(MagpieConstants.MAGPIE_DEBUG_EVENT_SEND_EVENT_SUC, params);
    }

    @Override
    public void onError(Throwable t) {
        logErrorToFirebase(t);
    }

    @Override
    public void onError(String eventUuid, Throwable t) {
        if (mCallback != null) {
            mCallback.onEventChange(eventUuid, false);
        }
        logErrorToFirebase(t);
    }

    /**
     * Called when a stream ends or expires, so that it is no longer picked. Streams end on gRPC's
     * threads, so the list is read and changed only under this object's lock.
     */
    @Override
    public synchronized void onCompleted(MagpieStreamObserver observer) {
        mObservers.remove(observer);
    }

    private MagpieStreamObserver createStreamObserver() {
        // The channel is created on first use, after shutdown, or once it has reached SHUTDOWN.
        if (!checkChannelReady()) {
            createChannel();
        }
        MagpieStreamObserver observer = new MagpieStreamObserver(this);
        // Opens a bidirectional call whose responses go to observer; init must run before the
        // stream is used to send.
        StreamObserver<Magpie.EventMessage> streamObserver = mStub.collectEventStream(observer);
        observer.init(streamObserver);
        mObservers.add(observer);
        return observer;
    }

    private boolean checkChannelReady() {
        // Any state other than SHUTDOWN counts as usable, so a connecting or failing channel is
        // reused.
        if (mChannel == null) return false;
        return mChannel.getState(true) != ConnectivityState.SHUTDOWN;
    }

    private void createChannel() {
        Logger.log("Create Managed Channel");
        mChannel = ManagedChannelBuilder.forAddress(MAGPIE_SEVER_HOST, MAGPIE_SEVER_PORT).useTransportSecurity().build();
        // Stub callbacks run on the given executor, and every call carries MagpieCallCredentials.
        mStub = CollectionGrpc.newStub(mChannel).withExecutor(mExecutorService).withCallCredentials(new MagpieCallCredentials(mContext));
        // In gRPC, each callback runs once, the first time the channel's state differs from the
        // state passed.
        mChannel.notifyWhenStateChanged(ConnectivityState.SHUTDOWN, () -> Logger.log("Channel SHUTDOWN"));
        mChannel.notifyWhenStateChanged(ConnectivityState.IDLE, () -> Logger.log("Channel IDLE"));
        mChannel.notifyWhenStateChanged(ConnectivityState.TRANSIENT_FAILURE, () -> Logger.log("Channel TRANSIENT_FAILURE"));
        mChannel.notifyWhenStateChanged(ConnectivityState.TRANSIENT_FAILURE, () -> Logger.log("Channel TRANSIENT_FAILURE"));
        mChannel.notifyWhenStateChanged(ConnectivityState.READY, () -> Logger.log("Channel READY"));
        mChannel.notifyWhenStateChanged(ConnectivityState.CONNECTING, () -> Logger.log("Channel CONNECTING"));
    }

    public synchronized void shutdown() {
        Logger.log("Shutdown Managed Channel");
        if (mChannel != null) {
            for (MagpieStreamObserver observer : mObservers) {
                if (observer == null) continue;
                // Half-closes each stream from the client side before the channel itself is shut
                // down.
                observer.completed();
            }
            mObservers.clear();
            mChannel.shutdown();
            // Dropping the channel makes the next createStreamObserver build a new one.
            mChannel = null;
        }
    }

    private void logErrorToFirebase(Throwable t) {
        // Errors with no message are not logged.
        if (t == null) return;
        String message = t.getMessage();
        if (TextUtils.isEmpty(message)) return;
        // Long messages are cut to 150 characters; a 200-character message logs only its first
        // 150.
        if (message.length() > 150) message = message.substring(0, 150);
        Bundle params = new Bundle();
        params.putString("err_msg", message);
        mFirebaseAnalytics.logEvent("magpie_update_err", params);
    }
}
