/*
 * Gathers the values the SDK needs before it uploads events and stores them in shared preferences:
 * an advertising ID (or a random UUID when none comes back), the Firebase app instance ID, IP info
 * JSON from a server, and the gap between NTP time and the device clock. checkIsReady reads what
 * is stored. It asks for the IDs only when they are missing, but it refreshes IP info and NTP on
 * every call, and it records whether a ready notice is pending. Each background result then calls
 * UpdateReady, which tells MagpieSDK once every value is present, including the key from
 * MagpieSDK.initKeys. The static getters read these values and apply the NTP gap to microsecond
 * timestamps.
 */
package com.pridatra.magpie;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pridatra.magpie.model.MagpieIpInfo;
import com.pridatra.magpie.truetime.BasicCacheProvider;
import com.pridatra.magpie.truetime.TrueTimeLogEventListener;
import com.pridatra.magpie.truetime.sntp.SntpImpl;
import com.pridatra.magpie.truetime.time.TrueTimeImpl;
import com.pridatra.magpie.truetime.time.TrueTimeParameters;
import com.pridatra.magpie.utils.DeviceInfoHelper;
import com.pridatra.magpie.utils.HashUtils;
import com.pridatra.magpie.utils.Logger;
import com.pridatra.magpie.utils.SharedPreferencesHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.Dispatchers;

public class MagpieHelper {

    /**
     * Created lazily; getInstance is synchronized so that two threads calling it first still share
     * one object.
     */
    private static MagpieHelper instance = null;

    /**
     * Shared by the advertising ID lookup and the IP info request.
     */
    private final ExecutorService mExecutorService = Executors.newFixedThreadPool(3);
    /**
     * Set by checkIsReady, and read later by loadIpInfo, OnNTPCallback and UpdateReady, so
     * checkIsReady must run before any of them.
     */
    private Context mContext;
    /**
     * Set to true when a check finds something missing. UpdateReady clears it, so MagpieSDK is
     * notified once for each failed check.
     */
    private boolean isNeedUpdateReady;

    private MagpieHelper() {
    }

    public static synchronized MagpieHelper getInstance() {
        if (instance == null) {
            instance = new MagpieHelper();
        }
        return instance;
    }

    // 检查各项参数是否准备好了
    public boolean checkIsReady(Context context) {
        boolean isReady = true;
        mContext = context;

        // Google Advertising ID
        if (!isGoogleAdvertisingIdReady(context)) {
            isReady = false;

            // Init
            initGoogleAdvertisingId(context);
        }

        // IP Information
        if (!isIpInfoReady(context)) isReady = false;
        // Runs even when IP info is already stored, so each check starts a fresh request in the
        // background.
        updateIpInfo();

        // NTP 时间
        if (!isNTPReady(context)) isReady = false;
        // Like the IP request, this starts a new NTP sync on every check, whether or not a delta
        // is stored.
        updateNTP();

        // Key
        if (!isKeyReady(mContext)) isReady = false;

        // When everything is already stored this is false, and the UpdateReady calls made by the
        // refreshes above return early without notifying the SDK.
        isNeedUpdateReady = !isReady;

        return isReady;
    }

    /**
     * Notifies the SDK only when the key, advertising ID, analytics ID, IP info and NTP delta are
     * all stored, and only once after a failed check. This method is called from executor threads,
     * the Firebase listener and the NTP callback, so it is synchronized.
     */
    private synchronized void UpdateReady() {
        if (!isKeyReady(mContext)) return;
        if (!isNeedUpdateReady) return;
        if (!isGoogleAdvertisingIdReady(mContext)) return;
        if (!isIpInfoReady(mContext)) return;
        if (!isNTPReady(mContext)) return;

        // handlerMagpieHelperReady calls checkIsReady again, which restarts the IP and NTP refresh
        // and sets this flag from the new result. With all values stored it stays false, so the
        // callbacks from that refresh return early.
        isNeedUpdateReady = false;
        MagpieSDK.getInstance().handlerMagpieHelperReady();
    }

