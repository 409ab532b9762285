// Stand-in for Firebase Analytics (not served by any registry these machines reach): logs each
// event to the Android log and sends nothing anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.TreeSet;
import java.util.UUID;

public class FirebaseAnalytics {
    private final Context mContext;

    private FirebaseAnalytics(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Everything it keeps is in the app's preferences, so any instance serves. */
    public static FirebaseAnalytics getInstance(Context context) {
        // A new instance on each call, where Firebase returns one shared instance.
        return new FirebaseAnalytics(context);
    }

    /** Writes "name {key=value, ...}" under the tag FirebaseAnalytics. */
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder(name).append(" {");
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                if (sb.charAt(sb.length() - 1) != '{') sb.append(", ");
                sb.append(key).append('=').append(params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", sb.append('}').toString());
    }

    /** The app instance id, made once per install and kept in the app's preferences. */
    public synchronized Task<String> getAppInstanceId() {
        SharedPreferences preferences = mContext.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
        String id = preferences.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("app_instance_id", id).apply();
        }
        return new Task<>(id);
    }
}
