/*
 * Queues analytics events and uploads them, keeping a Room database as the durable copy. addEvent
 * writes each event to the database and to the pending map mEvents. sync moves pending events into
 * the in-flight map mUpdateEvents as MagpieServer accepts them. The server's callbacks then delete
 * delivered rows or move failed ones to the error table. When nothing is queued, stored rows are
 * reloaded with refreshed time and geo data so they are retried, and failed rows are copied back
 * into the event table at construction.
 */
package com.pridatra.magpie;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.Room;

import com.google.gson.Gson;
import com.pridatra.magpie.callbacks.ServerCallback;
import com.pridatra.magpie.dao.MagpieDaoHelper;
import com.pridatra.magpie.dao.MagpieDatabase;
import com.pridatra.magpie.dao.MagpieErrorData;
import com.pridatra.magpie.dao.MagpieEventData;
import com.pridatra.magpie.grpc.MagpieServer;
import com.pridatra.magpie.model.MagpieEvent;
import com.pridatra.magpie.model.MagpieUpdateEvent;
import com.pridatra.magpie.utils.Logger;
import com.pridatra.magpie.utils.MagpieUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MagpieEventHelper implements ServerCallback {
    private Context mContext;

    private MagpieServer mServer;

    private MagpieDatabase mDatabase;

    private ConcurrentHashMap<String, MagpieUpdateEvent> mEvents;

    private ExecutorService mExecutorService;

    private boolean isSyncing;

    private ConcurrentHashMap<String, MagpieUpdateEvent> mUpdateEvents;

    public MagpieEventHelper(Context context) {
        this.mContext = context.getApplicationContext();
        // This pool of 15 threads is shared with MagpieServer and also runs the database reloads.
        mExecutorService = Executors.newFixedThreadPool(15);
        // Database calls here run on whatever thread calls in, including the count and
        // copyErrorEvent in this constructor, so main-thread queries are allowed.
        mDatabase = Room.databaseBuilder(mContext, MagpieDatabase.class, MagpieConstants.MAGPIE_LOCAL_EVENTS)
                .allowMainThreadQueries().addMigrations(MagpieDaoHelper.MIGRATION_1_2)
                .build();
        mServer = new MagpieServer(mContext, mExecutorService, this);
        mEvents = new ConcurrentHashMap<>();
        mUpdateEvents = new ConcurrentHashMap<>();
        int count = mDatabase.magpieDao().count();
        // Moving earlier failures back into the event table puts them among the rows that
        // checkNeedUpdate reloads.
        copyErrorEvent();

        Logger.log("MagpieEventHelper init, local data count: " + count);
    }

    public boolean isUploading() {
        return mServer.isUploading();
    }

    public void networkAvailable() {
        if(mServer != null) {
            mServer.handlerNetAvailable();
        }
    }

    public void addEvent(MagpieEvent event, boolean isReady) {
        MagpieUpdateEvent originEvent = MagpieUpdateEvent.CreateEvent(mContext, event);
        MagpieEventData eventData = originEvent.formatMagpieEventData(mContext);
        // The row is written before the event enters mEvents, so a stored copy exists before any
        // upload is tried.
        mDatabase.magpieDao().insertAll(eventData);
        mEvents.put(originEvent.event_uuid, originEvent);
        // When isReady is false, the event waits in mEvents until a later sync.
        if(isReady) {
            sync();
        }
    }

    public synchronized void sync() {
        // sync is synchronized, so only a re-entrant call on the same thread can see isSyncing as
        // true, such as a server callback fired during sendEvent.
        if(isSyncing) {
            return;
        }
        if(!MagpieUtils.isNetworkConnected(mContext)) {
            Logger.log("No network, skip sync");
            // force shutdown server
            if(mServer != null) {
                mServer.shutdown();
            }
            return;
        }
        if(mEvents.isEmpty() && mUpdateEvents.isEmpty()) {
            checkNeedUpdate();
            return;
        }

        if(!mServer.isCanInsertEvents()) {
            Logger.log("Server busy, skip sync");
            return;
        }

        isSyncing = true;
        // The keys are copied so the map can change during the loop. Stopping at the first refused
        // send keeps the rest pending: with 5 keys and the third refused, 2 move to in-flight and
        // 3 stay in mEvents.
        List<String> keys = new ArrayList<>(mEvents.keySet());
        for(int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            MagpieUpdateEvent event = mEvents.get(key);
            if(!mServer.sendEvent(event)) {
                break;
            }
            // move from pending to in-flight events
            mEvents.remove(key);
            mUpdateEvents.put(key, event);
        }
        isSyncing = false;
    }

    private void checkNeedUpdate() {
        if(mServer == null) {
            return;
        }
        if(!mServer.isCanUpdate()) {
            return;
        }

        int count = mDatabase.magpieDao().count();
        // An empty table with nothing queued means there is no work left, so the server is shut
        // down.
        if(count == 0) {
            if(mServer != null) {
                mServer.shutdown();
            }
            return;
        }
        Logger.log("update events from local database");
        update();
    }

    public void update() {
        // Reading and rewriting every row runs on the pool instead of the caller's thread.
        mExecutorService.execute(this::updateEvents);
    }

    public void updateEvents() {
        List<MagpieEventData> events = mDatabase.magpieDao().getAll();
        if(events.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        boolean isNTPReady = MagpieHelper.getInstance().isNTPReady(mContext);
        for(int i = 0; i < events.size(); i ++) {
            MagpieEventData data = events.get(i);
            MagpieUpdateEvent event = gson.fromJson(data.data, MagpieUpdateEvent.class);
            if(TextUtils.isEmpty(event.user_pseudo_id)) {
                event.user_pseudo_id = MagpieHelper.getUserPseudoId(mContext);
            }
            // Only rows whose server time is still 0 are recomputed, and only once NTP is ready.
            // The server time is set first because the next line overwrites event_local_time, and
            // both values must come from the original local time.
            if(data.event_server_time == 0 && isNTPReady) {
                data.event_server_time = MagpieHelper.formatNTPTime(mContext, data.event_local_time);
                data.event_local_time = MagpieHelper.formatNTPTime(mContext, data.event_local_time);
                event.updateTime(data.event_local_time);
            }
            event.updateGeo(mContext);
            data.data = gson.toJson(event);
            mDatabase.magpieDao().update(data);
            // A pending copy is replaced and an unseen event is queued, but an event already in
            // flight is skipped so it is not sent twice.
            if(mEvents.containsKey(event.event_uuid)) {
                mEvents.replace(event.event_uuid, event);
            } else if(!mUpdateEvents.containsKey(event.event_uuid)) {
                mEvents.put(event.event_uuid, event);
            }
        }
        sync();
    }

    private void copyErrorEvent() {
        List<MagpieErrorData> errorList = mDatabase.magpieErrorDao().getAll();
        if(errorList.isEmpty()) {
            return;
        }
        MagpieEventData[] events = new MagpieEventData[errorList.size()];
        for(int i = 0; i < errorList.size(); i++) {
            events[i] = MagpieDaoHelper.convertToEventData(errorList.get(i));
        }
        mDatabase.magpieDao().insertAll(events);
        // Error rows are deleted only after the insert, so a failure in between leaves them in the
        // error table.
        mDatabase.magpieErrorDao().deleteAll(errorList);
    }

    @Override
    public void onEventChange(String uuid, boolean succeed) {
        // The event leaves the in-flight map whatever the outcome. A failed row stays in the error
        // table until the next construction copies it back.
        mUpdateEvents.remove(uuid);
        if(succeed) {
            mDatabase.magpieDao().deleteByEventId(uuid);
        } else {
            MagpieEventData event = mDatabase.magpieDao().getByEventId(uuid);
            if(event == null) {
                // When the row is already gone, this returns without calling sync.
                return;
            }
            MagpieErrorData errorData = MagpieDaoHelper.convertToErrorData(event);
            mDatabase.magpieDao().deleteByEventId(uuid);
            mDatabase.magpieErrorDao().insert(errorData);
        }
        sync();
    }

    @Override
    public void onFinished() {
        // Syncing when an upload finishes sends whatever was queued in the meantime.
        sync();
    }
}