    /**
     * Asks only for the IDs that are not stored yet. The advertising ID is fetched on the executor
     * and falls back to a random UUID, so the stored value is never empty. The Firebase ID comes
     * from an async task, and if that task fails the ID stays unset until a later check.
     */
    private void initGoogleAdvertisingId(Context context) {
        // Google Advertising ID
        if (TextUtils.isEmpty(getGoogleAdvertisingId(context))) {
            mExecutorService.execute(() -> {
                String adID = DeviceInfoHelper.getGoogleAdvertisingId(context);
                if (TextUtils.isEmpty(adID)) {
                    adID = UUID.randomUUID().toString();
                }

                SharedPreferencesHelper.getInstance(context).putString(MagpieConstants.MAGPIE_GOOGLE_ADVERTISING_ID, adID);

                UpdateReady();

                // Reached only when no advertising ID was stored at check time, so first_open is
                // tracked when this device's ID is first saved.
                Magpie.trackEvent(MagpieConstants.MAGPIE_DEFAULT_EVENT_FIRST_OPEN);
            });
        }

        // Google Analytics ID
        if (TextUtils.isEmpty(getUserPseudoId(context))) {
            FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnCompleteListener(task -> {
                // A failed task stores nothing and does not call UpdateReady.
                if (task.isSuccessful()) {
                    String appInstanceId = task.getResult();

                    SharedPreferencesHelper.getInstance(context).putString(MagpieConstants.MAGPIE_USER_PSEUDO_ID, appInstanceId);

                    UpdateReady();
                }
            });
        }
    }

    // Google Advertising ID 是否准备好了
    private boolean isGoogleAdvertisingIdReady(Context context) {
        String adID = getGoogleAdvertisingId(context);
        String analyticsID = getUserPseudoId(context);

        // Both IDs must be non-empty; having only one of them still counts as not ready.
        return !(TextUtils.isEmpty(adID) || TextUtils.isEmpty(analyticsID));
    }

    // 获取用户 IP 信息等
    private void updateIpInfo() {
        mExecutorService.execute(() -> loadIpInfo());
    }

