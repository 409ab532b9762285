/*
 * Supplies gRPC call credentials that add three ASCII headers to each request: the app key, a
 * per-call session string and a SHA-256 signature. The constructor loads the key pair and a
 * timestamp once. applyRequestMetadata then builds a fresh session on the given executor for each
 * call and signs it with getAppSign, so the signature covers the same session value that is sent
 * in the header.
 */
package com.pridatra.magpie.credentials;

import android.content.Context;

import com.pridatra.magpie.MagpieConstants;
import com.pridatra.magpie.MagpieHelper;
import com.pridatra.magpie.utils.HashUtils;
import com.pridatra.magpie.utils.Logger;
import com.pridatra.magpie.utils.SharedPreferencesHelper;

import io.grpc.CallCredentials;
import io.grpc.Metadata;

import java.util.UUID;
import java.util.concurrent.Executor;

public class MagpieCallCredentials extends CallCredentials {

    private String mAppKey;
    private String mSecretKey;
    private long mTimestamp;

    public MagpieCallCredentials(Context context) {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(context);
        String token = HashUtils.decodeFromBase64(helper.getString(MagpieConstants.MAGPIE_USER_TOKEN, ""));
        // The stored token must decode to at least two comma-separated parts, the key first and
        // the secret second; with fewer parts, reading temp[1] throws.
        String temp[] = token.split(",");
        mAppKey = temp[0];
        mSecretKey = temp[1];
        // The value is divided by one million and fixed for this instance, so every session built
        // from it carries the same timestamp; for example, 5,000,000 becomes 5.
        mTimestamp = MagpieHelper.getNTPTime(context) / 1000L / 1000L;
    }

    @Override
    public void applyRequestMetadata(RequestInfo requestInfo, Executor executor, MetadataApplier metadataApplier) {
        executor.execute(
                () -> {
                    Metadata header = new Metadata();
                    String session = getAppSession();
                    String sign = getAppSign(mAppKey, session);
                    header.put(Metadata.Key.of("x-app-key", Metadata.ASCII_STRING_MARSHALLER), mAppKey);
                    header.put(Metadata.Key.of("x-app-sign", Metadata.ASCII_STRING_MARSHALLER), sign);
                    header.put(Metadata.Key.of("x-app-session", Metadata.ASCII_STRING_MARSHALLER), session);
                    Logger.log("[MagpieCallCredentials] Apply Request Metadata");
                    metadataApplier.apply(header);
                }
        );
    }

    private String getAppSign(String appKey, String session) {
        StringBuffer sb = new StringBuffer();
        sb.append(mSecretKey).append(session).append(appKey);
        return HashUtils.getSHA256(sb.toString());
    }

    private String getAppSession() {
        StringBuffer sb = new StringBuffer();
        String uuid = UUID.randomUUID().toString();
        sb.append(uuid).append(":").append(mTimestamp);
        return HashUtils.encodeToBase64(sb.toString());
    }
}
