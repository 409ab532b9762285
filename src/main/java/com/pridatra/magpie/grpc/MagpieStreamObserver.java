/*
 * Drives one client stream to the collection service, sending queued events one at a time. upload
 * queues an event by event_uuid; sendEvent writes one event and waits for its response, and onNext
 * reports it, removes it and sends the next. A stream retires after 10 accepted events or once it
 * is older than 60 seconds: it tells the callback through onCompleted, so the server drops it, and
 * half-closes once its queue is empty. onError ends the stream and reports every queued event as
 * failed.
 */
package com.pridatra.magpie.grpc;

import Events.Magpie;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pridatra.magpie.callbacks.ObserverCallback;
import com.pridatra.magpie.model.MagpieUpdateEvent;
import com.pridatra.magpie.utils.Logger;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MagpieStreamObserver implements StreamObserver<Magpie.EventResponse> {
    // Events accepted by one stream before it is closed
    private static final int g_stream_max_count = 10;
    // Age in milliseconds after which a stream is no longer used
    private static final long g_stream_idle_timeout = 60000L;
    private ObserverCallback mCallback;
    private StreamObserver<Magpie.EventMessage> mObserver;
    /**
     * True while one event has been written and its response has not yet arrived.
     */
    private boolean mUploading;
    /**
     * Events accepted since creation, duplicates excluded; it never goes down.
     */
    private int mCount;
    /**
     * The event awaiting a response, null when none is in flight.
     */
    private MagpieUpdateEvent mEvent;
    /**
     * Pending events keyed by event_uuid, including the one in flight.
     */
    private final HashMap<String, MagpieUpdateEvent> mEvents;
    /**
     * Creation time, used for the 60-second age limit.
     */
    private final long mTime;

    public MagpieStreamObserver(ObserverCallback callback) {
        mCallback = callback;
        mEvents = new HashMap<>();
        mTime = System.currentTimeMillis();
    }

    public void init(StreamObserver<Magpie.EventMessage> observer) {
        mObserver = observer;
    }

    /**
     * False if the stream was never inited or was closed, has hit the event limit, or is too old.
     * An old stream with an empty queue is retired right here: created at t and checked at t+61000
     * with nothing queued, it calls onCompleted, half-closes and returns false.
     */
    public boolean isValid() {
        if (mObserver == null) return false;
        if (mCount >= g_stream_max_count) return false;
        if (System.currentTimeMillis() - mTime > g_stream_idle_timeout) {
            if (mEvents.isEmpty()) {
                if (mCallback != null) mCallback.onCompleted(this);
                if (mObserver != null) mObserver.onCompleted();
                mObserver = null;
            }
            return false;
        }
        return true;
    }

    public boolean isUploading() {
        return mUploading;
    }

    public void completed() {
        if (mObserver != null) {
            mObserver.onCompleted();
        }
        mObserver = null;
    }

    public synchronized void upload(MagpieUpdateEvent event) {
        // A repeated event_uuid is ignored and does not count toward the limit.
        if (mEvents.containsKey(event.event_uuid)) return;
        mCount++;
        mEvents.put(event.event_uuid, event);
        // Something is in flight; this event waits until the response for it arrives.
        if (mUploading) return;
        sendEvent();
    }

    private void sendEvent() {
        // With an empty queue, the stream retires at 10 events or at its age limit; otherwise it
        // goes idle.
        if (!hasEvents()) {
            if (mCount >= g_stream_max_count) {
                if (mCallback != null) mCallback.onCompleted(this);
                if (mObserver != null) mObserver.onCompleted();
                mObserver = null;
                return;
            }
            if (System.currentTimeMillis() - mTime > g_stream_idle_timeout) {
                if (mCallback != null) mCallback.onCompleted(this);
                if (mObserver != null) mObserver.onCompleted();
                mObserver = null;
                return;
            }
            mUploading = false;
        }
        if (mEvents.isEmpty()) return;
        mUploading = true;
        // HashMap order decides which event goes next, not insertion order.
        String key = mEvents.keySet().iterator().next();
        mEvent = mEvents.get(key);
        Magpie.EventMessage message = Magpie.EventMessage.newBuilder().setEvent(mEvent.formatEvent()).build();
        Logger.log("[sendEvent] " + new Gson().toJson(mEvent));
        // Without a stream, the event fails at once and the next one is tried, recursing once per
        // queued event.
        if (mObserver != null && message != null) {
            mObserver.onNext(message);
        } else {
            if (mCallback != null) mCallback.onError(mEvent.event_uuid, new Throwable("Observer or Message is null"));
            removeEvent();
            sendEvent();
        }
    }

    private void removeEvent() {
        mEvents.remove(mEvent.event_uuid);
        mEvent = null;
    }

    private void handlerSucceed(Magpie.EventResponse value) {
        // Only code 0 with a non-empty event_uuid is reported as a success; any other response
        // still removes the in-flight event, with no error reported.
        if (value.getCode() == 0) {
            String eventUuid = value.getResult().getEventUuid();
            if (!TextUtils.isEmpty(eventUuid)) {
                if (mCallback != null) mCallback.onSucceed(eventUuid);
            }
        }
        if (mEvent != null) {
            mEvents.remove(mEvent.event_uuid);
            mEvent = null;
        }
    }

    @Override
    public void onNext(Magpie.EventResponse value) {
        if (value != null) {
            Logger.log("Received: code = " + value.getCode() + ", message = " + value.getMessage() + ", value = " + value);
        } else {
            Logger.log("Received: null value");
        }
        // A response with nothing in flight is ignored.
        if (mEvent == null) return;
        if (mCallback != null) mCallback.onNext(mEvent);
        handlerSucceed(value);
        // Sends the next queued event, or retires the stream if it is empty and spent.
        sendEvent();
    }

    @Override
    public void onError(Throwable t) {
        Logger.log("Observer Error," + t.getMessage());
        if (mCallback != null) mCallback.onError(t);
        // The call is over once onError comes: the stream leaves the server's list, and every event
        // still queued on it, the one in flight included, is reported as failed at once. The queue
        // is emptied under the lock that upload holds, and the reports, which sync again, are made
        // once it is released.
        if (mCallback != null) mCallback.onCompleted(this);
        List<String> failed;
        synchronized (this) {
            mObserver = null;
            mUploading = false;
            mEvent = null;
            failed = new ArrayList<>(mEvents.keySet());
            mEvents.clear();
        }
        for (String uuid : failed) {
            if (mCallback != null) mCallback.onError(uuid, t);
        }
    }

    @Override
    public void onCompleted() {
        // The server ended the call, so the stream is taken out of the server's list.
        Logger.log("Observer Stream Completed.");
        if (mCallback != null) mCallback.onCompleted(this);
    }

    private boolean hasEvents() {
        return !mEvents.isEmpty();
    }

}