    // 加载 IP 地址信息
    private void loadIpInfo() {
        // Sends a GET with 5 s connect and read timeouts. It stores the raw body only on a 200
        // response that Gson parses to a non-null object. Errors are only logged, and UpdateReady
        // runs in finally whether or not anything was stored.
        HttpURLConnection connection = null;
        try {
            // 创建URL对象
            URL url = new URL(MagpieConstants.MAGPIE_IP_SEVER_URL);

            // 打开连接
            connection = (HttpURLConnection) url.openConnection();

            // 设置请求方法为GET
            connection.setRequestMethod("GET");

            // 设置连接超时为5秒
            connection.setConnectTimeout(5000);

            // 设置读取超时为5秒
            connection.setReadTimeout(5000);

            // 获取响应代码
            int responseCode = connection.getResponseCode();

            // 如果响应代码为HttpURLConnection.HTTP_OK (200)
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so the stored JSON is the body's lines joined
                    // together; Gson still parses that.
                    response.append(line);
                }
                reader.close();

                String responseJson = response.toString();

                // Info Object
                MagpieIpInfo ipInfo = new Gson().fromJson(responseJson, MagpieIpInfo.class);
                // Gson returns null for an empty body, so an empty 200 response is not stored.
                if (ipInfo != null) {
                    SharedPreferencesHelper.getInstance(mContext).putString(MagpieConstants.MAGPIE_USER_IP_INFO, responseJson);
                }
            }
        } catch (Exception e) {
            Logger.log("Error loading IP info " + e.getMessage());
        } finally {
            // 断开连接: also after an error, and it closes the response stream with the connection
            if (connection != null) connection.disconnect();
            UpdateReady();
        }
    }

    // SDK Key 是否准备好了
    private boolean isKeyReady(Context context) {
        // initKeys stores this as the Base64 form of "key,secret".
        String keyBase64 = SharedPreferencesHelper.getInstance(context).getString(MagpieConstants.MAGPIE_USER_TOKEN, "");
        String key = HashUtils.decodeFromBase64(keyBase64);
        if (TextUtils.isEmpty(key)) return false;

        String[] keys = key.split(",");
        // Requires exactly two parts. "a,b" passes and "a,b,c" fails. "a," also fails, because
        // split drops trailing empty strings and returns one part.
        if (keys.length != 2) return false;

        if (TextUtils.isEmpty(keys[0]) || TextUtils.isEmpty(keys[1])) return false;

        return true;
    }

    // IP 信息是否准备好了
    private boolean isIpInfoReady(Context context) {
        String ipInfoStr = SharedPreferencesHelper.getInstance(context).getString(MagpieConstants.MAGPIE_USER_IP_INFO, "");
        if (TextUtils.isEmpty(ipInfoStr)) return false;

        // The stored string is parsed again on each check; one that parses to null counts as not
        // ready.
        MagpieIpInfo ipInfo = new Gson().fromJson(ipInfoStr, MagpieIpInfo.class);
        if (ipInfo == null) return false;

        return true;
    }

    // 更新 NTP 时间
    private void updateNTP() {
        // Builds a new TrueTimeImpl with default parameters on every call and passes OnNTPCallback
        // as the listener callback that receives the synced time.
        TrueTimeParameters trueTimeParams = new TrueTimeParameters.Builder().buildParams();
        final TrueTimeImpl trueTime = new TrueTimeImpl(trueTimeParams, Dispatchers.getIO(), new BasicCacheProvider(), new TrueTimeLogEventListener(this::OnNTPCallback), new SntpImpl());
        trueTime.sync();
    }

    private void OnNTPCallback(long ntpTime) {
        Logger.log("NTP Time: " + ntpTime);
        // The delta is NTP time minus the device clock, in milliseconds. With NTP at 1_000_500 and
        // the device at 1_000_000, 500 is stored; it is negative when the device runs ahead.
        long deltaTime = ntpTime - System.currentTimeMillis();

        SharedPreferencesHelper.getInstance(mContext).putLong(MagpieConstants.MAGPIE_NTP_TIME, deltaTime);

        UpdateReady();
    }

    // NTP 是否准备好了
    public boolean isNTPReady(Context context) {
        // Long.MAX_VALUE marks that no delta has been stored yet; getNTPTime and formatNTPTime use
        // the same marker.
        long notReadyNumber = Long.MAX_VALUE;
        long deltaTime = SharedPreferencesHelper.getInstance(context).getLong(MagpieConstants.MAGPIE_NTP_TIME, notReadyNumber);
        return deltaTime != notReadyNumber;
    }

    // 获取到的 Google Advertising ID
    public static String getGoogleAdvertisingId(Context context) {
        // Returns an empty string until initGoogleAdvertisingId stores a value.
        return SharedPreferencesHelper.getInstance(context).getString(MagpieConstants.MAGPIE_GOOGLE_ADVERTISING_ID, "");
    }

    // 获取到的 App Instance ID
    public static String getUserPseudoId(Context context) {
        return SharedPreferencesHelper.getInstance(context).getString(MagpieConstants.MAGPIE_USER_PSEUDO_ID, "");
    }

    // 获取的用户 IP 信息
    public static MagpieIpInfo getUserIpInfo(Context context) {
        String ipInfoStr = SharedPreferencesHelper.getInstance(context).getString(MagpieConstants.MAGPIE_USER_IP_INFO, "");
        // With nothing stored the string is empty and Gson returns null, so callers must handle a
        // null result.
        return new Gson().fromJson(ipInfoStr, MagpieIpInfo.class);
    }

    // 经 NTP 校正后的当前时间，单位微秒
    public static long getNTPTime(Context context) {
        // 获取NTP与系统时间差 单位毫秒
        long delta = SharedPreferencesHelper.getInstance(context).getLong(MagpieConstants.MAGPIE_NTP_TIME, Long.MAX_VALUE);

        // 获取当前时间 单位微秒
        long currentTimeMicros = System.currentTimeMillis() * 1_000L + System.nanoTime() % 1_000_000L / 1_000L;

        // 是否需要进行时间矫正
        if (delta == Long.MAX_VALUE) {
            // With no stored delta the device time is returned as it is. Otherwise the code below
            // scales the millisecond delta to microseconds, so a delta of 500 adds 500_000.
            return currentTimeMicros;
        }
        // 加上 NTP 与本地时间之间的时差
        return currentTimeMicros + delta * 1_000L;
    }

    // 格式化时间
    public static long formatNTPTime(Context context, long stamp) {
        // 获取NTP与系统时间差 单位毫秒
        long delta = SharedPreferencesHelper.getInstance(context).getLong(MagpieConstants.MAGPIE_NTP_TIME, Long.MAX_VALUE);
        // 是否需要校准时间
        if (delta == Long.MAX_VALUE) return stamp;
        // 时间矫正
        return stamp + delta * 1_000;
    }
}
